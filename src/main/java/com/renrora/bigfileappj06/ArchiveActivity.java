/*
 * Hosts the archive web view and picks its first page once the base class reports the view ready.
 * A queued URL comes first, then the content list when StartActivity is active, then an automatic
 * login POST built from the stored credentials, and otherwise a logout page. A static field
 * publishes the web view to other screens. On resume, any push message left in StartActivity is
 * shown once as a toast.
 */
package com.renrora.bigfileappj06;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppState;
import com.renrora.app.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ArchiveActivity extends BaseWebActivity {
    // 보관함 웹뷰 (webView 는 팝업이 열리면 팝업의 것으로 바뀐다)
    public static WebView mainWebView;
    private String logTag = "ArchiveActivity";
    private Intent intent = null;
    private AlertDialog.Builder dialogBuilder = null;

    @Override
    protected void initLayout() {
        setContentView(R.layout.webviewactivity);
        tabIndex = R.string.title_archive;

        webView = (WebView)findViewById(R.id.web_view);
        mainWebView = webView;

        dialogBuilder = new AlertDialog.Builder(this);
    }

    @Override
    protected void onWebViewReady() {
        // Auto-login is off unless the stored flag is exactly "Y"; a missing preference counts as
        // "N".
        String autoLogin = preferences.getString("PREF_AUTOLOGIN","N");

        // A queued URL takes priority over every other start page. The flag is cleared first so
        // the URL loads once, and the post data is dropped afterwards so a later load does not
        // reuse it.
        if (hasPendingUrl) {
            hasPendingUrl = false;
            if (pendingPostData != null)
                webView.postUrl(pendingUrl, pendingPostData);
            else
                webView.loadUrl(pendingUrl);
            pendingPostData = null;
        }
        else if (StartActivity.active) {
            webView.loadUrl(AppConfig.baseUrl+"bm/contents/list.php?appYN=Y");
        }
        else if ("Y".equals(autoLogin)) {
            String userId = "";
            String password = "";
            try
            {
                // Both values are URL-encoded because they are pasted into a form-encoded POST
                // body. If encoding fails, userId stays empty and the index page is loaded instead
                // of the login POST.
                userId = URLEncoder.encode(AppState.prefStore.getUserId(), "UTF-8");
                password = URLEncoder.encode(AppState.prefStore.getPassword(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            if (!"".equals(userId))
                webView.postUrl(AppConfig.baseUrl+"bm/account/loginAp.php?rFlag=1&appYN=Y&aVersion="+getVersionInfo(), ("userid="+userId+"&password="+password).getBytes());
            else
                webView.loadUrl(AppConfig.baseUrl+"bm/index.php?rFlag=1&appYN=Y&aVersion="+getVersionInfo());
        }
        else {
            webView.loadUrl(AppConfig.baseUrl+"bm/account/loginAp.php?flag=logout&rFlag=1&appYN=Y&aVersion="+getVersionInfo());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(logTag, "onCreate");

        StartActivity.currentTabIndex = 0;

    }

    @Override
    protected void onDestroy() {
        // Closes any progress indicator before the base class tears the activity down.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A leftover push message is shown as a centered toast with white text on the
        // speech-bubble background. It is then cleared so a later resume does not show it again.
        if (StartActivity.pushMessage != "") {
            Log.v("pushmsg","Archive");
            Toast toast = Toast.makeText(getApplicationContext(), "toast", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            TextView tv = new TextView(getApplicationContext());
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.bg_speech);
            tv.setText(StartActivity.pushMessage);
            tv.setTextColor(Color.WHITE);
            toast.setView(tv);
            toast.show();
            StartActivity.pushMessage = "";
        }
    }
}
