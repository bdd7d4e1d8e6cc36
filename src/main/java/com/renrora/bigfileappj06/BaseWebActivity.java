/*
 * Hosts the app's web pages in a shared WebView: an abstract activity base that builds the page
 * screen, routes navigation, exposes a JavaScript bridge and handles file pickers, downloads and
 * fullscreen video. onCreate first calls the subclass's initLayout, which must set the static
 * webView and a layout holding the two progress bars, then runs WebViewSetup, which installs
 * PageWebViewClient, ChromeClient, JsBridge and the download listener before calling
 * onWebViewReady. Static fields are shared by every subclass instance, so a popup and the tab
 * activities talk through refreshUrl, refreshTab and the pending URL fields. startedUrl, written
 * whenever a load begins, gates every checked bridge call so that only pages on the app's own
 * hosts can use it.
 */
package com.renrora.bigfileappj06;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppState;
import com.renrora.app.util.CommonUtils;
import com.renrora.app.util.Logger;
import com.renrora.taproad.agent;
import com.ohc.freecharge.OhcInitActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseWebActivity extends Activity implements View.OnTouchListener{
	// 인스턴스
	public static WebView webView;
	// 열려있는 창의 정보 및 탭의 정보가 저장되어 있다.
	public static String refreshUrl;
	/**
	 * refreshUrl and refreshTab are filled by the two-argument iAppCallNewWindow, so the tab page
	 * can be reloaded later. close() consumes refreshUrl and resets it to "", and both "" and null
	 * mean that nothing is waiting.
	 */
	public static int refreshTab;
	/**
	 * This URL is queued by setPendingUrl, which also raises hasPendingUrl and clears
	 * pendingPostData. The bridge queues URLs here before it switches tabs.
	 */
	protected static String pendingUrl;
	protected static boolean hasPendingUrl = false;
	/**
	 * This is set only after setPendingUrl, because that call resets it to null. While it is null
	 * the pending URL is a plain GET.
	 */
	protected static byte[] pendingPostData; // pendingUrl 로 POST 할 값 (없으면 GET)
	/**
	 * This one dialog is static, so it is shared by all instances. showProgress reuses it while it
	 * is showing, and dismissProgress nulls it.
	 */
	protected static ProgressDialog progressDialog; // 로딩 다이얼로그
	//
	protected Activity activity;
	protected int tabIndex; // 탭 번호
	protected String currentUrl; // 현재 url 주소 저장
	/**
	 * It is written on the UI thread by onPageStarted and shouldOverrideUrlLoading, and read on
	 * the WebView's bridge thread. volatile makes a new value visible to fromOwnPage right away.
	 */
	protected volatile String startedUrl; // 열리고 있는 페이지의 url (브리지는 앱 자신의 호스트의 페이지만 쓴다)
	protected ProgressBar loadingBar; // 로딩 바
	/**
	 * This bar shows 0 to 100 as reported by ChromeClient.onProgressChanged. showProgress and
	 * dismissProgress show and hide it.
	 */
	protected ProgressBar contentBar; // 로딩바가 알려주는 데이터 값
	// 파일를 읽어오기 위한 콜백 파일
	private ValueCallback<Uri> fileCallback; // 안드로이드 4.4버전 까지 지원
	/**
	 * It holds the page's pending file-input callback while the image chooser (request 2) is open.
	 * It must be answered once, with a result or with null, and is then cleared.
	 */
	private ValueCallback<Uri[]> fileCallbackArray; // 안드로이드 5.O(main API 21) 이상에서 지원
	/**
	 * It is set by openImageChooser and already carries the "file:" prefix. parseResultUri falls
	 * back to it when the camera returns no data.
	 */
	private String cameraImagePath; // 카메라로 찍은 이미지 파일 경로
	private String logTag = "BigAppActivity"; // 디버깅용 태그

	/**
	 * It holds the default preferences that the bridge reads and writes, such as PREF_AUTOLOGIN
	 * and the stored user fields.
	 */
	SharedPreferences preferences = null; // 자동로그인 sharedPreference
	/**
	 * onPageFinished sets it to true and onReceivedError sets it to false. errorHandler reads it
	 * when its queued message runs.
	 */
	protected boolean pageFinished = false; // 에러 관리를 위한 변수 (true로 되어있을 때에는 로딩이 끝났다는 의미)
	protected AlertDialog.Builder alertBuilder = null;
	/**
	 * Once true it stops showErrorAndExit from showing its alert again for this instance. Nothing
	 * shown here resets it.
	 */
	protected boolean errorShown = false; // 에러 발생 유무 확인
	/**
	 * The first Back press on a main page sets it. backHandler clears it 2000 ms later, so a
	 * second press inside that window finishes the activity.
	 */
	private boolean backPressed = false; // 뒤로 가기 버튼이 한 번 눌렸는지 여부

	/**
	 * Subclasses can set it to ignore WebView load errors and the page's showError call.
	 */
	protected boolean suppressErrors = false;
	
	/**
	 * Bridge methods run off the UI thread, so they post their UI work through this handler. The
	 * handler is bound to the thread that built the activity.
	 */
	protected final Handler uiHandler =new Handler();
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Focus is requested on both press and release so that text fields in the page can take
		// keyboard input. Returning false lets the WebView still handle the touch.
		switch (event.getAction()) {
	       case MotionEvent.ACTION_DOWN:
	       case MotionEvent.ACTION_UP:
	           if (!v.hasFocus()) {
	               v.requestFocus();
	           }
	           
	           break;
		}
		return false;
	}
	
	// 백 버튼을 사용하고않음을 결정하는 핸들러
	private Handler backHandler = new Handler() {
		// Message 0 is the delayed message sent by onKeyDown. When it arrives it ends the 2-second
		// window for a double Back press.
		@Override
		public void handleMessage(Message message) {
			if(message.what == 0) {
				backPressed = false;
			}
		}
	};
	
	/**
	 * It closes the shared progressDialog whenever it receives any message.
	 */
	protected Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};
	
	// FileManager 에서 시스템의 파일을 가져오는 메서드 (결과가 없으면 카메라 이미지 경로 사용)
	private Uri parseResultUri(Intent data) {
		// A picked file comes back as a data string. On Lollipop and later that string is used as
		// is; on older systems FileUtils turns it into a path with "file:" added. A camera shot
		// written to EXTRA_OUTPUT returns no data, so cameraImagePath is used instead, and null is
		// returned when that is empty too.
		String uriString;
		if(data != null && !TextUtils.isEmpty(data.getDataString())) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				uriString = data.getDataString();
			} else {
				uriString = "file:" + FileUtils.getPath(this, data.getData());
			}
		} else {
			uriString = cameraImagePath;
			if(uriString == null) {
				return null;
			}
		}
		return Uri.parse(uriString);
	}
	
	protected abstract void initLayout();
	
	protected abstract void onWebViewReady();
	
	// 페이지 로딩이 끝나지 않았으면 에러를 표시하는 핸들러
	protected final Handler errorHandler = new Handler() {
		// It runs after a short trip through the message queue. If onPageFinished sets
		// pageFinished in the meantime, or the activity is finishing, no error is shown.
		@Override
		public void handleMessage(Message msg) {
			if(!(isFinishing()) && !pageFinished) {
				showErrorAndExit();
			}
		}
	};
	
	/**
	 * The URL is queued as a GET: any earlier POST body is dropped. A caller that needs a body
	 * assigns pendingPostData after this call.
	 */
	protected static void setPendingUrl(String url) {
		hasPendingUrl = true;
		pendingUrl = url;
		pendingPostData = null;
	}
	
	// 앱 자신의 호스트(브리지를 쓸 수 있는 페이지)인지
	protected static boolean isOwnHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && (host.equals(Uri.parse(AppConfig.baseUrl).getHost()) || host.equals("m.portal.example") || host.equals("m.sharebox.example") || host.equals("m.webhard.example"));
	}
	
	/**
	 * It opens the URL in a PopActivity through the "sUrl" extra.
	 */
	private void openPopup(String url) {
		Intent intent = new Intent(this, PopActivity.class);
		// 링크 값 저장
		intent.putExtra("sUrl", url);
		startActivity(intent);
	}
	
	/**
	 * The alert is shown at most once per instance. It is anchored to StartActivity.instance
	 * rather than this activity, which may just have been finished when it is a PopActivity.
	 */
	protected void showErrorAndExit() {
		if(errorShown) {
			return;
		}
		dismissProgress();
		
		if(activity instanceof PopActivity) {
			finish();
		}
		
		CommonUtils.showAlert(StartActivity.instance, "일시적인 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.");
		errorShown = true;
	}
	
	// 로딩 멈춤
	protected void dismissProgress() {
		// Exceptions from dismissing are swallowed because the dialog's window may already be
		// gone. The field is nulled only after a dismiss that worked.
		contentBar.setVisibility(View.GONE);
		try {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) { }
	}
	
	// 로딩 이미지 실행
	protected void showProgress() {
		// A new dialog is opened only when none is showing and the activity isn't finishing, so
		// repeated page starts don't stack dialogs. The dialog is indeterminate and can be
		// cancelled.
		contentBar.setVisibility(View.VISIBLE);
		if(!isFinishing() && !(progressDialog != null && progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(this, "", "loading...", true, true);
		}
	}
	
	// 버전 정보 스트링화 할 때 사용하는 메소드
	public String getVersionInfo() {
		// It returns versionName, AppConfig.phoneType and the package name joined by '^'. It
		// returns null if the package info can't be found.
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "^" + AppConfig.phoneType + "^" + getPackageName();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
	
	/**
	 * Request codes: 1 is a single-URI file callback, 2 is the image chooser from
	 * openImageChooser, and 5 is an activity started by the bridge, whose "task" extra of "finish"
	 * closes this one. After case 1 the code still reaches the else branch below, which only
	 * clears callbacks that are already answered or null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 1:
			if(fileCallback == null) {
				return;
			}
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			fileCallback.onReceiveValue(result);
			fileCallback = null;
			break;
			
		case 5:
			if(resultCode == RESULT_OK) {
				String task = intent.getExtras().getString("task");
				if("finish".equals(task)) {
					finish();
				}
			}
			break;
		}
		// Only a successful request 2 delivers a URI. Lollipop and later answer the array callback
		// with a one-element array, and that element can be null when parseResultUri finds
		// nothing.
		if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if(fileCallbackArray == null) {
					super.onActivityResult(requestCode, resultCode, intent);
					return;
				}
				Uri[] result = new Uri[] { parseResultUri(intent) };
				fileCallbackArray.onReceiveValue(result);
				fileCallbackArray = null;
			} else {
				if(fileCallback == null) {
					super.onActivityResult(requestCode, resultCode, intent);
					return;
				}
				Uri result = parseResultUri(intent);
				Log.d(getClass().getName(), "openFileChooser : " + result);
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			}
		} else {
			// Any other request code, or a cancelled chooser, answers every waiting callback with
			// null so the page's file input isn't left waiting.
			if(fileCallbackArray != null) {
				fileCallbackArray.onReceiveValue(null);
			}
			if(fileCallback != null) {
				fileCallback.onReceiveValue(null);
			}
			fileCallbackArray = null;
			fileCallback = null;
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	// WebView의 변경에 따른 화면의 초기 설정
	@Override
	protected void onCreate(Bundle bundle) {
		// The temporary package file written by iAppCallInstallPakage is deleted on each start.
		super.onCreate(bundle);
		Logger.debug(logTag, "onCreate");
		// 설치용 임시 파일 삭제
		File file = new File("/sdcard/bigtemp.apk");
		if(file.exists()) {
			file.delete();
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		alertBuilder = new AlertDialog.Builder(this);
		activity = this;
		
		// 초기 레이아웃 선언
		initLayout();
		
		// These lookups must follow initLayout, because they search the layout it installs.
		loadingBar = (ProgressBar)findViewById(R.id.progress_loading);
		contentBar = (ProgressBar)findViewById(R.id.pbLoadCOntent);
		
		// 웹뷰 화면 조정
		// 포커스를 웹뷰로 넘김
		webView.requestFocus(View.FOCUS_DOWN);
		// This uses the static webView, so initLayout must have set it first or this line throws.
		webView.setOnTouchListener(this);
		
		// On Lollipop and later, mixed content is allowed and third-party cookies are accepted for
		// this WebView.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		
		// Called from onCreate on the UI thread, runOnUiThread runs WebViewSetup at once, so the
		// clients and bridge are in place before onCreate returns.
		runOnUiThread(new WebViewSetup());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fixed main pages of the portal host need a double press to exit. On any other page
		// Back steps back in webView's history, or does nothing at the start of it. Returning
		// false here leaves the key unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			String url = ArchiveActivity.webView.getUrl();
			if(url == null) url = ""; // 아직 연 페이지가 없다
			Logger.debug(logTag, "Current URL : " + url);
			// When nothing is loaded, url is "" and matches none of these, so the press falls
			// through to history navigation.
			if(url.equals("http://m.portal.example/bm/") || url.contains("http://m.portal.example/bm/index.php") || url.contains("http://m.portal.example/bm/contents/list.php?appYN=Y") || url.contains("http://m.portal.example/bm/contents/view.php?co_id=")) {
				if(!backPressed) {
					if(!(isFinishing())) {
						Toast.makeText(this, getString(R.string.back_finish), Toast.LENGTH_LONG).show();
					}
					backPressed = true;
					backHandler.sendEmptyMessageDelayed(0, 2000);
				} else {
					dismissProgress();
					finish();
				}
			} else if(webView.canGoBack()) {
				webView.goBack();
			}
			return false;
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("알림").setMessage(CommonUtils.getFinishAlertResId()).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissProgress();
					finish();
				}
			}).setNegativeButton("No", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * It keeps all navigation inside the app, tracks load state for the progress UI and the error
	 * path, and hands special URL schemes to other apps.
	 */
	protected class PageWebViewClient extends WebViewClient {
		public PageWebViewClient() {
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Setting this flag cancels a queued errorHandler check that hasn't run yet.
			pageFinished = true;
			dismissProgress();
			if(!StartActivity.active) {
				StartActivity.active = true;
			}
			
			Log.v("onPageFinished", "bInitiaized:::"+StartActivity.active);
			currentUrl = url;
			if(url.indexOf("bm/index.php") > -1 || url.indexOf("bm/index2.php") > -1 || url.endsWith("/bm/")) {
				
			}
		}
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap icon) {
			Logger.debug(logTag, "onPageStarted - url:" + url);
			// It records the page being loaded so the bridge can judge the caller's host, before
			// the progress UI is shown.
			startedUrl = url;
			super.onPageStarted(view, url, icon);
			showProgress();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// With suppressErrors set, the progress UI and error path are skipped entirely.
			if(suppressErrors) {
				return;
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(!isFinishing()) {
				if(!StartActivity.active) {
					StartActivity.active = true;
				}
				dismissProgress();
				if(activity instanceof  PopActivity){
					finish();
				}
				
			}
			// pageFinished is reset and errorHandler is queued, so showErrorAndExit runs unless a
			// finished page arrives first.
			pageFinished = false;
			errorHandler.sendEmptyMessage(0);
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			Logger.debug(logTag, "shouldOverrideUrlLoading - url:" + url);
			if(url != null && url.startsWith("intent://")) {
				try {
					// Component and selector are cleared so the URI can't target a component
					// directly. If the package is installed the intent is launched in a new task;
					// otherwise the market details page for that package opens.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					PackageManager pm = getPackageManager();
					Intent intentBg = pm.getLaunchIntentForPackage(intent.getPackage());
					if(CommonUtils.isPackageInstalled(intent.getPackage(), getPackageManager())) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
						marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(marketIntent);
					}
					return true;
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(url.startsWith("tel:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); 
					startActivity(intent);
					return true;
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(url.startsWith("mailto:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url)); 
					startActivity(intent);
					return true;
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The markers are matched as substrings, so a web page whose URL merely contains, for
			// example, "SAMSUNG" also takes this branch.
			if(url.contains("market://") || url.endsWith(".apk") || url.contains("http://market.android.com") || url.contains("vguard") || url.contains("v3mobile") || url.contains("ansimclick") || url.endsWith("ansimclick") || url.toLowerCase().contains("vguardstart") || url.contains("lottesmartpay://") || url.contains("smhyundaiansimclick://") || url.contains("smshinhanansimclick://") || url.contains("smshinhancardusim://") || url.contains("hanaansim://") || url.contains("citiansimmobilevaccine://") || url.contains("droidxantivirus") || url.contains("http://m.ahnlab.com/kr/site/download") || url.contains("ilkansimmobilevaccine://") || url.contains("mpocketansimclick://") || url.toLowerCase().contains("cloudpay") || url.startsWith("ispmobile://") || url.contains("shinhan-sr-ansimclick://") || url.contains("SAMSUNG") || url.contains("mvaccine") || url.contains("lguthepay-xpay://")) {
				Intent intent = null;
				try {
					Log.e("URL ==>", url);
					// When parsing fails, intent stays null and the catch only logs it.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					Log.e("get Scheme ==>", intent.getScheme());
					Log.e("get Scheme ==>", intent.getDataString());
				} catch(URISyntaxException e) {
					Log.e("Browser", "Bad URI " + url + ":" + e.getMessage());
				}
				// For intent-style URLs: the one listed package is launched with flags 0, and any
				// other unresolvable intent with a known package opens a market search. Otherwise
				// control falls through to the plain view launch below.
				if (url.startsWith("intent")) {
					if(url.contains("com.ahnlab.v3mobileplus")) {
						try {
							Intent v3 = Intent.parseUri(url, 0);
							v3.addCategory(Intent.CATEGORY_BROWSABLE);
							v3.setComponent(null);
							v3.setSelector(null);
							view.getContext().startActivity(v3);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						return true;
					}
					else{
						if (getPackageManager().resolveActivity(intent, 0) == null) {
							String packageName = intent.getPackage();
							if (packageName != null) {
								Uri uri = Uri.parse("market://search?q=pname:" + packageName);
								intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								return true;
							}
						}
						
					}


				}

				// The parsed intent's data is reopened as a plain ACTION_VIEW. Only a missing
				// handler returns false, which lets the WebView try the URL itself.
				try
				{
					Uri uri = Uri.parse(intent.getDataString());
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(viewIntent);
				}
				catch(ActivityNotFoundException ex)
				{
					Log.e("ERROR", ex.getMessage());
					return false;

				}
				return true;
			}
			else {
				// startedUrl is set here, before onPageStarted, so a bridge call made during the
				// load is judged by the new URL.
				startedUrl = url;
				view.loadUrl(url);
				return true;
			}
		}
	}
	
	/**
	 * It is registered as "BigFileApp" in WebViewSetup. Its methods run on a WebView background
	 * thread: UI work is posted to uiHandler, and the methods that return values answer with
	 * "Y"/"N", "1"/"0" or strings. Each method guarded by fromOwnPage returns null, or does
	 * nothing, for pages that aren't on the app's own hosts.
	 */
	protected class JsBridge {
		
		// 다른 사이트의 페이지가 부르면 아무것도 하지 않는다
		private boolean fromOwnPage() {
			// A null startedUrl means no load has begun yet, and that case is let through.
			return startedUrl == null || isOwnHost(startedUrl);
		}
		
		@JavascriptInterface
		public void alert(final String message) {
			if(!fromOwnPage()) return;
			// Posting puts the alert on the UI thread.
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.d("alert msg", message);
					CommonUtils.showAlert(activity, message);
				}
			});
		}
		
		/**
		 * It calls CommonUtils directly from the bridge thread.
		 */
		@JavascriptInterface
		public void iAppAtomStart(String appCode, int param1, int param2) {
			if(!fromOwnPage()) return;
			CommonUtils.showTargetedAd(activity, appCode, param1, param2);
		}
		
		@JavascriptInterface
		public String iAppCallVersion() {
			if(!fromOwnPage()) return null;
			return getVersionInfo();
		}
		
		@JavascriptInterface
		public void iAppCallMain() {
			if(!fromOwnPage()) return;
			StartActivity.selectTab(0);
		}
		
		/**
		 * It opens settings with request code 5. If they return RESULT_OK with task "finish",
		 * onActivityResult closes this activity.
		 */
		@JavascriptInterface
		public void iAppCallSetting() {
			if(!fromOwnPage()) return;
			Intent intent = new Intent(StartActivity.instance, SettingPreference.class);
			intent.putExtra("callFromMenu", true);
			startActivityForResult(intent, 5);
		}
		
		@JavascriptInterface
		public void iAppCallNewWindow(final String sUrl) {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.d("HybridApp", "iAppCallNewWindow('" + sUrl + "')");
					openPopup(sUrl);
				}
			});
			
		}
		
		/**
		 * The second argument is remembered only when it is a real value. "undefined" is what
		 * JavaScript's undefined becomes when passed as a string.
		 */
		@JavascriptInterface
		public void iAppCallNewWindow(final String sUrl,final String refreshUrl) {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {		
					Log.d("iAppCallNewWindow sUrl:::::::::", sUrl);
					Log.d("iAppCallNewWindow refreshUrl:::::::::", refreshUrl);
					if(refreshUrl != null && !refreshUrl.equals("") &&!(refreshUrl.equals("undefined"))){
						BaseWebActivity.refreshUrl = refreshUrl;
						// It records which tab was showing, together with the URL to reload there.
						BaseWebActivity.refreshTab = StartActivity.tabHost.getCurrentTab();
					}
					Log.d("HybridApp", "iAppCallNewWindow('" + sUrl + "','"+refreshUrl+"')");
					openPopup(sUrl);
				}
			});
			
		}
		@JavascriptInterface
		public void close() {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					
					// If a refresh URL is waiting, any request-5 activity is closed, the URL is
					// queued for tab 0, that tab is selected, and the URL is cleared so it is used
					// once.
					if(BaseWebActivity.refreshUrl != null && !"".equals(BaseWebActivity.refreshUrl)) {
						try {
							StartActivity.instance.finishActivity(5);
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
						ArchiveActivity.setPendingUrl(BaseWebActivity.refreshUrl);
						StartActivity.selectTab(0);
						BaseWebActivity.refreshUrl = "";
					}
					
					// Only a popup closes itself; on a tab page, close() just does the refresh
					// above.
					if(activity instanceof PopActivity){
						finish();
					}
				}
			});
		}
	
		
		@JavascriptInterface
		public void iAppClose() {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					
					
					dismissProgress();
					
				
					
					finish();
				}
			});
		}
		
		/**
		 * It closes the popup and any request-5 activity, then queues a main URL on tab 0. With
		 * auto-login on and a saved id, it queues the login page with the credentials as a POST
		 * body. With auto-login on but no id, it queues the index page. Otherwise it queues the
		 * logout form.
		 */
		@JavascriptInterface
		public void iAppWinCloseAndLogin() {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {

					
					if(activity instanceof PopActivity){
						finish();
					}
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String mainUrl = "";
					byte[] postData = null; // 아이디와 비밀번호는 주소가 아닌 POST 본문으로 보낸다
					Log.d("iAppWinCloseAndLogin", "ArchiveActivity.mWebView.loadUrl Login");
					// Auto-login counts as on only when PREF_AUTOLOGIN is exactly "Y"; a missing
					// key reads as "N".
					if("Y".equals(preferences.getString("PREF_AUTOLOGIN", "N"))) {
						String sUserId = "";
						String sPassword = "";
						try {
							// Both values are form-encoded, so "a b@c" becomes "a+b%40c". If
							// encoding fails, sUserId stays "" and the index branch is taken.
							sUserId = URLEncoder.encode(AppState.prefStore.getUserId(), "UTF-8");
							sPassword = URLEncoder.encode(AppState.prefStore.getPassword(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if(!"".equals(sUserId)) {
							mainUrl = AppConfig.baseUrl + "bm/account/loginAp.php?rFlag=1&appYN=Y&aVersion=" + getVersionInfo();
							postData = ("userid=" + sUserId + "&password=" + sPassword).getBytes();
						} else {
							mainUrl = AppConfig.baseUrl + "bm/index.php?rFlag=1&appYN=Y&aVersion=" + getVersionInfo();
						}
					} else {
						mainUrl = AppConfig.baseUrl + "bm/account/loginAp.php?flag=logout&rFlag=1&appYN=Y&aVersion=" + getVersionInfo();
					}
					ArchiveActivity.setPendingUrl(mainUrl);
					// This must come after setPendingUrl, which resets pendingPostData to null.
					// The order of these two lines is what makes the login a POST.
					pendingPostData = postData;
					StartActivity.selectTab(0);
				}
			});
		}
		
		@JavascriptInterface
		public String iAppCallIsValidLogined() {
			if(!fromOwnPage()) return null;
			// It returns "Y" when hasCredentials reports true, and "N" otherwise.
			if(AppState.prefStore.hasCredentials()) {
				return "Y";
			} else {
				return "N";
			}
		}
		
		/**
		 * It closes the popup and any request-5 activity, then selects tab 2.
		 */
		@JavascriptInterface
		public void iAppCallPayment() {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					
					if(activity instanceof PopActivity){
						finish();
					}
					
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					StartActivity.selectTab(2);
				}
			});
		}
		
		@JavascriptInterface
		public void iAppCallChangeTab(final int iTabNum) {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					
					if(activity instanceof PopActivity){
						finish();
					}
					
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					StartActivity.selectTab(iTabNum);
					
				}
			});
		}
		
		/**
		 * A URL is queued only for tab 0, before the switch. For other tab numbers the URL is
		 * dropped.
		 */
		@JavascriptInterface
		public void iAppCallChangeTab(final int iTabNum,final String url) {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					
					if(activity instanceof PopActivity){
						finish();
					}
					if(iTabNum == 0){
						ArchiveActivity.setPendingUrl(url);
					}
					
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					StartActivity.selectTab(iTabNum);
					
				}
			});
		}
		
		@JavascriptInterface
		public void iAppCallDowload(final String returnUrl) {
			if(!fromOwnPage()) return;
			// The return URL is stored before posting, so it is set by the time tab 1 is selected.
			StartActivity.returnUrl = returnUrl;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					
					if(activity instanceof PopActivity){
						finish();
					}
					
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					StartActivity.selectTab(1);
				}
			});
		}
		
		@JavascriptInterface // 자동컨텐츠 다운로드
		public void iAppCallDownload(final String contsNo,final String fileNo) {
			if(!fromOwnPage()) return;
			
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.d("HybridApp", "iAppCallDownload('" + contsNo + "','" + fileNo + "')");
					
					if(activity instanceof PopActivity){
						finish();
					}
					
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The content and file numbers are handed to BuyListViewActivity before tab 1
					// is shown.
					BuyListViewActivity.setAutoDownload(contsNo, fileNo);
					StartActivity.selectTab(1);
				}
			});
		}
		
		@JavascriptInterface
		public void iAppCallStream(final String sUrl) {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					CommonUtils.openLiveMedia(StartActivity.instance, sUrl, "video/*");
					// The flag is set after the player is launched.
					BuyListViewActivity.autoDownload = true;
				}
			});
		}
		
		@JavascriptInterface
		public void iAppCallStreamAudio(final String sUrl) {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					CommonUtils.openLiveMedia(StartActivity.instance, sUrl, "audio/*");
					BuyListViewActivity.autoDownload = true;
				}
			});
		}
		
		@JavascriptInterface
		public String iAppCall3GAllow() {
			if(!fromOwnPage()) return null;
			// It reads the "live3G" flag, which defaults to false, so an unset flag returns "N".
			if(AppState.prefs.getBoolean("live3G", false)){
				return "Y";
			}else{
				return "N";
			}
		}
		
		/**
		 * It stores a boolean under a key the page chooses. iAppCall3GAllow(player) reads the same
		 * key back.
		 */
		@JavascriptInterface
		public void iAppSet3G(final String player, final boolean yn) {
			if(!fromOwnPage()) return;
			
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					// commit writes synchronously on the UI thread.
					SharedPreferences.Editor editor = AppState.prefs.edit();
					editor.putBoolean(player, yn);
					editor.commit();
				}
			});
			
			
		}
		
		/**
		 * The key chosen by the page is read back; unknown keys give "N".
		 */
		@JavascriptInterface
		public String iAppCall3GAllow(String player) {
			if(!fromOwnPage()) return null;
			if(AppState.prefs.getBoolean(player, false)){
				return "Y";
			}else{
				return "N";
			}
		}
		
		@JavascriptInterface
		public String iAppCallIsWifi() {
			if(!fromOwnPage()) return null;
			if(AppState.network.isWifiConnected()) {
				return "Y";
			} else {
				return "N";
			}
		}
		
		@JavascriptInterface
		public void iAppTnkStart(final String mediaCode) {
			if(!fromOwnPage()) return;
			CommonUtils.showAdWall(activity, mediaCode);
		}
		
		/**
		 * It sets the media user id and opens the external ad list with StartActivity as its
		 * context.
		 */
		@JavascriptInterface
		public void iAppCallShowSelnoLio(final String sID) {
			if(!fromOwnPage()) return;
			com.selnolio.lpmobilead.AdSession.setMediaUid(sID);
			com.selnolio.lpmobilead.AdSession.openAdList(StartActivity.instance, "광고 목록");
		}
		
		/**
		 * This runs under request code 5, like settings, so the same "task" result handling
		 * applies.
		 */
		@JavascriptInterface
		public void iAppCallTaproad(final String sID) {
			if(!fromOwnPage()) return;
			Intent intent = new Intent(StartActivity.instance, agent.class);
			intent.putExtra("id", sID);
			startActivityForResult(intent, 5);
		}
		
		/**
		 * The body is empty, so this call has no effect.
		 */
		@JavascriptInterface
		public void iAppCallSendKakao(final String message, final String url, final String image, final String kakaoId
				, final String ios, final String android) {
		}
		
		@JavascriptInterface
		public String iAppCallIsLogined() {
			if(!fromOwnPage()) return null;
			// It answers "Y" when hasUserId reports true, even if no password is stored.
			if(AppState.prefStore.hasUserId()) {
				return "Y";
			} else {
				return "N";
			}
		}
		
		/**
		 * It writes the login fields to the default preferences, including the password, and
		 * mirrors the AutoLogin flag into AppState.prefs. It then sets the autoDownload flag and
		 * runs CommonUtils.checkNotice(null).
		 */
		@JavascriptInterface
		public void iAppSetAutoLogin(final String autoLogin, final String userId,final String user_seq,final String pw) {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.d("HybridApp", "BigApp iAppSetAutoLogin('" + autoLogin + "','" + userId + "','" + user_seq + "')");
					// AutoLogin becomes true only for exactly "Y"; any other value, null included,
					// stores false.
					SharedPreferences.Editor appEditor = AppState.prefs.edit();
					appEditor.putBoolean("AutoLogin", "Y".equals(autoLogin));
					appEditor.commit();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("PREF_AUTOLOGIN", autoLogin);
					editor.putString("PREF_USERID", userId);
					editor.putString("PREF_USER_SEQ", user_seq);
					editor.putString("PREF_PASSWORD", pw);
					editor.commit();
					
					BuyListViewActivity.autoDownload = true;
					CommonUtils.checkNotice(null);
				}
			});
		}
		
		/**
		 * It does the same as iAppSetAutoLogin but leaves PREF_PASSWORD untouched, so an earlier
		 * saved password remains.
		 */
		@JavascriptInterface
		public void iAppSetAutoLoginWithoutPassword(final String autoLogin, final String userId,final String user_seq) {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.d("HybridApp", "iAppSetAutoLoginWithoutPassword('" + autoLogin + "','" + userId + "','" + user_seq + "')");
					SharedPreferences.Editor appEditor = AppState.prefs.edit();
					appEditor.putBoolean("AutoLogin", "Y".equals(autoLogin));
					appEditor.commit();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("PREF_AUTOLOGIN", autoLogin);
					editor.putString("PREF_USERID", userId);
					editor.putString("PREF_USER_SEQ", user_seq);
					editor.commit();
					
					BuyListViewActivity.autoDownload = true;
					CommonUtils.checkNotice(null);
				}
			});
		}
		
		/**
		 * It passes the page's value as the "etc2" extra and starts that activity.
		 */
		@JavascriptInterface
		public void iAppOHCStart(String etc2) {
			if(!fromOwnPage()) return;
			Intent intent = new Intent(activity, OhcInitActivity.class);
			intent.putExtra("etc2", etc2);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void showError() {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// The check happens on the UI thread at run time, so a flag set after the call
					// still applies.
					if(suppressErrors) {
						return;
					}
					new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("알림")
						.setMessage("일시적인 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissProgress();
								finish();
							}
						})
						.show();
				}
			});
		}
		
		/**
		 * It downloads the package synchronously on the bridge thread, which keeps network work
		 * off the UI thread. It then opens the system installer on the saved file. Any URL or IO
		 * error returns before the installer is started.
		 */
		@JavascriptInterface
		public void iAppCallInstallPakage(final String strFileUrl) {
			if(!fromOwnPage()) return;
			// The file URL itself must also be on the app's own hosts, not only the calling page.
			if(!isOwnHost(strFileUrl)) { // 앱 자신의 호스트에서 받는 패키지만 설치한다
				return;
			}
			try {
				URL url = new URL(strFileUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.connect();
				
				// It writes to bigtemp.apk in the root of external storage; onCreate deletes the
				// same file on the next start.
				File sdcardFile = Environment.getExternalStorageDirectory();
				File file = new File(sdcardFile, "bigtemp.apk");
				FileOutputStream fileOutput = new FileOutputStream(file);	
				InputStream inputStream = urlConnection.getInputStream();				
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				try {
					// It copies 1 KB at a time until read returns -1, or 0 for an empty read.
					while ( (bufferLength = inputStream.read(buffer)) > 0 ) {     
			        fileOutput.write(buffer, 0, bufferLength);
					}
				} finally {
					// 스트림을 닫는다.
					fileOutput.close();
					inputStream.close();
				}
			}
			catch(MalformedURLException e) {
				e.printStackTrace();
				return;
			}
			catch(IOException e) {
				e.printStackTrace();
				return;
			}
			
			// The installer is pointed at /sdcard/bigtemp.apk, the path onCreate cleans up, rather
			// than at the file object written above.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File("/sdcard/bigtemp.apk")),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void iAppPlayVideo(final String url) {
			if(!fromOwnPage()) return;
			CommonUtils.openLiveMedia(StartActivity.instance, url, "video/*");
		}
		
		/**
		 * It opens the messaging app with the body filled in and no recipient.
		 */
		@JavascriptInterface
		public void iAppSendSMS(String body) {
			if(!fromOwnPage()) return;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("sms_body", body);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		}
		
		/**
		 * It opens the URL in an external handler. If no app can handle it, the failure is logged
		 * and nothing else happens.
		 */
		@JavascriptInterface
		public void iAppCallNewBrowser(final String sUrl) {
			if(!fromOwnPage()) return;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.d("HybridApp", "playVideo('" + sUrl + "')");
					Uri intentData = Uri.parse(sUrl);
			        Intent callIntent = new Intent(Intent.ACTION_VIEW, intentData);
			        try {
			            startActivity(callIntent);
			        } catch(ActivityNotFoundException e){
			            Log.w("HelloWebViewClient", "Couldn't find activity to handle Intent ");
			        }
				}
			});
		}
		

		@JavascriptInterface
		public String iAppIsLogined() {
			if(!fromOwnPage()) return null;
			if(AppState.prefStore.hasUserId()) {
				return "Y";
			} else {
				return "N";
			}
		}
		
		/**
		 * Only the exact string "1" turns the setting on; anything else turns it off.
		 */
		@JavascriptInterface
		public void iAppSetLiveSetting(String value) {
			if(!fromOwnPage()) return;
			if(value.equals("1"))
				AppState.prefStore.setLive3G(true);
			else
				AppState.prefStore.setLive3G(false);
		}
		
		/**
		 * This uses the same rule as the live setting: only "1" means on.
		 */
		@JavascriptInterface
		public void iAppSetDownloadSetting(String value) {
			if(!fromOwnPage()) return;
			if(value.equals("1"))
				AppState.prefStore.setDownload3G(true);
			else
				AppState.prefStore.setDownload3G(false);
		}
		
		@JavascriptInterface
		public void iAppSetUserAgent(final String userAgent) {
			if(!fromOwnPage()) return;
			// WebSettings are changed on the WebView's own thread, so the call is posted to
			// webView.
			webView.post(new Runnable() {

				@Override
				public void run() {
					webView.getSettings().setUserAgentString(userAgent);
				}
			});
		}
		
		/**
		 * It returns "1" or "0" rather than "Y"/"N", matching the setter's input.
		 */
		@JavascriptInterface
		public String iAppGetLiveSetting() {
			if(!fromOwnPage()) return null;
			if(AppState.prefStore.isLive3G())
				return "1";
			else
				return "0";
		}
		
		@JavascriptInterface
		public String iAppGetDownloadSetting() {
			if(!fromOwnPage()) return null;
			if(AppState.prefStore.isDownload3G())
				return "1";
			else
				return "0";
		}
		
		@JavascriptInterface
		public String iAppGetModel() {
			if(!fromOwnPage()) return null;
			return android.os.Build.MODEL;
		}
		
		/**
		 * When a push token exists, it returns a form string
		 * "cmd=INS&token=…&type=AND&version=…&agent=…&userid=…" with each part URL-encoded. If the
		 * token is "", it returns "".
		 */
		@JavascriptInterface
		public String iAppGetDeviceToken() {
			if(!fromOwnPage()) return null;
			String data = "";
			if(!"".equals(StartActivity.pushToken)) {
				try {
					data = URLEncoder.encode("cmd", "UTF-8") + "=" + URLEncoder.encode("INS", "UTF-8");
					data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(StartActivity.pushToken, "UTF-8");
					data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode("AND", "UTF-8");
					data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(getVersionInfo(), "UTF-8");
					data += "&" + URLEncoder.encode("agent", "UTF-8") + "=" + URLEncoder.encode(AppConfig.phoneType, "UTF-8");
					data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(AppState.prefStore.getUserId(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			Logger.debug(logTag, "data : " + data);
			return data;
		}
		
		@JavascriptInterface
		public String iAppGetAndroidVersion() {
			if(!fromOwnPage()) return null;
			return Build.VERSION.RELEASE;
		}
		
		@JavascriptInterface
		public String iAppGetSimOperator() {
			if(!fromOwnPage()) return null;
			TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			return mgr.getSimOperatorName();
		}
		
		/**
		 * It returns whatever getDeviceId reports for this device.
		 */
		@JavascriptInterface
		public String iAppGetImei() {
			if(!fromOwnPage()) return null;
			TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			return mgr.getDeviceId();
		}
		
		/**
		 * It always returns "" to an own-host page.
		 */
		@JavascriptInterface
		public String iAppGetPhoneNumber() {
			if(!fromOwnPage()) return null;
			return "";
		}

		/**
		 * It returns the diagonal in inches as a decimal string. For example, 1080×1920 px at 432
		 * dpi on both axes gives x = 2.5 and y ≈ 4.444, so sqrt(6.25 + 19.75) ≈ 5.10.
		 */
		@JavascriptInterface
		public String iAppGetDisplaySize() {
			if(!fromOwnPage()) return null;
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics); // 휴대폰 정보를 가져옵니다

			float x = metrics.widthPixels / metrics.xdpi; // 가로 픽셀(density) / 한 인치당 dpi 가로 = 길이(인치) 
			float y = metrics.heightPixels / metrics.ydpi; // 세로 픽셀(density) / 한 인치당 dpi 세로 = 길이(인치)

			return String.valueOf(Math.sqrt((x*x)+(y*y)));
		}
		
		/**
		 * It passes the page's order fields to BillingClient.requestFiltering in the order shown.
		 * It returns "OK", or the exception's message when the request throws.
		 */
		@JavascriptInterface
		public String iAppMobileFiltering(String tid, String peculiar, String operator
				, String userid, String itemType, String cId, String fileid
				, String price, String ph, String orderdate, String qnt
				, String returnurl, String callbackurl)
		{
			try {
				new BillingClient().requestFiltering(tid, peculiar, operator, userid, itemType, cId, fileid, price, ph, orderdate, qnt, returnurl, callbackurl);
			} catch (Exception e) {
				
				return e.getMessage();
			}
			return "OK";
		}
		
		/**
		 * It forwards the billing fields in this order to requestBilling. As with filtering, the
		 * page gets "OK" or the exception's message.
		 */
		@JavascriptInterface
		public String iAppMobileBilling(
				String price, String qnt, String cId, String itemType
				, String fileid, String ph, String tid, String peculiar
				, String curlinkid, String forward, String operator
				, String userid, String moid, String carrier_pay, String orderdate
				, String returnurl, String callbackurl, String retryurl)
		{
			try {
				new BillingClient().requestBilling(price, qnt, cId, itemType, fileid, ph, tid, peculiar, curlinkid, forward, operator, userid, moid, carrier_pay, orderdate, returnurl, callbackurl, retryurl);
			} catch (Exception e) {
				
				return e.getMessage();
			}
			return "OK";
		}
	}
	
	/**
	 * It shows page progress, replaces the page's JS alert and confirm with native dialogs, and
	 * hosts fullscreen video over the decor view. It also serves the page's file input through the
	 * camera-or-gallery chooser.
	 */
	protected class ChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
		/**
		 * This is the activity passed to the constructor, and it owns the window and orientation
		 * being changed. It shadows the outer activity field.
		 */
		private Activity activity = null;
		private View customView;
		private CustomViewCallback customViewCallback;
		/**
		 * The orientation is saved when a custom view is shown and restored when it is hidden.
		 */
		private int originalOrientation;
		
		private FullscreenContainer fullscreenContainer;
		private FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
				);
		
		/**
		 * It tracks whether FLAG_FULLSCREEN is set, and FullscreenContainer reads it when Back is
		 * pressed.
		 */
		public boolean fullscreen = false;
		
		public ChromeClient(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onProgressChanged(WebView view, int progress) {
			contentBar.setProgress(progress);
			super.onProgressChanged(view, progress);
		}
		
		/**
		 * The dialog can't be cancelled, so the page's script stays blocked until OK confirms the
		 * result. Returning true tells the WebView the alert was handled here.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(BaseWebActivity.this.activity)
				.setTitle("확인")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	result.confirm();
		            }
		        })
		        .setCancelable(false)
		        .create()
		        .show();
			return true;
		}
		
		/**
		 * OK confirms and Cancel cancels. The dialog can't be dismissed without choosing, so the
		 * result is always answered.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(BaseWebActivity.this.activity)
		        .setTitle("확인")
		        .setMessage(message)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	result.confirm();
		            }
		        })
		        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	result.cancel();
		            }
		        })
		        .setCancelable(false)
		        .create()
		        .show();
			
		    return true;
		}

		/**
		 * Before Ice Cream Sandwich, only super is called. Otherwise the video view is wrapped in
		 * a black container added to the decor view, and the window goes fullscreen and landscape.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// When a view is already showing, the new request is turned away at once, so only
				// one custom view exists at a time.
				if(customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				originalOrientation = activity.getRequestedOrientation();
				FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
				// The container is created on each show and is removed and dropped again in
				// onHideCustomView.
				fullscreenContainer = new FullscreenContainer(activity);
				fullscreenContainer.addView(view, fullscreenParams);
				decor.addView(fullscreenContainer, fullscreenParams);
				
				customView = view;
				setFullscreen(true);
				customViewCallback = callback;
			}
			// Super is also called after the custom setup above.
			super.onShowCustomView(view, callback);
		}

		/**
		 * The requested orientation is ignored, because the two-argument version always forces
		 * landscape.
		 */
		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			onShowCustomView(view, callback);
		}

		/**
		 * It undoes onShowCustomView: it leaves fullscreen, removes the container, tells the
		 * WebView the view is gone and restores the saved orientation. Without a showing view it
		 * does nothing, which makes repeated calls harmless.
		 */
		@Override
		public void onHideCustomView() {
			if(customView == null) {
				return;
			}
			// Fullscreen is cleared while customView is still set, so setFullscreen can reset the
			// view's system UI flags.
			setFullscreen(false);
			FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
			decor.removeView(fullscreenContainer);
			fullscreenContainer = null;
			customView = null;
			customViewCallback.onCustomViewHidden();
			activity.setRequestedOrientation(originalOrientation);
			fullscreen = false;
		}
		
		/**
		 * When playback ends, the custom view is closed.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d("ArchiveActivity", "onCompletion called");
			onHideCustomView();			
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d("ArchiveActivity", "onPrepared called");			
		}

		/**
		 * An error closes the custom view too, and returning true marks the error as handled.
		 */
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			onHideCustomView();
			return true;
		}
		
		/**
		 * It consumes every touch, so taps don't reach the WebView underneath.
		 */
		private class FullscreenContainer extends FrameLayout {
			public FullscreenContainer(Context context) {
				super(context);
				setBackgroundColor(Color.BLACK);
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			}
			
			/**
			 * While fullscreen, Back only clears the fullscreen flag and keeps the video view. A
			 * second press is passed on as usual.
			 */
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && fullscreen) {
					setFullscreen(false);
					return true;
				}
				return super.dispatchKeyEvent(event);
			}
		}
		
		/**
		 * It toggles only the FLAG_FULLSCREEN bit and leaves the other window flags unchanged.
		 * Turning it on also forces landscape; turning it off leaves the orientation for
		 * onHideCustomView to restore.
		 */
		private void setFullscreen(boolean enabled) {
			Window window = activity.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			if(enabled) {
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				fullscreen = true;
			} else {
				params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				if(customView != null) {
					customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
				fullscreen = false;
			}
			window.setAttributes(params);
		}
		 
		/**
		 * When the page closes its window from script, this whole activity finishes.
		 */
		@Override
        public void onCloseWindow(WebView view) {
            BaseWebActivity.this.finish();
        }
		
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");
			// Any chooser still waiting is answered with null first, so the WebView is never left
			// holding two callbacks.
			if(fileCallbackArray != null) {
				fileCallbackArray.onReceiveValue(null);
			}
			fileCallbackArray = filePathCallback;
			openImageChooser();

			return true;
		}
		
		/**
		 * The gallery picker for images is the main choice. A camera capture is added only when a
		 * camera app exists and a temporary file could be made, and the result returns under
		 * request code 2.
		 */
		private void openImageChooser() {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// If the file can't be created, the camera option is dropped and only the gallery is
			// offered.
			if(takePictureIntent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;
				try {
					photoFile = createImageFile();
					takePictureIntent.putExtra("PhotoPath", cameraImagePath);
				} catch (IOException e) {
					Log.e(getClass().getName(), "Unable to create Image File", e);
				}
				// The "file:" form stored here is what parseResultUri falls back to when the
				// camera returns no data.
				if(photoFile != null) {
					cameraImagePath = "file:" + photoFile.getAbsolutePath();
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				} else {
					takePictureIntent = null;
				}
			}
			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");
			Intent[] intentArray;
			if(takePictureIntent != null) {
				intentArray = new Intent[] { takePictureIntent };
			} else {
				intentArray = new Intent[0];
			}
			// EXTRA_INITIAL_INTENTS lists the camera beside the gallery. An empty array leaves the
			// gallery alone.
			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
			BaseWebActivity.this.startActivityForResult(chooserIntent, 2);
		} 
		
		/**
		 * The file goes into the public Pictures folder under the name "JPEG_<yyyyMMdd_HHmmss>_",
		 * with random digits from createTempFile and then ".jpg".
		 */
		private File createImageFile() throws IOException {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imageName = "JPEG_" + timeStamp + "_";
			File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File imageFile = File.createTempFile(imageName, ".jpg", storageDirectory);
			return imageFile;
		}
	}
	
	/**
	 * It configures the shared webView: JavaScript, the bridge, plugins, the euc-kr default
	 * encoding and both clients. It then calls the subclass's onWebViewReady and adds the download
	 * listener.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected class WebViewSetup implements Runnable {
		@SuppressLint("AddJavascriptInterface")
		@Override
		public void run() {
			webView.setVerticalScrollbarOverlay(true);
			webView.getSettings().setJavaScriptEnabled(true);
			
			// The bridge is registered before any page loads, so every page sees the "BigFileApp"
			// object, and the bridge's own host checks decide what the page can use.
			webView.addJavascriptInterface(new JsBridge(), "BigFileApp");
			
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setDefaultTextEncodingName("euc-kr");
			webView.setWebViewClient(new PageWebViewClient());
			webView.setWebChromeClient(new ChromeClient(activity));
			onWebViewReady();
			
			// Each download is queued with DownloadManager into the public Downloads folder, under
			// a name taken from the response headers or the URL.
			webView.setDownloadListener(new DownloadListener() {		
				@SuppressLint("NewApi")
				@Override
				public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
					DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
					Uri uri = Uri.parse(url);
					DownloadManager.Request request = new DownloadManager.Request(uri);
	
					// The last path segment is the default name. For example, .../get/file.zip
					// gives "file.zip".
					String fileName = uri.getLastPathSegment();
					// For "attachment; filename=a.zip; size=9" the search finds "filename=". The
					// text after it, "a.zip; size=9", is cut at its last ';' to leave "a.zip".
					// Quotes around the name stay part of it.
					int cdIndex = contentDisposition.toLowerCase().lastIndexOf("filename=");
					if(cdIndex >= 0) {
						fileName = contentDisposition.substring(cdIndex + "filename=".length());
						int lastIndex = fileName.lastIndexOf(";");
						if(lastIndex > 0) {
							fileName = fileName.substring(0, lastIndex);
						}
					}
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
					dm.enqueue(request);
				}
			});
		}
	}
}
