/*
 * Shows the favourites list: onCreate inflates category_list and puts an EmptyTipFragment with the
 * favourites tip into fragment_container. The fragment is linked to a WallpapersInfoPresenter
 * built with 6.
 */
package com.telbenex.wallpaper.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.list.AbstractListFragment;
import com.telbenex.wallpaper.market.list.EmptyTipFragment;
import com.telbenex.wallpaper.market.presenter.BasePaginatedPresenter;
import com.telbenex.wallpaper.market.presenter.WallpapersInfoPresenter;

public class FavoriteActivity extends TitleActivity {
    /**
     * Kept as a field so onActivityResult can reach the presenter created in onCreate.
     */
    private BasePaginatedPresenter listController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout view = (FrameLayout) LayoutInflater.from(this)
                .inflate(R.layout.category_list, null);
        setContentView(view);
        setTitleRes(R.string.fav_title);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AbstractListFragment listFragment = EmptyTipFragment.newInstance(getString(R.string.setFavoriteTip));
        listController = new WallpapersInfoPresenter(this, listFragment, 6);
        listFragment.setPresenter(listController);
        transaction.replace(R.id.fragment_container, listFragment);
        transaction.commit();
    }

    /**
     * Any returning activity, whatever its request or result code, makes the presenter show
     * loading.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listController.showLoading();
    }
}
