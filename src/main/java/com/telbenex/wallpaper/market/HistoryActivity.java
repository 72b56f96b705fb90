/*
 * Shows the history list the same way as the favourites screen, using the setLocalTip text and a
 * WallpapersInfoPresenter built with 5. It keeps no presenter field and does not react to
 * returning activities.
 */
package com.telbenex.wallpaper.market;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.list.AbstractListFragment;
import com.telbenex.wallpaper.market.list.EmptyTipFragment;
import com.telbenex.wallpaper.market.presenter.WallpapersInfoPresenter;

public class HistoryActivity extends TitleActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout view = (FrameLayout) LayoutInflater.from(this)
                .inflate(R.layout.category_list, null);
        setContentView(view);
        setTitleRes(R.string.his_title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AbstractListFragment listFragment = EmptyTipFragment.newInstance(getString(R.string.setLocalTip));
        // The presenter takes the fragment in its constructor, and setPresenter links the fragment
        // back to it.
        listFragment.setPresenter(new WallpapersInfoPresenter(this, listFragment, 5));
        transaction.replace(R.id.fragment_container, listFragment);
        transaction.commit();
    }
}
