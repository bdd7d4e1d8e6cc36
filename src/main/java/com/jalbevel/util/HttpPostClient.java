/*
 * Sends one form-encoded POST per call over a new connection and returns the body as UTF-8 text.
 * The connection is disconnected in finally, even when the call throws.
 */
package com.jalbevel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 폼(POST) 요청을 보내고 응답 본문을 문자열로 돌려준다. 실패하면 IOException.
 */
public class HttpPostClient {

    public String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Up to 15 s to connect and 30 s for each read before a timeout exception.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // Closing the stream sends the body before the status is read.
            out.close();

            int status = conn.getResponseCode();
            // Only 200 is accepted; any other status, other 2xx codes included, throws.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Reads to end of stream in 4 KB chunks, holding the whole body in memory.
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
