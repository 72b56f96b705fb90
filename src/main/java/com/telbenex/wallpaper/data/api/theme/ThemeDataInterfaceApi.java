/*
 * Declares the Retrofit GET calls for launcher and keyboard theme lists. Both map their JSON into
 * ThemeCacheAbles and take count and offset as strings for paging.
 */
package com.telbenex.wallpaper.data.api.theme;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The paths start with a slash, so Retrofit resolves them against the root of whichever base URL
 * the caller's Retrofit instance uses and drops any path part of that URL.
 */
public interface ThemeDataInterfaceApi {
    /**
     *  获取LauncherTheme的主题列表
     */
    @GET("/ThemeApi/tlist")
    Call<ThemeCacheAbles> getLauncherThemeList(@Query("pid") String pid, @Query("lan") String lan, @Query("app_lan") String appLan, @Query("net") String net,
                                               @Query("aid") String aid, @Query("brand") String brand, @Query("model") String model, @Query("osv") String osv,
                                               @Query("api_level") String apiLevel, @Query("appv") String appv, @Query("mcc") String mcc, @Query("mnc") String mnc,
                                               @Query("vga") String vga, @Query("pos") String pos, @Query("nmnc") String nmnc, @Query("nmcc") String nmcc,@Query("count") String count,
                                               @Query("offset")String offset,@Query("themev") String themev,@Query("ch") String ch,@Query("v") String v,@Query("detail") String detail,@Query("from") String from);

    /**
     *  获取键盘的主题列表
     */
    @GET("/theme/hdpromote")
    Call<ThemeCacheAbles> getKeyboardThemeList(@Query("aid") String aid,@Query("appv") String appv,@Query("mcc") String mcc,@Query("count") String count,@Query("offset")String offset,@Query("from") String from);

}
