/*
 * Loads the full category list from the category-list endpoint, cached under the prefix cate_all_
 * and parsed as Categories. getCall sends the offset it receives, together with the page size and
 * the shared device parameters.
 */
package com.telbenex.wallpaper.data.model;

import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Categories;
import com.telbenex.wallpaper.data.base.BaseCacheModel;

import java.util.List;

import retrofit2.Call;

public class CategoriesModel extends
        BaseCacheModel<Categories, List<Categories.CategoriesItem>> {

    public CategoriesModel() {
        super("cate_all_", Categories.class);
    }

    @Override
    protected Call<Categories> getCall(int offset) {
        return createApi(WallpaperHomeApi.class).getCategoryList("1", sLan, sAppLan, sNet,
                sAndroidId, sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc, sMnc, sVga,
                "105", getRequestCountPerPage() + "",
                 offset + "");
    }
}
