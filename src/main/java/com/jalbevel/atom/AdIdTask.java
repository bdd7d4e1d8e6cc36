/*
 * Looks up the device advertising ID from Google Play services on a background thread and stores
 * it in Consts.adId for the rest of the SDK. The constructor also reads the device language into a
 * static field shared by all instances. doInBackground hands off to runTask, which calls
 * fetchAdId. onPostExecute passes the result to notifyResult, which records it and then calls the
 * listener, if one is set.
 */
package com.jalbevel.atom;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdIdTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private ProgressDialog progressDialog;
    private static String language = "";
    private OnFinishListener listener;

    private final String tag = "com.jalbevel.atom.AdIDTask";

    AdIdTask(Context context) {
        this.context = context;
        if (this.context != null) {
            // The language field is static, so each new task built with a non-null context
            // overwrites the value every instance sees.
            language = this.context.getResources().getConfiguration().locale.getLanguage();
        }
    }

    interface OnFinishListener {

        /**
         * 광고 아이디 조회가 끝나면 호출하는 함수.
         */
        void onFinished();
    }

    protected String runTask(Void... params) {
        return fetchAdId(context);
    }

    public String fetchAdId(Context context) {

        AdvertisingIdClient.Info aid = null;

        try {
            // All three Play services failures are swallowed here and leave aid null, so the
            // single null check below reports them.
            aid = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {

        } catch (GooglePlayServicesRepairableException e) {

        } catch (GooglePlayServicesNotAvailableException e) {

        }


        if (aid == null) {
            Logger.error(tag, "google play service update");
            return null;
        }

        Logger.info(tag, "isLimitAdTrackingEnabled : " + aid.isLimitAdTrackingEnabled());

        return aid.getId();
    }


    protected void notifyResult(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A null result leaves the previously stored ID in place instead of clearing it.
        if (result != null) {
            Consts.adId = result;
        }

        if (listener != null) {
            listener.onFinished();
        }


        super.onPostExecute(result);

    }

    @Override
    protected String doInBackground(Void... params) {
        return runTask(params);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
