package com.renrora.app.config;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrora.bigfileappj06.R;

/**
 * 다운로드 리스트 한 항목에 대한 UI/상태 holder.
 * 자식 view 캐시 + 항목 상태 보유.
 */
public class DownloadItemHolder {
	private boolean paused;
	private boolean cancelled;
	private int retries;

	private int mode;
	private int index;
	private String itemKey;
	private boolean completed;

	private String filePath;
	private String streamUrl;
	private String imageUrl;
	private long totalBytes;

	private String state;
	private String sizeLabel;
	private String rateLabel;
	private String tag;
	private String hdUrl;

	private Context context;
	private View rootView = null;
	private ProgressBar progressBar = null;
	private LinearLayout smallProgress = null;
	private TextView rateView = null;
	private TextView fileNameView = null;
	private TextView fileSizeView = null;
	private ImageView downloadButton = null;
	private ImageView thumbView = null;
	private ImageView playButton = null;
	private ImageView playHdButton = null;

	public DownloadItemHolder(Context ctx, View rootView, int index, int mode) {
		this.context = ctx;
		this.rootView = rootView;
		this.mode = mode;
		this.index = index;
		this.paused = false;
		this.cancelled = false;
		this.retries = 0;
	}

	public long setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
		return totalBytes;
	}

	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public void setCompleted(boolean isCompleted) {
		this.completed = isCompleted;
	}

	public int getIndex() {
		return this.index;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public ProgressBar getProgressBar() {
		if (progressBar == null) {
			ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setMax(100);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			progressBar.setLayoutParams(lp);

			this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_download);
		}

		return this.progressBar;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public TextView getRateView() {
		if (rateView == null) {
			rateView = (TextView) rootView.findViewById(R.id.iProgressRate);
		}

		return this.rateView;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public TextView getFileNameView() {
		if (fileNameView == null) {
			fileNameView = (TextView) rootView.findViewById(R.id.sFileName);
		}

		return this.fileNameView;
	}

	public void setRateLabel(String rateLabel) {
		this.rateLabel = rateLabel;
	}

	public TextView getFileSizeView() {
		if (fileSizeView == null) {
			fileSizeView = (TextView) rootView.findViewById(R.id.iFileSize);
		}

		return this.fileSizeView;
	}

	public void setState(String state) {
		this.state = state;
	}

	public ImageView getDownloadButton() {
		if (downloadButton == null) {
			downloadButton = (ImageView) rootView.findViewById(R.id.btn_img_download);
		}

		return downloadButton;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public ImageView getPlayButton() {
		if (playButton == null) {
			playButton = (ImageView) rootView.findViewById(R.id.btn_img_play);
		}

		return playButton;
	}

	public void setHdUrl(String hdUrl) {
		this.hdUrl = hdUrl;
	}

	public ImageView getPlayHdButton() {
		if (playHdButton == null) {
			playHdButton = (ImageView) rootView.findViewById(R.id.btn_img_playh);
		}

		return playHdButton;
	}

	public void setSizeLabel(String sizeLabel) {
		this.sizeLabel = sizeLabel;
	}

	public LinearLayout getSmallProgress() {
		if (this.smallProgress == null) {
			this.smallProgress = (LinearLayout) rootView.findViewById(R.id.progress_small);
		}
		return this.smallProgress;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public String getStreamUrl() {
		return this.streamUrl;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getRateLabel() {
		return this.rateLabel;
	}

	public long getTotalBytes() {
		return this.totalBytes;
	}

	public boolean isCompleted() {
		return this.completed;
	}

	public String getState() {
		return this.state;
	}

	public String getHdUrl() {
		return this.hdUrl;
	}

	public String getSizeLabel() {
		return this.sizeLabel;
	}
}
