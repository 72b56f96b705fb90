/*
 * Drives a paged list view from a PaginatedModel: refresh and showLoading ask the model for the
 * first page through refreshCallback, and loadNextPage asks for more through loadMoreCallback.
 * Both callbacks pass each answer through convertData and push it to the view. Subclass
 * constructors pick the model and hand it to setModel, while the base constructor only stores the
 * view and page type. release cancels any load, then clears view and model, which the load methods
 * and callbacks test before use.
 */
package com.telbenex.wallpaper.market.presenter;

import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.data.base.PaginatedModel;
import com.telbenex.wallpaper.market.base.PagedViewCallback;
import com.telbenex.wallpaper.market.util.MarketUtils;

/**
 * Base for list presenters. refresh and showLoading load the first page, loadNextPage loads the
 * next page, and release tears the presenter down.
 */
public abstract class BasePaginatedPresenter<DATA> implements PagedViewCallback<DATA> {
    /**
     * Fixed at construction and only read back through getPageType; subclasses choose the model.
     */
    private final int pageType;
    /**
     * Raw-typed view; release sets it to null, and both callbacks test it before touching the
     * view.
     */
    protected PresenterContracts.WallpaperListView view;
    protected PaginatedModel model;

    /**
     * Results for the next page go to showData without hiding the loader. The view null check
     * turns callbacks that arrive after release into no-ops.
     */
    private DataSource.OnLoadDataResultCallback<DATA> loadMoreCallback =
            new DataSource.OnLoadDataResultCallback<DATA>() {

                @Override
                public void onLoadSuccess(DATA data) {
                    if (view != null) {
                        view.showData(convertData(data));
                    }
                }

                @Override
                public void onLoadError(int errorCode) {
                    if (view != null) {
                        if (view.getViewContext() != null) {
                            MarketUtils.showErrorToast(view.getViewContext(), errorCode);
                        }
                        view.onLoadMoreError();
                    }
                }
    };

    /**
     * Unlike the next-page callback, both outcomes here dismiss the loader, so a first-page load
     * that ends while the view is attached never leaves it showing.
     */
    private DataSource.OnLoadDataResultCallback<DATA> refreshCallback =
            new DataSource.OnLoadDataResultCallback<DATA>() {

                @Override
                public void onLoadSuccess(DATA data) {
                    if (view != null) {
                        view.hideLoading();
                        view.showData(convertData(data));
                    }
                }

                @Override
                public void onLoadError(int errorCode) {
                    if (view != null) {
                        view.hideLoading();
                        // The view hears of the error before the toast; the toast also needs a
                        // non-null context.
                        view.onRefreshError(errorCode);

                        if (view.getViewContext() != null) {
                            MarketUtils.showErrorToast(view.getViewContext(), errorCode);
                        }
                    }
                }
            };

    /**
     * Throws on null. The field is left null in that case, so loadData, loadNextPage and cancelLoad
     * then do nothing.
     */
    public void setModel(PaginatedModel model) {
        if (this.model != model) {
            this.model = model;
        }

        // The check comes after the assignment, so passing null also clears a model set earlier
        // before the exception is thrown.
        if (this.model == null) {
            throw new RuntimeException("set data model!");
        }
    }

    /**
     * Default pass-through cast; subclasses override it to unwrap the payload, as
     * CategoriesPresenter does with getData. T is inferred at the call site, so a mismatched type
     * shows up as a ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    protected <T> T convertData(DATA data) {
        return (T) data;
    }

    /**
     * The flag goes to the model unchanged: refresh passes false, showLoading passes true, and
     * both share refreshCallback.
     */
    protected void loadData(boolean showLoading) {
        if (model != null) {
            model.getRefreshData(showLoading, refreshCallback);
        }
    }

    @Override
    public void refresh() {
        loadData(false);
    }

    @Override
    public void showLoading() {
        loadData(true);
    }

    /**
     * Requests the next page.
     */
    @Override
    public void loadNextPage() {
        if (model != null) {
            model.getMoreData(loadMoreCallback);
        }
    }

    /**
     * Leaves model null, so load calls made before a subclass runs setModel do nothing.
     */
    public BasePaginatedPresenter(PresenterContracts.WallpaperListView view, int pageType) {
        this.pageType = pageType;
        this.view = view;
    }

    @Override
    public void release() {
        // Cancelling must come while model is still set; nulling it first would turn cancelLoad
        // into a no-op.
        cancelLoad();
        view = null;
        model = null;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Subclasses may call this from their own constructors to build the model they pass to
     * setModel.
     */
    protected abstract PaginatedModel createModel(int pageType);

    public void cancelLoad(){
        if (model != null){
            model.cancel();
        }
    }
}
