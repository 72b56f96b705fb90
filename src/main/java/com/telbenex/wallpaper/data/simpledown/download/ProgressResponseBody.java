/*
 * Wraps an OkHttp response body so that reading its source reports progress to a listener.
 * source() builds the wrapped, buffered source once and returns it on later calls. Each read adds
 * the bytes received to a running count and passes that count, the body's declared length and an
 * end-of-stream flag to the listener.
 */
package com.telbenex.wallpaper.data.simpledown.download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

/**
 * 对Response进行封装
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressListener progressListener;
    private BufferedSource cachedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.body = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Reusing the source matters because the byte count lives inside the wrapper, so a second
        // wrapper would restart counting at zero.
        if (cachedSource == null) {
            cachedSource = Okio.buffer(wrapSource(body.source()));
        }
        return cachedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0L;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long res = super.read(sink, byteCount);
                // A read result of -1 marks the end of the stream and adds nothing, so the last
                // callback repeats the final count with done set to true.
                bytesRead += res != -1 ? res : 0;

                if (progressListener != null) {
                    progressListener.onProgress(bytesRead, body.contentLength(), res == -1);
                }
                return res;
            }
        };
    }

    public interface ProgressListener {
        void onProgress(long progress, long total, boolean done);
    }

}
