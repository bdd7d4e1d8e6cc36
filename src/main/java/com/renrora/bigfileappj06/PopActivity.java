/*
 * Shows one web page in a web view, loading the URL passed in the "sUrl" extra once
 * BaseWebActivity reports the view ready. The back key walks the page history, and the menu key
 * offers to quit the whole app.
 */
package com.renrora.bigfileappj06;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.renrora.app.state.AppStatus;
import com.renrora.app.util.CommonUtils;
import com.renrora.app.util.Logger;

public class PopActivity extends BaseWebActivity {

	private String logTag ="PopActivity";
	private String pageUrl =null;

	@Override
	protected void initLayout() {
		// Requires extras that contain "sUrl". The URL is only stored here and loaded later by
		// onWebViewReady, so initLayout must run first.
		setContentView(R.layout.webviewactivity);
		
		Bundle bundle =  getIntent().getExtras();
		pageUrl = bundle.getString("sUrl");
		Logger.debug(logTag, "setOnCreate mUrl : "+pageUrl);

		tabIndex = R.string.title_pay;

		webView = (WebView) findViewById(R.id.web_view);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(logTag, "onCreate");
	}

	@Override
	protected void onWebViewReady() {
		webView.loadUrl(pageUrl);
	}

	public void onClick(View view) {
		view.getId();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// 토스 결제 인증 화면에서 뒤로가기 시 캐시 메인으로 이동
			if(webView.getUrl().contains("https://toss.im/payfront/auth")) {
				ArchiveActivity.mainWebView.loadUrl("http://m.sharebox.example/bm/cash/main.php");
				finish();
				return true;
			}
			else{
				// Other pages step back through history and finish only when none is left; the
				// back key is consumed either way.
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}

				return true;
			}
		}
		if ( keyCode == KeyEvent.KEYCODE_MENU )
		{
			// Yes finishes this screen, marks the app as not started and finishes the
			// StartActivity instance; No just closes the dialog.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("알림")
			.setMessage(CommonUtils.getFinishAlertResId())
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					AppStatus.getInstance().setAppStart(false);
					
					// 프로그램 전체 종료 시작 
					StartActivity.instance.finish();  // StartActivity 종료
				}
			})
			.setNegativeButton("No",null)
			.show();
			return true;
		}
		// Keys other than back and menu return false without reaching the superclass.
		return false;
	}
}
