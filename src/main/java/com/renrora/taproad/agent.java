/*
 * Shows the reward offer page in a WebView with JavaScript enabled, putting the "id" extra into
 * the page URL. It exposes a JsBridge object to page scripts under the name taproad. The
 * WebViewClient records the host of each page as it starts loading, and every bridge method
 * returns without acting unless that host matches the reward server's. Bridge calls copy text to
 * the clipboard, open a share URL in an outside viewer, or pass four offer values to the trecv or
 * run activity.
 */
package com.renrora.taproad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renrora.bigfileappj06.R;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class agent extends Activity {


    private GoogleApiClient apiClient;

    /**
     * Created on the activity's main thread. JavascriptInterface methods are called on a WebView
     * background thread, so go_app and run_app post through this handler to start activities on
     * the main thread.
     */
    private final Handler handler = new Handler();

    private WebView webView;

    // 지금 열린 페이지의 호스트: 브리지는 taproad 자체 페이지(reward-ads.example)에만 답한다.
    private volatile String pageHost;

    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.taproad_agent);

        // intent 에서 id 값을 가져온다.
        final Intent intent = getIntent();


        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // The launching intent must carry an "id" extra. It is appended to the query string as
        // given, without encoding.
        String id = intent.getExtras().getString("id");

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new JsBridge(), "taproad");
        // Until onPageStarted records a host, pageHost is null, and every bridge call is ignored.
        webView.loadUrl("http://reward-ads.example/?affiliate=54&id=" + id + "&app=true");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for each page load, so pageHost follows the WebView to later pages. A URL
                // without a host gives null, which fails fromOwnPage.
                pageHost = Uri.parse(url).getHost();
            }
        });
    }

    /*
     * 외부 링크 오픈가능하게 설정
     */
    public void openUrl(final String url) {
        // Any failure, such as no app able to handle the URL (ActivityNotFoundException), is
        // printed and swallowed, and the page is told nothing.
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * JS event handler
     */
    private class JsBridge {
        private boolean fromOwnPage() {
            // An exact string match on the host, so a subdomain does not pass. Putting the
            // constant first makes a null pageHost simply return false.
            return "reward-ads.example".equals(pageHost);
        }

        @JavascriptInterface
        public void copy_url(String url) {
            if (!fromOwnPage()) return;
            ClipboardManager clipboardManager = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The older android.text.ClipboardManager holds plain text only.
            clipboardManager.setText(url);
            Toast.makeText(getApplicationContext(), "추천 주소가 복사되었습니다.", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void go_app(final String supplier, final String campaignKey, final String affiliate, final String userNumber) {
            if (!fromOwnPage()) return;
            // Starts trecv with the four values under the short keys sup, ckey, afi and usn, plus
            // browser set to "default". The flags start it from the application context in a new
            // task and reuse an instance already at the top.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = getApplicationContext();

                    Intent i = new Intent(context, trecv.class);
                    i.putExtra("sup",supplier);
                    i.putExtra("ckey", campaignKey);
                    i.putExtra("afi", affiliate);
                    i.putExtra("usn", userNumber);
                    i.putExtra("browser", "default");
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });
        }

        @JavascriptInterface
        public void run_app(final String supplier, final String campaignKey, final String affiliate, final String userNumber) {
            if (!fromOwnPage()) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = getApplicationContext();

                    // Same extras as go_app, but the target is run, which reads these keys in its
                    // onCreate.
                    Intent i = new Intent(context, run.class);
                    i.putExtra("sup",supplier);
                    i.putExtra("ckey", campaignKey);
                    i.putExtra("afi", affiliate);
                    i.putExtra("usn", userNumber);
                    i.putExtra("browser", "default");
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });
        }

        @JavascriptInterface
        public void sns_share(String type, String idx) {
            if (!fromOwnPage()) return;
            // type and idx enter the query without encoding. The finished URL opens outside the
            // app through openUrl.
            String shareUrl = "http://reward-ads.example/inbound/sns_share.php?type=" + type + "&idx=" + idx;
            openUrl(shareUrl);
        }
    }

}
