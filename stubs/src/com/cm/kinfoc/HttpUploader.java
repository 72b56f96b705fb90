// Stands in for com.cm.kinfoc.HttpUploader of the kinfoc analytics SDK (not served): a multipart POST of text fields and files (httpmime writes the body) that returns the response body, "" on failure.
package com.cm.kinfoc;

import com.telbenex.wallpaper.commonutils.UploadFile;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HttpUploader {

    private static final int TIMEOUT_MS = 30 * 1000;

    /** Null values and null files are left out. */
    public static String post(String url, HashMap<String, String> params, UploadFile[] files) {
        HttpURLConnection connection = null;
        try {
            MultipartEntity entity = new MultipartEntity();
            Charset utf8 = Charset.forName("UTF-8");
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        entity.addPart(param.getKey(), new StringBody(param.getValue(), utf8));
                    }
                }
            }
            if (files != null) {
                for (UploadFile file : files) {
                    if (file != null && file.getFile() != null) {
                        entity.addPart(file.getName(), new FileBody(file.getFile()));
                    }
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = connection.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return "";
            }
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
