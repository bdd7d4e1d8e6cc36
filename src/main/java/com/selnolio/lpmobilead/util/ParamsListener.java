/*
 * Callback that receives a context and a map of string parameters.
 */
package com.selnolio.lpmobilead.util;

import android.content.Context;

import java.util.Map;

public interface ParamsListener {
    void onRequestParams(final Context context, final Map<String, String> parameters);
}
