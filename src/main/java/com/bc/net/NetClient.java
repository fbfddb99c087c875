/*
 * Sends bytes as an octet-stream POST and returns the status code together with the response body.
 * Both timeouts come from the same config value. Error statuses read the error stream instead of
 * throwing, and the connection is closed on every path.
 */
package com.bc.net;

import android.content.Context;

import com.bc.config.CloverConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST to the SDK's servers. The system property clover.server (a base URL), when set, is where
 * every request goes instead of the URL it is given.
 */
public class NetClient {

    public static ResponseInfo post(Context context, String url, byte[] body) throws Exception {
        // Read on every call, so setting the property redirects later requests at once, whatever
        // URL they were given.
        String server = System.getProperty("clover.server");
        HttpURLConnection conn = (HttpURLConnection) new URL(server != null ? server : url).openConnection();
        try {
            conn.setConnectTimeout(CloverConfig.NET_CONNECT_TIMEOUT.intValue());
            // The read timeout uses the same value as the connect timeout.
            conn.setReadTimeout(CloverConfig.NET_CONNECT_TIMEOUT.intValue());
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            // Codes of 400 and above read the error stream, so a 404 returns its body instead of
            // throwing; a null error stream gives a null body.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new ResponseInfo(code, in == null ? null : readAll(in));
        } finally {
            // Runs even when writing or reading throws; the exception still reaches the caller.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
