/*
 * Supplies the base cache model with what it needs to page through keyboard themes: a host, a page
 * size and a Retrofit call built from the shared device fields plus the requested offset.
 */
package com.telbenex.wallpaper.data.api.theme;

import com.telbenex.wallpaper.data.base.BaseCacheModel;

import java.util.List;

import retrofit2.Call;

public class KeyboardThemeModel extends BaseCacheModel<ThemeCacheAbles, List<Theme>>{

    /**
     * Kept as a string so the same value is sent as the count query parameter and, once parsed, is
     * returned by getRequestCountPerPage; both stay at 20.
     */
    private static final String TOTAL_NUMBER_OF_REQUESTS = "20";//每页请求数量

    public KeyboardThemeModel() {
        super("keyboard_theme_", ThemeCacheAbles.class);
    }

    @Override
    protected String baseUrl() {
        return "https://keyboard-api.example";
    }

    @Override
    protected int getRequestCountPerPage() {
        return Integer.valueOf(TOTAL_NUMBER_OF_REQUESTS);
    }

    @Override
    protected Call<ThemeCacheAbles> getCall(int offset) {
        ThemeDataInterfaceApi api = createApi(ThemeDataInterfaceApi.class);
        return api.getKeyboardThemeList(sAndroidId,sAppVersion,sMcc,
                TOTAL_NUMBER_OF_REQUESTS,String.valueOf(offset),"hd");
    }
}
