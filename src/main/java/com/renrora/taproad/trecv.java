/*
 * Decides where an ad link leads. After setting its layout, onCreate starts a background task. The
 * task checks that an advertising id can be read, then fetches a package name for the sup and ckey
 * extras. On the main thread the result does one of three things: it shows a message for three
 * seconds, forwards the same intent to run when the package is installed, or opens the store page
 * for that package. Every path ends in finish().
 */
package com.renrora.taproad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.renrora.bigfileappj06.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/*
 * go_app 의 대상: 광고 앱이 설치되지 않았으면 마켓을 열고, 설치되어 있으면 run 으로 넘긴다.
 */
public class trecv extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.taproad_run);

        final Intent intent = getIntent();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The id value is discarded; only whether it can be read matters, and any
                    // failure returns the marker string.
                    AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                } catch (Exception e) {
                    return "notfoundGAID";
                }
                String apkName = "";
                try {
                    // The extras go into the query unencoded; a missing extra becomes the text
                    // "null".
                    URL url = new URL("http://reward-ads.example/inbound/apppackage.php?supplier=" + intent.getStringExtra("sup") + "&campaign_key=" + intent.getStringExtra("ckey"));
                    BufferedReader in = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        // Lines are joined without separators and the whole is trimmed before
                        // returning.
                        apkName += inputLine;
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a network failure null is returned. onPostExecute then opens nothing and
                    // shows no message, and just finishes.
                    return null;
                }
                return apkName.trim();
            }

            @Override
            protected void onPostExecute(String apkName) {
                String message = null;
                // The marker strings are checked before the install test, so they are never
                // treated as package names.
                if ("notfoundGAID".equals(apkName)) {
                    message = "구글Play스토어에 계정을 등록하셔야 사용이 가능합니다.";
                } else if ("incorrect ad".equals(apkName)) {
                    message = "잘못된 광고입니다.\n새로고침 후 다시 시도해보세요.";
                } else if (apkName != null && run.isPackageInstalled(getApplicationContext(), apkName)) {
                    // A copy of the incoming intent keeps its extras; only the target class
                    // changes.
                    startActivity(new Intent(intent).setClass(getApplicationContext(), run.class));
                } else if (apkName != null) {
                    try {
                        // If no app handles the store link, the exception is caught and the screen
                        // still finishes.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apkName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (message == null) {
                    finish();
                    return;
                }
                ((TextView) findViewById(R.id.textView)).setText(message);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            }
        }.execute();
    }
}
