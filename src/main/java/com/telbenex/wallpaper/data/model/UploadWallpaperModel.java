/*
 * Uploads an image with author, title, tags and signing values as one multipart request. Each text
 * value becomes a text/plain part, and the image bytes become a file part named wp_img with file
 * name uploadImg.jpg. The call is enqueued, and its result is never passed back to the caller; a
 * failure only prints a stack trace.
 */
package com.telbenex.wallpaper.data.model;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadWallpaperModel extends BaseModel {
    public void uploadWallpaperPost(String author, String title, byte[] image, String tags,
                                    String sign, String random) {
        // The image bytes are sent as-is with media type multipart/form-data under a fixed file
        // name.
        MultipartBody.Part messageFile = MultipartBody.Part.createFormData("wp_img", "uploadImg.jpg",
                RequestBody.create(MediaType.parse("multipart/form-data"), image));

        // Retrofit binds these arguments by position, so their order must follow the
        // uploadWallpaper parameter order.
        Call call = ((WallpaperHomeApi) createApi(WallpaperHomeApi.class)).uploadWallpaper(toRequestBody("1"),
                toRequestBody(sLan), toRequestBody(sAppLan), toRequestBody(sNet),
                toRequestBody(sAndroidId), toRequestBody(sBrand), toRequestBody(sModel),
                toRequestBody(sOsv), toRequestBody(sApiLevel), toRequestBody(sAppVersion),
                toRequestBody(sMcc), toRequestBody(sMnc), toRequestBody(sVga),
                toRequestBody(author), toRequestBody(title), messageFile,
                toRequestBody(tags), toRequestBody(sign), toRequestBody(random));
        enqueue(call, new Callback() {

            @Override
            public void onResponse(Call call, Response response) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Wraps one string as a text/plain part; every text field of the upload goes through this
     * method.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
