/*
 * Public entry point for a host app. initialize forwards setup to AtomAd. launchAdActivity builds
 * an Intent for the AtomAd activity that carries the user id, gender, age group and test flag,
 * then starts it. The Gender, AgeType and Carrier enums each wrap a fixed code string exposed
 * through getCode.
 */
package com.jalbevel.atom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class AdLauncher {

    /**
     * 사용자 정보 입력부분
     */

    public enum Gender {

        MALE("COM0070001"),                // 남성
        FEMALE("COM0070002");              // 여성


        private final String code;

        Gender(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum AgeType {

        TEENAGER("COM0060001"),                // 10 대

        TWENTIES("COM0060002"),				   // 20대
        THIRTIES("COM0060003"),				   // 30대
        FORTIES_OVER("COM0060004");			   // 40대 이상


        private final String code;

        AgeType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum Carrier {

        GOOGLE("COM0140001"),             // 구글 ( google play )
        APPLE("COM0140002"),              // 애플 ( ios store )
        SK("COM0140003"),                 // SK
        LG("COM0140004"),                 // LG
        KT("COM0140005"),                 // KT
        NAVER("COM0140006");              // 네이버


        private final String code;

        Carrier(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }


    /**
     * Fails with the NullPointerException from buildAdIntent when uid is null or empty, before any
     * activity is started.
     */
    public static void launchAdActivity(Activity activity, String uid, Gender gender, AgeType age, boolean testMode) {

        Intent intent = buildAdIntent(activity, uid, gender, age, testMode);

        if (intent == null) return;
        activity.startActivity(intent);
    }

    public static void initialize(Context context, String appId, Carrier carrier, String appKey) {
        AtomAd.initialize(context, appId, carrier, appKey);
    }

    /**
     * Gender and age are stored as Serializable enum extras, not as their code strings, so the
     * receiving side has to read them with getSerializableExtra; either one may be null. The uid
     * check uses TextUtils.isEmpty, so an empty string is rejected just like null.
     */
    public static Intent buildAdIntent(Activity activity, String uid, Gender gender, AgeType age, boolean testMode) {

        //입력값 Null Check - 사용자 아이디는 필수 입력 사항
        if (TextUtils.isEmpty(uid))
            throw new NullPointerException("ATOM : \uc0ac\uc6a9\uc790 \uc544\uc774\ub514\ub294 \ud544\uc218 \uc0ac\ud56d\uc785\ub2c8\ub2e4.");

        Intent intent = new Intent(activity, AtomAd.class);

        intent.putExtra("uid", uid);
        intent.putExtra("sex_type", gender);
        intent.putExtra("age_type", age);
        intent.putExtra("debug", testMode);

        return intent;
    }

}
