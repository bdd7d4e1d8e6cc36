/*
 * Callback that receives an HTTP result code and response body.
 */
package com.renrora.bigfileappj06.listener;

public interface HttpResultListener {
    public void onHttpResult(int resultCode, String body);
}
