/*
 * Callback that receives the clicked view and an integer position.
 */
package com.telbenex.wallpaper.market.view;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int position);
}
