/*
 * Feeds a RecyclerView menu of eleven fixed rows. Each row is a title string and an icon, both
 * loaded from resources in the constructor into two lists kept in step by index. onBindViewHolder
 * reads both lists at the row position and shows the ad icon only when the row's title text equals
 * one of the three strings in adTitles. A click on a row goes through its holder to whichever
 * OnItemClickListener was last set, along with the row's adapter position.
 */
package com.telbenex.wallpaper.market.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.wallpaper.market.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Inner, not static, so each click reads the adapter's current listener field; a listener set
     * after rows are bound still receives clicks.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleView;
        public final ImageView iconView;
        public final ImageView adIconView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView);
            iconView = (ImageView) itemView.findViewById(R.id.item_ImageView);
            adIconView = (ImageView) itemView.findViewById(R.id.ad_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or before layout settles, and that value is passed on unchanged.
            int position = getAdapterPosition();
            // With no listener set, the click is dropped.
            if(listener != null) {
                listener.onItemClick(v, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private OnItemClickListener listener;

    /**
     * titles and icons are parallel: index i of each describes menu row i, so an entry added to
     * one list must be added to the other at the same index.
     */
    private List<String> titles;
    private List<Drawable> icons;
    /**
     * Texts of the rows that get the ad icon; these are matched against titles by string value,
     * not by position.
     */
    private List<String> adTitles;
    private final LayoutInflater inflater;

    public MenuAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        titles = new ArrayList<String>();
        icons = new ArrayList<Drawable>();
        adTitles = new ArrayList<String>();
        // The order of these adds fixes the row order; for example, row 0 is the daily wallpaper
        // entry and row 10 is feedback.
        titles.add(mContext.getResources().getString(R.string.daily_wallpaper));
        titles.add(mContext.getResources().getString(R.string.fav_title));
        titles.add(mContext.getResources().getString(R.string.upload_wallpaper));
        titles.add(mContext.getResources().getString(R.string.cm_launcher));
        titles.add(mContext.getResources().getString(R.string.panda_keyboard));
        titles.add(mContext.getResources().getString(R.string.photo_grid));
        titles.add(mContext.getResources().getString(R.string.terms_service_title));
        titles.add(mContext.getResources().getString(R.string.ad_choice));
        titles.add(mContext.getResources().getString(R.string.privacy_policy_title));
        titles.add(mContext.getResources().getString(R.string.contact_us));
        titles.add(mContext.getResources().getString(R.string.feedback_title));
        icons.add(mContext.getResources().getDrawable(R.drawable.dailywallpaper));
        icons.add(mContext.getResources().getDrawable(R.drawable.favorites));
        icons.add(mContext.getResources().getDrawable(R.drawable.upload));
        icons.add(mContext.getResources().getDrawable(R.drawable.cmlauncher));
        icons.add(mContext.getResources().getDrawable(R.drawable.pandakeyboard));
        icons.add(mContext.getResources().getDrawable(R.drawable.photogrid));
        icons.add(mContext.getResources().getDrawable(R.drawable.terms_of_service));
        icons.add(mContext.getResources().getDrawable(R.drawable.ad_choice));
        icons.add(mContext.getResources().getDrawable(R.drawable.privacy_policy));
        icons.add(mContext.getResources().getDrawable(R.drawable.contact_us));
        icons.add(mContext.getResources().getDrawable(R.drawable.feedback));
        // These three strings equal the titles at rows 3, 4 and 5, which is what makes isAdTitle
        // true for those rows.
        adTitles.add(mContext.getResources().getString(R.string.cm_launcher));
        adTitles.add(mContext.getResources().getString(R.string.panda_keyboard));
        adTitles.add(mContext.getResources().getString(R.string.photo_grid));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 对应的cell item
        return new MenuViewHolder(inflater.inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MenuViewHolder)holder).titleView.setText(titles.get(position)); // 设置cell item标题
        ((MenuViewHolder)holder).iconView.setImageDrawable(icons.get(position)); // 设置图标
        // Both branches set visibility because holders are recycled; a holder last used for an ad
        // row would otherwise keep its ad icon visible.
        if (isAdTitle(titles.get(position))) {
            ((MenuViewHolder)holder).adIconView.setVisibility(View.VISIBLE); // 设置ad图标
        } else {
            ((MenuViewHolder)holder).adIconView.setVisibility(View.INVISIBLE); // 设置ad图标
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from titles only, so icons must hold at least as many entries, or
        // icons.get in onBindViewHolder throws IndexOutOfBoundsException.
        return titles.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Linear scan of adTitles with equals(); a null or empty title never matches. Because matching
     * is by text, any other row whose localized title equals one of these strings would also get
     * the ad icon.
     */
    private boolean isAdTitle(String title) {
        if (TextUtils.isEmpty(title)){
            return false;
        }
        if (null!=adTitles && !adTitles.isEmpty()) {
            for (String s:adTitles) {
                if (s.equals(title)){
                    return true;
                }
            }
        }
        return false;
    }
}
