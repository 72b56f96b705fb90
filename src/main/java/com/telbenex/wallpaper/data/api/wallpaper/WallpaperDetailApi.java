/*
 * Declares Retrofit calls used around a single wallpaper: two form posts that report on
 * wallpapers, plus queries for similar wallpapers, a detail record and a tag list. Most calls
 * repeat the same block of device and app fields, pid through vga. The detail and tag calls send
 * only a short set of query parameters. Every method returns an unstarted Call, so nothing goes
 * over the network until the caller executes or enqueues it.
 */
package com.telbenex.wallpaper.data.api.wallpaper;

import com.telbenex.wallpaper.data.api.wallpaper.entity.ResponseHeader;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallpaperDetail;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WallpaperDetailApi {


    /**
     * 下载壁纸上报
     */
    @FormUrlEncoded
    @POST("/v2/report/post")
    Call<ResponseHeader> reportDownloadWallpaper(@Field("pid") String pid, @Field("lan") String lan,
                                                 @Field("app_lan") String appLan, @Field("net") String net,
                                                 @Field("aid") String aid, @Field("brand") String brand,
                                                 @Field("model") String model, @Field("osv") String osv,
                                                 @Field("api_level") String apiLevel, @Field("appv") String appv,
                                                 @Field("mcc") String mcc, @Field("mnc") String mnc,
                                                 @Field("vga") String vga, @Field("ac") String ac,
                                                 @Field("pos") String pos, @Field("upack") String upack,
                                                 @Field("data") String data);



    /**
     * 根据壁纸id获取相似推荐图列表
     */
    @GET("/v2/list/get")
    Call<WallPapersInfo> getSimilarWallpaperList(@Query("pid") String pid, @Query("lan") String lan,
                                                 @Query("app_lan") String appLan, @Query("net") String net,
                                                 @Query("aid") String aid, @Query("brand") String brand,
                                                 @Query("model") String model, @Query("osv") String osv,
                                                 @Query("api_level") String apiLevel, @Query("appv") String appv,
                                                 @Query("mcc") String mcc, @Query("mnc") String mnc,
                                                 @Query("vga") String vga, @Query("pos") String pos,
                                                 @Query("wid") String wid,@Query("count") String count,
                                                 @Query("offset") String offset);



    /**
     * 获取壁纸的详情
     */
    @GET("/detail")
    Call<WallpaperDetail> getWallpaperDetailData(@Query("vga") String vga, @Query("aid") String aid,
                                                 @Query("alias_title") String aliasTitle, @Query("mcc") String mcc,
                                                 @Query("appv") String appv);



    /**
     * 获取Tag的壁纸的列表
     */
    @GET("/tag")
    Call<WallPapersInfo> getTagWallpaperList(@Query("tag_id") String tagID, @Query("vga") String vga,
                                             @Query("aid") String aid, @Query("count") String count,
                                             @Query("offset") String offset, @Query("mcc") String mcc,
                                             @Query("appv") String appv);



    /**
     * Posts to /v2/report/index, not to the /v2/report/post path that the download report uses. In
     * place of the ac, pos, upack and data fields it sends an id and a reason. All fifteen fields
     * are strings, so argument order alone decides which value lands in which field.
     */
    @FormUrlEncoded
    @POST("/v2/report/index")
    Call<ResponseHeader> reportIllegalWallpaper(@Field("pid") String pid, @Field("lan") String lan,
                                                @Field("app_lan") String appLan, @Field("net") String net ,
                                                @Field("aid") String aid, @Field("brand") String brand,
                                                @Field("model") String model, @Field("osv") String osv,
                                                @Field("api_level") String apiLevel, @Field("appv") String appv,
                                                @Field("mcc") String mcc, @Field("mnc") String mnc,
                                                @Field("vga") String vga, @Field("id") String id,
                                                @Field("reason") String reason);


}
