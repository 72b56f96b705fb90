/*
 * Downloads a file over Retrofit into a folder and reports progress, completion and failure
 * through one listener, all as float values. downLoadFile checks the network and storage, builds
 * the saved name from the given name and the URL's extension, and sends the request. The body is
 * written to disk on a private HandlerThread. An OkHttp interceptor wraps each response body so
 * that reading it reports loaded/total fractions. Failure states use special progress constants
 * with done set to true, and onDestroy stops the worker thread.
 */
package com.telbenex.wallpaper.data.model;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.telbenex.wallpaper.commonutils.NetworkUtils;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.MediaStoreUtils;
import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.base.BaseModel;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.data.simpledown.download.ProgressResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitDownloadModel extends BaseModel {
    private static final String TAG = "DownloadModel";

    /**
     * Target folder for saved files; a null folder passed to the constructor falls back to the HD
     * wallpaper folder.
     */
    private File mDefDownLoadDir;
    private String mSaveFileName; // 文件名包含后缀名。
    /**
     * One listener receives both progress fractions and status codes; when it is null,
     * notifications are dropped.
     */
    private DataSource.OnDownloadProgressListener mOnDownloadProgressListener;
    /**
     * Started in the constructor and kept until onDestroy. Response bodies are read here, so
     * progress callbacks run on this thread.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    public RetrofitDownloadModel() {
        // Default folder and no listener; set one later with setProgressListener.
        this(DataConfig.getHdWallpaperFolder(), null);
    }

    public RetrofitDownloadModel(File fileDir, DataSource.OnDownloadProgressListener listener) {
        mOnDownloadProgressListener = listener;
        mDefDownLoadDir = (fileDir == null) ? DataConfig.getHdWallpaperFolder() : fileDir;

        // The thread must be started before getLooper, otherwise there is no looper to build the
        // handler on.
        mWorkThread = new HandlerThread("DownloadModel-UpdateThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    public void setProgressListener(DataSource.OnDownloadProgressListener listener) {
        mOnDownloadProgressListener = listener;
    }

    /**
     * Runs the task on the same worker thread, queued after any pending disk writes.
     */
    public void enqueueTask(Runnable task) {
        if (mWorkHandler != null) {
            mWorkHandler.post(task);
        }
    }

    @Override
    protected OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        // Every response from this client is wrapped, so progress is reported as the body stream
        // is consumed, not when headers arrive.
        okHttpBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                okhttp3.Response response = chain.proceed(chain.request());

                /* 包装响应体并返回 */
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), new ProgressResponseBody.ProgressListener() {
                            @Override
                            public void onProgress(long iLoaded, long contentLength, boolean done) {
                                // Reading the body on the main looper throws, which forces the
                                // disk write onto the worker thread.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    throw new RuntimeException("download must run on work thread!");
                                } else {
                                    // Example: 1024 of 4096 bytes gives 0.25. A content length of
                                    // 0 gives NaN or Infinity, because float division does not
                                    // throw.
                                    notifyProgress(((float) iLoaded) / contentLength, done);
                                }
                            }
                        }))
                        .build();
            }
        });

        return okHttpBuilder.build();
    }

    /**
     * Called from the worker thread and from the request failure callback, so the listener may be
     * invoked on different threads.
     */
    private void notifyProgress(float progress, boolean isDone) {
        if (mOnDownloadProgressListener != null) {
            mOnDownloadProgressListener.onProgress(progress, isDone);
        }
    }

    public String getDownFileName() {
        return mSaveFileName;
    }

    public String getDownFilePath() {
        // Null until downLoadFile has set a name; otherwise the folder path, a separator and the
        // saved name.
        return TextUtils.isEmpty(mSaveFileName) ? null : mDefDownLoadDir.getAbsolutePath() + File.separator + mSaveFileName;
    }

    /**
     * @param downloadUrl 下载地址
     * @param fileName 文件名,不需要后缀名
     */
    public void downLoadFile(String downloadUrl, String fileName) {
        // Early exits make no request and report a status code with done set to true.
        if (!NetworkUtils.isNetworkAvailable()) {
            notifyProgress(DataSource.OnDownloadProgressListener.PROGRESS_NO_NET, true);
            return;
        }

        if (MediaStoreUtils.isStorageLow()) {
            notifyProgress(DataSource.OnDownloadProgressListener.PROGRESS_NO_SPACE, true);
            return;
        }

        // With no slash, lastIndexOf gives -1, so start is 0 and the whole URL is used. A URL
        // ending in "/" gives an empty segment and returns with no notification.
        int start = downloadUrl.lastIndexOf('/') + 1;
        String lastSegment = downloadUrl.substring(start, downloadUrl.length());

        if (TextUtils.isEmpty(lastSegment)) {
            return;
        }

        // Example: name "w1" and URL ".../b.jpg" give "w1.jpg". Each call overwrites this shared
        // field.
        mSaveFileName = fileName + "." + MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
        final Call<ResponseBody> call = ((WallpaperHomeApi) createApi(WallpaperHomeApi.class)).downloadFile(downloadUrl);
        request(call, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> cal, final Response<ResponseBody> response) {
                // The body is read here on the worker thread, which keeps the read off the main
                // looper where the progress listener throws.
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            // Success is not reported here. The final progress callback, with done
                            // set to true, signals completion. A failed write reports -1.
                            if (!writeResponseBodyToDisk(mSaveFileName, response.body())) {
                                notifyProgress(DataSource.OnDownloadProgressListener.PROGRESS_ERROR, true);
                            }
                        } else {
                            // A non-2xx response reports an error without reading the body.
                            notifyProgress(DataSource.OnDownloadProgressListener.PROGRESS_ERROR, true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Timeouts get their own code; every other failure reports the generic error. Both
                // set done to true.
                float code = DataSource.OnDownloadProgressListener.PROGRESS_ERROR;
                if (t instanceof SocketTimeoutException || t instanceof ConnectTimeoutException)
                    code = DataSource.OnDownloadProgressListener.PROGRESS_TIMEOUT;
                notifyProgress(code, true);
            }
        });
    }

    /**
     * Creates the folder if needed and copies the body into it, replacing any existing file of
     * that name. Returns true only after the full copy and flush.
     */
    private boolean writeResponseBodyToDisk(String fileName, ResponseBody body) {
        if (!mDefDownLoadDir.exists()) {
            mDefDownLoadDir.mkdirs();
        }

        try {
            File saveFile = new File(mDefDownLoadDir + File.separator + fileName);
            InputStream inputStream = null;
            FileOutputStream outputStream = null;

            // Copies in 4 KB chunks; each read also advances the wrapped body's progress
            // callbacks.
            byte[] buffer = new byte[4096];
            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;

            try {
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(saveFile);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            } finally {
                // If a close throws after the try has returned true, the exception replaces that
                // result and the outer catch returns false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * After quit, tasks still pending or posted later through enqueueTask are not run.
     */
    public void onDestroy() {
        if (mWorkThread != null) {
            mWorkThread.quit();
        }

        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
    }
}
