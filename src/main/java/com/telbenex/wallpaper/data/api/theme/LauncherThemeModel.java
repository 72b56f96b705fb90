/*
 * Builds paged launcher theme requests for the base cache model, with its own host and a page size
 * of 21. The pos value is stored per instance and read when the call is built, so setPos must run
 * before the request it should affect.
 */
package com.telbenex.wallpaper.data.api.theme;

import com.telbenex.wallpaper.data.base.BaseCacheModel;

import java.util.List;

import retrofit2.Call;

public class LauncherThemeModel extends BaseCacheModel<ThemeCacheAbles,List<Theme>>{
    private String pos = "101";
    private static final String TOTAL_NUMBER_OF_REQUESTS = "21";//每页请求数量

    public LauncherThemeModel() {
        super("launcher_theme_",ThemeCacheAbles.class);
    }

    @Override
    protected String baseUrl() {
        return "https://launcher-api.example";
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    @Override
    protected int getRequestCountPerPage() {
        return Integer.valueOf(TOTAL_NUMBER_OF_REQUESTS);
    }

    @Override
    protected Call<ThemeCacheAbles> getCall(int offset) {
        ThemeDataInterfaceApi api = createApi(ThemeDataInterfaceApi.class);
        // Arguments are positional and all strings, so a swapped pair still compiles but sends
        // wrong values. Here pid is "1", nmnc, nmcc, themev and ch are empty, v is "3", detail is
        // "1" and from is "hd".
        return api.getLauncherThemeList("1",sLan,sAppLan,sNet,sAndroidId,sBrand,
                sModel,sOsv,sApiLevel,sAppVersion,sMcc,sMnc,sVga,pos,"","",TOTAL_NUMBER_OF_REQUESTS
                                        ,String.valueOf(offset),"","","3","1","hd");
    }

}
