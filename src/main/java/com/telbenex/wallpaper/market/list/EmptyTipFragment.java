/*
 * A list with refresh and paging off whose empty state is a text message. newInstance stores the
 * text itself under "empty_tip_text_res".
 */
package com.telbenex.wallpaper.market.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.presenter.BasePaginatedPresenter;

public class EmptyTipFragment extends WallpaperListFragment {

    public static AbstractListFragment newInstance(String emptyStr){
        AbstractListFragment<WallPapersInfo,BasePaginatedPresenter> fragment = new EmptyTipFragment();
        Bundle bundle = createArguments(false,false,false);
        bundle.putString("empty_tip_text_res",emptyStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getEmptyView() {
        // Returning a view replaces the default retry view, so this empty state has no
        // tap-to-retry. Without arguments it shows setFavoriteTip; arguments that lack the key
        // leave the text null.
        String emptyStr=null;
        if(getArguments() == null){
            emptyStr = getString(R.string.setFavoriteTip);
        } else {
            emptyStr = getArguments().getString("empty_tip_text_res");
        }
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.emptyview, null);
        ((TextView)emptyView.findViewById(R.id.empty_text)).setText(emptyStr);
        return emptyView;
    }
}
