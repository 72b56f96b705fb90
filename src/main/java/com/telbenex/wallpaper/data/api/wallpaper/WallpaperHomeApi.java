/*
 * Declares the Retrofit calls behind the home screen: paged wallpaper and category lists, the
 * daily list, a pushed wallpaper's detail, report and favourite posts, a raw file download and a
 * multipart upload. Most calls begin with the same device and app fields, pid through vga, and the
 * GET calls follow them with pos. The paged calls add count and offset as strings. Several methods
 * share both a path and a parameter list, for example the hottest and newest lists on
 * /v3/list/get. The server can tell those apart only by the argument values. Each method returns
 * an unstarted Call that the caller must execute or enqueue.
 */
package com.telbenex.wallpaper.data.api.wallpaper;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import com.telbenex.wallpaper.data.api.wallpaper.entity.Categories;
import com.telbenex.wallpaper.data.api.wallpaper.entity.DailyWallpaperInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.GCMWallpaperInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.ResponseHeader;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit 2 请求接口
 */
public interface WallpaperHomeApi {

    /**
     * GET接口，每日壁纸列表
     */
    @GET("/v2/daily/get")
    Call<DailyWallpaperInfo> getDailyWallpaperList(@Query("pid") String pid, @Query("lan") String lan, @Query("app_lan") String appLan, @Query("net") String net,
                                             @Query("aid") String aid, @Query("brand") String brand, @Query("model") String model, @Query("osv") String osv,
                                             @Query("api_level") String apiLevel, @Query("appv") String appv, @Query("mcc") String mcc, @Query("mnc") String mnc,
                                             @Query("vga") String vga, @Query("pos") String pos, @Query("date") String date);

    /**
     * GET接口，分组壁纸列表
     */
    @GET("/v2/list/get")
    Call<WallPapersInfo> getCategoryWallpaperList(@Query("pid") String pid, @Query("lan") String lan, @Query("app_lan") String appLan,
                                                 @Query("net") String net, @Query("aid") String aid, @Query("brand") String brand,
                                                 @Query("model") String model, @Query("osv") String osv, @Query("api_level") String apiLevel,
                                                 @Query("appv") String appv, @Query("mcc") String mcc, @Query("mnc") String mnc,
                                                 @Query("vga") String vga, @Query("pos") String pos, @Query("cid") String cid,
                                                 @Query("count") String count, @Query("offset") String offset);

    /**
     * GET接口，分组列表
     */
    @GET("/v2/category/get")
    Call<Categories> getCategoryList(@Query("pid") String pid, @Query("lan") String lan, @Query("app_lan") String appLan, @Query("net") String net,
                                              @Query("aid") String aid, @Query("brand") String brand, @Query("model") String model, @Query("osv") String osv,
                                              @Query("api_level") String apiLevel, @Query("appv") String appv, @Query("mcc") String mcc, @Query("mnc") String mnc,
                                              @Query("vga") String vga, @Query("pos") String pos, @Query("count") String count, @Query("offset") String offset);



    /**
     * 获取首页最热的壁纸
     */
    @GET("/v3/list/get")
    Call<WallPapersInfo> getHottestWallpaperList(@Query("pid") String pid, @Query("lan") String lan,
                                                 @Query("app_lan") String appLan, @Query("net") String net,
                                                 @Query("aid") String aid, @Query("brand") String brand,
                                                 @Query("model") String model, @Query("osv") String osv,
                                                 @Query("api_level") String apiLevel, @Query("appv") String appv,
                                                 @Query("mcc") String mcc, @Query("mnc") String mnc,
                                                 @Query("vga") String vga, @Query("pos") String pos,
                                                 @Query("count") String count, @Query("offset") String offset);

    /**
     * 获取首页最新的壁纸
     */
    @GET("/v3/list/get")
    Call<WallPapersInfo> getNewestWallpaperList(@Query("pid") String pid, @Query("lan") String lan,
                                                @Query("app_lan") String appLan, @Query("net") String net,
                                                @Query("aid") String aid, @Query("brand") String brand,
                                                @Query("model") String model, @Query("osv") String osv,
                                                @Query("api_level") String apiLevel, @Query("appv") String appv,
                                                @Query("mcc") String mcc, @Query("mnc") String mnc,
                                                @Query("vga") String vga, @Query("pos") String pos,
                                                @Query("count") String count, @Query("offset") String offset);

    /**
     * 获取首页动态壁纸
     */
    @GET("/v2/list/get")
    Call<WallPapersInfo> getLiveWallpaperList(@Query("pid") String pid, @Query("lan") String lan,
                                              @Query("app_lan") String appLan, @Query("net") String net,
                                              @Query("aid") String aid, @Query("brand") String brand,
                                              @Query("model") String model, @Query("osv") String osv,
                                              @Query("api_level") String apiLevel, @Query("appv") String appv,
                                              @Query("mcc") String mcc, @Query("mnc") String mnc,
                                              @Query("vga") String vga, @Query("pos") String pos,
                                              @Query("count") String count, @Query("offset") String offset);


    /**
     * 获取Tag的壁纸的列表
     */
    @GET("/v2/list/get")
    Call<WallPapersInfo> getTagWallpaperList(@Query("pid") String pid, @Query("lan") String lan,
                                             @Query("app_lan") String appLan, @Query("net") String net,
                                             @Query("aid") String aid, @Query("brand") String brand,
                                             @Query("model") String model, @Query("osv") String osv,
                                             @Query("api_level") String apiLevel, @Query("appv") String appv,
                                             @Query("mcc") String mcc, @Query("mnc") String mnc,
                                             @Query("vga") String vga, @Query("pos") String pos,
                                             @Query("tid") String tid, @Query("count") String count,
                                             @Query("offset") String offset);

    /**
     * 获取推送壁纸的详情
     */
    @GET("/v2/detail/get")
    Call<GCMWallpaperInfo> getGCMWallpaper(@Query("pid") String pid, @Query("lan") String lan,
                                                 @Query("app_lan") String appLan, @Query("net") String net,
                                                 @Query("aid") String aid, @Query("brand") String brand,
                                                 @Query("model") String model, @Query("osv") String osv,
                                                 @Query("api_level") String apiLevel, @Query("appv") String appv,
                                                 @Query("mcc") String mcc, @Query("mnc") String mnc,
                                                 @Query("vga") String vga, @Query("pos") String pos,
                                                 @Query("wid") String wid);


    /**
     * 壁纸展示上报
     */
    @FormUrlEncoded
    @POST("/v2/report/post")
    Call<ResponseHeader> reportWallpaperShowList(@Field("pid") String pid, @Field("lan") String lan,
                                                   @Field("app_lan") String appLan, @Field("net") String net,
                                                   @Field("aid") String aid, @Field("brand") String brand,
                                                   @Field("model") String model, @Field("osv") String osv,
                                                   @Field("api_level") String apiLevel, @Field("appv") String appv,
                                                   @Field("mcc") String mcc, @Field("mnc") String mnc,
                                                   @Field("vga") String vga, @Field("ac") String ac,
                                                   @Field("pos") String pos, @Field("upack") String upack,
                                                   @Field("data") String data);


    /**
     * Shares the /v2/report/post path and the same seventeen string fields with
     * reportWallpaperShowList and with the download report in WallpaperDetailApi. The request
     * itself therefore carries nothing that marks it as a favourite change; only the values the
     * caller supplies, such as ac and data, differ. Because every field is a String, swapping two
     * arguments compiles and silently sends the wrong value to the server.
     */
    @FormUrlEncoded
    @POST("/v2/report/post")
    Call<ResponseHeader> favoriteOrNot(@Field("pid") String pid, @Field("lan") String lan,
                                                   @Field("app_lan") String appLan, @Field("net") String net,
                                                   @Field("aid") String aid, @Field("brand") String brand,
                                                   @Field("model") String model, @Field("osv") String osv,
                                                   @Field("api_level") String apiLevel, @Field("appv") String appv,
                                                   @Field("mcc") String mcc, @Field("mnc") String mnc,
                                                   @Field("vga") String vga, @Field("ac") String ac,
                                                   @Field("pos") String pos, @Field("upack") String upack,
                                                   @Field("data") String data);


    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);


    @Multipart
    @POST("/v2/wp/upload")
    Call<ResponseHeader> uploadWallpaper(@Part("pid") RequestBody pid, @Part("lan") RequestBody lan,
                                         @Part("app_lan") RequestBody appLan, @Part("net") RequestBody net,
                                         @Part("aid") RequestBody aid, @Part("brand") RequestBody brand,
                                         @Part("model") RequestBody model, @Part("osv") RequestBody osv,
                                         @Part("api_level") RequestBody apiLevel, @Part("appv") RequestBody appv,
                                         @Part("mcc") RequestBody mcc, @Part("mnc") RequestBody mnc,
                                         @Part("vga") RequestBody vga, @Part("author") RequestBody author,
                                         @Part("title") RequestBody title, @Part MultipartBody.Part image,
                                         @Part("tags") RequestBody tags, @Part("sign") RequestBody sign,
                                         @Part("random") RequestBody random);
}
