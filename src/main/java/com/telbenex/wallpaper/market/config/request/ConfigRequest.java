/*
 * Sends one module's configuration query to the server and turns the reply into a ConfigResponse
 * for a ResultCallback. run lets the task prepare and then posts a multipart form with the
 * protocol version, a random nonce, a signature of that nonce, the shared flag and a JSON payload
 * about the device and the module. HttpRequester answers through onResponse or onError. A 200
 * reply is read (gunzipped when marked gzip) and parsed as JSON; other statuses, read errors and
 * parse errors report result false to the callback.
 */
package com.telbenex.wallpaper.market.config.request;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.telbenex.wallpaper.commonutils.AppEnvUtils;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.MainApplication;
import com.telbenex.wallpaper.market.channel.ChannelHelper;
import com.telbenex.wallpaper.market.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConfigRequest implements HttpRequester.Listener, Runnable {

    /**
     * Static, so one value is shared by all requests and sent as the "flag" form field.
     */
    public static int flag = 0;

    private UpdateTask module;
    private ResultCallback callback;

    /**
     * Fields absent from the reply keep Java's default 0, so a missing status reads as STATUS_FAIL
     * and a missing flag reads as FLAG_PUSH.
     */
    public static class ConfigResponse {
        public static int STATUS_OK = 1;
        public static int STATUS_FAIL = 0;
        public static int FLAG_PUSH = 0;
        public static int FLAG_PULL = 1;
        public static int FLAG_NONE = 2;
        int status, flag;
        int moduleId;
        String version;
        String data;
    }

    public interface ResultCallback {
        void onResult(boolean result, ConfigResponse response);
    }

    public ConfigRequest(UpdateTask updateTask, ResultCallback callback) {
        this.callback = callback;
        module = updateTask;
    }

    @Override
    public void run() {
        module.prepare();
        sendRequest();
    }

    @SuppressLint("UseValueOf")
    private void sendRequest() {
        // Exceptions thrown while building or sending the form are swallowed, and then no callback
        // is made for this request.
        try {
            HttpRequester requester = new HttpRequester(
                    HttpClientProvider.getInstance().getClient(1), this);
            requester.setGzip(true);
            MultipartForm form = new MultipartForm();
            form.addField("protocver", "1");
            // A value from 0 to 999998 that is sent as "ran" and also goes into the signature.
            int rand = randomNonce();
            form.addField("ran", String.valueOf(rand));
            // Sends the MD5 of the nonce's decimal digits followed by the fixed secret; nonce 42
            // hashes "42" plus the secret.
            form.addField("sig", makeSignature(rand));
            form.addField("flag", String.valueOf(ConfigRequest.flag));
            // module parameters as JSON
            form.addField("data", buildPayload());
            requester.send(buildUrl(), form, false, false, null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart(Object tag) {
    }

    @Override
    public void onResponse(Object tag, HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            Header header = response.getFirstHeader("Content-Encoding");
            // Exact, case-sensitive match on the Content-Encoding value "gzip".
            if (header != null && header.getValue().equals("gzip")) {
                parseGzipEntity(entity);
            } else {
                parsePlainEntity(entity);
            }
        } else {
            // A null response gives ConfigManager no module id, so that module's timer is not
            // re-armed.
            callback.onResult(false, null);
        }
    }

    @Override
    public void onError(Object tag, Exception e) {
        callback.onResult(false, null);
    }

    /**
     * A top-level value that is not an object throws ClassCastException and ends up as result
     * false. Keys that are missing or JSON null leave defaults. If parsing fails after the object
     * is created, the callback gets false with a partial response whose moduleId is still 0.
     */
    private void parseResponse(String json) {
        boolean result = true;
        ConfigResponse response = null;
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject jsonObject = (JSONObject) tokener.nextValue();
            if (jsonObject == null) {
                result = false;
            } else {
                response = new ConfigResponse();
                if (!jsonObject.isNull("status")) {
                    response.status = jsonObject.getInt("status");
                }
                if (!jsonObject.isNull("ver")) {
                    response.version = jsonObject.getString("ver");
                }
                if (!jsonObject.isNull("flag")) {
                    response.flag = jsonObject.getInt("flag");
                }
                if (!jsonObject.isNull("data")) {
                    response.data = extractData(jsonObject.getString("data"));
                }
                response.moduleId = module.getId();
            }
        } catch (Exception e) {
            result = false;
        }
        callback.onResult(result, response);
    }

    /**
     * Returns its argument unchanged.
     */
    private String extractData(String data) {
        return data;
    }

    private void parseGzipEntity(HttpEntity entity) {
        try {
            GZIPInputStream gStream = new GZIPInputStream(entity.getContent());
            String jsonResult = readStream(gStream, "UTF-8");
            parseResponse(jsonResult);
        } catch (Exception ex) {
            callback.onResult(false, null);
        }
    }

    private void parsePlainEntity(HttpEntity entity) {
        try {
            InputStream blockStream = entity.getContent();
            String jsonResult = readStream(blockStream, "UTF-8");
            parseResponse(jsonResult);
        } catch (Exception ex) {
            callback.onResult(false, null);
        }
    }

    private String buildUrl() {
        // Every module posts to the same endpoint.
        return String.format("https://config.service.example/post", module.getId());
    }

    /**
     * Builds the JSON sent as "data". A JSONException is swallowed, so the payload may hold only
     * the keys put before it. An unknown SIM operator becomes "-1", a null Android ID becomes "",
     * and the channel lookup may trigger ChannelHelper's first load.
     */
    private String buildPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            String androidId = AppEnvUtils.getAndroidId();
            String mccStr = DeviceUtils.getSimOperatorPrefix(MainApplication.getAppContext());
            if (TextUtils.isEmpty(mccStr)) {
                mccStr = "-1";
            }
            final String localeTag = DeviceUtils.getLocaleTag();
            jsonObject.put("mcc", mccStr);
            jsonObject.put("module", UpdateTask.PREF_NAMES[module.getId()]);
            jsonObject.put("appname", "wallpaper");
            jsonObject.put("sdkver", AppEnvUtils.getVersionName());
            jsonObject.put("modulever", module.getVersion());
            jsonObject.put("language", localeTag);
            jsonObject.put("channel", ChannelHelper.getChannel(MainApplication.getAppContext()));
            jsonObject.put("did", androidId == null ? "" : androidId);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * Buffers the whole stream in memory before decoding; an IOException makes it return null. It
     * closes both streams in every case.
     */
    private String readStream(InputStream inputStream, String encoding) {
        String readResult = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] block = new byte[1024];
        int length = 0;
        try {
            while ((length = inputStream.read(block, 0, block.length)) != -1) {
                bos.write(block, 0, length);
            }
            byte[] byteArray = bos.toByteArray();
            readResult = new String(byteArray, encoding);
        } catch (IOException ioex) {
        } finally {
            try {
                inputStream.close();
                bos.close();
            } catch (IOException e2) {
            }
        }
        return readResult;
    }

    private int randomNonce() {
        // Bound is exclusive, so the result lies in 0..999998.
        return new Random().nextInt(999999);
    }

    private String makeSignature(int nonce) {
        String secret = "<signature-secret>";
        return MarketUtils.md5(String.format("%d%s", nonce, secret));
    }

}
