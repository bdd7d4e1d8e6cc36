/*
 * Checks a reward offer for an app that should already be installed and reports the install to the
 * reward server. onCreate stores the four offer values from its intent and starts AdCheckTask. In
 * the background, the task reads the advertising ID and makes up to three HTTP calls: one for the
 * device IP, one for the offer's package name, and, only if that package is installed, one to
 * report the install. On the UI thread, onAdIdReady shows a status message from those results. It
 * then closes the screen after three seconds or, for some answers, launches the advertised app
 * after one second and closes.
 */
package com.renrora.taproad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.renrora.bigfileappj06.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class run extends Activity {


    /**
     * Filled from the intent in onCreate and read by AdCheckTask to build its query strings. adId
     * is set only after the offer lookup has an answer.
     */
    String supplier, campaignKey, affiliate, userNumber, browser, adId;


    /**
     * Returns false only on NameNotFoundException. GET_ACTIVITIES also loads the package's
     * activity list, which is not read here.
     */
    public static boolean isPackageInstalled(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.taproad_run);

        Intent intent = getIntent();

        // A missing extra leaves its field null. String concatenation then puts the text "null"
        // into the query strings.
        if (intent != null) {
            supplier = intent.getStringExtra("sup");
            campaignKey = intent.getStringExtra("ckey");
            affiliate = intent.getStringExtra("afi");
            userNumber = intent.getStringExtra("usn");
            browser = intent.getStringExtra("browser");
        }

        // The blocking ID lookup and network calls run in doInBackground. The results come back to
        // the UI thread in onPostExecute.
        new AdCheckTask().execute();

    }


    private class AdCheckTask extends AsyncTask<String, String, String> {
        // 인바운드 서버의 답 (doInBackground 에서 받는다): 요청이 실패하면 apkName 이 null,
        // 앱이 설치되지 않았으면 returnText 가 null 이다.
        String ipString, apkName, returnText;

        @Override
        protected String doInBackground(String... params) {

            // The return value also serves as a status: the literal notfoundGAID when the ID could
            // not be read, otherwise the ID itself. onAdIdReady checks for the literal first.
            String adId = "";

            try {
                // getAdvertisingIdInfo blocks and must not run on the main thread, which
                // doInBackground meets. Each caught exception ends the task here, with apkName and
                // returnText still null.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                adId = adInfo.getId();
            } catch (IOException e) {
                return "notfoundGAID";
            } catch (GooglePlayServicesNotAvailableException e) {
                return "notfoundGAID";
            } catch (GooglePlayServicesRepairableException e) {
                return "notfoundGAID";
            }

            BufferedReader in = null;
            try {
                // Only the last line of the response is kept as the IP. An empty body leaves
                // ipString empty, and it is sent that way.
                ipString = "";
                URL url = new URL("http://reward-ads.example/inbound/ip.php");  //인바운드 IP 를 체크하는 서버
                URLConnection connection = url.openConnection();
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    ipString = inputLine;
                }
                in.close();

                // Lines are joined without separators and then trimmed, so a body of "a.b.c"
                // followed by a newline becomes "a.b.c", ready for the package lookup.
                apkName = "";
                url = new URL("http://reward-ads.example/inbound/apppackage.php?supplier="+supplier+"&campaign_key=" + campaignKey);  //인바운드 php
                connection = url.openConnection();
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = "";
                while ((line = in.readLine()) != null) {
                    apkName+=line;
                }
                in.close();
                apkName = apkName.trim();

                // "incorrect ad" marks an unknown offer. The install report is sent only when the
                // named package exists on the device. Otherwise returnText stays null, and the UI
                // shows the not-installed message.
                if (!apkName.equals("incorrect ad") && isPackageInstalled(getApplicationContext(), apkName)) {
                    returnText = "";
                    // supplier, campaign key, affiliate, user number, IP and advertising ID all go
                    // into the query without URL encoding.
                    url = new URL("http://reward-ads.example/inbound/appinstalled.php?supplier="+supplier+"&campaign_key=" + campaignKey + "&affiliate="+affiliate+"&usn="+userNumber+"&ip=" + ipString+"&adid="+adId);  //인바운드 php
                    connection = url.openConnection();
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    while ((line = in.readLine()) != null) {
                        returnText+=line;
                    }
                    in.close();
                    returnText = returnText.trim();
                }
            } catch (Exception e) {
                // Any failure in the three requests sets apkName to null, even after it had been
                // read. onAdIdReady takes a null apkName as "no server answer", whatever
                // returnText holds.
                e.printStackTrace();
                apkName = null;
            } finally {
                try {
                    // Closes the reader still open after an exception. Readers already closed
                    // above are closed again here, which BufferedReader allows.
                    if (in != null) in.close();
                } catch (IOException e) {
                }
            }

            // The ID is returned even when the requests failed. The caller finds that case through
            // apkName, not through this value.
            return adId;
        }


        @Override
        protected void onPostExecute(String adId) {
            // Runs on the UI thread, so the view lookups and the Handlers made in onAdIdReady use
            // the main looper.
            onAdIdReady(adId);
        }


        protected void onAdIdReady(String adId) {
            TextView textView = (TextView) findViewById(R.id.textView);
            // Matches the literal from doInBackground. The branches after it are tried in order:
            // no ID, no server answer, unknown offer, install report received, app not installed.
            if(adId == "notfoundGAID") {
                textView.setText("구글Play스토어에 계정을 등록하셔야 사용이 가능합니다.");
                // The 3000 ms delay keeps the message on screen before the activity closes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            }
            else if (apkName == null) {
                // 인바운드 서버의 답을 받지 못했다.
                textView.setText("광고 참여 중 오류가 발생했습니다.\n새로고침 후 다시 시도해보세요.");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            }
            else {
                // Stored on the activity only on paths where the server answered the offer lookup.
                run.this.adId = adId;

                // The offer lookup itself said "incorrect ad", so no install report was sent.
                if (apkName.equals("incorrect ad")) {
                    textView.setText("잘못된 광고입니다.\n새로고침 후 다시 시도해보세요.");

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                }
                else if (returnText != null) {
                    try {
                        // The report is split on "||": answer[0] is a status word, and answer[1]
                        // carries a package name or a message. For example, "success||a.b.c" gives
                        // answer[0] "success" and answer[1] "a.b.c".
                        final String[] answer = returnText.split("\\|\\|");
                        Handler handler;

                        // On success, the package in answer[1] is launched after 1000 ms, and this
                        // screen closes in the same Runnable.
                        if (answer[0].trim().equals("success")) {
                            textView.setText("광고 참여가 확인되었습니다.\n잠시 후 새로고침하시면 리워드가 지급됩니다.");
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(answer[1].trim());
                                    startActivity(launchIntent);
                                    finish();
                                }
                            }, 1000);

                        }
                        else {
                            // The other statuses are checked one by one. Most show a message and
                            // close after three seconds. already_user and already_phone instead
                            // launch the app in answer[1], because the user has already taken
                            // part.
                            if (answer[0].trim().equals("incorrect ad")) {
                                textView.setText("잘못된 광고입니다.\n새로고침 후 다시 시도해보세요.");
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 3000);
                            }
                            else if (answer[0].trim().equals("incorrect affiliate")) {
                                textView.setText("광고 참여 중 오류가 발생했습니다.\n새로고침 후 다시 시도해보세요.");
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 3000);
                            }
                            else if (answer[0].trim().equals("already_user")) {
                                textView.setText("해당 아이디로 이미 참여한 광고입니다.");
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(answer[1].trim());
                                        startActivity(launchIntent);
                                        finish();
                                    }
                                }, 1000);

                            }
                            else if (answer[0].trim().equals("no advertise id")) {
                                textView.setText("구글Play스토어에 계정을 등록하셔야 사용이 가능합니다.");
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 3000);
                            }
                            else if (answer[0].trim().equals("already_phone")) {
                                textView.setText("해당 핸드폰으로 이미 참여한 광고입니다.");
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(answer[1].trim());
                                        startActivity(launchIntent);
                                        finish();
                                    }
                                }, 1000);
                            }
                            else if (answer[0].trim().equals("non entry")) {
                                textView.setText("광고를 참여 시작하신 내역이 없습니다.\n처음부터 다시 진행하시기 바랍니다.");
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 3000);
                            }
                            else if (answer[0].trim().equals("no return")) {
                                textView.setText("광고 참여 중 오류가 발생했습니다.\n새로고침 후 다시 시도해보세요.");
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 3000);
                            }
                            else if (answer[0].trim().equals("supplier refused")) {
                                // For "supplier refused", answer[1] holds the server's own
                                // message, shown as is.
                                textView.setText(answer[1].trim());
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 3000);
                            }
                            else {
                                // Any status not listed above is shown to the user word for word.
                                textView.setText(answer[0].trim());
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 3000);
                            }

                        }

                    } catch (Exception e) {
                        // An exception while handling the answer is only printed. The text view
                        // and the activity stay as they were.
                        e.printStackTrace();
                    }
                }
                else {
                    // returnText is null here because the package check in doInBackground failed,
                    // so no install report was sent.
                    textView.setText("앱이 설치되지 않았습니다. 설치 후 시도해주세요.");

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                }
            }

        }
    }


}
