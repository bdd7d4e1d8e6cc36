/*
 * Shows the signed-in user's purchased downloads as an expandable list, with one group per content
 * number and one child row per file, filled from a paged JSON list service. ListLoadTask fetches a
 * page on a worker thread with requestList, then setListView parses it on the UI thread into
 * itemsByKey, the table the adapter also reads. reload and DeleteTask both reset the paging
 * counters, clear that table and start again from page one; the scroll listener asks for the next
 * page when the last row shows. A banner WebView shown on the server's bannerFlag exposes JsBridge
 * to its page, and a second WebView calls reload each time a page finishes loading.
 */
package com.renrora.bigfileappj06;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppState;
import com.renrora.app.util.CommonUtils;
import com.renrora.app.util.Logger;

public class BuyListViewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnGroupClickListener {

	private static BuyListViewActivity instance;
	public static WebView bannerView;

	/* 웹뷰 */
	public static WebView pageView;
	/**
	 * Hooked to pageView in onCreate, so every finished page load there refreshes the whole list
	 * through the static instance.
	 */
	protected class PageFinishedClient extends WebViewClient{
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			final BuyListViewActivity context = BuyListViewActivity.getInstance();
			context.reload();
		}
	}
	// javascript interface for the banner view
	protected class JsBridge {

		/**
		 * Methods below are reachable from the banner page's script under the name given in
		 * onCreate; they run off the UI thread, so view and tab work is posted to uiHandler.
		 */
		@JavascriptInterface
		/**
		 * 탭 변경 및 이동
		 * @param tabIndex 변경할 탭 번호
		 * @param url
		 */
		public void iAppCallChangeTab(final int tabIndex, final String url) {
			// Tab 0 first gets the given URL as its pending page, then any activity StartActivity
			// started with request code 5 is finished before the tab switch; a failure there is
			// only printed, so the switch still happens.
			uiHandler.post(new Runnable() {
				public void run() {
					if(tabIndex==0) {
						ArchiveActivity.setPendingUrl(url);
					}

					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}

					StartActivity.selectTab(tabIndex);
				}
			});
		}

		@JavascriptInterface
		public String iAppCallIsWifi() {
			// Answers the page with "Y" or "N", not a boolean, so the script can compare strings.
			return AppState.network.isWifiConnected()? "Y" : "N";
		}

		@JavascriptInterface
		public String iAppCallVersion() {
			return getAppVersion();
		}

		@JavascriptInterface
		public void iAppCalllPopup(String url) {
			// Opens the URL in PopActivity; any failure is swallowed and the page gets no sign of
			// it.
			try {
				Intent intent = new Intent(StartActivity.instance, PopActivity.class);
				intent.putExtra("sUrl", url);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Set together by setAutoDownload; autoDownload is also set to true when a list request fails
	 * and cleared by reload and onCreate.
	 */
	public static String autoContsNo;
	public static String autoFileNo;
	public static boolean autoDownload;

	public static BuyListViewActivity getInstance(){
		return instance;
	}

	/**
	 * Static, so other screens can queue a file before this activity exists; it also moves
	 * DownloadActivity's tab host to tab 0 when that host is built.
	 */
	public static void setAutoDownload(String aContsNo, String aFileNo){
		Logger.debug(TAG, "setAutoDownload - ContsNo : " + aContsNo + " / FileNo : " + aFileNo);		
		autoContsNo = aContsNo;
		autoFileNo = aFileNo;
		autoDownload = true;
		
		if( DownloadActivity.tabHost != null ){
			DownloadActivity.tabHost.setCurrentTab(0);		
		}
	}

	/**
	 * Background Async Task to load the purchase list by making HTTP Request
	 * */
	private class ListLoadTask extends AsyncTask<String, Integer, Long> {

		/**
		 * Runs on the worker thread; the fetched text lands in responseBody, and the Long returned
		 * is always 0 and is not read.
		 */
		protected Long loadItems(String... args) {
			Logger.debug(TAG, "doInBackground - thread : " + Thread.currentThread().getName());

			requestList();

			return 0l;
		}

        /**
         * After completing background task
         **/
        protected void onItemsLoaded(Long result) {
            // Runs on the UI thread after requestList: it hides the spinner, parses the page, and
            // only then clears loading, so the scroll listener cannot start an overlapping load.
            Log.d(TAG, "PostExecute");
            progressBar.setVisibility(View.GONE);

			setListView();

			Log.d(TAG, "bConnectTimeout:::"+connectTimeout);
			// A connect timeout shows the network alert and leaves currentPage unchanged, so the
			// next scroll retries the same page.
			if(connectTimeout) {
				autoDownload = true;
				CommonUtils.showAlertRes(DownloadActivity.instance, R.string.alert_network_error);
			} else if(responseBody != null) {
				// The page number moves on only when a body came back, even if that body held an
				// error code.
				currentPage++;
			}
			loading = false;
			Log.d(TAG, "onPostExecute mIsLoding:::"+loading);

			// expandAll is true only when reload cancelled running downloads; opening every group
			// then keeps their rows in view.
			if(expandAll) {
				for(int i = 0;i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
			}
        }

        /**
         * Runs from onProgressUpdate on the UI thread.
         */
        protected void markLoading(Integer... progress) {
            loading = true;
        }

        /**
         * Setting loading here, before the worker starts, closes the gap in which a second scroll
         * event could start another load.
         */
        protected void onPreExecute () { // do in UI thread
            loading = true;

            progressBar.setVisibility(View.VISIBLE);
        }

		@Override
		protected Long doInBackground(String... params) {
			return loadItems(params);
		}

		@Override
		protected void onPostExecute(Long result) {
			onItemsLoaded(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			markLoading(progress);
		}
	}



	/**
	 * Background Async Task to delete the selected item and reload the list
	 * */
	private class DeleteTask extends AsyncTask<String, Integer, Long> {
        /**
         * Worker-thread step; requestDelete returns early when no row was chosen.
         */
        protected Long deleteItem(String... args) {
			requestDelete();

			return 0l;
		}

        /**
		 * After completing background task.
         */
        protected void onDeleted(Long result) {
			// The server's code is only logged; the list is reset and fetched again whatever the
			// delete returned.
			Log.d(TAG, "DataDeleteTask resCode:::" + getResCode());

			// 데이터 갱신
			downFileCount = 0;
			itemCount = 0;
			groupCount = 0;
			groupSeq = 0;
			pageSize = 20;
			currentPage = 1;

			expandedCount = 0;
			bannerFlag = 0;

			// 데이터 초기화
			itemsByKey.clear();

			Log.d(TAG, "setAdapter2!!!!!!!!!!!!!!!");
			// Setting the adapter again makes the list rebuild from the cleared table, so no stale
			// rows are drawn before the new page arrives.
			listView.setAdapter(adapter);

			Log.d(TAG, "getDataTask2!!!!!!!!!!!!!!!");
			// The thread-pool executor lets this load run even while another task is busy on the
			// default serial executor.
			new ListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

        protected void markLoading(Integer... progress) {
            loading = true;
        }

        /**
         * Unlike ListLoadTask, loading is not set here; the list load started afterwards sets it.
         */
        protected void onPreExecute () { // do in UI thread
            progressBar.setVisibility(View.VISIBLE);
        }

		@Override
		protected Long doInBackground(String... params) {
			return deleteItem(params);
		}

		@Override
		protected void onPostExecute(Long result) {
			onDeleted(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			markLoading(progress);
		}
	}

	private static String TAG = "BuyListViewActivity";

	private static String _listUrl = AppConfig.baseUrl + "bm/svc/getDownloadList.php?mno=@MNO&userid=@USERID&version=@VERSION";
	/**
	 * Used from page 2 on; it adds the page number and the server's last reported file total.
	 */
	private static String _pagedListUrl = AppConfig.baseUrl + "bm/svc/getDownloadList.php?mno=@MNO&userid=@USERID&version=@VERSION&currPage=@CURR_PAGE&downFileCnt=@DOWN_FILE_CNT";
	/**
	 * Takes the user sequence and the chosen content number.
	 */
	private static String _deleteListUrl = AppConfig.baseUrl + "bm/svc/deleteDownloadFile.php?mno=@MNO&co_id=@CO_ID";

	/**
	 * Static flag read after each load to open every group; only reload sets it to true.
	 */
	public static boolean expandAll = false;
	/**
	 * Count of child rows now shown under opened groups; the scroll listener adds it to the group
	 * count to find the position of the last loaded row.
	 */
	public static int expandedCount = 0;

	/**
	 * Copied from each response; 0 hides the banner, any other value shows it and loads bannerUrl.
	 */
	public static int bannerFlag = 0;
	public static String bannerUrl = "";

	/**
	 * Content number of the last long-pressed row, or null; the context menu, its popups and the
	 * delete request all read it.
	 */
	public String selectedContsNo;

	/**
	 * "Y" keeps the matching context menu item; any other value, null included, removes it.
	 */
	public String sunmulEnabled;
	public String scoreEnabled;

	private ProgressBar progressBar;
	private BuyListAdapter adapter;
	/**
	 * Holds three kinds of entry: a content number maps to its list of file items, "0", "1" and so
	 * on map to each group's first item in load order, and "totalGroupCnt" maps to the group count
	 * as a string.
	 */
	private Hashtable<String, Object> itemsByKey;
	private ExpandableListView listView;
	private TextView emptyView;

	/**
	 * Built when the activity is constructed, on the main thread, so posts run on the UI thread.
	 */
	protected final Handler uiHandler = new Handler();

	/**
	 * Written on the worker thread and read on the UI thread after the task ends; null means the
	 * last request got no body.
	 */
	private String responseBody;
	private boolean loading = false;
	/**
	 * Total file count reported by the server; once groupCount reaches it, scrolling stops asking
	 * for pages.
	 */
	private int downFileCount = 0;
	/**
	 * groupCount and itemCount grow with each page; groupSeq is the next numeric group key,
	 * carried across pages so keys stay contiguous.
	 */
	private int groupCount = 0;
	private int itemCount = 0;
	private int groupSeq = 0;
	private int pageSize = 20;
	/**
	 * One-based number of the next page to request.
	 */
	private int currentPage = 1;
    
    /**
     * Set only by a ConnectTimeoutException; requestList clears it at the start of each attempt.
     */
    private boolean connectTimeout = false;
    
    /**
     * Decodes the body as EUC-KR and joins lines with no separator, which is harmless for JSON.
     */
    private void readResponse(HttpEntity resEntity) throws IOException {
		InputStream instream = resEntity.getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "EUC-KR"));
		String line;
		String result = "";
		while ((line = reader.readLine()) != null) {
			result += line;
		}
		reader.close();
		responseBody = result;
		Log.d("tweetInfo", responseBody);
    }
    
    /**
     * Blocking GET on the worker thread; it leaves either a body in responseBody or null, with
     * connectTimeout telling a timeout apart from other failures.
     */
    private void requestList() {
    	// Each request starts with no timeout and no response, so a failed one leaves nothing to parse.
    	connectTimeout = false;
    	responseBody = null;
    	HttpClient client = new DefaultHttpClient();
    	// Connect and read each give up after 3 seconds.
    	HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
    	HttpConnectionParams.setSoTimeout(client.getParams(), 3000);
    	HttpConnectionParams.setTcpNoDelay(client.getParams(), true);

		// Page 1 uses the short URL; the user sequence, user id and app version fill the tokens.
		String url = _listUrl.replaceAll("@MNO", AppState.prefStore.getUserSeq()).replaceAll("@USERID", AppState.prefStore.getUserId()).replaceAll("@VERSION", getAppVersion());

		// Later pages also send the page number and the file total from the previous response.
		if(currentPage > 1) {
			url = _pagedListUrl.replaceAll("@MNO", AppState.prefStore.getUserSeq()).replaceAll("@CURR_PAGE", currentPage+"").replaceAll("@DOWN_FILE_CNT", downFileCount+"")
					.replaceAll("@USERID", AppState.prefStore.getUserId()).replaceAll("@VERSION", getAppVersion());
		}

		// Adds a random 1 to 1000 (Math.random()*1000+1 truncates to that range) followed by a
		// timestamp, so each URL differs and a cached copy is not reused; a draw of 57 gives
		// "&param=57" plus the stamp.
		url += "&param=" + (int)(Math.random()*1000+1) + CommonUtils.getTimestamp();

		Log.d("URL", "buyListUrl:"+url);
		HttpGet post = new HttpGet(url);
		try {
	    	post.setHeader("Cache-Control", "max-age=0");
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			readResponse(resEntity);
			// Returning here skips the autoDownload line at the end, so only a failed request
			// reaches it.
			return;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e1) {
			e1.printStackTrace();
			connectTimeout = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success too, releasing the client's connections after the body has been
			// read.
			client.getConnectionManager().shutdown();
		}
		
		// 목록 요청이 실패한 경우에만 설정
		autoDownload = true;
    }
    
    /**
     * Blocking GET that leaves the server's reply in responseBody for getResCode.
     */
    private void requestDelete() {
    	if(selectedContsNo == null) return;
    	
    	HttpClient client = new DefaultHttpClient();
    	// Allows 30 seconds to connect, longer than the list request.
    	HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

    	Log.d("deleteBuyListUrl", _deleteListUrl + AppState.prefStore.getUserSeq());

		String url = _deleteListUrl.replaceAll("@MNO", AppState.prefStore.getUserSeq()).replaceAll("@CO_ID", selectedContsNo);
		HttpGet post = new HttpGet(url);

		Log.d("DataDeleteTask", "deleteBuyListUrl:::"+url);
		try {
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			readResponse(resEntity);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e1) {
			e1.printStackTrace();
			connectTimeout = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Yields "400" when there is no body or the JSON cannot be parsed, so callers always get a
     * code string.
     */
    private String getResCode() {
    	if(responseBody == null || "".equals(responseBody)) return "400";

		String resCode = "400";
		try {
			JSONObject jsonRoot = new JSONObject(responseBody);
			resCode = (String) jsonRoot.get("resCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resCode;
    }

	/**
	 * Parses responseBody into the shared table and updates the banner and the list or empty
	 * views; each page is added to what earlier pages built.
	 */
	@SuppressWarnings("unchecked")
	private void setListView() {
		Logger.debug(TAG, "setListView");
		// With no body the views keep what they showed before.
		if(responseBody == null || "".equals(responseBody)) return;

		try {
			JSONObject jsonRoot = new JSONObject(responseBody);
			ArrayList<DownloadItem> items = null;

			String resCode = "";
			// Each field read falls back to its default when absent, so a missing key does not
			// abort the page.
			try{resCode = jsonRoot.getString("resCode");}catch(JSONException e){}

			try{downFileCount = jsonRoot.getInt("downFileCnt");}catch(JSONException e){}

			try{bannerFlag = jsonRoot.getInt("bannerFlag");}catch(JSONException e){}
			try{bannerUrl = jsonRoot.getString("bannerUrl");}catch(JSONException e){}

			// The banner URL gets the user id as a query string.
			if(bannerFlag == 0) {
				bannerView.setVisibility(View.GONE);
			} else {
				bannerView.setVisibility(View.VISIBLE);
				bannerView.loadUrl(bannerUrl+"?userid="+AppState.prefStore.getUserId());
			}

			// Any code but "200" shows the empty view.
			if(!"200".equals(resCode)) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				return;
			}

			// A total of zero also shows the empty view, even with code 200.
			if(downFileCount == 0) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				return;
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);				
			}

			// A missing "list" array throws and lands in the outer catch, leaving the table as it
			// was.
			JSONArray resArr = jsonRoot.getJSONArray("list");
			
			DownloadItem item;
			
			int listTotCount = resArr.length();
			
			int groupCnt = 0;
			// Rows arrive flat and are grouped by ContsNo: rows A, A, B on page one make keys "0"
			// and "1", lists A of two items and B of one, groupSeq 2, groupCount 2 and itemCount
			// 3.
			for (int i = 0; i < listTotCount; i++) {
				JSONObject jsonObject = resArr.getJSONObject(i);
				item = new DownloadItem();

				String ContsNo = "";
				try{ContsNo = jsonObject.getString("ContsNo");}catch(JSONException e){}

				
				/**
				 *   parent(ContsNo)
				 *     ㄴ child(FileNo)
				 */
				
				if(itemsByKey.containsKey(ContsNo)){
					items = (ArrayList<DownloadItem>)itemsByKey.get(ContsNo);		
				}else{
					// A new content number gets a list, and its first item also becomes the
					// group's entry under the next numeric key; the same object is then added as
					// the first child.
					items = new ArrayList<DownloadItem>();
					itemsByKey.put(ContsNo, items);			
					itemsByKey.put(""+groupSeq++, item);
					groupCnt++;
				}
				
				// 첫번째 FileNo
				// 			contsNo	: ContsNo
				//			fileNo  : FileNo
				String FileNo = "";
				try{FileNo = jsonObject.getString("FileNo");}catch(JSONException e){}

				String downType = "";
				try{downType = jsonObject.getString("downType");}catch(JSONException e){}

				String title = "";
				try{title = jsonObject.getString("title");}catch(JSONException e){}

				String localfileNameD = "";
				try{localfileNameD = jsonObject.getString("localfileNameD");}catch(JSONException e){}

				String fileSize = "";
				try{fileSize = jsonObject.getString("fileSizeD");}catch(JSONException e){}

				// 두번째 FileNo
				// 			setting
				String hostD = "";
				try{hostD = jsonObject.getString("hostD");}catch(JSONException e){}
				String fileDirD = "";
				try{fileDirD = jsonObject.getString("fileDirD");}catch(JSONException e){}
				String serverfileNameD = "";
				try{serverfileNameD = jsonObject.getString("serverfileNameD");}catch(JSONException e){}
				String remainDayD = "";
				try{remainDayD = jsonObject.getString("remainDayD");}catch(JSONException e){}
				String remainDayS = "";
				try{remainDayS = jsonObject.getString("remainDayS");}catch(JSONException e){}
				String remainCountS = "";
				try{remainCountS = jsonObject.getString("remainCountS");}catch(JSONException e){}
				String remainCountD = "";
				try{remainCountD = jsonObject.getString("remainCountD");}catch(JSONException e){}
				
				
				// 세번째 FileNo
				// 			setting
				String hostS = "";
				try{hostS = jsonObject.getString("hostS");}catch(JSONException e){}
				String fileDirS = "";
				try{fileDirS = jsonObject.getString("fileDirS");}catch(JSONException e){}
				String serverfileNameS = "";
				try{serverfileNameS = jsonObject.getString("serverfileNameS");}catch(JSONException e){}

				
				// 네번째 FileNo
				// 			setting
				String hostHS = "";
				try{hostHS = jsonObject.getString("hostHS");}catch(JSONException e){}
				String fileDirHS = "";
				try{fileDirHS = jsonObject.getString("fileDirHS");}catch(JSONException e){}
				String serverfileNameHS = "";
				try{serverfileNameHS = jsonObject.getString("serverfileNameHS");}catch(JSONException e){}
				
				String sendGift = "";
				try{sendGift = jsonObject.getString("sendGift");}catch(JSONException e){}
				String contentUrl = "";
				try{contentUrl = jsonObject.getString("contentUrl");}catch(JSONException e){}

				String popScoreYn = "";
				try{popScoreYn = jsonObject.getString("popscoreyn");}catch(JSONException e){}

				item.setContsNo(ContsNo);
				item.setFileNo(FileNo);
				item.setDownType(downType);
				item.setName(title);
				item.setFileName(localfileNameD);
				// An empty size becomes 0; otherwise the text is parsed as a long.
				item.setSize("".equals(fileSize) ? 0 : Long.parseLong(fileSize));
				item.setDomain(hostD);
				item.setDirectory(fileDirD);
				item.setPath(serverfileNameD);
				item.setRemainDays(remainDayD);
				item.setStreamRemainDays(remainDayS);
				item.setPlayRemainCount(remainCountS);
				item.setDownloadRemainCount(remainCountD);
				item.setHost(hostS);
				item.setFolder(fileDirS);
				item.setStreamFileName(serverfileNameS);
				item.setServerHost(hostHS);
				item.setFolderName(fileDirHS);
				item.setHdStreamFileName(serverfileNameHS);
				item.setSendGift(sendGift);
				item.setContentUrl(contentUrl);

				Log.d("URL", "score:"+popScoreYn);
				item.setPopScore(popScoreYn);

				item.setCount(0);//파일 사이즈중에 현재 다운로드 파일 사이즈를 저장하는 필드 임시로 사용
				items.add(item);
			}
			// Written after each page, so it always matches groupSeq.
			itemsByKey.put("totalGroupCnt", ""+groupSeq);
			
			Log.d("mBuyInfo resCode", ""+resCode);
			Log.d("mBuyInfo size", "" + itemsByKey.size());

			// Totals that the scroll listener compares against the server's count.
			itemCount += listTotCount;
			groupCount += groupCnt;

			// Tells the adapter, which reads the same table, to redraw.
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Without a user id it asks the user to log in; with one it cancels some downloads, resets all
	 * paging state, clears the table and loads page one.
	 */
	public void reload() {
		if(!AppState.prefStore.hasUserId()){
			new AlertDialog.Builder(DownloadActivity.instance)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("알림")
				.setMessage(R.string.alert_need_login)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Moves this tab host to tab 1 and opens tab 0 on the login page.
						DownloadActivity.tabHost.setCurrentTab(1);
						ArchiveActivity.setPendingUrl(AppConfig.baseUrl+"bm/account/loginAp.php");
						StartActivity.selectTab(0);
					}
				}).show();
		}else{
			if(AppState.prefStore.hasUserId()) {
				expandAll = false;
				// 다운로드 중인 Task 취소 처리
				HashMap taskMap = adapter.getTaskMap();
				// Walks the adapter's running downloads in map order and cancels every one after
				// the third; cancelling any of them sets expandAll.
				Iterator<String> keys = taskMap.keySet().iterator();
				int cnt = 0;
				while( keys.hasNext() ){
					cnt++;
					String key = keys.next();
					Log.d(TAG, "keys.hasNext() key::: " + key );
					if(cnt > 3) {
						AsyncTask bt = (AsyncTask) taskMap.get(key);
						bt.cancel(true);
						expandAll = true;
					}
				}
				// Cleared before the new load; a failed load sets it again.
				autoDownload = false;

				// 데이터 갱신
				downFileCount = 0;
				itemCount = 0;
				groupCount = 0;
				groupSeq = 0;
				pageSize = 20;
				currentPage = 1;

				expandedCount = 0;
				bannerFlag = 0;

				// 데이터 초기화
				itemsByKey.clear();

				Log.d(TAG, "setAdapter!!!!!!!!!!!!!!!");
				// Setting the adapter again makes the list rebuild from the cleared table.
				listView.setAdapter(adapter);

				// The new load starts at page 1 because currentPage was just reset.
				new ListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		}
	}

	/**
	 * Gives the installed version name, or null if the package cannot be found.
	 */
	public String getAppVersion() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    	return null;
	    }
	}
	
	/**
	 * Shows the view's toString as a toast.
	 */
	public void callDownload(View v) {
		Toast.makeText(this, ""+v, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		Toast.makeText(this, ""+v, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The group indicator is placed in the last 50 pixels of the new width so it stays at the
	 * right edge after rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		listView.setIndicatorBounds(width - 50, width);

		super.onConfigurationChanged(newConfig);
	}
	
    /**
     * Score, gift and report open PopActivity on a URL ending in the selected content number.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	super.onContextItemSelected(item);
    	
    	switch (item.getItemId()) {
	        case R.id.score: {
				Intent i = new Intent(DownloadActivity.instance, PopActivity.class);
				i.putExtra("sUrl", AppConfig.scoreUrl + selectedContsNo);
				DownloadActivity.instance.startActivity(i);
				return true;
			}
			case R.id.sunmul: {
				Intent i = new Intent(DownloadActivity.instance, PopActivity.class);
				i.putExtra("sUrl", AppConfig.snsUrl + selectedContsNo);
				DownloadActivity.instance.startActivity(i);
				return true;
			}
	        case R.id.singo: {
				Intent i = new Intent(DownloadActivity.instance, PopActivity.class);
				i.putExtra("sUrl", AppConfig.reportUrl + selectedContsNo);
				DownloadActivity.instance.startActivity(i);
				return true;
			}
	        // Delete asks first; only Yes starts DeleteTask, on the default executor.
	        case R.id.delete:
	            new AlertDialog.Builder(DownloadActivity.instance)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle("알림")
	            .setMessage("삭제하시겠습니까? 삭제 시 다운로드 및 실시간보기가 불가능합니다.")
	            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	DeleteTask task = new DeleteTask();
			        	task.execute("");
					}
				})
				.setNegativeButton("No", null)
				.show();
	            return true;
	        default:
	            return false;
	    }
    }
    
	/**
	 * Builds the views, the shared table and adapter, the paging scroll listener and both
	 * WebViews; the first load comes from onResume calling reload.
	 */
	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate");
		// Set first so static callers and PageFinishedClient reach this screen.
		instance = this;
		setContentView(R.layout.buy_list_view);

		// Get ListView object from xml
		listView = (ExpandableListView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.empty);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		Log.d("onCreate", "getWindowManager().getDefaultDisplay() width:::"+display.getWidth());
		Log.d("onCreate", "getWindowManager().getDefaultDisplay() height:::"+display.getHeight());
		// Puts the group indicator in the rightmost 50 pixels, as onConfigurationChanged does
		// after rotation.
		listView.setIndicatorBounds(width - 50, width);

		// 그룹/자식 항목 저장소
		itemsByKey = new Hashtable<String, Object>();

		// Adapter and activity share itemsByKey, so a change in setListView shows after
		// notifyDataSetChanged.
		adapter = new BuyListAdapter(BuyListViewActivity.this, R.layout.buy_list_child_row, itemsByKey);

		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		registerForContextMenu(listView);
		listView.setOnGroupClickListener(this);

		// Pages are requested only when scrolling stops, no load is running and at least one row
		// has loaded.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(loading) return;
				if(itemCount == 0) return;

				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Log.d("getLastVisiblePosition", ""+view.getLastVisiblePosition());
					Log.d("program_apisode_got_count", ""+itemCount);
					Log.d("program_expaned_group_count", ""+expandedCount);

					// The last row's position is groups plus shown children minus one; with 2
					// groups and one opened group of 2 children the last row is 3, and showing it
					// requests the next page.
					if(view.getLastVisiblePosition() == (groupCount - 1 + expandedCount)) {
						// Stops once the loaded group count reaches the server's file total.
						if(groupCount >= downFileCount) return;

						if(!loading) {
							new ListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// setBannerView
		bannerView = (WebView) findViewById(R.id.web_view);
		// The banner runs script and exposes JsBridge under "BigFileApp"; its text defaults to
		// EUC-KR.
		bannerView.setVerticalScrollbarOverlay(true);
		bannerView.getSettings().setJavaScriptEnabled(true);
		bannerView.addJavascriptInterface(new JsBridge(), "BigFileApp");
		bannerView.getSettings().setPluginState(WebSettings.PluginState.ON);
		bannerView.getSettings().setDefaultTextEncodingName("euc-kr");

		progressBar = (ProgressBar) findViewById(R.id.progress_small);

		pageView = (WebView) findViewById(R.id.web_view2);	//로딩되는 페이지
		// pageView never reloads the list itself; its client calls reload when each page finishes.
		pageView.setWebViewClient(new PageFinishedClient());

		// Starts cleared; the static value would otherwise outlive an earlier instance.
		autoDownload = false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// With no item chosen, no menu is built.
		if(selectedContsNo == null) return;
		
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.popup_menu, menu);

		if(!"Y".equals(sunmulEnabled)) {
			menu.removeItem(R.id.sunmul);
		}

		if(!"Y".equals(scoreEnabled)) {
			menu.removeItem(R.id.score);
		}

		// Each title is redrawn at 70 percent size in bold.
		for(int i = 0; i < menu.size(); i++) {
			MenuItem mi = menu.getItem(i);
			SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
			int end = spanString.length();
			spanString.setSpan(new RelativeSizeSpan(0.7f), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			mi.setTitle(spanString);
		}

		Log.d("onCreateContextMenu", "View:::"+v+",menuInfo:::"+menuInfo);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy onDestroy onDestroy");
		// Cancels every running download the adapter holds, then empties its map; expandedCount is
		// static, so it is reset here too.
		HashMap taskMap = adapter.getTaskMap();
		Iterator<String> keys = taskMap.keySet().iterator();
		while( keys.hasNext() ){
			String key = keys.next();
			Log.d(TAG, "keys.hasNext() key::: " + key );
			AsyncTask bt = (AsyncTask) taskMap.get(key);
			bt.cancel(true);
		}
		taskMap.clear();
		expandedCount = 0;

		super.onDestroy();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// The group's first item, under its numeric key, gives the content number used to find its
		// child list.
		DownloadItem contsNoPar = (DownloadItem) itemsByKey.get(""+ groupPosition);
		ArrayList<DownloadItem> fileNoCol = (ArrayList<DownloadItem>) itemsByKey.get(contsNoPar.getContsNo());

		int itemCount = fileNoCol.size();

		Log.d("onGroupClick:::"+groupPosition, "children count:::" + itemCount);
		Log.d("onGroupClick:::"+groupPosition, "parent.isGroupExpanded:::"+parent.isGroupExpanded(groupPosition));

		// The click arrives before the group toggles, so a closed group adds its child count and
		// an open one subtracts it.
		if(!parent.isGroupExpanded(groupPosition)) {
			expandedCount += itemCount;
		} else {
			expandedCount -= itemCount;
		}
		// Returning false lets the list do the expand or collapse itself.
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int arg2, long arg3) {
		// The row's tag gives the content number, gift flag and score flag; a view tagged with
		// anything else clears all three, so the context menu is skipped.
		if(v.getTag() instanceof DownloadItem) {
			selectedContsNo = ((DownloadItem)v.getTag()).getContsNo();
		} else {
			selectedContsNo = null;
		}

		if(v.getTag() instanceof DownloadItem) {
			sunmulEnabled = ((DownloadItem)v.getTag()).getSendGift();
		} else {
			sunmulEnabled = null;
		}

		if(v.getTag() instanceof DownloadItem) {
			scoreEnabled = ((DownloadItem)v.getTag()).getPopScore();
		} else {
			scoreEnabled = null;
		}

		Log.d("onItemLongClick", "parent:::"+parent+",View:::"+v+",arg2:::"+ arg2+",arg3:::"+ arg3);
		// Returning false lets the long press go on to open the registered context menu.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens tab 0, handing over StartActivity.returnUrl first when it is not empty, and
		// is consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK) {	// Back
			Log.d("URL", "Back:" + StartActivity.returnUrl);

			if(StartActivity.returnUrl.equals("") == false) {
				ArchiveActivity.setPendingUrl(StartActivity.returnUrl);
			}

			StartActivity.selectTab(0);
			return true;
		}  else if(keyCode == KeyEvent.KEYCODE_MENU) {//Menu
			// Menu asks whether to finish this activity.
			new AlertDialog.Builder( DownloadActivity.instance )
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("알림")
					.setMessage(CommonUtils.getFinishAlertResId())
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).setNegativeButton("No", null ).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		Logger.debug(TAG, "onResume");
		// Each return to the screen resets the list and loads page one again.
		reload();
		super.onResume();
	}

}
