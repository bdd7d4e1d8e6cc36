/*
 * Fetches pending rewards from a server and hands the new ones to the app. startPolling runs
 * PollingTask off the main thread: it clears the polling alarm, posts an encrypted request with
 * retries, decrypts and parses the reward JSON, and re-arms the alarm only when the response says
 * the user has joined. Back on the main thread, handleDetails drops rewards the database already
 * holds at an equal or higher sequence and broadcasts the rest inside this app's package. It then
 * runs AckTask, which reports every unacked reward id in the database and marks each one acked on
 * success.
 */
package com.jalbevel.atom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalbevel.crypto.AesCipher;
import com.jalbevel.util.HttpPostClient;
import com.jalbevel.util.QueryParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RewardPollingClient {
    private final String logTag;

    private Context context;
    private AtomDatabase database;
    /**
     * The most recently started poll; startPolling checks its status so that only one poll runs at
     * a time.
     */
    private AsyncTask<Void, Void, RewardDetails> pollTask;

    public RewardPollingClient(Context context, AtomDatabase database) {
        this.logTag = "com.jalbevel.atom.RewardPollingClient.class";
        this.context = context;
        this.database = database;
    }

    /**
     * DB에 기존 데이터가 없다면 새로 등록하며, 있는 경우 reward_seq를 비교하여
     * 해당 reward_seq가 없거나 큰 경우에만 결과 값으로 돌려준다.
     */
    private List<RewardItem> filterNewRewards(List<RewardItem> rewards) {
        // Filtering writes to the database as it goes. An unknown reward id is inserted and kept,
        // a known id with a higher incoming sequence is updated and kept, and anything else is
        // dropped. For example, with stored sequence 3, a received 4 is kept and stored, while a
        // received 3 is dropped. Filtering the same list twice therefore returns an empty list the
        // second time.
        Logger.trace(logTag, "rewardSequnceFiltering");
        List<RewardItem> result = new ArrayList<RewardItem>();

        for(RewardItem item : rewards) {
            Logger.trace(logTag, "Received reward item." + item.describe());
            RewardItem dbItem = database.selectRewardItem(item.getRewardId());

            if(dbItem == null) {
                Logger.trace(logTag, "It is new item.");
                result.add(item);
                database.insertRewardItem(item);
            } else if (dbItem.getRewardSequence() < item.getRewardSequence()) {
                Logger.trace(logTag, "It is item for pay again.");
                Logger.trace(logTag, "Db item." + dbItem.describe());
                result.add(item);
                database.updateRewardItem(item);
            } else {
                Logger.trace(logTag, "It's already paid.");
                Logger.trace(logTag, "Db item." + dbItem.describe());
            }
        }

        return result;
    }

    /**
     * The interval is in milliseconds. The intent, request code 0 and flag match those in
     * unregisterAlarm, so either method's cancel removes the alarm the other one set.
     */
    private void registerAlarm(int interval) {
        Logger.log(logTag, "regist polling alarm:" + interval);
        Intent intent = new Intent(context, AtomService.class);
        intent.setAction("com.jalbevel.atom.REWARD_POLLING");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
    }

    private void handleDetails(RewardDetails details) {
        Logger.trace(logTag, "handleRewardDetails");
        List<RewardItem> items = details.getRewards();

        // Null when the poll failed or returned no rewards; filtering and the broadcast are then
        // skipped, but the ack pass still runs.
        if(items != null) {
            items =  filterNewRewards(items);
            details.setRewards(items);
            broadcastRewards(details);
        }

        // AckTask reads unacked ids from the database itself, so ids left over from earlier polls
        // are retried here too.
        startAck();
    }

    private void startAck() {
        new AckTask().execute();
    }

    private void broadcastRewards(RewardDetails details) {
        // After filtering, every reward may already be paid; in that case nothing is broadcast.
        if(details.getRewardCount() == 0) {
            return;
        }

        Intent rewardIntent = new Intent("com.jalbevel.atom.intent.action.REWARD_RECEIVED");
        // Restricting the broadcast to this app's package limits delivery to this app's own
        // receivers.
        rewardIntent.setPackage(context.getPackageName());
        rewardIntent.putExtra("rewardDetails", details);
        rewardIntent.putExtra("sender_pkg", context.getPackageName());
        context.sendBroadcast(rewardIntent);
    }

    private void unregisterAlarm() {
        Logger.log(logTag, "unregister polling alarm");
        Intent intent = new Intent(context, AtomService.class);
        intent.setAction("com.jalbevel.atom.REWARD_POLLING");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

    synchronized void startPolling() {
        // Starts a new task only if none exists or the last one finished; while one is pending or
        // running, the call does nothing.
        if(pollTask == null || pollTask.getStatus() == AsyncTask.Status.FINISHED) {
            pollTask = new PollingTask().execute();
        }
    }

    class PollingTask extends AsyncTask<Void, Void, RewardDetails> {

        private String buildPollBody() {
            // The body is form-style "key=value" pairs: aid, debug_yn, and data holding the
            // encrypted "user_key=..." string. An encryption failure is rethrown as an unchecked
            // SecurityException, which the catch-all in doInBackground logs.
            StringBuffer sb = new StringBuffer()
                .append("aid").append("=").append(Consts.appId).append("&")
                .append("debug_yn").append("=").append(Consts.debug);

            String data = "user_key" + "=" + Consts.appKey;

            try {
                data = AesCipher.encrypt(data, Consts.dataKey);
                sb.append("&").append("data").append("=").append(data);
            } catch (Exception e) {
                throw new SecurityException(e);
            }

            return sb.toString();
        }

        private String postWithRetry(String params) throws IOException, InterruptedException {
            HttpPostClient httpClient = new HttpPostClient();
            String url = "http://api.reward-service.example:6704/imapp/getRewardClient.rap";

            // Makes up to five attempts with sleeps of 1 s, 3 s, 5 s and 120 s between them. A
            // failure at count 0 sleeps 1000 ms, and so on through count 3, which sleeps 120000
            // ms. A failure at count 4 rethrows after about 129 s of waiting in all.
            for(int count=0;; count++) {
                try {
                    String response = httpClient.post(url, params);
                    // CR and LF are stripped so that QueryParser gets the response as a single
                    // line.
                    return response.replaceAll("\r", "").replaceAll("\n", "");
                } catch(IOException e) {
                    Logger.log(logTag, e.getMessage(), e);
                    if(count >= 4) {
                        throw e;
                    }
                    Logger.log(logTag, "retry polling : " + (count+1));
                }

                switch (count) {
                    case 0: Thread.sleep(1000); break;
                    case 1: Thread.sleep(3000); break;
                    case 2: Thread.sleep(5000); break;
                    case 3: Thread.sleep(1000 * 120); break;
                }
            }
        }

        private List<RewardItem> parseRewards(String json) throws JSONException {
            List<RewardItem> result = new ArrayList<RewardItem>();

            // Expects a JSON array of objects, and each item needs all five fields. A missing or
            // mistyped field throws JSONException, which discards the whole batch in
            // doInBackground.
            JSONArray array = new JSONArray(json);

            for(int i=0; i<array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                String rid = item.getString("rid");
                String itemKey = item.getString("item_key");
                int itemQty = item.getInt("item_qty");
                int rwdSeq = item.getInt("rwd_seq");
                String adName = item.getString("ad_name");

                result.add(new RewardItem(rid, itemKey, itemQty, rwdSeq, adName));
            }

            return result;
        }

        @Override
        protected RewardDetails doInBackground(Void... params) {
            Logger.log(logTag, "start polling");
            // The alarm is cleared at the start, so polling continues only if the branch below
            // registers a new one.
            unregisterAlarm();

            RewardDetails details = new RewardDetails();

            try {
                String postQuery = buildPollBody();
                Map<String, String> queryResult = QueryParser.parse(postWithRetry(postQuery));
                String responseCode = queryResult.get("response_code");
                Consts.ResultCode code = Consts.ResultCode.fromCode(responseCode);

                if(Consts.ResultCode.SUCCESS == code) {
                    // A missing or non-numeric rwd_size throws, which jumps to the outer catch and
                    // skips the alarm registration below.
                    int rewardCount = Integer.parseInt(queryResult.get("rwd_size"));

                    if(rewardCount > 0) {
                        String json = AesCipher.decrypt(queryResult.get("data"), Consts.dataKey);
                        Logger.log(logTag, "Response json data :" + json);
                        details.setRewards(parseRewards(json));
                    }

                    String isJoined = queryResult.get("join_yn");

                    if("Y".equalsIgnoreCase(isJoined)) {
                        try {
                            int pollDelay = Integer.parseInt(queryResult.get("alarm_interval"));
                            // alarm_interval is in minutes; for example, 30 becomes 30 × 1000 × 60
                            // = 1,800,000 ms. A bad value is logged here without failing the rest
                            // of the poll.
                            registerAlarm(pollDelay * 1000 * 60);
                        } catch (Exception e) {
                            Logger.log(logTag, e.getMessage(), e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e.getMessage(), e);
            }

            return details;
        }

        @Override
        protected void onPostExecute(RewardDetails details) {
            Logger.log(logTag, "stop polling");

            if(!isCancelled()) {
                handleDetails(details);
            }
        }

    }

    /**
     * Ignores its parameters and acknowledges the ids it reads from the database. A failure for
     * one id is logged and the loop moves on, leaving that id unacked for the next run.
     */
    class AckTask extends AsyncTask<String, Void, Void> {

        private String postWithRetry(String params) throws IOException, InterruptedException {
            HttpPostClient httpClient = new HttpPostClient();
            String url = "http://api.reward-service.example:6704/imapp/registRewardInfo.rap";

            // Uses the same five attempts and 1 s, 3 s, 5 s, 120 s schedule as the poll, but does
            // not log each failed attempt.
            for(int count=0;; count++) {
                try {
                    String response = httpClient.post(url, params);
                    return response.replaceAll("\r", "").replaceAll("\n", "");
                } catch(IOException e) {
                    if(count >= 4) {
                        throw e;
                    }
                }

                switch (count) {
                    case 0: Thread.sleep(1000); break;
                    case 1: Thread.sleep(3000); break;
                    case 2: Thread.sleep(5000); break;
                    case 3: Thread.sleep(1000 * 120); break;
                }

            }
        }

        private String buildAckBody(String rewardId) {
            // Sends aid plus data holding the encrypted "rid=<rewardId>" string. An encryption
            // failure becomes a SecurityException, which is caught for that id in doInBackground.
            StringBuffer sb = new StringBuffer()
                .append("aid").append("=").append(Consts.appId);

            String data = "rid" + "=" + rewardId;

            try {
                data = AesCipher.encrypt(data, Consts.dataKey);
                sb.append("&").append("data").append("=").append(data);
            } catch (Exception e) {
                throw new SecurityException(e);
            }

            return sb.toString();
        }

        @Override
        protected Void doInBackground(String... params) {
            Logger.log(logTag, "start ack task.");
            List<String> ids = database.selectUnackedRewardIds();

            for(String id : ids) {
                try {
                    String query = buildAckBody(id);
                    String response = postWithRetry(query);
                    Map<String, String> result = QueryParser.parse(response);

                    String responseCode = result.get("response_code");
                    Consts.ResultCode code = Consts.ResultCode.fromCode(responseCode);

                    // Only a SUCCESS response marks the id acked; any other code leaves it for the
                    // next AckTask.
                    if(Consts.ResultCode.SUCCESS == code) {
                        database.setRewardAcked(id);
                    }

                } catch(Exception e) {
                    Logger.log(logTag, e.getMessage(), e);
                }
            }

            Logger.log(logTag, "end ack task background.");

            return null;
        }
    }

}
