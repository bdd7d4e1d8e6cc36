/*
 * Wraps Apache HttpClient for GET requests whose reply is parsed as JSON and form POSTs whose
 * reply is parsed the same way. getJson, getJsonWithParams and postJson report request and parse
 * failures as null rather than throwing.
 */
package com.selnolio.lpmobilead.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	private String postForm(String url, List<NameValuePair> namedValuePairs) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(new UrlEncodedFormEntity(namedValuePairs, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);

			// A missing response or body gives null; I/O failures are printed and also give null.
			return response == null || response.getEntity() == null ? null : readBody(response);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Joins lines with newlines and trims the result, dropping the trailing line break; the stream
	 * is decoded with the platform default charset.
	 */
	public static String readBody(HttpResponse response) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			String line;
			String body = "";

			while ((line = br.readLine()) != null) {
				body += line + "\n";
			}

			return body.trim();

		} catch (Throwable e) {
			// rethrows the I/O error without declaring it
			throw sneakyThrow(e);
		}
	}

	/**
	 * The cast to T is erased at runtime, so a checked exception leaves undeclared; the
	 * RuntimeException return type lets callers write throw sneakyThrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public JSONObject getJson(String url) {		
		Logger.logDebug("url : " + url);
		HttpGet get = new HttpGet(url);
		
		HttpParams httpParameters = new BasicHttpParams();
		// Waits up to 10 seconds to connect and 5 seconds between reads.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		try {
			HttpResponse response = client.execute(get);

			String jsonString = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				jsonString = EntityUtils.toString(entity);
			} else {
				// no body: treated like no reply
				return null;
			}

			// The status code is not checked; any body is parsed, and a non-JSON body yields null
			// through the catch below.
			return new JSONObject(jsonString);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public JSONObject getJsonWithParams(String url, Map<String, String> p) {
		// Keys go in as given and only values are encoded; the first pair gets no ampersand, so
		// keys a and b give url?a=…&b=… in map order, and an empty map leaves a bare "?".
		String paramSuffix = "?";
		int i = 0;
		for (String key : p.keySet()) {
			String value = p.get(key);

			paramSuffix += (i > 0 ? "&" : "") + key + "=" + UrlEncoder.encode(value);
			i++;
		}
		return this.getJson(url + paramSuffix);
	}

	public JSONObject postJson(String url, Map<String, String> p) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		for (String key : p.keySet()) {
			String value = p.get(key);
			
			// Every value except "ev" is encoded here and then form-encoded again by the entity,
			// so only "ev" is sent with a single encoding.
			if (!key.equals("ev")) {
				value = UrlEncoder.encode(value);
			}
			
			nameValuePairs.add(new BasicNameValuePair(key, value));
		}

		String response = this.postForm(url, nameValuePairs);
		if (response == null) {
			return null;
		}

		// Stays null when the reply is not valid JSON.
		JSONObject json = null;
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}  
}
