/*
 * Form-style UTF-8 encoding of one value: null becomes empty and a space becomes '+'.
 */
package com.selnolio.lpmobilead.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {
	/** UTF-8 URL 인코딩. null 은 "" 이 된다. */
	public static String encode(String value) {
		if (value == null) return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
