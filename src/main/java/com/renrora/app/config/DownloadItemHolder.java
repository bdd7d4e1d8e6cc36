/*
 * Caches the child views of one download-list row and carries that row's download data: content
 * number, file number and name, download, stream and HD stream URLs, total size, state text and
 * ringtone flag. Each view getter looks up its child in rootView on first call and returns the
 * cached reference afterward, so a holder stays tied to the row view given at construction. Data
 * fields are plain setters and getters with no validation; strings stay null and totalBytes stays
 * zero until set.
 */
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
	/**
	 * Set to false, false and zero by the constructor; nothing else shown reads or writes them.
	 */
	private boolean paused;
	private boolean cancelled;
	private int retries;

	/**
	 * Row index and group index from the constructor; only groupPosition has a getter.
	 */
	private int position;
	private int groupPosition;
	private String itemKey;
	private boolean ringtone;

	private String contsNo;
	private String downloadUrl;
	private String streamUrl;
	private long totalBytes;

	private String state;
	private String fileNo;
	private String fileName;
	private String contentUrl;
	private String hdStreamUrl;

	/**
	 * Context is used only in getProgressBar; rootView is the row view that every lookup searches.
	 */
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

	public DownloadItemHolder(Context ctx, View rootView, int groupPosition, int position) {
		this.context = ctx;
		this.rootView = rootView;
		this.position = position;
		this.groupPosition = groupPosition;
		this.paused = false;
		this.cancelled = false;
		this.retries = 0;
	}

	/**
	 * Returns the value it stores, so a caller can set it and use it in one expression.
	 */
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

	public void setRingtone(boolean ringtone) {
		this.ringtone = ringtone;
	}

	public int getGroupPosition() {
		return this.groupPosition;
	}

	public void setContsNo(String contsNo) {
		this.contsNo = contsNo;
	}

	/**
	 * Returns the progress_download view from rootView, looked up while the field is null and
	 * cached after that.
	 */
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

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * One findViewById per holder, then the cached field; if the id is not found the field stays
	 * null and the lookup repeats on the next call.
	 */
	public TextView getRateView() {
		if (rateView == null) {
			rateView = (TextView) rootView.findViewById(R.id.iProgressRate);
		}

		return this.rateView;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public TextView getFileNameView() {
		if (fileNameView == null) {
			fileNameView = (TextView) rootView.findViewById(R.id.sFileName);
		}

		return this.fileNameView;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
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

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public ImageView getPlayButton() {
		if (playButton == null) {
			playButton = (ImageView) rootView.findViewById(R.id.btn_img_play);
		}

		return playButton;
	}

	public void setHdStreamUrl(String hdStreamUrl) {
		this.hdStreamUrl = hdStreamUrl;
	}

	public ImageView getPlayHdButton() {
		if (playHdButton == null) {
			playHdButton = (ImageView) rootView.findViewById(R.id.btn_img_playh);
		}

		return playHdButton;
	}

	public void setFileNo(String fileNo) {
		this.fileNo = fileNo;
	}

	public LinearLayout getSmallProgress() {
		if (this.smallProgress == null) {
			this.smallProgress = (LinearLayout) rootView.findViewById(R.id.progress_small);
		}
		return this.smallProgress;
	}

	public String getContsNo() {
		return this.contsNo;
	}

	public String getDownloadUrl() {
		return this.downloadUrl;
	}

	public String getStreamUrl() {
		return this.streamUrl;
	}

	public String getFileName() {
		return this.fileName;
	}

	public long getTotalBytes() {
		return this.totalBytes;
	}

	public boolean isRingtone() {
		return this.ringtone;
	}

	public String getState() {
		return this.state;
	}

	public String getHdStreamUrl() {
		return this.hdStreamUrl;
	}

	public String getFileNo() {
		return this.fileNo;
	}
}
