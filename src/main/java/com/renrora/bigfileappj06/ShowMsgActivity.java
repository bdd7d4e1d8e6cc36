/*
 * Shows a push message as a title-less, transparent Dialog that holds a WebView, woken over the
 * lock screen whenever this activity starts. onCreate copies the intent extras into the static
 * push fields, picks the text or image WebView by whether an image URL was given, loads the
 * landing URL and shows the dialog, and a 10-second timer then dismisses it. Every dismissal
 * finishes the activity through the dismiss listener. Page script reaches the activity through
 * JsBridge, registered as "JsConnect", to close the popup or open StartActivity with a link plus
 * the stored push fields.
 */
package com.renrora.bigfileappj06;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * 푸시메세지 클릭 시 호출된다. startActivity로 표시되기는 하지만, 실제 UI는 Dialog로 나타나는 메세지 팝업이다.
 * 메세지의 표시 시간는 10초이며, 시간이 경과하면 자동으로 Activity가 종료된다.
 */
public class ShowMsgActivity extends Activity {

	/**
	 * These are static so JsBridge.startApp can read them; each onCreate overwrites them, and
	 * getStringExtra gives null for a missing extra, so they can hold null rather than "".
	 */
	public static String pushType = "";
	public static String pushUrl = "";
	public static String pushTab = "";
	public static String extraData = "";
	public static String pushTitle = "";
	public static String pushMessage = "";
	public static String pushGubun = "";
	public static String pushLandingUrl = "";
	public static String imageUrl = "";
	
	private WebView popupWebView;	
	private Dialog popupDialog;

	/**
	 * 종료 시 화면 전환 애니메이션을 적용하지 않는다.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Lets the popup appear above the keyguard and wake the display; the keep-screen-on flag
	    // holds it lit while the message shows.
	    getWindow().addFlags(
	    		  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	    		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	    		);
	    getWindow().addFlags(
	                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	           );
	
	    pushType = getIntent().getStringExtra("type");
		pushUrl = getIntent().getStringExtra("url");
		pushTab = getIntent().getStringExtra("tab");
		pushTitle = getIntent().getStringExtra("pushtitle");
		pushMessage = getIntent().getStringExtra("pushmsg");
		pushGubun = getIntent().getStringExtra("p_gubun");
		pushLandingUrl = getIntent().getStringExtra("p_url");
		imageUrl = getIntent().getStringExtra("imgurl");

		// Inflated against a throwaway RelativeLayout parent so the layout's root params resolve
		// without attaching; the root then becomes the dialog content.
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.push_popup, new RelativeLayout(this), false);
		// A null or empty imageUrl selects the text WebView, any other value the image WebView;
		// only the chosen one is made visible.
		if ( imageUrl == null || imageUrl.equals("")) {
			popupWebView = (WebView)root.findViewById(R.id.wv_push_text);
		} else {
			popupWebView = (WebView)root.findViewById(R.id.wv_push_image);
		}
		popupWebView.setVisibility(View.VISIBLE);
		popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(root);
		popupDialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
		// Back press cancels the dialog, which counts as a dismiss and so finishes the activity.
		popupDialog.setCancelable(true);
		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		popupWebView.setHorizontalScrollBarEnabled(false);
		popupWebView.setVerticalScrollBarEnabled(false);
		// Consuming ACTION_MOVE blocks dragging and scrolling in the page, while DOWN and UP still
		// reach it so taps work.
		popupWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;	
				}
				return false;
			}
		});
		
		WebSettings settings = popupWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Page script calls JsConnect.closePopup() or JsConnect.startApp(url).
		popupWebView.addJavascriptInterface(new JsBridge(this), "JsConnect");
		
		popupWebView.loadUrl(pushLandingUrl);
		popupDialog.show();
		
		// Fires after 10 * 1000 = 10000 ms; the isShowing check skips the dismiss when the user
		// already closed the popup.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {					
				if (popupDialog != null) {
					if (popupDialog.isShowing()) {
						popupDialog.dismiss();
					}
				}				
			}
		}, 10 * 1000);
		
	}


	/**
	 * Clears notification id 1, then finishes if StartActivity.active is set, otherwise kills the
	 * whole process.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			NotificationManager nm = (NotificationManager)getBaseContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			nm.cancel(1);
			
			if (StartActivity.active) {
				finish();
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};

	
	public class JsBridge {
		private ShowMsgActivity activity;
		public JsBridge(ShowMsgActivity act) {
			activity = act;
		}

		@JavascriptInterface
		public void closePopup() {
			activity.dismissPopup();
			activity.finish();
		}

		@JavascriptInterface
		public void startApp(String linkUrl) {

			// Notification id 1 is removed before the app opens, matching the id cleared in
			// cancelListener.
			NotificationManager nm = (NotificationManager)getBaseContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			nm.cancel(1);


			Intent startIntent = new Intent(ShowMsgActivity.this, StartActivity.class);
			startIntent.putExtra("type", ShowMsgActivity.pushType);
			// The url extra is the link passed by the page, not pushUrl; type, tab, title and
			// message come from the static fields set in onCreate.
			startIntent.putExtra("url", linkUrl);
			startIntent.putExtra("tab", ShowMsgActivity.pushTab);
			startIntent.putExtra("pushtitle", ShowMsgActivity.pushTitle);
			startIntent.putExtra("pushmsg", ShowMsgActivity.pushMessage);
			startIntent.putExtra("newTask", "newTask");
			activity.startActivity(startIntent);
			// Dismissing also triggers finish through the dismiss listener, and finish is then
			// called again directly.
			activity.dismissPopup();
			activity.finish();
		}


	}
	
	
	/**
	 * Dismisses only when showing; the dismiss listener then finishes the activity.
	 */
	public void dismissPopup() {
		if (popupDialog.isShowing()) {
			popupDialog.dismiss();
		}
	}

}
