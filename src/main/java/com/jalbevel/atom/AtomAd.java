/*
 * Offer-wall screen plus SDK setup. initialize() must run first, because it sets Consts.appId and
 * Consts.dataKey, which buildOfferBody sends and encrypts with. onCreate shows an empty ListView
 * and posts the encrypted targeting body through OfferTask. OfferTask decrypts the returned list
 * and appends each offer to offers and its name to the adapter in the same order, so a row
 * position indexes offers. A tap sends AD_JOIN to AtomService with that offer's fields and opens
 * its store page.
 */
package com.jalbevel.atom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalbevel.crypto.AesCipher;
import com.jalbevel.util.HttpPostClient;
import com.jalbevel.util.QueryParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK 초기화와 광고 목록(오퍼월) 화면.
 * 광고를 누르면 AtomService에 광고 참여(AD_JOIN)를 알리고 마켓의 앱 페이지를 연다.
 */
public class AtomAd extends Activity implements AdapterView.OnItemClickListener {

    private final String tag = getClass().getName();
    private final List<JSONObject> offers = new ArrayList<JSONObject>();
    private ArrayAdapter<String> adapter;

    /**
     * 앱 아이디와 앱 키(데이터 키)를 저장하고, 광고 아이디를 조회하며, 리워드 폴링을 시작한다.
     */
    public static void initialize(Context context, String appId, AdLauncher.Carrier carrier, String appKey) {
        Consts.appId = appId;
        Consts.appKey = appKey;
        // Both keys get the same value; dataKey is the one used to encrypt and decrypt bodies.
        Consts.dataKey = appKey;

        new AdIdTask(context).execute();

        Intent intent = new Intent(context, AtomService.class);
        intent.setAction("com.jalbevel.atom.REWARD_POLLING");
        context.startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);

        new OfferTask().execute(buildOfferBody(getIntent()));
    }

    String buildOfferBody(Intent intent) {
        // Missing targeting extras become empty codes.
        AdLauncher.Gender gender = (AdLauncher.Gender) intent.getSerializableExtra("sex_type");
        AdLauncher.AgeType age = (AdLauncher.AgeType) intent.getSerializableExtra("age_type");
        // The inner query is not URL-encoded. A missing uid extra becomes the text "null", e.g.
        // "uid=null&sex_type=&age_type=&ad_id=...".
        String user = "uid=" + intent.getStringExtra("uid")
                + "&sex_type=" + (gender == null ? "" : gender.getCode())
                + "&age_type=" + (age == null ? "" : age.getCode())
                + "&ad_id=" + Consts.adId;

        try {
            // The encrypted part is URL-safe Base64 without padding, so it can sit in the form
            // body as is; debug_yn carries true or false.
            return "aid=" + Consts.appId
                    + "&debug_yn=" + intent.getBooleanExtra("debug", false)
                    + "&data=" + AesCipher.encrypt(user, Consts.dataKey);
        } catch (Exception e) {
            // Any encryption failure becomes an unchecked SecurityException, which escapes
            // onCreate.
            throw new SecurityException(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject offer = offers.get(position);
        String packageName = offer.optString("package_name");

        Intent join = new Intent(this, AtomService.class);
        join.setAction("com.jalbevel.atom.AD_JOIN");
        join.putExtra("rid", offer.optString("rid"));
        join.putExtra("package_name", packageName);
        join.putExtra("ad_join_type", offer.optInt("ad_join_type"));
        startService(join);

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    class OfferTask extends AsyncTask<String, Void, List<JSONObject>> {

        @Override
        protected List<JSONObject> doInBackground(String... params) {
            List<JSONObject> result = new ArrayList<JSONObject>();

            try {
                String response = new HttpPostClient().post("http://api.reward-service.example:6704/imapp/getAdList.rap", params[0]);
                // Line breaks are removed before parsing so they do not end up inside the last
                // value.
                Map<String, String> query = QueryParser.parse(response.replaceAll("\r", "").replaceAll("\n", ""));

                // Any result other than SUCCESS leaves the list empty.
                if (Consts.ResultCode.fromCode(query.get("response_code")) == Consts.ResultCode.SUCCESS) {
                    JSONArray array = new JSONArray(AesCipher.decrypt(query.get("data"), Consts.dataKey));
                    for (int i = 0; i < array.length(); i++) {
                        result.add(array.getJSONObject(i));
                    }
                }
            } catch (Exception e) {
                // If one element fails to parse, the offers read before it are still returned.
                Logger.log(tag, "Failed to load offers.", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<JSONObject> result) {
            // Runs on the main thread and appends, so the rows keep the same order as offers.
            offers.addAll(result);
            for (JSONObject offer : result) {
                adapter.add(offer.optString("ad_name"));
            }
        }
    }
}
