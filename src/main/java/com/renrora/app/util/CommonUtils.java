/*
 * Static helpers shared across screens: finish-dialog text chosen from the active download tasks,
 * bitmap and notice fetches over HTTP, a device id, ad launches, alert dialogs, file copy,
 * timestamps, and popup and live-view launches. Results from background work reach the UI thread
 * through mainHandler or AsyncTask.onPostExecute. openLiveMedia and checkNotice need
 * StartActivity.instance and AppState to be set before they run. openLiveMedia and its watcher
 * thread coordinate through AppConfig.liveActive.
 */
package com.renrora.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppState;
import com.renrora.app.state.AppStatus;
import com.renrora.bigfileappj06.BuyListAdapter;
import com.renrora.bigfileappj06.PopActivity;
import com.renrora.bigfileappj06.R;
import com.renrora.bigfileappj06.StartActivity;
import com.tnkfactory.ad.TnkSession;
import com.tnkfactory.ad.TnkStyle;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공용 유틸 함수 모음.
 */
public class CommonUtils {
	/**
	 * Bound to the main looper, so Runnables posted from the live-view watcher thread run on the
	 * UI thread, where dialogs and finishActivity must be called.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Built from baseUrl at class load; checkNotice appends the stored user sequence on each
	 * request.
	 */
	private static String noticeUrl = AppConfig.baseUrl + "bm/myinfo/notice.php?flag=Check&mno=";

	/** 종료 확인 메시지. 진행 중 다운로드 작업이 있으면 다운로드 중 종료 안내 메시지로. */
	public static int getFinishAlertResId() {
		int sResId;
		// A null or empty task map means nothing is downloading, and only in that case is the 3G
		// download flag in AppStatus cleared as a side effect.
		if (BuyListAdapter.taskMap == null || BuyListAdapter.taskMap.size() == 0) {
			sResId = R.string.alert_finish;
			AppStatus.getInstance().setDownload3G(false);
		} else {
			sResId = R.string.alert_finish_with_download;
		}

		return sResId;
	}

	/** URL 로부터 Bitmap 을 로드. 실패 시 null. */
	public static Bitmap loadBitmap(String url) {
		Bitmap bRet = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();

			// decodeStream returns null for data it cannot decode, so callers get null both for
			// network errors and for non-image responses.
			bRet = BitmapFactory.decodeStream(conn.getInputStream());
		} catch (Exception ex) {
			ex.printStackTrace();
			bRet = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bRet;
	}

	/** 디바이스 고유 식별자. ANDROID_ID + SERIAL 조합. */
	@SuppressLint("HardwareIds")
	public static String getDeviceId(Context context) {
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String serial = null;
		try {
			// Build.SERIAL is read by reflection; if the lookup throws, serial stays null and
			// string concatenation appends the text null to the ANDROID_ID.
			serial = (String)android.os.Build.class.getField("SERIAL").get(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return android_id + serial;
	}

	/** 무료 충전소 (Tnk SDK) 광고 레이어. */
	public static void showAdWall(Activity activity, String username) {
		TnkStyle.clear();
		TnkSession.setUserName(activity, username);
		TnkSession.showAdList(activity, "무료 충전소");
	}

	/** 타겟팅 광고 (Atom SDK). 성별 1=여, 그 외 남. 연령 10/20/30/40. */
	public static void showTargetedAd(Activity activity, String mno, int gender, int age) {
		com.jalbevel.atom.AdLauncher.Gender giMGender = null;
		com.jalbevel.atom.AdLauncher.AgeType giMAge = null;

		// Only 1 maps to female; 0, 2 or any other value maps to male.
		if (gender == 1) {
			giMGender = com.jalbevel.atom.AdLauncher.Gender.FEMALE;
		} else {
			giMGender = com.jalbevel.atom.AdLauncher.Gender.MALE;
		}

		// Ages other than exactly 10, 20, 30 or 40 match no case, so the age type passed on stays
		// null; for example 25 gives null, not TWENTIES.
		switch (age) {
			case 10:
				giMAge = com.jalbevel.atom.AdLauncher.AgeType.TEENAGER;
				break;
			case 20:
				giMAge = com.jalbevel.atom.AdLauncher.AgeType.TWENTIES;
				break;
			case 30:
				giMAge = com.jalbevel.atom.AdLauncher.AgeType.THIRTIES;
				break;
			case 40:
				giMAge = com.jalbevel.atom.AdLauncher.AgeType.FORTIES_OVER;
				break;
		}

		com.jalbevel.atom.AdLauncher.launchAdActivity(activity, mno, giMGender, giMAge, false);
	}

	public static void showAlertRes(Context context, int msgId) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("알림").setMessage(msgId)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	public static void showAlert(Context context, String sMsg) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("알림").setMessage(sMsg)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/** 실시간 보기 호출. 3G 모드 OFF 일 때 망 상태 감시 시작. */
	public static void openLiveMedia(Context context, final String sUrl, String sMimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(sUrl), sMimeType);

		try {
			// Request code 9999 lets the watcher close this same viewer through
			// finishActivity(9999). If no app handles the intent, the exception is swallowed
			// before liveActive is set.
			StartActivity.instance.startActivityForResult(intent, 9999);
			AppConfig.liveActive = true;
			// With 3G live viewing allowed, no watcher starts; this key is the same one PrefStore
			// writes as live3G.
			if (AppState.prefs.getBoolean("live3G", false)) {
				return;
			}

			Thread t1 = new Thread() {
				public void run() {
					// 3G 허용이 꺼진 상태에서 모바일 망으로 전환되면 재생을 중지
					while (AppState.prefs.getBoolean("live3G", false) || !AppState.network.isMobileConnected()) {
						// If liveActive is cleared elsewhere, the watcher ends without closing the
						// viewer or showing an alert.
						if (!AppConfig.liveActive) {
							return;
						}

						try {
							Thread.sleep(5000);
						} catch (Exception ex) {}
					}
					// Posted to mainHandler because finishing the activity and showing a dialog
					// need the UI thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							StartActivity.instance.finishActivity(9999);
							AppConfig.liveActive = false;
							new AlertDialog.Builder(StartActivity.instance)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle("알림").setMessage("실시간보기가 중지되었습니다.")
									.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
						}
					});
				}
			};

			t1.start();
		} catch (ActivityNotFoundException ex) {
		}
	}

	/** 서버에 최신 공지 존재 여부 확인. */
	public static void checkNotice(View view) {
		// Local AsyncTask: the network read runs in doInBackground, and the result is delivered to
		// onPostExecute on the UI thread.
		class FetchNoticeTask extends AsyncTask<String, Integer, Boolean> {
			private boolean isNewNotice = false;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(String... sUrls) {
				// The sUrls argument is ignored; the URL is noticeUrl plus the stored user
				// sequence, which is empty when none is saved.
				String sURI = noticeUrl + AppState.prefStore.getUserSeq();
				String strResult = null;
				HttpClient client = new DefaultHttpClient();
				// Connection timeout in milliseconds, 30 seconds.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
				final HttpGet getRequest = new HttpGet(sURI);

				HttpResponse response = null;
				HttpEntity entity;
				try {
					response = client.execute(getRequest);
					entity = response.getEntity();
					InputStream in = entity.getContent();
					// The body is decoded as EUC-KR and its lines are joined without separators
					// before JSON parsing.
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "EUC-KR"));
					StringBuilder str = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						str.append(line);
					}
					reader.close();
					JSONObject json = new JSONObject(str.toString());
					// Expects a string field isNewNotice; only exactly Y counts as a new notice.
					strResult = (String)json.get("isNewNotice");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Transport and parse failures are treated as no new notice.
					strResult = "N";
				} catch (IOException e) {
					e.printStackTrace();
					strResult = "N";
				} catch (JSONException e) {
					e.printStackTrace();
					strResult = "N";
				}
				return "Y".equals(strResult) ? true : false;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected void onPostExecute(Boolean isNewNotice) {
				if (isNewNotice) {
					// Empty message 0 to StartActivity's newImageHandler signals a new notice;
					// nothing is sent otherwise.
					StartActivity.instance.newImageHandler.sendEmptyMessage(0);
				}
			}
		}

		new FetchNoticeTask().execute("");
	}

	public static boolean isPackageInstalled(String pkgName, PackageManager packageManager) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which becomes false.
			packageManager.getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 파일 복사. 성공 시 true. */
	public static boolean copyFile(String orgPath, String targetPath) {
		boolean bRet = false;
		// A null or empty source or target path returns false without touching the file system.
		if (orgPath == null || "".equals(orgPath)) {
			bRet = false;
		} else {
			if (targetPath == null || "".equals(targetPath)) {
				bRet = false;
			} else {
				FileInputStream inputStream = null;
				FileOutputStream newOutputStream = null;
				try {
					// If the source cannot be opened, the target is never opened; if only the
					// target fails, the opened source is closed below.
					inputStream = new FileInputStream(orgPath);
					newOutputStream = new FileOutputStream(targetPath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// 원본 또는 대상 파일을 열 수 없으면 복사 실패
				if (inputStream == null || newOutputStream == null) {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return false;
				}

				FileChannel src = inputStream.getChannel();
				FileChannel dest = newOutputStream.getChannel();
				try {
					// Copies from offset 0 for the full source size; bRet becomes true only if the
					// transfer and all four closes finish without an IOException.
					src.transferTo(0, src.size(), dest);
					dest.close();
					src.close();
					newOutputStream.close();
					inputStream.close();
					bRet = true;
				} catch (IOException e) {
					e.printStackTrace();
					try {
						newOutputStream.close();
						inputStream.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		}

		return bRet;
	}

	public static String getTimestamp() {
		// Seventeen digits, year through milliseconds; a new formatter is made on each call, so
		// concurrent callers share no SimpleDateFormat state.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA);
		return sdf.format(new Date());
	}

	/** PopActivity 로 URL 팝업 오픈. */
	public static void openPopActivity(Context context, String sUrl) {
		Intent intPop = new Intent(context, PopActivity.class);
		// The URL is passed under the extra key sUrl.
		intPop.putExtra("sUrl", sUrl);
		context.startActivity(intPop);
	}
}
