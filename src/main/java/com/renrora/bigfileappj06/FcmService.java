/*
 * Turns Firebase Cloud Messaging data messages into a status-bar notification and registers
 * refreshed push tokens with the server. onMessageReceived checks the FCM preference.
 * handlePushData then parses the JSON array under the "message" key into the public fields, builds
 * an intent for StartActivity, posts the notification and may open ShowMsgActivity. onNewToken
 * saves the token and calls registerDeviceToken, which sends it with device details on an
 * HttpPostThread that reports back to onHttpResult. The payload fields live on the service
 * instance, so a push that lacks a key leaves that field, and the ones parsed after it, holding
 * earlier values.
 */
package com.renrora.bigfileappj06;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppState;
import com.renrora.app.state.AppStatus;
import com.renrora.app.util.CommonUtils;
import com.renrora.app.util.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrora.bigfileappj06.listener.HttpResultListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmService extends FirebaseMessagingService implements HttpResultListener {

    /**
     * Filled by handlePushData from the payload and read later in the same call to build the
     * intents and the notification; they are not reset between pushes.
     */
    public String title;
    public String subtitle;
    public String msg;
    public String type;
    public String url;
    public String tab;
    public String imgUrl;
    public String pGubun;
    public String pUrl;
    /**
     * Holds only the latest registration thread; each registerDeviceToken call replaces it.
     */
    private HttpPostThread httpThread = null;


    /**
     * Parsing failures of any kind are logged and swallowed, so a notification is still built from
     * whatever the fields hold; only the local push* copies start empty on each call.
     */
    private void handlePushData(String json) {

        String pushtitle = "";
        String pushsubtitle = "";
        String pushmsg = "";


        try {

            try {
                JSONArray arrJson = new JSONArray(json);

                // Every element overwrites the same fields, so with several objects only the last
                // one is shown: for [{title:"A",...},{title:"B",...}] the notification title is
                // "B".
                for (int i = 0; i < arrJson.length(); i++) {
                    JSONObject child = arrJson.getJSONObject(i);
                    title = child.getString("title");
                    subtitle = child.getString("subtitle");
                    // An empty subtitle falls back to the title, e.g. title "Sale" with subtitle
                    // "" gives subtitle "Sale".
                    if (subtitle.equals("")) {
                        subtitle = title;
                    }
                    msg = child.getString("msg");
                    type = child.getString("type");
                    url = child.getString("url");
                    tab = child.getString("tab");

                    pushtitle = title;
                    pushsubtitle = subtitle;
                    pushmsg = child.getString("msg");
                    imgUrl = child.getString("imgurl");

                    pUrl = child.getString("p_url");
                    pGubun = child.getString("p_gubun");

                }
            } catch (JSONException ex) {
                Log.v("FCM", "JSONException : " + ex.getMessage());
            }


        } catch (Exception ex) {
            Log.v("FCM", ex.getMessage());
        }


        Intent notificationIntent = null;

        // If the app is marked started, CLEAR_TOP with SINGLE_TOP brings the existing
        // StartActivity forward and passes the tab it is showing as "ctab". Otherwise a
        // launcher-style intent in a new task starts it, marked with the "newTask" extra.
        if (AppStatus.getInstance().isAppStarted()) {
            Log.v("FCM", "앱실행중");
            notificationIntent = new Intent(this, StartActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("ctab", StartActivity.getCurrentTabIndex());

        } else {
            Log.v("FCM", "앱재시작");
            notificationIntent = new Intent(this, StartActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("newTask", "newTask");

        }


        Log.v("FCM", "타입 : " + type);
        // Both branches carry the same payload extras; a field that no push has ever set is passed
        // as null.
        notificationIntent.putExtra("type", type);
        notificationIntent.putExtra("url", url);
        notificationIntent.putExtra("tab", tab);
        notificationIntent.putExtra("pushtitle", pushtitle);
        notificationIntent.putExtra("pushsubtitle", pushsubtitle);
        notificationIntent.putExtra("pushmsg", pushmsg);
        notificationIntent.putExtra("imgurl", imgUrl);
        notificationIntent.putExtra("p_url", pUrl);
        notificationIntent.putExtra("p_gubun", pGubun);


        // Request code 0 is shared by every push, and FLAG_CANCEL_CURRENT cancels the previous
        // PendingIntent before making a new one, so the extras always come from this push.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        Bitmap bitmap = null;
        try {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            // Channel id "1" ties the notification to the channel created below on Android O and
            // later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");


            // With an image URL, the bitmap is fetched on this thread before the notification is
            // posted. The expanded view then shows subtitle as its title and msg as its summary;
            // without an image, a plain notification shows msg.
            if (imgUrl != null && !"".equals(imgUrl)) {
                // A worker thread that is reused already has its looper from an earlier push.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                bitmap = CommonUtils.loadBitmap(imgUrl);


                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle(title);
                builder.setContentText("(아래로 당겨주세요)" + subtitle);
                builder.setContentIntent(pendingIntent);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);

                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
                bigPictureStyle.bigPicture(bitmap).setBigContentTitle(subtitle).setSummaryText(msg);
                builder.setStyle(bigPictureStyle);


            } else {

                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setContentTitle(title);
                builder.setContentText(msg);
                builder.setContentIntent(pendingIntent);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }

            // Creating a channel whose id already exists leaves its importance as first set, so
            // running this on every push keeps a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("1", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                channel.setDescription("Channel description");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);

                notificationManager.createNotificationChannel(channel);
            }


            // The fixed id 1 makes each push replace the notification left by the previous one.
            notificationManager.notify(1, builder.build());

        } catch (Exception ex) {
            Log.v("FCM", "notification failed : " + ex);
        }

        // pGubun is null if no payload ever supplied "p_gubun"; that counts as no pop-up.
        if ("Y".equals(pGubun)) {
            Configuration config = getResources().getConfiguration();

            // The message screen opens only in portrait, and only after the notification has
            // been posted.
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {


                // The pop-up gets the notification's extras except pushsubtitle.
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                Intent intent = new Intent(this, ShowMsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", type);
                intent.putExtra("url", url);
                intent.putExtra("tab", tab);
                intent.putExtra("pushtitle", pushtitle);
                intent.putExtra("pushmsg", pushmsg);
                intent.putExtra("imgurl", imgUrl);
                intent.putExtra("p_url", pUrl);
                intent.putExtra("p_gubun", pGubun);
                startActivity(intent);


            }
        }
    }

    /**
     * Joins versionName, AppConfig.phoneType and the package name with '^', e.g. "1.0", "A" and
     * "pkg" give "1.0^A^pkg"; returns null if the package lookup fails.
     */
    public String getAppVersionInfo() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName  + '^' + AppConfig.phoneType + '^'+ getPackageName();

        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Receives the registration outcome from HttpPostThread; the four known codes are only logged
     * and any other code is ignored.
     */
    @Override
    public void onHttpResult(int resultCode, String body) {
        switch (resultCode) {
            case 0:
                Log.v("FCM", "HTTP_RESULT_CODE_OK : " + body);
                break;
            case -99:
                Log.v("FCM", "HTTP_RESULT_CODE_SERVER_ERROR : " + body);
                break;
            case -100:
                Log.v("FCM", "HTTP_RESULT_CODE_CONNECT_ERROR : " + body);
                break;
            case -101:
                Log.v("FCM", "HTTP_RESULT_CODE_ERROR : " + body);
                break;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

         Log.v("FCM", "onMessageReceived!! ");

        // A fresh AppState is built for every message. Pushes are dropped unless the FCM
        // preference is on, and only the "message" entry of the data map is read.
        AppState appState = new AppState(this);
        if (appState.prefStore.isFcmEnabled()) {
            handlePushData(remoteMessage.getData().get("message"));
        }


    }

    // Stores the new token and registers it with the server
    @Override
    public void onNewToken(String token) {
        Logger.verbose("FCM", "onNewToken!! ");
        AppState appState = new AppState(this);

        // Kept in a static field of StartActivity for code already running, and in the preference
        // store, which persists across launches.
        StartActivity.pushToken = token;

        appState.prefStore.setPushToken(token);

        // A thread that already has a looper (a reused worker) keeps it.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Registration runs before the superclass callback, on the thread that delivered the
        // token.
        registerDeviceToken(token);
        super.onNewToken(token);
    }

    @Override
    public void onSendError(String s, Exception e) {
        Log.v("FCM", "onError!! " + s, e);
        super.onSendError(s, e);
    }

    /**
     * Builds a form-encoded string of eight pairs (cmd=INS, token, type=AND, version, agent,
     * userid, device_key and os) and sends it as the query string of the request URL. If encoding
     * throws, postData keeps only the pairs appended before the failure.
     */
    public void registerDeviceToken(String token) {
        String postData = "";

        try {
            postData = URLEncoder.encode("cmd", "UTF-8") + "=" + URLEncoder.encode("INS", "UTF-8");
            postData += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");
            postData += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode("AND", "UTF-8");
            postData += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(this.getAppVersionInfo(), "UTF-8");
            postData += "&" + URLEncoder.encode("agent", "UTF-8") + "=" + URLEncoder.encode(AppConfig.phoneType, "UTF-8");
            postData += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(AppState.prefStore.getUserId(), "UTF-8");
            postData += "&" + URLEncoder.encode("device_key", "UTF-8") + "=" + URLEncoder.encode(CommonUtils.getDeviceId(this), "UTF-8");
            postData += "&" + URLEncoder.encode("os", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(android.os.Build.VERSION.SDK_INT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Logger.verbose("FCM", "fcm: registering the push token");

        String strUrl = "https://www.sharebox.example/service/push/getDeviceToken.php?" + postData;
        // The request runs on its own thread and reports to onHttpResult on this service.
        httpThread = new HttpPostThread(strUrl, this);
        httpThread.start();

    }


}
