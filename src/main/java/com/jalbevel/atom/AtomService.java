/*
 * Background service that receives the SDK's command intents and routes them by action. Ad joins
 * and added packages go to a RewardAppHandler, retries go to its retryPending, and polling
 * requests go to a RewardPollingClient. onCreate builds both around the shared AtomDatabase
 * singleton, and onDestroy closes it. No command is handled until Consts.appId and Consts.dataKey
 * are set.
 */
package com.jalbevel.atom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

public class AtomService extends Service {

    private  AtomDatabase atomDb;
    private final String tag = getClass().getName();

    private RewardHandler rewardHandler;
    private RewardPollingClient rewardPoller;

    private boolean isInitialized() {
        return Consts.appId != null && Consts.dataKey != null;
    }

    /**
     * Each action needs its own extras: AD_JOIN needs rid, package_name and ad_join_type, and
     * ADDED_PKG needs package_name. The parse methods log and drop an intent that lacks them.
     */
    void dispatch(Intent intent) {
        String action = intent.getAction();
        Logger.info(tag,"Received action : "+action);

        if (action.equals("com.jalbevel.atom.AD_JOIN")) {
            RewardApp rewardApp = parseAdJoin(intent);
            if (rewardApp != null)
                rewardHandler.processAdJoin(rewardApp);
        } else if (action.equals("com.jalbevel.atom.ADDED_PKG")) {
            String packageName = parsePackageName(intent);
            if (packageName != null)
                rewardHandler.processAddedPackage(packageName);
        } else if (action.equals("com.jalbevel.atom.RETRY")) {
            rewardHandler.retryPending();
        } else if (action.equals("com.jalbevel.atom.REWARD_POLLING")) {
            rewardPoller.startPolling();
        } else {
            Logger.info(tag, "Received unexpected action. : " + action);
        }
    }

    RewardApp parseAdJoin(Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        String rewardId = intent.getStringExtra("rid");
        // -1 marks a missing type so the check below can reject it; ad_join_time is optional.
        int adJoinType = intent.getIntExtra("ad_join_type", -1);
        // defaults to the current time when no ad join time is given
        long adJoinTime = intent.getLongExtra("ad_join_time", System.currentTimeMillis());

        // Example: an intent with rid and package_name but no ad_join_type yields -1 and is
        // rejected, so processAdJoin is not called.
        if (TextUtils.isEmpty(rewardId) || TextUtils.isEmpty(packageName) || adJoinType == -1) {
            Logger.error(tag, "rid, package, adJoinType name must not be null.");
            return null;
        }

        return new RewardApp.RewardAppBuilder()
                .withRewardId(rewardId)
                .withPackageName(packageName)
                .withRewardAppType(adJoinType)
                .withAdJoinTime(adJoinTime)
                .build();
    }

    String parsePackageName(Intent intent) {
        String packageName = intent.getStringExtra("package_name");

        if (TextUtils.isEmpty(packageName)) {
            Logger.error(tag, "package name must not be null.");
            return null;
        }

        return packageName;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null; // no binder
    }

    @Override
    public void onCreate() {
        super.onCreate();
        atomDb = AtomDatabase.getInstance(AtomDatabase.DatabaseHelper.getInstance(this));

        rewardHandler = new RewardAppHandler(this, atomDb);
        rewardPoller = new RewardPollingClient(this, atomDb);
    }

    @Override
    public void onDestroy() {
        atomDb.close();
        super.onDestroy();
    }

    /**
     * START_STICKY lets the system restart the service after it is killed, passing a null intent,
     * which is treated as a request to retry pending work. When the SDK is not initialized, the
     * intent is dropped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isInitialized()) {
            if (intent == null) {
                Logger.info(tag,"intent is null.");
                rewardHandler.retryPending();
            } else {
                dispatch(intent);
            }
        } else {
            Logger.warn(tag, "Not initialized.");
        }
        return Service.START_STICKY;
    }

}
