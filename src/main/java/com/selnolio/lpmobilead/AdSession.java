package com.selnolio.lpmobilead;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selnolio.lpmobilead.util.AlertHelper;
import com.selnolio.lpmobilead.util.HttpHelper;
import com.selnolio.lpmobilead.util.Logger;
import com.selnolio.lpmobilead.util.NetworkUtil;
import com.selnolio.lpmobilead.util.ParamsListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 세션 관련 클래스
 * 
 * 
 */
public class AdSession {
	/**
	 * Only one publish-state request exists at a time. A new request or cancelRequests cancels the
	 * running one.
	 */
	private static AsyncTask<Void, Integer, JSONObject> publishStateTask;

    public static String getSdkVersion() {
        return "1.7";
    }

	/**
	 * 편성설정 상태를 요청한다.
	 * 
	 * @param context Context
	 * @param listener 파라미터 생성을 위한 리스너
	 */
	public static void requestPublishState(final Context context, final ParamsListener listener) {
		cancelTask();
		
		// The media id must be set first. Without it the request is not made and the listener is
		// never called.
		if (AdView.mediaId.equals("")) {
			Logger.logError("LPSession.setMediaId(String mediaId) must be called");
			return;
		}
		
		publishStateTask = new AsyncTask<Void, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				if (!NetworkUtil.isNetworkConnected(context)) return null;

				HttpHelper helper = new HttpHelper();
				
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("ver", getSdkVersion());
				requestParams.put("media_id", AdView.mediaId);

				return helper.getJsonWithParams("https://ads.example/sdk/service/adpublishstate.php", requestParams);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				publishStateTask = null;
				if (!NetworkUtil.isNetworkConnected(context)
						|| json == null) {
					AlertHelper.show(context, "네트워크 통신 에러",
							"서버로부터 응답을 받지 못했습니다.");
				} else {
					Map<String, String> params = new HashMap<String, String>();

					// Every top-level key is passed on as a string. A key whose value cannot be
					// read as a string is still added, with "".
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = "";
						try {
							value = json.getString(key);
							
							// reward_yn is also stored statically for later use.
							if(key.equals("reward_yn")) {
								AdView.rewardYn = value;								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						params.put(key, value);
					}
					
					// The listener runs only when a response arrives. On failure only the alert is
					// shown.
					listener.onRequestParams(context, params);
				}	
			}

		}.execute();
	}
	
	/**
	 * 전체 광고리스트 화면을 보여준다
	 * 
	 * @param context Context
	 * @param title 타이틀
	 */	
	public static void openAdList(Context context, String title) {
		openAdListWithConfig(context, title, null);
	}
	
	/**
	 * 전체 광고리스트 화면을 보여준다
	 * 
	 * @param context Context
	 * @param title 타이틀
	 * @param layoutConfig 광고리스트 화면 디자인 설정 값(LayoutConfig)
	 */
	private static void openAdListWithConfig(Context context, String title, LayoutConfig layoutConfig) {
		Intent intent = new Intent(context,
				AdListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", title);

		// The config is handed over through a static field before the activity starts. openAdList
		// passes null.
		AdListView.layoutConfig = layoutConfig;
		context.startActivity(intent);
	}

	/**
	 * 암호화 key 값을 설정한다.
	 * @param encryptKey 암호화 키값
	 */
	public static void setEncryptKey(String encryptKey) {
		AdView.encryptKey = encryptKey;
	}

	/**
	 * 로그를 출력할지 여부를 설정한다.
	 * 
	 * @param logEnabled
	 *            로그적용 여부
	 */
	public static void setLogEnabled(boolean logEnabled) {
		Logger.enabled = logEnabled;
	}

	/**
	 * 요청을 취소한다
	 */
	public static void cancelRequests() {
		cancelTask();
	}
	
	/**
	 * 광고 리스트 팝업창을 보여준다.
	 * 
	 * @param context Context
	 * @param title 타이틀
	 */
	public static void showAdPopup(Context context, String title) {
		// The popup always uses the default layout settings, because it clears any config left
		// over from an earlier call.
		AdListView.layoutConfig = null;
		
		PopupAdListDialog dialog = new PopupAdListDialog(context, title);
		dialog.show();
	}

	/**
	 * 미디어 사용자 ID 값을 설정한다
	 * @param info 미디어에서 사용할 User Data
	 */
	public static void setMediaUid(String info) {
		AdView.mediaUid = info;
	}
	
	private static void cancelTask() {
		if (publishStateTask != null) {
			publishStateTask.cancel(true);
			publishStateTask = null;
		}
	}
	
	public static void setMediaId(String info) {
		AdView.mediaId = info;
	}

	public static void setMediaData(String info) {
		AdView.mediaData = info;
	}
}
