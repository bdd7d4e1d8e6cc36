/*
 * Holds one ad's fields, filled through setters and read through getters, plus a helper that
 * renders the count as a locale-grouped integer between optional prefix and suffix text.
 */
package com.selnolio.lpmobilead.common;

import java.text.NumberFormat;

public class AdData {	
	String campaignId;
	String title;
	String category;
	String adType;
	String imageUrl;
	String description;
	String packageName;
	String extra;
	Integer count;

	public String getCampaignId() {
		return campaignId;
	}

	/**
	 * A space is added only next to a non-empty prefix or suffix, so pref "Win", suffix "" and
	 * count 1234 give "Win 1,234" in a locale that groups with commas. Both strings must be
	 * non-null and count must be set first, since the number is formatted from it.
	 */
	public String formatWithAmount(String pref, String suffix) {
		pref = pref.equals("") ? pref : (pref + " ");
		String out = NumberFormat.getIntegerInstance().format(count);
		suffix = suffix.equals("") ? suffix : (" " + suffix);
		out = pref + out + suffix;
		return out;
	}
	
	public void setCount(Integer c) {
		this.count = c;
	}
	
	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getPackageName() {
		return packageName;
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
