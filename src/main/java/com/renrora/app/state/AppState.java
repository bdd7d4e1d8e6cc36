package com.renrora.app.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 앱 전역 Context / SharedPreferences 와 네트워크·프리퍼런스 헬퍼를 보관하는 static 컨테이너.
 * 생성자 호출 시 초기화.
 */
public class AppState {
	public static Context context;
	public static SharedPreferences prefs;

	// 기기 네트워크 연결 정보 관련 함수 모음
	public static NetworkChecker network;
	// 앱 프리퍼런스 관련 함수 모음
	public static PrefStore prefStore;

	/**
	 * Building an instance fills the static fields that NetworkChecker and PrefStore read, so it
	 * must happen before either is used. Each new instance replaces all four.
	 */
	public AppState(Context ctx) {
		context = ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		network = new NetworkChecker();
		prefStore = new PrefStore();
	}
}
