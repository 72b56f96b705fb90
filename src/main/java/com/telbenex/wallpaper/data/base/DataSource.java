/*
 * Defines the load callback, which reports either a result or an int error code, and the download
 * progress listener, whose float reports negative constants for failure kinds and 1 for success,
 * along with the shared result codes.
 */
package com.telbenex.wallpaper.data.base;

public interface DataSource {
    interface OnLoadDataResultCallback<T> {

        void onLoadSuccess(T data);

        void onLoadError(int errorCode);
    }

    interface OnDownloadProgressListener {
        float PROGRESS_NO_NET = -3;
        float PROGRESS_NO_SPACE = -4;
        float PROGRESS_TIMEOUT = -2;
        float PROGRESS_ERROR = -1;
        float PROGRESS_SUCCESS = 1;
        float PROGRESS_ERROR_HANG_UP = -5;

        void onProgress(float progress, boolean isMd5Valid);
    }

    int CODE_SUCCESS = 1;
    int CODE_PARAM_ERROR = 1000001;
    int CODE_OPERATION_FAIL = 1000002;
    int CODE_NO_SUCH_DATA = 1000003;
    int CODE_SYSTEM_ERROR = 2000001;
    int CODE_ERROR_TIMEOUT = 1000;
    int CODE_ERROR_NO_NET = 2000;
    int CODE_NO_CACHE = 2001;
}
