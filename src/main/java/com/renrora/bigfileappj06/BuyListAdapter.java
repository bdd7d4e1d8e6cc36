/*
 * Builds an expandable list of purchased content, where groups are content items and children are
 * their files, all read from one Hashtable keyed by group index and content number. Each child row
 * works out download progress from the file size on disk, fills a DownloadItemHolder, and sends
 * download, play and HD-play clicks to this adapter's onClick. Downloads run as DownloadTask
 * instances on the thread pool and are tracked in the static taskMap under "contsNo_fileNo", so a
 * row bound later, or a new adapter, finds its task; a click starts or cancels a download, with at
 * most four map entries. On mobile networks, downloads and streams wait for the user to allow them
 * in a dialog, and that choice is kept in shared preferences. Static fields on BuyListViewActivity
 * ask for one group to be auto-expanded and one file to be downloaded automatically.
 */
package com.renrora.bigfileappj06;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

import com.renrora.app.config.AppConfig;
import com.renrora.app.config.DownloadItemHolder;
import com.renrora.app.state.AppState;
import com.renrora.download.DownloadTask;
import com.renrora.app.util.CommonUtils;
import com.renrora.app.util.Logger;

public class BuyListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	String logTag = "BuyAdapter";
	private Context context;
	private LayoutInflater inflater;
	private int childLayoutId;
	/**
	 * Layout of data: key "totalGroupCnt" holds the group count. Keys "0", "1", ... hold each
	 * group's DownloadItem. The group item's getContsNo() value is the key of that group's
	 * ArrayList of child DownloadItems.
	 */
	private Hashtable<String, Object> data;
	/**
	 * Running tasks keyed by "contsNo_fileNo", the same key a holder gets from setItemKey. The map
	 * is static and made by the first constructor, so a new adapter still sees tasks that an older
	 * one registered.
	 */
	public static HashMap<String, AsyncTask<String, Integer, Void>> taskMap;
	/**
	 * Returns the shared static map itself, so changes made through it reach every adapter and
	 * every DownloadTask given the map.
	 */
	public static HashMap getTaskMap() {
		return taskMap;
	}

	public static ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * Holder that waits on a mobile-data dialog. The Yes handlers read it only when clicked, so
	 * they act on whichever holder was stored last.
	 */
	private DownloadItemHolder pendingItem;
	
	/**
	 * The context must be an Activity: the inflater cast here and the runOnUiThread cast in
	 * fetchRemainCount both depend on it.
	 */
	public BuyListAdapter(Context context, int childLayoutId, Hashtable<String, Object> data) {
		this.context = context;
		this.childLayoutId = childLayoutId;
		this.data = data;
		inflater = ((Activity) this.context).getLayoutInflater();
		// Only the first adapter creates the map; later adapters keep the existing one and its
		// running tasks.
		if (taskMap == null) taskMap = new HashMap<String, AsyncTask<String, Integer, Void>>();
	}

	//백그라운드 다운로드 시작
	private void startDownload(DownloadItemHolder holder) {
		// THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queuing on
		// AsyncTask's serial default executor.
		DownloadTask task = new DownloadTask(context, holder, taskMap);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder.getDownloadUrl());
	}
	
	/**
	 * Asks the server how many uses remain for one file; callers run it off the UI thread. Returns
	 * "-1" on any failure or on a resCode other than "200". On success it writes the same count, on
	 * the UI thread, into both the group's download count and its play count and refreshes the list.
	 */
	protected String fetchRemainCount(String myMno, String contsNo, String fileNo, int groupPosition) {
		// "-1" is the sentinel that getGroupView also checks to hide a count.
		String remainCount = "-1";

		// The member number, content number and file number are joined into the query string as
		// they are, without URL encoding.
		String sURL = AppConfig.baseUrl + "bm/svc/getDownloadListStep2.php?mno=" + myMno + "&ContsNo=" + contsNo + "&FileNo="
				+ fileNo;

		// Connect to site
		String resStr = "";

		HttpClient client = new DefaultHttpClient();
		// Only the connection timeout (30 seconds) is set here; reading the response has no
		// timeout of its own.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000); // Timeout
																				// Limit

		HttpGet get = new HttpGet(sURL);

		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity resEntity = response.getEntity();
			InputStream is = resEntity.getContent();

			// 응답 읽어오기
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "EUC-KR"));

			String line = null;
			while ((line = br.readLine()) != null) {
				resStr += line;
			}

			// Lines are joined without separators and parsed as a single JSON object. A parse
			// error lands in the generic catch and leaves remainCount at "-1".
			JSONObject json = new JSONObject(resStr);

			// A resCode other than "200" returns before the UI update, so the group keeps its old
			// counts.
			if (!"200".equals(json.getString("resCode"))) {
				return "-1";
			}

			remainCount = json.getString("remaincount");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The UI is touched only on success. The values are copied into finals so the Runnable can
		// capture them.
		if (!remainCount.equals("-1")) {
			final String count = remainCount;
			final int position = groupPosition;
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					// The group is looked up by position when the Runnable runs, not when the
					// request was sent.
					DownloadItem groupInfo = (DownloadItem) getGroup(position);

					if (groupInfo != null) {

						// The server gives one count, and it is stored as both the download count
						// and the play count.
						groupInfo.setDownloadRemainCount(count);
						groupInfo.setPlayRemainCount(count);

						// Redraws the list so getGroupView rebuilds the info line with the new
						// counts.
						notifyDataSetChanged();
					}
				}
			});
		}

		return remainCount;
	}
	
	
	

	/** Runs fetchRemainCount for the holder's file on its own thread. */
	private void fetchRemainCountInBackground(final DownloadItemHolder holder) {
		// Each call makes a new Thread, with no pool. The returned string is dropped, because
		// fetchRemainCount applies the result itself.
		new Thread() {
			public void run() {
				fetchRemainCount(AppState.prefStore.getUserSeq(), holder.getContsNo(), holder.getFileNo(), holder.getGroupPosition());
			}
		}.start();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Two lookups: group index, then the group's getContsNo() key, then the child list. A
		// missing group entry throws instead of returning null.
		return ((ArrayList<DownloadItem>) data.get(((DownloadItem) data.get(""+groupPosition)).getContsNo())).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, and hasStableIds reports them as stable.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final DownloadItem childInfo = (DownloadItem) getChild(groupPosition, childPosition);
		String contsNo = childInfo.getContsNo();
		String fileNo = childInfo.getFileNo();
		final String position = groupPosition+"_"+childPosition;
		// Same "contsNo_fileNo" key that taskMap uses and that setItemKey stores below, so clicks
		// and tasks meet on it.
		String title = contsNo+"_" + fileNo;
		Log.d("DOWN", title);
		
		View ret = null;
		DownloadItemHolder holder;
		// Both branches inflate a new view and holder, so convertView is never reused for child
		// rows.
		if (convertView == null) {
			ret = inflater.inflate(childLayoutId, parent, false);
			holder = new DownloadItemHolder(context, ret, groupPosition, childPosition);
		} else {
			// 이미지가 안변해서 해당 컨버트뷰를 이용하면 안된다. 이상하게도 clicklistener가 먹지를 않음.
			ret = inflater.inflate(childLayoutId, parent, false);
			holder = new DownloadItemHolder(context, ret, groupPosition, childPosition);
		}

		// When a task for this file exists, the running task is given the new row's holder so it
		// can update the visible row.
		if (taskMap.containsKey(title)) {
			((DownloadTask) taskMap.get(title)).setItem(holder);

			// Task state 0 shows the small spinner and disables the button. State 1 shows the rate
			// text and an enabled pause image. Any other state shows the download image.
			if (((DownloadTask) taskMap.get(title)).getState() == 0) {
				holder.getSmallProgress().setVisibility(View.VISIBLE);
				holder.getRateView().setVisibility(View.GONE);
				holder.getDownloadButton().setImageResource(R.drawable.btn_download_disable);
				holder.getDownloadButton().setEnabled(false);
			} else if (((DownloadTask) taskMap.get(title)).getState() == 1) {
				holder.getSmallProgress().setVisibility(View.GONE);
				holder.getRateView().setVisibility(View.VISIBLE);
				holder.getDownloadButton().setEnabled(true);
				holder.getDownloadButton().setImageResource(R.drawable.btn_pause);

			}
			else {
				holder.getDownloadButton().setImageResource(R.drawable.btn_download);
				holder.getRateView().setVisibility(View.VISIBLE);
				holder.getSmallProgress().setVisibility(View.GONE);
			}
		} else {
			// With no task, the row gets yet another fresh view and holder, and nothing from the
			// earlier inflate is kept.
			ret = inflater.inflate(childLayoutId, parent, false);
			holder = new DownloadItemHolder(context, ret, groupPosition, childPosition);

		}		
		
		ProgressBar progressBar = holder.getProgressBar();
		TextView rateView = holder.getRateView();
		TextView name = holder.getFileNameView();
		TextView sizeView = holder.getFileSizeView();
		ImageView imageView2 = holder.getDownloadButton();
		ImageView imagePlay = holder.getPlayHdButton();
		ImageView videoPlay = holder.getPlayButton();

		// 파일이 존재하면 업데이트한다
		int iProgress = 0;
		// Progress is measured from disk: the finished file name first, otherwise the downloading
		// file name. For example, 52,428,800 bytes on disk with a size of 104,857,600 gives
		// 52,428,800*100/104,857,600 = 50. A size of 0 gives 0 and avoids dividing by zero.
		File savedFile = new File(AppConfig.downloadDir + childInfo.getFileName());
		if (savedFile.exists()) {
			iProgress = childInfo.getSize() == 0 ? 0 : (int) (savedFile.length() * 100L / childInfo.getSize());
		} else {
			savedFile = new File(AppConfig.downloadDir + childInfo.getDownloadingFileName());
			iProgress = childInfo.getSize() == 0 ? 0 : (int) (savedFile.length() * 100L / childInfo.getSize());
		}
		
		// A file larger than the expected size would go past 100%, so the value is clamped to the
		// bar's maximum.
		if (iProgress > progressBar.getMax()) {
			iProgress = progressBar.getMax();
		}
		
		Log.d(groupPosition+"_"+childPosition, "iProgress:::::::::"+iProgress);

		name.setText(childInfo.getFileName());
		// The size is divided by 1024 twice for display; for example, 104,857,600 bytes shows
		// "100MB".
		sizeView.setText(childInfo.getSize() / 1024 / 1024 + "MB");
		rateView.setText(iProgress + "%");
		progressBar.setProgress(iProgress);
		
		// Everything the click handlers need is copied into the holder, because onClick gets only
		// the holder from the view tag.
		holder.setDownloadUrl(childInfo.getDownloadUrl());
		holder.setStreamUrl(childInfo.getStreamUrl());
		holder.setHdStreamUrl(childInfo.getHdStreamUrl());
		holder.setItemKey(title);
		holder.setTotalBytes(childInfo.getSize());
		holder.setContentUrl(childInfo.getContentUrl());
		// The holder's file path holds the contsNo, which fetchRemainCount sends; DownloadTask
		// fetches the stream URL.
		holder.setContsNo(contsNo);
		holder.setFileNo(fileNo);
		
		// Type "D" or "comic" gets a working download button. "S" hides the download controls
		// entirely. Any other type shows them but disabled.
		if (childInfo.getDownType().equals("D") || childInfo.getDownType().equals("comic")) {
			imageView2.setEnabled(true);
			imageView2.setTag(holder);
			imageView2.setOnClickListener(this);
			imageView2.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			rateView.setVisibility(View.VISIBLE);
		} else {
			imageView2.setImageResource(R.drawable.btn_download_disable);
			imageView2.setEnabled(false);
			
			if(childInfo.getDownType().equals("S")) {
				imageView2.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				rateView.setVisibility(View.GONE);
			} else {
				imageView2.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				rateView.setVisibility(View.VISIBLE);
			}
		}

		// A play button is hidden when its stream file name is empty. Both names must be non-null
		// for equals to be called.
		if (childInfo.getHdStreamFileName().equals("")) {
			imagePlay.setVisibility(View.GONE);
		}
		if (childInfo.getStreamFileName().equals("")) {
			videoPlay.setVisibility(View.GONE);
		}
		
		// Both play buttons carry the holder as their tag and route clicks to onClick.
		imagePlay.setTag(holder);
		imagePlay.setOnClickListener(this);

		videoPlay.setTag(holder);
		videoPlay.setOnClickListener(this);

		// Only a file at full progress gets its final name; otherwise the in-progress name is
		// kept. The play handlers take the file extension from this name.
		if (iProgress == progressBar.getMax()) {
			holder.setFileName(childInfo.getFileName());
		} else {
			holder.setFileName(childInfo.getDownloadingFileName());
		}
		
		// A status of exactly 1 sets the ringtone flag; any other status clears it.
		if(childInfo.getStatus() == 1) {
			holder.setRingtone(true);
		} else {
			holder.setRingtone(false);
		}
		// The download type is stored as the holder's state, and onClick compares it with "comic".
		holder.setState(childInfo.getDownType());

		
		Logger.debug(logTag,"getChildView"
				+ " - getContsNo:" + childInfo.getContsNo()
				+ " / AutoContsNo:" + BuyListViewActivity.autoContsNo
				+ " / getFileNo:" + childInfo.getFileNo()
				+ " / AutoFileNo:" + BuyListViewActivity.autoFileNo
				);
		
		// Auto-download fires when both static fields match this file. They are cleared first, so
		// binding the row again does not start a second download.
		if (childInfo.getContsNo().equals(BuyListViewActivity.autoContsNo) && childInfo.getFileNo().equals(BuyListViewActivity.autoFileNo)) {
			BuyListViewActivity.autoContsNo = null;
			BuyListViewActivity.autoFileNo = null;

			// 자동 다운로드 받기 - 우선 다운로드 3G 사용 여부를 체크한다.
			boolean activeDown3G = AppState.prefs.getBoolean("download3G", false);
			// With no stored permission for mobile downloads and a mobile connection, the user is
			// asked before anything starts.
			if (!activeDown3G && AppState.network.isMobileConnected()) {
				// 3G 사용시 다운로드 여부를 사용자에게 물어본다-------------------------------------------
				pendingItem = holder;
				// The dialogs are built on DownloadActivity.instance rather than on this adapter's
				// context.
				new AlertDialog.Builder(DownloadActivity.instance)
						.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
						.setMessage("3G/4G 이용시 과도한 요금이 부과될수 있습니다. 3G/4G 연결을 허용하시겠습니까?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Yes saves the permission, so later downloads skip this prompt,
								// and then starts the pending holder.
								SharedPreferences.Editor editor = AppState.prefs.edit();
								editor.putBoolean("download3G", true);
								editor.commit();
								startDownload(pendingItem);
							}

						}).setNegativeButton("No", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// No only shows a notice, and nothing is downloaded.
								new AlertDialog.Builder(DownloadActivity.instance)
										.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
										.setMessage("3G/4G 연결 비허용 상태입니다. 3G/4G 연결을 허용하시려면 설정 메뉴에서 3G 연결 허용을 체크하세요.")
										.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
											}

										}).show();
							}

						}).show();
				// 3G 사용시 다운로드 여부를 사용자에게 물어본다-------------------------------------------
				
			} else {
				// Starts the task directly, like startDownload, with neither the four-task limit
				// nor the duplicate check that onClick applies.
				DownloadTask task = new DownloadTask(context, holder, taskMap);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder.getDownloadUrl());	
			}
			
		}
		
		return ret;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same two-step lookup as getChild, so a missing group entry or child list throws
		// instead of returning 0.
		return ((ArrayList<DownloadItem>) data.get(((DownloadItem) data.get(""+groupPosition)).getContsNo())).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null for an index with no entry. getGroupView and fetchRemainCount check for
		// that.
		return data.get(""+groupPosition);
	}

	@Override
	public int getGroupCount() {
		try {
			// A missing key becomes the string "null", which fails to parse and yields 0 groups;
			// any other non-number also yields 0.
			return Integer.parseInt(""+data.get("totalGroupCnt"));
		} catch(Exception e) {
			return 0;
		}
		
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Unlike child rows, group rows reuse convertView.
		View ret = convertView;
		
		if (ret == null) {
			int id = R.layout.buy_list_group_row;
			ret = inflater.inflate(id, null);
		} else {
		}
		DownloadItem groupInfo = (DownloadItem) getGroup(groupPosition);
		// A missing group returns the view unchanged, so a reused view keeps its earlier text.
		if(groupInfo == null) {
			return ret;
		}
		TextView groupName = (TextView) ret.findViewById(R.id.groupName);
		TextView groupInfoView = (TextView) ret.findViewById(R.id.groupInfo);
		
		ImageView ivsing = (ImageView) ret.findViewById(R.id.btnsingo);
		
		// The tag packs "contsNo;popScore;sendGift". The popup splits it on ';' to get contsNo, the
		// flag for item 1 and the flag for item 2. A ';' inside any part would shift the fields.
		ivsing.setTag(groupInfo.getContsNo()+";"+groupInfo.getPopScore()+";"+groupInfo.getSendGift());
		ivsing.setVisibility(View.VISIBLE);
		
		ivsing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1. Instantiating the PopupMenu class
	            PopupMenu popup = new PopupMenu(context.getApplicationContext(), v);
	            
	 
	            // 2. Inflating the Popup using xml file
	            popup.getMenuInflater()
	                    .inflate(R.menu.popup_menu, popup.getMenu());
	            // Each of the first five items gets the clicked view as its action view, so the
	            // item listener can read the tag back. The menu must have at least five items.
	            popup.getMenu().getItem(0).setActionView(v);
	            popup.getMenu().getItem(1).setActionView(v);
	            popup.getMenu().getItem(2).setActionView(v);
	            popup.getMenu().getItem(3).setActionView(v);
	            popup.getMenu().getItem(4).setActionView(v);
	            // Every title is restyled to 70% size and bold.
	            for (int i = 0; i < popup.getMenu().size(); i++) {
	                MenuItem mi = popup.getMenu().getItem(i);
	                SpannableString s = new SpannableString(popup.getMenu().getItem(i).getTitle().toString());
	                int end = s.length();
	                s.setSpan(new RelativeSizeSpan(0.7f), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                s.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                mi.setTitle(s);
	            }
                
	            // Field 1 is the popScore flag and field 2 is the sendGift flag. split drops
	            // trailing empty fields, so an empty last part leaves fewer elements.
	            String[] arr = v.getTag().toString().split(";");
	            String value = arr[1];
	            Log.v("URL", "평가"+ value);
	            // Only an exact "Y" shows the item; any other value hides it.
	            if(value.equals("Y")){
	                popup.getMenu().getItem(1).setVisible(true);
	            }else{
	            	popup.getMenu().getItem(1).setVisible(false);
	            }
	            value = arr[2];
	            Log.v("URL", "선물:"+ value);
	            if(value.equals("Y")){
	                popup.getMenu().getItem(2).setVisible(true);
	            }else{
	            	popup.getMenu().getItem(2).setVisible(false);
	            }
	            
	 
	            // 3. Attach a click listener to popup window item
	            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	                @Override
	                public boolean onMenuItemClick(MenuItem item) {
	                	// The tag is read back through the item's action view, set above, to
	                	// recover the contsNo.
	                	String[] arr = item.getActionView().getTag().toString().split(";");
			            final String contsNo = arr[0]; 
	                    
	                	
	                	// Each case returns true to mark the click as handled.
	                	switch (item.getItemId()) {
		                case R.id.details:
		                {
							String url = "http://m.webhard.example/bm/contents/view.php?co_id="+contsNo;
							CommonUtils.openPopActivity(context, url);
							return true;
		                }
		                case R.id.delete:
		                {
						   					
							// Before the server call, each child's task is cancelled and its key
							// removed, so no download keeps writing to a file being deleted.
							// getChildrenCount is evaluated again on every pass.
							for (int i=0; i < getChildrenCount(groupPosition); i++) {
								String contents = contsNo + "_" + ((DownloadItem) getChild(groupPosition,i)).getFileNo();
								if(taskMap.containsKey(contents)) {
									if(taskMap.get(contents) != null) {
										taskMap.get(contents).cancel(true); // 다운로드중일때 스레드 종료 여기서.
									}
									taskMap.remove(contents);
								}
							}

							
							// The placeholders are filled with replaceAll, which treats '$' and
							// '\' in the replacement value as special.
							String apiUrl = AppConfig.baseUrl+"bm/svc/deleteDownloadFile.php?mno=@MNO&co_id=@CO_ID";
							apiUrl = apiUrl.replaceAll("@MNO", AppState.prefStore.getUserSeq());
							apiUrl = apiUrl.replaceAll("@CO_ID", contsNo);
							
							
							// The delete request is sent by loading the URL in the activity's web
							// view; the list is not refreshed here.
							BuyListViewActivity.pageView.loadUrl(apiUrl);
							

							return true;
		                }
		                case R.id.singo:
		                	// The report, gift and score items follow one pattern: open
		                	// PopActivity with a base URL plus contsNo, ignoring any exception.
		                	try {
		                		Intent intent = new Intent(context, PopActivity.class);
	                			String url = AppConfig.reportUrl+contsNo;
		                		intent.putExtra("sUrl", url);
		                		context.startActivity(intent);
							} catch(Exception Ex) {
								
							}
		                	return true;
		                case R.id.sunmul:
		                	try {
		                		Intent intent = new Intent(context, PopActivity.class);
		                		Log.v("sns", contsNo );
	                			String url = AppConfig.snsUrl+contsNo;
		                		intent.putExtra("sUrl", url);
		                		context.startActivity(intent);
							} catch(Exception Ex) {
								
							}
		                	return true;	                	
		                case R.id.score:
		                	try {
		                		Intent intent = new Intent(context, PopActivity.class);
	                			String url = AppConfig.scoreUrl+contsNo;
		                		intent.putExtra("sUrl", url);
		                		context.startActivity(intent);
							} catch(Exception Ex) {
								
							}
		                	return true;
		 

		                default:
	                        break;
	                	}
	                	return onMenuItemClick(item);
	                }
	            });
	 
	            // 4. Showing the popup menu
	            popup.show();
	            
	           
			}
			
		});
		
		ImageView ivsns = (ImageView) ret.findViewById(R.id.btnsns);
		// The SNS button is always hidden.
		ivsns.setVisibility(View.GONE);
		
		// Counts equal to "-1" are left out. For example, remainDays 5, download count "3" and
		// play count "-1" give only the remaining days and the download count.
		String stInfo = "잔여일 : " + groupInfo.getRemainDays();
		if (!"-1".equals(groupInfo.getDownloadRemainCount())) {
			stInfo += " | 다운로드 남은횟수 : " + groupInfo.getDownloadRemainCount();
		}

		if (!"-1".equals(groupInfo.getPlayRemainCount())) {
			stInfo += " | 플레이 남은횟수 : " + groupInfo.getPlayRemainCount();
		}
		
		groupName.setText(groupInfo.getName());
		groupInfoView.setText(stInfo);
		// The row's tag is the group's DownloadItem.
		ret.setTag(getGroup(groupPosition));
		
		
		// 자동 확장 
		if (groupInfo.getContsNo().equals(BuyListViewActivity.autoContsNo)) {
			Log.d("getGroupView", "expandGroup expandGroup");
			// 1. 해당 group 확정 열기
			((ExpandableListView)parent).expandGroup(groupPosition);
			// 2. 해당 리스트 카운트를 더한다.
			int totalCnt = ((ArrayList<DownloadItem>) data.get(((DownloadItem) data.get(""+groupPosition)).getContsNo())).size();
			// Adds the group's child count to the activity's static expandedCount. This happens on
			// every bind while the match holds.
			BuyListViewActivity.expandedCount += totalCnt;
			
		}
		
		
		
		return ret;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	/**
	 * The play button currently shown as playing; it is shared across all rows, so only one button
	 * is highlighted at a time.
	 */
	private ImageView playingImage;	//플레이 버튼

	@Override
	public void onClick(View v) {
		// The view's tag must be a DownloadItemHolder. Only the buttons wired in getChildView send
		// clicks here.
		final DownloadItemHolder holder = (DownloadItemHolder) v.getTag();
		final String title = holder.getItemKey();
		Logger.debug(logTag, "onClick - position : " + title);

		AlertDialog.Builder alert;

		switch (v.getId()) {
		case R.id.btn_img_download: {
			// The bar holds the value set at bind time or updated since.
			int iProgress = holder.getProgressBar().getProgress();
			// A complete file only builds a notice, which is shown after the switch case.
			if (iProgress == holder.getProgressBar().getMax()) {
				alert = new AlertDialog.Builder(DownloadActivity.instance).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("알림").setMessage("이미 다운로드가 완료된 파일입니다.")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}

						});
			} else {

				final boolean activeDown3G = AppState.prefs.getBoolean("download3G", false);
				// Downloading may go ahead when mobile use is allowed or when the device is not on
				// a mobile connection.
				if (activeDown3G || !AppState.network.isMobileConnected()) {
					// A key missing from the map starts a download; an existing key cancels it, so
					// the same button toggles between the two.
					if (!taskMap.containsKey(title)) {
						// 동시 다운로드 4개 제한
						if (taskMap.size() >= 4) {
							Toast.makeText(context, R.string.download_max, Toast.LENGTH_SHORT).show();
							return;
						}
					
						// Remaining counts are refreshed only before a first download, when
						// nothing is on disk. The request runs on its own thread.
						if (iProgress == 0) {
							fetchRemainCountInBackground(holder);
						}
						
						DownloadTask task = new DownloadTask(context, holder, taskMap);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder.getDownloadUrl());

					} else {
						if (taskMap.containsKey(title)) {
							
							if (taskMap.get(title) != null) {
								// cancel(true) also interrupts the task's thread if it is running.
								taskMap.get(title).cancel(true); // 다운로드중일때 스레드 종료
							}

							// The key is removed here so the next click starts a new task.
							taskMap.remove(title);
						}

						return;
					}
				} else {
					// Kept for the Yes handler, which starts this holder through startDownload.
					pendingItem = holder;
					// 3G 사용시 다운로드 여부를 사용자에게 물어본다-------------------------------------------					
					alert = new AlertDialog.Builder(DownloadActivity.instance).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("알림").setMessage("3G/4G 이용시 과도한 요금이 부과될수 있습니다. 3G/4G 연결을 허용하시겠습니까?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences.Editor editor = AppState.prefs.edit();
									editor.putBoolean("download3G", true);
									editor.commit();
									startDownload(pendingItem);
								}

							}).setNegativeButton("No", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									new AlertDialog.Builder(DownloadActivity.instance)
											.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
											.setMessage("3G/4G 연결 비허용 상태입니다. 3G/4G 연결을 허용하시려면 설정 메뉴에서 3G 연결 허용을 체크하세요.")
											.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
												}

											}).show();
								}

							});
					// 3G 사용시 다운로드 여부를 사용자에게 물어본다-------------------------------------------
					alert.show();
				}
				// Returning here means the alert.show below runs only for the already-complete
				// case.
				return;
			}
			alert.show();
		}
			break;
		// Play streams getDownloadUrl. HD play streams getStreamUrl. Otherwise the two branches are
		// the same.
		case R.id.btn_img_play: {
			//기존 동작중이던 플레이 버튼에게 반납한다.
			if(playingImage != null) {
				// The previous button gets back the idle image of its own kind, chosen by its view
				// id.
				playingImage.setImageResource(playingImage.getId() == R.id.btn_img_playh ? R.drawable.btn_playh : R.drawable.btn_play);
			}
			playingImage = holder.getPlayButton();
			holder.getPlayButton().setImageResource(R.drawable.btn_playing);

			// 만화책일때
			if (holder.getState().equals("comic")) {
				try {
	                Intent intent = new Intent(context, PopActivity.class);
	                intent.putExtra("sUrl", holder.getDownloadUrl());
	                context.startActivity(intent);	                
				} catch(Exception Ex) {
					
				}
				return;
			}
			
			// Every non-comic play refreshes the remaining counts in the background.
			fetchRemainCountInBackground(holder);
			
			String sFileName = holder.getFileName();
			// The extension is the text after the last dot, in lower case; for example, "clip.MP4"
			// gives "mp4". A name with no dot gives the whole name.
			String ext = sFileName.substring(sFileName.lastIndexOf(".") + 1, sFileName.length()).toLowerCase();
			if((ext.equals("mp4") || ext.equals("mp3"))) {
				String mimeType = ext.equals("mp3") ? "audio/*" : "video/*";
				
				// 3G 사용시 스트리밍 여부를 사용자에게 물어본다-------------------------------------------
				boolean active3G = AppState.prefs.getBoolean("live3G", false);
				// Streaming has its own "live3G" permission, separate from the "download3G" one
				// used for downloads.
				if (!active3G && AppState.network.isMobileConnected()) {
					pendingItem = holder;
					alert = new AlertDialog.Builder(DownloadActivity.instance)
							.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
							.setMessage("3G/4G 이용시 과도한 요금이 부과될수 있습니다. 3G/4G 연결을 허용하시겠습니까?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences.Editor editor = AppState.prefs.edit();
									editor.putBoolean("live3G", true);
									editor.commit();
									// The extension and MIME type are worked out again from
									// pendingItem, because this handler runs later and cannot use
									// the locals above.
									String sFileName = pendingItem.getFileName();
									String mimeType = sFileName.substring(sFileName.lastIndexOf(".") + 1, sFileName.length()).toLowerCase().equals("mp3") ? "audio/*" : "video/*";
									CommonUtils.openLiveMedia(StartActivity.instance, pendingItem.getDownloadUrl(), mimeType);
								}

							}).setNegativeButton("No", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									new AlertDialog.Builder(DownloadActivity.instance)
											.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
											.setMessage("3G/4G 연결 비허용 상태입니다. 3G/4G 연결을 허용하시려면 설정 메뉴에서 3G 연결 허용을 체크하세요.")
											.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
												}

											}).show();
								}

							});

					alert.show();
				} else {
					// mp4 나 mp3 확장자이며 3G 사용 가능할때
					Log.d("onClick btn_img_play", "getDownloadUrl:::"+holder.getDownloadUrl());
					try {
						CommonUtils.openLiveMedia(StartActivity.instance, holder.getDownloadUrl(), mimeType);
					} 
					catch (ActivityNotFoundException e) {
						Log.e("YourLogTag", "Couldn't find activity to view mimetype: video/*");
					}
				}
			}
			else {
				// mp4 외 확장자일때 무조건 실행해 본다.
				try {
					// Any other extension hands the URL to ACTION_VIEW without asking about mobile
					// data.
					Uri uri = Uri.parse(holder.getDownloadUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex) {
					Log.e("ERROR", ex.getMessage());
				}
			}
		}
			break;
		case R.id.btn_img_playh: {
			//기존 동작중이던 플레이 버튼에게 반납한다.
			if(playingImage != null) {
				playingImage.setImageResource(playingImage.getId() == R.id.btn_img_playh ? R.drawable.btn_playh : R.drawable.btn_play);
			}
			// Sets the HD button as the current one. The previous button gets back the idle image
			// of its own kind.
			playingImage = holder.getPlayHdButton();
			holder.getPlayHdButton().setImageResource(R.drawable.btn_playingh);

			// 만화책일때
			if (holder.getState().equals("comic")) {
				try {
	                Intent intent = new Intent(context, PopActivity.class);
	                intent.putExtra("sUrl", holder.getDownloadUrl());
	                context.startActivity(intent);	                
				} catch(Exception Ex) {
					
				}
				return;
			}
			
			// As in the play case, counts are refreshed before streaming.
			fetchRemainCountInBackground(holder);
			
			String sFileName = holder.getFileName();
			String ext = sFileName.substring(sFileName.lastIndexOf(".") + 1, sFileName.length()).toLowerCase();
			if((ext.equals("mp4") || ext.equals("mp3"))) {
				String mimeType = ext.equals("mp3") ? "audio/*" : "video/*";
				
				// 3G 사용시 스트리밍 여부를 사용자에게 물어본다-------------------------------------------
				boolean active3G = AppState.prefs.getBoolean("live3G", false);
				if (!active3G && AppState.network.isMobileConnected()) {
					pendingItem = holder;
					alert = new AlertDialog.Builder(DownloadActivity.instance)
							.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
							.setMessage("3G/4G 이용시 과도한 요금이 부과될수 있습니다. 3G/4G 연결을 허용하시겠습니까?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences.Editor editor = AppState.prefs.edit();
									editor.putBoolean("live3G", true);
									editor.commit();
									String sFileName = pendingItem.getFileName();
									String mimeType = sFileName.substring(sFileName.lastIndexOf(".") + 1, sFileName.length()).toLowerCase().equals("mp3") ? "audio/*" : "video/*";
									// The HD path streams the stream URL rather than the download
									// URL.
									CommonUtils.openLiveMedia(StartActivity.instance, pendingItem.getStreamUrl(), mimeType);
								}

							}).setNegativeButton("No", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									new AlertDialog.Builder(DownloadActivity.instance)
											.setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림")
											.setMessage("3G/4G 연결 비허용 상태입니다. 3G/4G 연결을 허용하시려면 설정 메뉴에서 3G 연결 허용을 체크하세요.")
											.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
												}

											}).show();
								}

							});

					alert.show();
				} else {
					// mp4 나 mp3 확장자이며 3G 사용 가능할때
					Log.d("onClick btn_img_play", "getStreamUrl:::"+holder.getStreamUrl());
					try {
						CommonUtils.openLiveMedia(StartActivity.instance, holder.getStreamUrl(), mimeType);
						
					} 
					catch (ActivityNotFoundException e) {
						Log.e("YourLogTag", "Couldn't find activity to view mimetype: video/*");
					}
				}
			}
			else {
				// mp4 외 확장자일때 무조건 실행해 본다.
				try {
					// The same fallback as the play case, using the stream URL.
					Uri uri = Uri.parse(holder.getStreamUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex) {
					Log.e("ERROR", ex.getMessage());
				}
			}
			
			break;
		}
		default:
			break;
		}
		
		
	}
}
