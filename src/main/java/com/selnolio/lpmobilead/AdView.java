/*
 * Sends ad SDK requests and hands their JSON results back on the UI thread. Static fields hold
 * settings shared by all instances: media ids, user data, the encryption key and the ad id.
 * requestAdList, sendJoin, sendComplete and sendQna build parameters. Join, complete and Q&A
 * encrypt a query string of identifiers with AesEncryptor into a single "ev" value.
 * requestEndpoint maps an API number to a URL, and executeRequest runs one AsyncTask per instance,
 * cancelling the previous one. Each result goes first to the callback staged for that request,
 * then to the overridable onResult.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.selnolio.lpmobilead.util.AesEncryptor;
import com.selnolio.lpmobilead.util.AlertHelper;
import com.selnolio.lpmobilead.util.DeviceUtil;
import com.selnolio.lpmobilead.util.HttpHelper;
import com.selnolio.lpmobilead.util.JsonCallback;
import com.selnolio.lpmobilead.util.NetworkUtil;
import com.selnolio.lpmobilead.util.LayoutScaler;
import com.selnolio.lpmobilead.util.UrlEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdView extends FrameLayout implements View.OnClickListener {
	/**
	 * These static settings are shared by every instance, start empty and are sent with or inside
	 * each request.
	 */
	protected static String encryptKey = "";
	protected static String mediaUid = "";
	protected static String mediaData = "";
	protected static String mediaId = "";
	protected static String rewardYn = "";
	public static String adId;	
	public Context context = null;
	
	/**
	 * Always -1, so onResult receives -1 as its code for every response.
	 */
	private final int lastCode = -1;
	private AsyncTask<Void, Integer, JSONObject> task;
	/**
	 * Staged by sendJoin and sendComplete and taken, then cleared, by the next executeRequest.
	 */
	JsonCallback callback = null;

	/**
	 * 기본 생성자
	 */
	public AdView(Context context) {
		super(context);
		LayoutScaler.setContext(context);
		this.context = context;
	}

	/**
	 * 메시지 결과를 확인한다.
	 * 
	 * @param json
	 *            메시지 결과
	 */
	private void handleResult(JSONObject json) {
        // Forwards every response, including null on failure, to onResult.
        onResult(lastCode, json);
	}

	/**
	 * 광고리스트를 요청한다.
	 * 
	 * @param sort
	 *            호출구분
	 * @param startId
	 * 			         페이징 위치값
	 */
	public void requestAdList(int sort, int startId) {
		// Uses a page size of 20.
		requestAdList(sort, startId, 20);
	}
	
	/**
	 * 광고리스트를 요청한다.
	 * 
	 * @param sort
	 *            호출구분
	 * @param startId
	 * 			         페이징 위치값
	 * @param pageCount
	 * 			         페이지 카운트
	 */	
	public void requestAdList(int sort, int startId, int pageCount) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page_count", pageCount + "");
		params.put("os", "a");
		params.put("sort", sort + "");
		params.put("start", startId + "");
		params.put("ver", "1.7");
		params.put("media_id", mediaId);

        requestEndpoint(1, params);	
	}
	
	/**
	 * API 구분값(1: 광고리스트, 2: 참여, 3: 이행, 4: 문의)에 해당하는 URL로 요청한다.
	 * 
	 * @param apiId
	 *            API 구분값
	 * @param params
	 *            요청 파라미터
	 */
	public void requestEndpoint(int apiId, Map<String, String> params) {
		// An id outside 1 to 4 returns here without sending anything and without cancelling the
		// running task.
		String url = "";
		switch (apiId) {
        	case 1:
				url = "https://ads.example/sdk/service/adlist.php";
				break;
			case 2:
				url = "https://ads.example/sdk/service/adjoin.php";
				break;
			case 3:
				url = "https://ads.example/sdk/service/adcpicomplete.php";
				break;
			case 4:
				url = "https://ads.example/sdk/service/userqna.php";
				break;			
			default:
				return;
		}
        executeRequest(url, params);
	}
	
	/**
	 * Empty hook for subclasses, called from onPostExecute on the UI thread with lastCode and the
	 * response or null.
	 */
	protected void onResult(int code, JSONObject json) {
		
	}

	/**
     * 2. 캠페인 참여
     *
     * @param campaignId  camapgin id
     */
	public void sendJoin(String campaignId, JsonCallback callback) {
        // Values are URL-encoded except aux_id, and the whole string is encrypted, so only ver, ev
        // and media_id are sent as separate parameters.
        String queryString
                = "c_id=" + UrlEncoder.encode(campaignId)
                + "&adid=" + UrlEncoder.encode(adId) 
                + "&aux_id=" + DeviceUtil.getUniqueId(context)
                + "&duid=" + UrlEncoder.encode(DeviceUtil.getDeviceId(context))
                + "&media_uid=" + UrlEncoder.encode(mediaUid)
                + "&media_data=" + UrlEncoder.encode(mediaData);

        String ev = AesEncryptor.encrypt(queryString, encryptKey);

        Map<String, String> params = new HashMap<String, String>();
		params.put("ver", "1.7");
        params.put("ev", ev);
		params.put("media_id", mediaId);
		// The callback is handed to this request's task, which calls it once. A later request
		// cancels the earlier task, and a cancelled task hands its callback null.
		this.callback = callback;
        requestEndpoint(2, params);
    }
	
    /**
     * 이전 요청을 취소하고 비동기로 요청한다.
     *
     * @param url     요청 URL
     * @param params  요청 파라미터
     */
    protected void executeRequest(final String url, final Map<String, String> params) {
		// Only one request per instance is in flight; the cancelled one reports null to its own
		// callback through onCancelled.
		cancelTask();
		final JsonCallback requestCallback = callback;
		// Capturing and then clearing the field ties the callback to this task alone, so a later
		// request does not call it again.
		callback = null;
		
		task = new AsyncTask<Void, Integer, JSONObject>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if("https://ads.example/sdk/service/adlist.php".equals(url)) {
				}
			}
			
			@Override
			protected JSONObject doInBackground(Void... args) {
				// Returns null when offline, which onPostExecute treats the same as a failed
				// request.
				if (!NetworkUtil.isNetworkConnected(context)) return null;
				JSONObject resultJSON;

				HttpHelper helper = new HttpHelper();
				
				// Q&A is sent with postJson; every other endpoint goes through getJsonWithParams.
				if(url.equals("https://ads.example/sdk/service/userqna.php")) {
					resultJSON = helper.postJson(url, params);
				}
				else {
					resultJSON = helper.getJsonWithParams(url, params);
				}
				return resultJSON;
			}

			@Override
			protected void onPostExecute(JSONObject resultJSON) {
				super.onPostExecute(resultJSON);
				// On failure the callback and onResult still run, both with null, and then the
				// error alert is shown.
				if (!NetworkUtil.isNetworkConnected(context) || resultJSON == null) {
					if (requestCallback != null) {
						requestCallback.onResponse(resultJSON);
					}
					handleResult(resultJSON);
					AlertHelper.show(context, "네트워크 통신 에러", "서버로부터 응답을 받지 못했습니다.");
				} else {
					if (requestCallback != null) {
						requestCallback.onResponse(resultJSON);
					}
					handleResult(resultJSON);
				}
			}

			// After cancel, AsyncTask calls this instead of onPostExecute, so a superseded request
			// reaches its callback with null but never reaches onResult.
			@Override
			protected void onCancelled() {
				if (requestCallback != null) {
					requestCallback.onResponse(null);
				}
			}
		};
		task.execute();
    }

    /**
     * 4. 1:1 문의하기
     *
     * @param params  문의 파라미터
     */	
	public void sendQna(Map<String, String> params) {
		String queryString = "adid=" + UrlEncoder.encode(adId)
				+ "&aux_id=" + DeviceUtil.getUniqueId(context)
				+ "&duid=" + UrlEncoder.encode(DeviceUtil.getDeviceId(context))
				+ "&media_uid=" + UrlEncoder.encode(mediaUid)
				+ "&media_data=" + UrlEncoder.encode(mediaData);
		
		// Extra fields follow HashMap iteration order; keys are appended as given and only their
		// values are URL-encoded.
		for (String key : params.keySet()) {
			String value = params.get(key);
			queryString += "&" + key + "=" + UrlEncoder.encode(value);
		}
		
		String ev = AesEncryptor.encrypt(queryString, encryptKey);
		
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("ver", "1.7");
		// Q&A is the only request that also carries sdk_ver.
		reqParams.put("sdk_ver", "1.70.152");
		reqParams.put("ev", ev);
		reqParams.put("media_id", mediaId);
        requestEndpoint(4, reqParams);

	}
	
    /**
     * 비동기 작업 Task 를 취소한다.
     */
	protected void cancelTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}
	
    /**
     * 3. 캠페인 이행
     *
     * @param campaignId  camapgin id
     */
	public void sendComplete(String campaignId, JsonCallback callback) {
		String queryString
        = "c_id=" + UrlEncoder.encode(campaignId)
        + "&adid=" + UrlEncoder.encode(adId) 
        + "&aux_id=" + DeviceUtil.getUniqueId(context)
        + "&duid=" + UrlEncoder.encode(DeviceUtil.getDeviceId(context))
        + "&media_uid=" + UrlEncoder.encode(mediaUid)
        + "&media_data=" + UrlEncoder.encode(mediaData);

		String ev = AesEncryptor.encrypt(queryString, encryptKey);

		Map<String, String> params = new HashMap<String, String>();
		params.put("ver", "1.7");
		params.put("ev", ev);
		params.put("media_id", mediaId);
		this.callback = callback;
        requestEndpoint(3, params);

	}

	/**
	 * @return 디바이스 키
	 */
	protected String getDeviceKey() {
		// The context must be an Activity, and getDeviceId needs phone-state permission on the
		// device.
		TelephonyManager tm = (TelephonyManager) ((Activity) context).getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * @return 디바이스 모델명
	 */
	protected String getDeviceModel() {
		return Build.MODEL;
	}

	@Override
	public void onClick(View v) {}
}
