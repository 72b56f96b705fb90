/*
 * Sends one form-style POST body over HTTPS and keeps the status code and response text on the
 * instance. Headers added with addHeader build up on the instance and are applied to every later
 * post, so they must be added before post runs. post writes the body, then reads the status, then
 * drains either the normal or the error stream through readStream. getResponseCode reports only
 * the most recent post.
 */
package com.telbenex.wallpaper.market.push;

import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PushHttpClient {
    private SimpleArrayMap<String, String> headers = new SimpleArrayMap<>();
    private String responseBody;
    private int responseCode;

    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void post(String url, String params) throws IOException {
        InputStream in = null;
        Log.i("testaa", " xxx;doPost = " + params);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        // The fixed length is the byte count of the same default-charset encoding written below,
        // so the two must stay in step or the write fails.
        connection.setFixedLengthStreamingMode(params.getBytes().length);
        connection.setRequestMethod("POST");
        ((HttpsURLConnection) connection).setHostnameVerifier(new CheckedHostnameVerifier());
        for (int i = 0; i < this.headers.size(); i++) {
            connection.setRequestProperty(this.headers.keyAt(i), this.headers.valueAt(i));
        }
        OutputStream out = null;
        try {
            Log.i("testaa", " xxx;thread = " + Thread.currentThread().getName());
            out = connection.getOutputStream();
            out.write(params.getBytes());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // The status is read only after the body stream is closed; this call blocks until the
        // server answers.
        this.responseCode = connection.getResponseCode();
        Log.i("testaa", " xxx;responseCode = " + this.responseCode);
        try {
            // Any status other than exactly 200, including other 2xx codes, reads the error
            // stream, which may be null; readStream turns a null stream into an empty string.
            if (this.responseCode == 200) {
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
            }
            this.responseBody = readStream(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        connection.disconnect();
    }

    private String readStream(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        // Reads with the platform default charset and rejoins lines with '\n', so "a\r\nb\n" comes
        // back as "a\nb".
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        while (true) {
            String line = r.readLine();
            if (line == null) {
                break;
            }
            total.append(line).append('\n');
        }
        // drop the trailing line break
        if (total.length() > 0) {
            total.setLength(total.length() - 1);
        }
        return total.toString();
    }

    /**
     * Delegates to the platform default verifier, so hostname checks behave as if no custom
     * verifier were set.
     */
    class CheckedHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
    }
}
