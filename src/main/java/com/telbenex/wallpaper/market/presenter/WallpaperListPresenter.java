/*
 * Paged wallpaper list for one category or one tag: each constructor sets the page type (3 for a
 * category, 8 for a tag) and hands the base a model keyed by the id string.
 */
package com.telbenex.wallpaper.market.presenter;

import com.telbenex.wallpaper.data.api.wallpaper.entity.Categories;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.PaginatedModel;
import com.telbenex.wallpaper.data.model.CategoryWallpapersModel;
import com.telbenex.wallpaper.data.model.TagWallpapersModel;

import java.util.List;

public class WallpaperListPresenter extends BasePaginatedPresenter<List<Categories.CategoriesItem>> {

    private String categoryId;
    private String tagId;

    public WallpaperListPresenter(PresenterContracts.WallpaperListView view, Categories.CategoriesItem
            category) {
        super(view, 3);
        // A null category yields the empty id; otherwise the id becomes a string by concatenation,
        // so 42 turns into "42".
        categoryId = category == null ? "" : "" + category.categoryId;
        setModel(new CategoryWallpapersModel(categoryId));
    }

    public WallpaperListPresenter(PresenterContracts.WallpaperListView view,
            Wallpaper.Tag tag) {
        super(view, 8);
        // Same conversion for tags; each instance sets only one of categoryId and tagId.
        tagId = tag == null ? "" : "" + tag.tag_id;
        setModel(new TagWallpapersModel(tagId));
    }

    /**
     * Neither constructor calls this; each builds its model directly.
     */
    @Override
    protected PaginatedModel createModel(int pageType) {
        return null;
    }
}
