/*
 * Calls loadData once the view exists and the fragment is visible to the user, and at most once
 * while hasLoaded stays false. setUserVisibleHint handles visibility arriving before or after the
 * view. With lazyLoad off, loadData runs on every onViewCreated instead. setLazyLoad must be
 * called before onViewCreated to apply.
 */
package com.telbenex.wallpaper.market.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class LazyLoadFragment extends Fragment {

    private boolean viewCreated = false;

    protected boolean hasLoaded;

    private boolean lazyLoad = true;

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        if(!lazyLoad){
            loadData();
        } else {
            tryLoad(viewCreated, getUserVisibleHint());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoad(viewCreated, isVisibleToUser);
    }

    private void tryLoad(boolean viewCreated, boolean userVisibleHint) {
        if (lazyLoad &&  viewCreated && !hasLoaded && userVisibleHint) {
            loadData();
            hasLoaded = true;
        }
    }

    protected abstract void loadData();
}
