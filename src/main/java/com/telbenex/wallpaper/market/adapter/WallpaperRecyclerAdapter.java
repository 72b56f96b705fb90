/*
 * Adapts a flat list of Wallpaper objects to a two-column RecyclerView. setWallpapers folds the
 * list into rows with buildPairs, and each bind fills the two slots of a WallpaperViewHolder
 * through bindThumb. A thumbnail comes from the Wallpaper itself when it already holds a bitmap;
 * otherwise it comes from a Volley ImageLoader request, whose ImageContainer is kept as a tag on
 * the image view so it can be reused or cancelled. Every completed request goes to one
 * ThumbLoadCallback, which scans all created holders for slots with a matching thumbnailUrl, fades
 * the bitmap in and records each wallpaper's first display in reportedItems. setThumbLoadEnabled,
 * recycleThumbs and reloadThumbs control when those requests are started, dropped or restarted.
 */
package com.telbenex.wallpaper.market.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.presenter.JsonCallbacks;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.view.LoadMoreRecyclerView;
import com.telbenex.wallpaper.market.view.WallpaperAlphaImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows wallpapers two per row. Each row is a WallpaperRow whose right slot is null when the list
 * has an odd count. Clicks on either image go to the single listener set by setClickListener.
 */
public class WallpaperRecyclerAdapter extends LoadMoreRecyclerView.LoadMoreAdapter implements View.OnClickListener {

    private Context context;
    private int listType;
    private View.OnClickListener clickListener;

    /**
     * Rows built by buildPairs; the last row's right slot is null when the list has an odd size.
     */
    private ArrayList<WallpaperListAdapter.WallpaperRow> pairs;
    /**
     * Every holder ever created, in creation order, is added here and none are removed;
     * applyThumb, recycleThumbs and reloadThumbs walk the whole list.
     */
    private ArrayList<WallpaperViewHolder> viewHolders;

    private int itemWidth;
    private int itemHeight;

    private ThumbLoadCallback thumbCallback;
    private ImageLoader imageLoader;

    public WallpaperRecyclerAdapter(Context context, int type) {
        this.context = context;
        this.listType = type;

        pairs = new ArrayList<WallpaperListAdapter.WallpaperRow>();
        viewHolders = new ArrayList<WallpaperRecyclerAdapter.WallpaperViewHolder>();

        // two items per row, each with a fixed aspect ratio
        itemWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
        // Height is the width divided by a fixed ratio: on a 1080-pixel-wide screen itemWidth is
        // 540 and itemHeight is 481 after truncation.
        itemHeight = (int) (itemWidth / 1.1225806F);

        thumbCallback = new ThumbLoadCallback();
        imageLoader = ImageLoaderManager.getInstance().getImageLoader();

        reportedItems = new HashMap<>();
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * Replaces all rows, so a null or empty list leaves the adapter with zero rows; five
     * wallpapers give three rows, the last holding only a left item.
     */
    public void setWallpapers(List<Wallpaper> wallpapers) {
        pairs.clear();
        if(wallpapers == null || wallpapers.size() == 0){
            return;
        }
        pairs.addAll(buildPairs(wallpapers));
    }

    @Override
    public int getContentItemCount() {
        if (pairs == null) {
            return 0;
        }
        return pairs.size();
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the inflated view gets no layout parameters from the parent.
        View view = LayoutInflater.from(context).inflate(
                R.layout.wallpaper_list_item, null);
        WallpaperViewHolder holder = new WallpaperViewHolder(view);
        // Registered here so thumbnail callbacks and recycleThumbs/reloadThumbs can reach this
        // holder later.
        viewHolders.add(holder);
        return holder;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WallpaperViewHolder holder = (WallpaperViewHolder) viewHolder;
        // Both images forward clicks to onClick; each image view's plain tag, set in bindThumb,
        // holds its Wallpaper or null.
        holder.leftImage.setOnClickListener(this);
        holder.rightImage.setOnClickListener(this);
        WallpaperListAdapter.WallpaperRow pair = getWallpaperPair(position);

        // These fields must be set before bindThumb: Volley's ImageLoader can deliver a cached
        // bitmap synchronously inside get, and applyThumb finds its target slots by comparing urls
        // with these fields.
        holder.leftWallpaper = pair.leftWallpaper;
        holder.rightWallpaper = pair.rightWallpaper;

        bindThumb(pair.leftWallpaper, holder.leftImage, holder.leftMask,
                holder.leftLoading, holder.leftGroup);

        bindThumb(pair.rightWallpaper, holder.rightImage, holder.rightMask,
                holder.rightLoading, holder.rightGroup);

        // listType is fixed in the constructor, so every row of a type-11 list shows both play
        // badges.
        if (listType == 11) {
            holder.leftPlayBadge.setVisibility(View.VISIBLE);
            holder.rightPlayBadge.setVisibility(View.VISIBLE);
        }

        // Row index kept for reporting: the left slot reports position*2 and the right slot
        // position*2+1, so row 3 reports 6 and 7.
        holder.position = position;
    }

    public WallpaperListAdapter.WallpaperRow getWallpaperPair(int position) {
        if (pairs == null) {
            return null;
        }
        // position must lie between 0 and getContentItemCount()-1; ArrayList.get throws outside
        // that range.
        return pairs.get(position);
    }

    public void setLoadingVisible(View loading, View mask, boolean isLoading) {
        if (isLoading) {
            loading.setVisibility(View.VISIBLE);
            mask.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
        }
    }

    private void setItemSize(View view, int visible) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
                .getLayoutParams();
        // The cast requires the group to sit inside a LinearLayout; the width and height are
        // written straight into its existing parameters.
        params.width = itemWidth;
        params.height = itemHeight;
    }

    /**
     * When false, bindThumb shows the loading state but starts no request; reloadThumbs later
     * starts the requests for all holders.
     */
    private boolean thumbLoadEnabled;

    private void bindThumb(Wallpaper wallpaper,
            final WallpaperAlphaImageView image, View mask, ImageView loading, View group) {
        // The plain tag carries this slot's Wallpaper, or null for an empty right slot, for click
        // handling.
        image.setTag(wallpaper);

        boolean loadThumb = true;
        // recycle thumb-loading request
        if (image.getTag(R.id.live_tag_left) != null) {
            ImageLoader.ImageContainer request = (ImageLoader.ImageContainer) image
                    .getTag(R.id.live_tag_left);
            if (wallpaper != null && request.getRequestUrl().equals(wallpaper.thumbnailUrl)) {
                loadThumb  = false;
            }
            if (loadThumb) {
                request.cancelRequest();
                image.setTag(R.id.live_tag_left,
                        null);
            }
        }

        // An empty slot, such as the right half of the last row of an odd-sized list, is hidden,
        // and its image and loading views are cleared.
        if (wallpaper == null) {
            group.setVisibility(View.GONE);
            image.setImageDrawable(null);
            loading.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
            return;
        }

        group.setVisibility(View.VISIBLE);

        // When an existing request was kept, the image is left untouched and its result arrives
        // through ThumbLoadCallback.
        if (loadThumb) {
            Bitmap thumb = wallpaper.getThumbBitmap();
            if (thumb != null) {
                // A bitmap already held by the Wallpaper is shown without a shown listener, so
                // this path never calls reportItem.
                image.setImageWithFade(thumb, false, null);
                setLoadingVisible(loading, mask, false);
            } else {
                // The loading view and mask stay visible until applyThumb receives a bitmap for
                // this url; after a failed request they remain shown.
                setLoadingVisible(loading, mask, true);
                image.setImageBitmap(null);
                if(thumbLoadEnabled){
                    image.setTag(R.id.live_tag_left, loadThumb(wallpaper.thumbnailUrl));
                }
            }
        }
    }

    public void setThumbLoadEnabled(boolean enabled) {
        this.thumbLoadEnabled = enabled;
    }

    /**
     * Requests the image scaled to at most one item's size with FIT_XY; callers store the returned
     * container under the live_tag_left key so it can be compared or cancelled later.
     */
    private ImageLoader.ImageContainer loadThumb(String url) {
        return imageLoader.get(url,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors reach applyThumb with null data, which leaves every slot
                        // unchanged.
                        thumbCallback.onResult(null, 0, null);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley calls onResponse immediately with a null bitmap when the image is
                        // not cached; that call takes the null-data path and is ignored.
                        if (response.getBitmap() != null) {
                            thumbCallback.onResult(null, Pair.create(response.getRequestUrl(), response.getBitmap()));
                        } else {
                            thumbCallback.onResult(null, 0, null);
                        }
                    }
                }, getItemWidth(), getItemHeight(), ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null){
            clickListener.onClick(v);
        }
    }

    public void setClickListener(View.OnClickListener listener){
        clickListener = listener;
    }

    /**
     * Clears both bitmaps on every holder and cancels any pending requests; reloadThumbs starts
     * them again.
     */
    public void recycleThumbs() {
        if(viewHolders == null || viewHolders.size() == 0){
            return;
        }
        for(WallpaperViewHolder holder : viewHolders){
            holder.leftImage.setImageBitmap(null);
            holder.rightImage.setImageBitmap(null);

            if (holder.leftImage.getTag(R.id.live_tag_left) != null) {
                ((ImageLoader.ImageContainer) holder.leftImage.getTag(R.id.live_tag_left)).cancelRequest();
                holder.leftImage.setTag(R.id.live_tag_left, null);
            }
            if (holder.rightImage.getTag(R.id.live_tag_left) != null) {
                ((ImageLoader.ImageContainer) holder.rightImage.getTag(R.id.live_tag_left)).cancelRequest();
                holder.rightImage.setTag(R.id.live_tag_left, null);
            }
        }
    }

    /**
     * Starts a fresh request for each non-null slot on every holder, whatever thumbLoadEnabled is
     * set to and whether or not the Wallpaper already holds a bitmap.
     */
    public void reloadThumbs() {
        if(viewHolders == null || viewHolders.size() == 0){
            return;
        }
        for(WallpaperViewHolder holder : viewHolders){
            if(holder.leftWallpaper != null){
                holder.leftImage.setTag(R.id.live_tag_left, loadThumb(holder.leftWallpaper.thumbnailUrl));
            }
            if(holder.rightWallpaper != null){
                holder.rightImage.setTag(R.id.live_tag_left, loadThumb(holder.rightWallpaper.thumbnailUrl));
            }
        }
    }

    /**
     * Keyed by aliasTitle; each value holds the fields recorded when that wallpaper's loaded
     * thumbnail is first shown.
     */
    public HashMap<String, JSONObject> reportedItems;

    // records the first display of each wallpaper
    private void reportItem(String category, String aliasTitle, String cPack, String position, String showTime){
        // Only the first display of an aliasTitle is stored; later ones, including the same
        // wallpaper shown in another slot, are ignored.
        if(!reportedItems.containsKey(aliasTitle)){
            JSONObject data = new JSONObject();
            try {
                data.put("ac", "4");
                data.put("pos", category);
                data.put("id", aliasTitle);
                data.put("cpack", cPack);
                data.put("seq", position);
                data.put("ctime", showTime);
            } catch (JSONException e) {
                // On failure the partly filled object is still stored, so the id stays marked as
                // reported.
                e.printStackTrace();
            }
            reportedItems.put(aliasTitle, data);
        }
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        WallpaperAlphaImageView leftImage;
        WallpaperAlphaImageView rightImage;

        TextView leftDownloadText;
        TextView rightDownloadText;

        ImageView leftUserTag;
        ImageView rightUserTag;

        ImageView leftLiveTag;
        ImageView rightLiveTag;

        View leftGroup;
        View rightGroup;

        ImageView leftLoading;
        ImageView rightLoading;

        View leftMask;
        View rightMask;

        /**
         * Row index from the last bind, read when a shown thumbnail is reported.
         */
        int position;

        ImageView leftPlayBadge;
        ImageView rightPlayBadge;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            leftGroup = itemView.findViewById(R.id.left_group);
            rightGroup = itemView.findViewById(R.id.right_group);
            leftImage = (WallpaperAlphaImageView) itemView
                    .findViewById(R.id.img_left);
            rightImage = (WallpaperAlphaImageView) itemView
                    .findViewById(R.id.img_right);

            leftDownloadText = (TextView) itemView
                    .findViewById(R.id.download_left);
            rightDownloadText = (TextView) itemView
                    .findViewById(R.id.download_right);

            leftUserTag = (ImageView) itemView
                    .findViewById(R.id.user_tag_left);
            rightUserTag = (ImageView) itemView
                    .findViewById(R.id.user_tag_right);

            leftLiveTag = (ImageView) itemView
                    .findViewById(R.id.live_tag_left);
            rightLiveTag = (ImageView) itemView
                    .findViewById(R.id.live_tag_right);

            leftLoading = (ImageView) itemView
                    .findViewById(R.id.left_thumb_loading);
            leftMask = itemView.findViewById(R.id.left_mask);
            leftPlayBadge = (ImageView) itemView.findViewById(R.id.left_google_play);

            rightLoading = (ImageView) itemView
                    .findViewById(R.id.right_thumb_loading);
            rightMask = itemView.findViewById(R.id.right_mask);
            rightPlayBadge = (ImageView) itemView.findViewById(R.id.right_google_play);

            leftDownloadText.setVisibility(View.GONE);
            rightDownloadText.setVisibility(View.GONE);

            // Fixes both halves to itemWidth by itemHeight once per holder, not on each bind.
            setItemSize(leftGroup, View.VISIBLE);
            setItemSize(rightGroup, View.VISIBLE);
        }

        /**
         * Wallpapers from the last bind; the right one is null for a row with a single item.
         * applyThumb and reloadThumbs read these.
         */
        private Wallpaper leftWallpaper;
        private Wallpaper rightWallpaper;
    }

    /**
     * The single receiver for all thumbnail results; both onResult overloads pass the data on to
     * applyThumb.
     */
    private class ThumbLoadCallback implements JsonCallbacks.JsonResultCallback<Pair<String, Bitmap>>{

        @Override
        public void onResult(JSONObject response, Pair<String, Bitmap> data) {
            applyThumb(data);

        }

        private void applyThumb(Pair<String, Bitmap> data) {
            if(data == null){
                return;
            }
            String url = data.first;
            if(TextUtils.isEmpty(url)){
                return;
            }
            // Every holder is scanned, so one loaded bitmap fills each slot currently bound to the
            // same url; the holder is attached as a tag so the shown listener can read its
            // position.
            for(WallpaperViewHolder holder : viewHolders){
                if(holder.leftWallpaper != null && url.equals(holder.leftWallpaper.thumbnailUrl)){
                    holder.leftImage.setTag(R.id.showWallpaper_detail_TAG, holder);
                    holder.leftImage.setImageWithFade(data.second, true, new WallpaperAlphaImageView.OnImageShownListener() {
                        @Override
                        public void onShown(ImageView view) {
                            // The holder is read from the tag when the fade-in finishes, so the
                            // reported position is the holder's position at that moment.
                            Object value = view.getTag(R.id.showWallpaper_detail_TAG);
                            if(value instanceof WallpaperViewHolder){
                                WallpaperViewHolder showHolder = (WallpaperViewHolder) value;
                                reportItem(MarketUtils.categoryCode(listType),
                                        showHolder.leftWallpaper.aliasTitle,
                                        showHolder.leftWallpaper.cpack,
                                        "" + showHolder.position * 2,
                                        "" + System.currentTimeMillis());
                            }
                        }
                    });
                    setLoadingVisible(holder.leftLoading, holder.leftMask, false);
                }
                if(holder.rightWallpaper != null && url.equals(holder.rightWallpaper.thumbnailUrl)){
                    holder.rightImage.setTag(R.id.showWallpaper_detail_TAG, holder);
                    holder.rightImage.setImageWithFade(data.second, true, new WallpaperAlphaImageView.OnImageShownListener() {
                        @Override
                        public void onShown(ImageView view) {
                            Object value = view.getTag(R.id.showWallpaper_detail_TAG);
                            if(value instanceof WallpaperViewHolder && ((WallpaperViewHolder) value).rightWallpaper != null){
                                WallpaperViewHolder showHolder = (WallpaperViewHolder) value;
                                reportItem(MarketUtils.categoryCode(listType),
                                        showHolder.rightWallpaper.aliasTitle,
                                        showHolder.rightWallpaper.cpack,
                                        "" + (showHolder.position * 2 + 1),
                                        "" + System.currentTimeMillis());
                            }
                        }
                    });
                    setLoadingVisible(holder.rightLoading, holder.rightMask, false);
                }
            }
        }

        @Override
        public void onResult(JSONObject response, int errorCode, Pair<String, Bitmap> data) {
            applyThumb(data);
        }
    }

    /**
     * The row count is half the size rounded up: 5 wallpapers give 5/2 + 5%2 = 3 rows, holding
     * indices 0-1, 2-3, and 4 with null. The list must not be null, and setWallpapers filters that
     * case out.
     */
    static List<WallpaperListAdapter.WallpaperRow> buildPairs(List<Wallpaper> wallpapers) {
        List<WallpaperListAdapter.WallpaperRow> feeds = new ArrayList<WallpaperListAdapter.WallpaperRow>();
        int pairCount = wallpapers.size() / 2 + wallpapers.size() % 2;

        for (int i = 0; i < pairCount; i++) {
            Wallpaper left = wallpapers.get(i * 2);
            Wallpaper right = null;
            if (i * 2 + 1 < wallpapers.size()) {
                right = wallpapers.get(i * 2 + 1);
            }
            feeds.add(new WallpaperListAdapter.WallpaperRow(left, right));
        }
        return feeds;
    }

}
