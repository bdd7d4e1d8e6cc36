/*
 * Turns a key=value&... string into a map with keys and values URL-decoded, splitting on raw &
 * before decoding so an encoded %26 stays inside its value.
 */
package com.jalbevel.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * "a=1&b=2" 형식의 응답을 Map으로 바꾼다. 값은 URL 디코딩된다.
 */
public class QueryParser {

    public static Map<String, String> parse(String text) {
        Map<String, String> result = new HashMap<String, String>();

        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty key are dropped. The split is at the first '=', so
            // "a=b=c" maps a to "b=c". A repeated key keeps its last value.
            if (eq > 0) {
                result.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        return result;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
