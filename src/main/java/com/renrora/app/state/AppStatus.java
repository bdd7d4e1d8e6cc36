package com.renrora.app.state;

/**
 * 앱 실행 상태 (메모리). "앱 시작됨" 플래그는 setInitEnded/setAppStart 두 이름으로 같은 값.
 */
public class AppStatus {
	/**
	 * There is one instance per process. Its values live only in memory and start over on a new
	 * process.
	 */
	private static final AppStatus instance = new AppStatus();

	private boolean appStarted = false;
	private boolean download3G = false;

	public static AppStatus getInstance() {
		return instance;
	}

	public void setAppStart(boolean started) {
		appStarted = started;
	}

	public boolean isAppStarted() {
		return appStarted;
	}

	/**
	 * This writes the same flag as setAppStart, so clearing either one clears both.
	 */
	public void setInitEnded(boolean ended) {
		setAppStart(ended);
	}

	public boolean isInitEnded() {
		return isAppStarted();
	}

	public void setDownload3G(boolean allow) {
		download3G = allow;
	}
}
