/*
 * Serves a Retrofit-style call from a Gson JSON snapshot kept in the json subfolder of the cache
 * folder, each file named by an identifier prefix plus a millisecond timestamp. saveData queues a
 * SaveCacheTask and enqueue queues a ReadCacheTask, both on ThreadUtils pool 2, and each cancels
 * its own earlier task first. Both tasks go through findExpectName, which picks the newest file
 * for the identifier and deletes the older ones. A read fails when no file exists, when the newest
 * file is more than ten hours old, or when it is empty, and either outcome reaches the Retrofit
 * Callback through DelayedTaskRunner.
 */
package com.telbenex.wallpaper.data.call;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.telbenex.wallpaper.commonutils.FileUtils;
import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.DelayedTaskRunner;
import com.telbenex.wallpaper.data.DataConfig;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import retrofit2.Callback;
import retrofit2.Response;

public class LocalCacheCall<T> extends CallSimpleAdapter<T> {
    /**
     * Age limit in milliseconds, compared against the timestamp in the file name: 36,000,000 ms is
     * ten hours.
     */
    private static final int CACHE_TIME_OUT = 36000000;
    private boolean mAppend;
    private Class<T> mClassOfT;
    private final String mCacheFileIdentifier;
    private ReadCacheTask mReadCacheTask;
    private SaveCacheTask mSaveCacheTask;

    public LocalCacheCall(String cacheFileIdentifier, Class<T> classOfT) {
        mCacheFileIdentifier = cacheFileIdentifier;
        this.mClassOfT = classOfT;
    }

    /**
     * Returns the input at once and writes it later on pool 2; a save still pending from an
     * earlier call is cancelled, so only the latest result is queued.
     */
    public T saveData(T result, boolean append) {
        mAppend = append;
        if (mSaveCacheTask != null) {
            ThreadUtils.cancel(2, mSaveCacheTask);
        }
        mSaveCacheTask = new SaveCacheTask(result, append);
        ThreadUtils.execute(2, mSaveCacheTask);
        return result;
    }

    final class SaveCacheTask<T> implements Runnable {
        private final T mSaveObj;
        private final boolean mAppend;

        public SaveCacheTask(T obj, boolean append) {
            mSaveObj = obj;
            mAppend = append;
        }

        @Override
        public void run() {
            if (mSaveObj != null) {
                File folder = new File(DataConfig.getCacheFolder(), "json");
                boolean folderExist = folder.exists();
                if (!folderExist) {
                    folder.mkdirs();
                }
                String fileName;
                // A new timestamped name is used when the folder was just created or when not
                // appending. Appending reuses the newest existing name, but the file is still
                // deleted and rewritten whole below.
                boolean createOpt = !folderExist | !mAppend;
                if (createOpt) {
                    fileName = mCacheFileIdentifier + System.currentTimeMillis();
                } else {
                    // 找出最新的并且复用
                    fileName = findExpectName(folder.listFiles());
                }
                // Empty when appending and no matching file exists, in which case nothing is
                // written.
                if (!TextUtils.isEmpty(fileName)) {
                    File cacheFile = new File(folder.getAbsolutePath(), fileName);
                    if(cacheFile.exists()) {
                        cacheFile.delete();
                    }

                    Gson gson = new Gson();
                    try {
                        cacheFile.createNewFile();
                        String infoJsonStr = gson.toJson(mSaveObj);
                        FileUtils.writeToFile(cacheFile, infoJsonStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    final class ReadCacheTask<T> implements Runnable {
        private final Callback mCallBack;
        private final Class<T> mClassOfT;

        public ReadCacheTask(Callback callback, Class<T> classOfT) {
            mCallBack = callback;
            mClassOfT = classOfT;
        }

        @Override
        public void run() {
            Response resultResponse;
            try {
                resultResponse = readCache(mClassOfT);
            } catch (Throwable e) {
                callFailure(e);
                e.printStackTrace();
                return;
            }
            callSuccess(resultResponse);
        }

        /**
         * findExpectName sorts and prunes the folder before the name is used. An expired newest
         * file is deleted here and the older ones are already gone, so later reads find nothing
         * until a new save.
         */
        private Response readCache(Class<T> classOfT) throws Exception {
            File folder = new File(DataConfig.getCacheFolder(), "json");
            File[] files = folder.listFiles();
            String fileName = findExpectName(files);
            if (TextUtils.isEmpty(fileName)) {
                throw exception("no cache file find!");
            }
            if (isExpire(fileName)) {
                new File(folder.getAbsolutePath(), fileName).delete();
                throw exception("cache file expire!");
            }
            String resultString = FileUtils.readFromFile(new File(folder.getAbsolutePath(),
                    fileName));
            if (!TextUtils.isEmpty(resultString)) {
                Gson gson = new Gson();
                // The JSON is parsed into classOfT and wrapped as a successful Retrofit response.
                return Response.success(gson.fromJson(resultString, classOfT));
            } else {
                throw exception("Have cache file,but no cache data find!");
            }
        }

        /**
         * Both outcomes are posted through DelayedTaskRunner instead of being called on the pool
         * thread, and the outer LocalCacheCall is passed as the call.
         */
        private void callFailure(final Throwable e) {
            try {
                DelayedTaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onFailure(LocalCacheCall.this, e);
                    }
                });
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        private void callSuccess(final Response response) {
            try {
                DelayedTaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onResponse(LocalCacheCall.this, response);
                    }
                });
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Sorts names in descending string order, so for one prefix the largest timestamp comes first
     * as long as the timestamps have the same number of digits. The first name containing the
     * identifier is kept and every later matching file is deleted. The scan stops at the first
     * non-matching name after a match. Returns empty when the array is null, empty or has no
     * match.
     */
    private String findExpectName(File[] files) {
        String expectName = "";
        if (files != null && files.length > 0) {
            //倒序，最新的排前面
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return o2.getName().compareTo(o1.getName());
                }
            });
            for (int i = 0; i < files.length; i++) {
                File tempFile = files[i];
                boolean isRightOfFormat = tempFile.getName().contains(mCacheFileIdentifier);
                //先找到最新的并且格式正确的缓存文件
                if (TextUtils.isEmpty(expectName) && isRightOfFormat) {
                    expectName = tempFile.getName();
                } else if (isRightOfFormat) {
                    //不是最新的，并且格式正确，则删除
                    tempFile.delete();
                } else {
                    //格式不正确，并且已找到，则退出
                    if (!TextUtils.isEmpty(expectName)) {
                        break;
                    }
                }
            }
        }
        return expectName;
    }

    public boolean isExpire(String fileName) {
        try {
            // The text after the last underscore is taken as the save time, so cate_all_1000
            // yields 1000. A name that does not parse counts as not expired.
            long timeStamp = Long.parseLong(fileName.substring(fileName.lastIndexOf("_") + 1));
            long currentTimeStamp = System.currentTimeMillis();
            return (currentTimeStamp - timeStamp) > CACHE_TIME_OUT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Exception exception(String msg) {
        return new Exception(msg);
    }

    @Override
    public void enqueue(Callback callback) {
        // A read still queued from an earlier enqueue is cancelled, so only the newest callback is
        // served.
        if (mReadCacheTask != null) {
            ThreadUtils.cancel(2, mReadCacheTask);
        }
        mReadCacheTask = null;
        mReadCacheTask = new ReadCacheTask(callback, mClassOfT);
        ThreadUtils.execute(2, mReadCacheTask);
    }

    @Override
    public void cancel() {
        if (mReadCacheTask != null) {
            ThreadUtils.cancel(2, mReadCacheTask);
        }
        if (mSaveCacheTask != null) {
            ThreadUtils.cancel(2, mSaveCacheTask);
        }
    }

}
