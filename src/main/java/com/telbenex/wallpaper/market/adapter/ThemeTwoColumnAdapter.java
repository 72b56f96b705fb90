/*
 * Lays out themes two per row with wider, shorter cells, reusing the three-column adapter's
 * loading, caching and click forwarding. It swaps in a two-cell row layout, binds only the left
 * and right cells, and chunks themes into pairs instead of triples. Its constructor overrides the
 * cell size the parent constructor has just computed.
 */
package com.telbenex.wallpaper.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telbenex.wallpaper.data.api.theme.Theme;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.view.WallpaperAlphaImageView;

import java.util.List;

public class ThemeTwoColumnAdapter extends ThemeListAdapter {

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Only left and right views are looked up; the middle fields stay null and midTheme is never
    // set, so thumbnail results never match a middle cell.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.keyboard_list_item, null);
      ThemeViewHolder holder = new ThemeViewHolder();
      holders.add(holder);
      holder.leftGroup = convertView.findViewById(R.id.left_group);
      holder.rightGroup = convertView.findViewById(R.id.right_group);
      holder.leftImage = (WallpaperAlphaImageView) convertView.findViewById(R.id.img_left);
      holder.rightImage = (WallpaperAlphaImageView) convertView.findViewById(R.id.img_right);
      holder.leftLiveTag = (ImageView) convertView.findViewById(R.id.live_tag_left);
      holder.rightLiveTag = (ImageView) convertView.findViewById(R.id.live_tag_right);
      holder.leftLoading = (ImageView) convertView.findViewById(R.id.left_thumb_loading);
      holder.rightLoading = (ImageView) convertView.findViewById(R.id.right_thumb_loading);
      holder.leftMask = convertView.findViewById(R.id.left_mask);
      holder.rightMask = convertView.findViewById(R.id.right_mask);
      holder.leftImage.setOnClickListener(this);
      holder.rightImage.setOnClickListener(this);
      applyCellSize(holder.leftGroup);
      applyCellSize(holder.rightGroup);
      convertView.setTag(holder);
    }

    ThemeViewHolder holder = (ThemeViewHolder) convertView.getTag();
    holder.position = position;
    ThemeRow row = getRow(position);
    holder.leftTheme = row.left;
    holder.rightTheme = row.right;
    bindCell(row.left, holder.leftImage, holder.leftMask, holder.leftLoading, holder.leftGroup);
    bindCell(row.right, holder.rightImage, holder.rightMask, holder.rightLoading, holder.rightGroup);
    return convertView;
  }

  public ThemeTwoColumnAdapter(Context context) {
    super(context);
    // Overwrites the three-column size set by super; 1080 px wide gives 540 px cells and 540 /
    // 1.3651686 = 395 px height after truncation.
    cellWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
    cellHeight = (int) (cellWidth / 1.3651686f);
  }

  /**
   * Must match the two-cell getView, since rows built as triples would lose every middle theme.
   */
  @Override
  public void setThemes(List<Theme> themes) {
    rows.clear();
    rows.addAll(buildPairs(themes));
  }
}
