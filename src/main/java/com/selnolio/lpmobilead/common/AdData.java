package com.selnolio.lpmobilead.common;

import java.text.NumberFormat;

public class AdData {	
	String title;
	String brand;
	String category;
	String text;
	String imageUrl;
	String url;
	String link;
	String extra;
	Integer count;

	public String getTitle() {
		return title;
	}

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
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getLink() {
		return link;
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
