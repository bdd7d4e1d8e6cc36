/*
 * Sends one HTTP POST, with no request body, to a URL on its own thread and reports through
 * HttpResultListener. Call start() so that run() calls sendRequest; the callback then runs on this
 * worker thread, not the UI thread. Result codes: 0 with the body on HTTP 200; -99 with "" for any
 * other status; -99 with the error-stream body if reading a 200 response throws
 * FileNotFoundException; -100 on a socket timeout; -101 on any other exception.
 */
package com.renrora.bigfileappj06;

import android.util.Log;

import com.renrora.app.util.Logger;
import com.renrora.bigfileappj06.listener.HttpResultListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpPostThread  extends Thread{
	private String url;
	private HttpResultListener callback;
	
	public HttpPostThread(String url, HttpResultListener callback) {
		super();
		this.url = url;
		this.callback = callback;
	}

	/**
	 * Concatenates lines without their line breaks, so a body "a\nb" comes back as "ab". It reads
	 * through a 1000-character buffer and closes the stream when done.
	 */
	private static String readStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(is),1000);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		is.close();
		
		return sb.toString();
	}
		
	public void sendRequest(String address) {
		Logger.debug("HTTP", "address : " + address);
		
		StringBuilder sb = new StringBuilder();
		String result = "";
		HttpURLConnection conn = null;
		int errCode = 0;

		// Post 방식
		try {
			URL url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDefaultUseCaches(false);
			conn.setDoInput(true);
			// Output stays disabled, so nothing is written as a body; any parameters must already
			// be in the address.
			conn.setDoOutput(false);
			conn.setRequestMethod("POST");

			if (conn != null) {
				// Both timeouts are 10 seconds. They are set before getResponseCode, which is the
				// call that actually connects and sends the request.
				conn.setConnectTimeout(10000); // 타임 아웃 값 설정
				conn.setReadTimeout(10000); 
				conn.setUseCaches(false);

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {					
					try {
						result = readStream(conn.getInputStream());
						callback.onHttpResult(0, result);
					} catch(FileNotFoundException fe) {
						result = readStream(conn.getErrorStream());
						callback.onHttpResult(-99, result);
						
						Log.v("DEBUG3", "결과 :" + result);
					}	
				} else {
					callback.onHttpResult(-99, result);
				}

				conn.disconnect();
			}
			
			// Returns early on the normal path so the error callback below fires only after an
			// exception.
			return;
		} catch (SocketTimeoutException ste) {
			Log.v("HTTP",String.valueOf(ste.getMessage()));
			errCode = -100;
		} catch (Exception e) {
			Log.v("HTTP",String.valueOf(e.getMessage()));
			errCode = -101;
		}
		// On the error path the connection may exist but not yet be disconnected, so it is closed
		// here before reporting errCode.
		if (conn != null) {
			conn.disconnect();
		}

		callback.onHttpResult(errCode, result);
	}
	
	@Override
	public void run(){
		sendRequest(url);
	}
}
