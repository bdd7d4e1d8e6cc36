/*
 * Holds mutable static settings read across the app: labels, the download folder, the downloading
 * marker text and its regex, the live-view flag, server URLs and device defaults.
 */
package com.renrora.app.config;

import android.os.Environment;

/**
 * 앱 전반에서 공유되는 환경 상수/플래그 컨테이너.
 */
public class AppConfig {
	// ===== 이름 / 라벨 =====
	public static String appName = "MediaBox";
	public static String channelTitle = "< 즐거운 온가족 엔터테인먼트 채널 >";

	// ===== 경로 / 라벨 =====
	public static String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/download/mediabox/";
	public static String downloadingTag = "[다운중]";
	/**
	 * Regex form of downloadingTag, with the brackets escaped.
	 */
	public static String downloadingTagPattern = "\\[다운중\\]";
	public static boolean liveActive = false;

	// ===== 기본 URL =====
	public static String baseUrl = "http://m.mediabox.example/";

	// ===== 서비스 URL =====
	public static String reportUrl = baseUrl + "bm/myinfo/consult_report.php?co_id=";
	/**
	 * Built once at class load from the value baseUrl has then; each expects an id appended after
	 * co_id=.
	 */
	public static String snsUrl = baseUrl + "bm/contents/popSns.php?co_id=";
	public static String scoreUrl = baseUrl + "bm/contents/popScore.php?co_id=";
	public static String eventListUrl = baseUrl + "bm/svc/getEventList.php";

	// ===== 기기 유형 / 기타 =====
	public static String phoneType = "phone";
	public static String defaultFlag = "1";
}
