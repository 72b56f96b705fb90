/*
 * Paged presenter for the category list, built on CategoriesModel and unwrapping each page to its
 * item list.
 */
package com.telbenex.wallpaper.market.presenter;

import com.telbenex.wallpaper.data.api.wallpaper.entity.Categories;
import com.telbenex.wallpaper.data.base.PaginatedModel;
import com.telbenex.wallpaper.data.model.CategoriesModel;

import java.util.List;

public class CategoriesPresenter extends BasePaginatedPresenter<Categories> {
    public CategoriesPresenter(PresenterContracts.WallpaperListView view) {
        // The same page type, 9, goes to the base and to createModel.
        super(view, 9);
        setModel(createModel(9));
    }

    @Override
    protected PaginatedModel createModel(int pageType) {
        return new CategoriesModel();
    }

    @Override
    protected List<Categories.CategoriesItem> convertData(Categories data) {
        return data.getData();
    }

    /**
     * The empty body skips the base release, so the model is not cancelled and the view stays
     * referenced.
     */
    @Override
    public void release() {

    }
}
