/*
 * Holder for one settings menu entry's action type, link, tab and refresh URL. Each value is set
 * only in the constructor and returned as given, null included.
 */
package com.renrora.app.config;

/** 설정 화면 메뉴 항목 (동작 유형, 링크, 탭, 새로고침 URL). */
public class SettingMenuItem {
	private String actionType;
	private String linkUrl;
	private String tab;
	private String refreshUrl;

	public SettingMenuItem(String actionType, String linkUrl, String tab, String refreshUrl) {
		this.actionType = actionType;
		this.linkUrl = linkUrl;
		this.tab = tab;
		this.refreshUrl = refreshUrl;
	}

	public String getActionType() {
		return actionType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getTab() {
		return tab;
	}

	public String getRefreshUrl() {
		return refreshUrl;
	}
}
