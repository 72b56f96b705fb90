/*
 * Shows wallpapers two per row in a ListView. setWallpapers pairs the list into WallpaperRow
 * items, getView binds each row to a recycled ViewHolder, and missing thumbnails are fetched
 * through Volley's ImageLoader. Every inflated holder is kept in viewHolders, so when a thumbnail
 * arrives ThumbnailCallback scans them all, paints each side whose wallpaper has that URL, caches
 * the bitmap on the Wallpaper, and on fade-in records a one-time exposure entry in reportCache.
 * mode selects per-screen behaviour such as download labels (2), forced badges (4) and the
 * sourceTag prefix in exposure sequence numbers (3 and 8).
 */
package com.telbenex.wallpaper.market.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.telbenex.wallpaper.data.model.DailyWallpaperModel;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.presenter.JsonCallbacks.JsonResultCallback;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.view.WallpaperAlphaImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListAdapter extends WallpaperBaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<WallpaperRow> items;
    private ThumbnailCallback thumbnailCallback;

    //surface信息上报
    private String sourceTag;
    /**
     * Keyed by the wallpaper's aliasTitle; reportShow adds an entry only the first time an id
     * appears, so repeated fade-ins of the same wallpaper record one exposure.
     */
    public HashMap<String, JSONObject> reportCache; //将同一个页面里的曝光上报暂存起来

    private static class ThumbnailRequestListener implements ImageLoader.ImageListener {
        /**
         * Weak reference to the adapter's callback: a late Volley response does nothing once the
         * callback has been collected, and this listener does not keep the callback alive by
         * itself.
         */
        private WeakReference<ThumbnailCallback> callbackRef;

        public ThumbnailRequestListener(ThumbnailCallback callback) {
            callbackRef = new WeakReference<ThumbnailCallback>(callback);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (this.callbackRef == null || this.callbackRef.get() == null) {
                return;
            }
            // Errors go to the error overload with null data, which applyThumbnail ignores.
            this.callbackRef.get().onResult(null, 0, null);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
            if (this.callbackRef == null || this.callbackRef.get() == null) {
                return;
            }
            // Volley can call this immediately with no bitmap when the image is not cached yet;
            // that call also goes to the error onResult and so does nothing.
            if (imageContainer.getBitmap() != null) {
                // The request URL is paired with the bitmap because applyThumbnail finds the
                // target views by comparing this URL with each wallpaper's thumbnailUrl.
                this.callbackRef.get().onResult(null, Pair.create(imageContainer.getRequestUrl(), imageContainer.getBitmap()));
            } else {
                this.callbackRef.get().onResult(null, 0, null);
            }
        }
    }

    private int itemWidth;
    private int itemHeight;
    private ImageLoader imageLoader;
    /**
     * Screen mode given by the caller; it is compared with DailyWallpaperModel's show tag and
     * branched on in getView and in the exposure report.
     */
    private int mode;
    public static class ViewHolder {
        View leftGroup;
        View rightGroup;
        WallpaperAlphaImageView leftImage;
        WallpaperAlphaImageView rightImage;
        ImageView dailyLeftTag;
        TextView leftDownload;
        TextView rightDownload;
        /**
         * Row index last bound to this holder; the exposure sequence is position*2 for the left
         * slot and position*2+1 for the right.
         */
        int position;
        /**
         * Set in getView before thumbnails are bound, so an immediate cached response already
         * finds this holder by URL.
         */
        private Wallpaper leftWallpaper;
        private Wallpaper rightWallpaper;
        ImageView userTagLeft;
        ImageView userTagRight;
        ImageView liveTagLeft;
        ImageView liveTagRight;
        ImageView leftGooglePlay;
        ImageView rightGooglePlay;

        ImageView leftThumbLoading;
        View leftMask;
        ImageView rightThumbLoading;
        View rightMask;
    }

    /**
     * Grows by one holder for each convertView inflated in getView and is emptied only by clear().
     */
    private ArrayList<ViewHolder> viewHolders; //会有重复数据，通过thumbUrl相同来绑上位图。

    public WallpaperListAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        items = new ArrayList<>();
        viewHolders = new ArrayList<>();
        wallpapers = new ArrayList<>();
        thumbnailCallback = new ThumbnailCallback();
        // Each cell is half the screen width. For example, a 1080 px wide screen gives itemWidth
        // 540 and itemHeight (int)(540 / 1.1225806) = 481. The same size is passed to Volley as
        // the maximum decode size in loadThumbnail.
        itemWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
        // 缩略图宽高比
        itemHeight = (int) (itemWidth / 1.1225806F);
        imageLoader = ImageLoaderManager.getInstance().getImageLoader();
        reportCache = new HashMap<>();
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * Replaces all rows. The given list is changed in place (its head may be removed and
     * replaced), so it must be mutable, and the same list then fills wallpapers. A null or empty
     * list leaves the adapter empty.
     */
    public void setWallpapers(List<Wallpaper> list) {
        items.clear();
        wallpapers.clear();
        if (null==list || list.size() == 0) {
            return;
        }
        // When this mode is the day's show mode and a cached daily wallpaper exists, that
        // wallpaper goes first: [A(daily), B, C] becomes [D, B, C], while [A, B] with A not daily
        // becomes [D, A, B]. Only index 0 is checked for an older daily entry.
        if ((DailyWallpaperModel.getInstance().getTheDayShowTag() == mode) && DailyWallpaperModel.getInstance().getTheDayWallpaperCache() != null) {
            Wallpaper wallpaper = list.get(0);
            if (wallpaper.isDailyWallpaper()) {
                list.remove(0);
            }
            list.add(0, DailyWallpaperModel.getInstance().getTheDayWallpaperCache());
        }
        items.addAll(splitIntoRows(list));
        wallpapers.addAll(list);
    }

    /**
     * Pairs consecutive items into rows, left then right; an odd count leaves the last row's right
     * side null. For example, 5 items give lineCount 5/2 + 5%2 = 3 rows: (0,1), (2,3), (4,null).
     * An empty list gives no rows.
     */
    static List<WallpaperRow> splitIntoRows(List<Wallpaper> list) {
        List<WallpaperRow> rows = new ArrayList<>();
        int lineCount = list.size()/2 + list.size()%2;
        for (int i = 0; i<lineCount; i++){
            Wallpaper left = list.get(i*2);
            Wallpaper right = null;
            if (i*2+1 < list.size()) {
                right = list.get(i*2+1);
            }
            rows.add(new WallpaperRow(left, right));
        }
        return rows;
    }

    /**
     * Three types (first row, last row, all others) keep separate recycling pools in ListView. The
     * first check wins, so a single row is type 0. Cell size does not depend on the type.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 0;
        } else if(position == getCount() - 1){
            return 2;
        } else {
            return 1;
        }
    }
    @Override
    public int getViewTypeCount() {
        return 3;
    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public WallpaperRow getItemAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside items.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and wires a holder only when no convertView is given. Every bind then sets the
     * holder's position and wallpapers before binding thumbnails, because an immediate cache hit
     * inside bindThumbnail reaches applyThumbnail, which matches holders by their current
     * wallpapers.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.wallpaper_list_item, null);
            viewHolder = new ViewHolder();
            viewHolders.add(viewHolder);
            viewHolder.leftGroup = convertView.findViewById(R.id.left_group);
            viewHolder.rightGroup = convertView.findViewById(R.id.right_group);
            viewHolder.leftImage = (WallpaperAlphaImageView) convertView.findViewById(R.id.img_left);
            viewHolder.rightImage = (WallpaperAlphaImageView) convertView.findViewById(R.id.img_right);
            viewHolder.dailyLeftTag = (ImageView)convertView.findViewById(R.id.daily_left_tag);
            viewHolder.leftDownload = (TextView)convertView.findViewById(R.id.download_left);
            viewHolder.rightDownload = (TextView)convertView.findViewById(R.id.download_right);
            viewHolder.userTagLeft = (ImageView)convertView.findViewById(R.id.user_tag_left);
            viewHolder.userTagRight = (ImageView)convertView.findViewById(R.id.user_tag_right);
            viewHolder.liveTagLeft = (ImageView)convertView.findViewById(R.id.live_tag_left);
            viewHolder.liveTagRight = (ImageView)convertView.findViewById(R.id.live_tag_right);
            viewHolder.rightGooglePlay = (ImageView)convertView.findViewById(R.id.right_google_play);
            viewHolder.leftGooglePlay = (ImageView)convertView.findViewById(R.id.left_google_play);

            viewHolder.leftThumbLoading = (ImageView) convertView.findViewById(R.id.left_thumb_loading);
            viewHolder.leftMask = convertView.findViewById(R.id.left_mask);
            viewHolder.rightThumbLoading = (ImageView) convertView.findViewById(R.id.right_thumb_loading);
            viewHolder.rightMask = convertView.findViewById(R.id.right_mask);

            // Both images send their clicks to this adapter, which forwards them to clickListener.
            viewHolder.leftImage.setOnClickListener(this);
            viewHolder.rightImage.setOnClickListener(this);
            // Size is set once at inflation; recycled views keep it.
            setItemSize(viewHolder.leftGroup, getItemViewType(position));
            setItemSize(viewHolder.rightGroup, getItemViewType(position));
            ((LinearLayout)convertView).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            convertView.setTag(viewHolder);
            // In mode 2 both download labels start hidden; the bind below sets their text and
            // visibility.
            if (mode == 2) {
                viewHolder.leftDownload.setVisibility(View.GONE);
                viewHolder.rightDownload.setVisibility(View.GONE);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.position = position;
        WallpaperRow row = getItemAt(position);
        viewHolder.leftWallpaper = row.leftWallpaper;
        viewHolder.rightWallpaper = row.rightWallpaper;

        // A null right wallpaper (odd count, last row) hides the whole right group.
        bindThumbnail(row.leftWallpaper, viewHolder.leftImage, viewHolder.leftMask, viewHolder.leftThumbLoading, viewHolder.leftGroup);
        bindThumbnail(row.rightWallpaper, viewHolder.rightImage, viewHolder.rightMask, viewHolder.rightThumbLoading, viewHolder.rightGroup);
        // Only the left slot can carry the daily mark, which fits setWallpapers placing the daily
        // wallpaper at index 0, the left side of row 0.
        updateDailyMark(row.leftWallpaper, viewHolder.dailyLeftTag);
        if (mode == 2) {
            if (row.leftWallpaper != null)
                viewHolder.leftDownload.setText(row.leftWallpaper.download_count + "");
            if (row.rightWallpaper != null) {
                viewHolder.rightDownload.setVisibility(View.GONE);
                viewHolder.rightDownload.setText(row.rightWallpaper.download_count + "");
            } else {
                viewHolder.rightDownload.setVisibility(View.INVISIBLE);
            }
            updateBadges(row, viewHolder);
        }

        // Mode 4 sets mType to 1 on every bound wallpaper before badges are updated, so each
        // filled cell in this mode shows its badge.
        if (mode == 4) {
            if(row.leftWallpaper != null){
                row.leftWallpaper.mType = 1;
            }
            if(row.rightWallpaper != null){
                row.rightWallpaper.mType = 1;
            }
        }
        // Outside modes 1 and 4 the live tags are hidden; in those two modes they are left as
        // inflated.
        if ((mode == 1) || (mode == 4)) {
            updateBadges(row, viewHolder);
        } else {
            viewHolder.liveTagLeft.setVisibility(View.GONE);
            viewHolder.liveTagRight.setVisibility(View.GONE);
        }

        // Both user tags are hidden; an empty right slot uses INVISIBLE instead of GONE.
        if(row.leftWallpaper != null){
            viewHolder.userTagLeft.setVisibility(View.GONE);
        }
        if(row.rightWallpaper != null){
            viewHolder.userTagRight.setVisibility(View.GONE);
        } else {
            viewHolder.userTagRight.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Shows a slot's badge view when its wallpaper has mType 1 and hides it otherwise (INVISIBLE
     * keeps the space). A null wallpaper or a missing badge view leaves that side untouched.
     */
    private void updateBadges(WallpaperRow row, ViewHolder viewHolder) {
        if(row.leftWallpaper != null && viewHolder.leftGooglePlay != null) {
            if(row.leftWallpaper.mType == 1) {
                viewHolder.leftGooglePlay.setVisibility(View.VISIBLE);
            } else {
                viewHolder.leftGooglePlay.setVisibility(View.INVISIBLE);
            }
        }

        if(row.rightWallpaper != null && viewHolder.rightGooglePlay != null) {
            if(row.rightWallpaper.mType == 1) {
                viewHolder.rightGooglePlay.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightGooglePlay.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Changes the group's existing params object in place; the cast requires the group's parent to
     * be a LinearLayout.
     */
    private void setItemSize(View group, int type) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)group.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
    }

    /**
     * The mark shows only when the wallpaper has a non-empty mDailyWallpaperMark; both branches
     * set visibility because rows are recycled.
     */
    private void updateDailyMark(Wallpaper wallpaper, ImageView dailyLeftTag) {
        if(null != wallpaper && !TextUtils.isEmpty(wallpaper.mDailyWallpaperMark)) {
            dailyLeftTag.setVisibility(View.VISIBLE);
        } else {
            dailyLeftTag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The image's plain tag holds the slot's wallpaper (or null). If the pending container's URL
     * equals the new thumbnailUrl, the request is kept and the view is left for its result.
     * Otherwise the request is cancelled and the slot is rebuilt: hidden when there is no
     * wallpaper, shown at once from the wallpaper's cached bitmap, or cleared under the loading
     * overlay while a new request starts.
     */
    private void bindThumbnail(Wallpaper wallpaper, WallpaperAlphaImageView imageView, View mask, ImageView thumbLoading, View parent) {
        imageView.setTag(wallpaper);
        boolean isSame;
        //R.id.live_tag_left 下保存着进行中的请求，与当前壁纸不符时取消
        if(imageView.getTag(R.id.live_tag_left) != null) {
            ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) imageView.getTag(R.id.live_tag_left);
            // A null wallpaper never counts as the same, so any pending request for that view is
            // cancelled.
            isSame = wallpaper != null && imageContainer.getRequestUrl().equals(wallpaper.thumbnailUrl);
            if (!isSame) {
                imageContainer.cancelRequest();
                imageView.setTag(R.id.live_tag_left, null);
            }
        } else {
            isSame = false;
        }
        if (null == wallpaper) {
            imageView.setImageDrawable(null);
            parent.setVisibility(View.GONE);
            thumbLoading.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
        } else {
            //壁纸不为null，设置为可以显示
            parent.setVisibility(View.VISIBLE);
            if (!isSame) {
                Bitmap bmp = wallpaper.getThumbBitmap();
                if (bmp != null) {
                    // No fade for a bitmap already held on the wallpaper, and no show listener is
                    // passed, so no exposure is recorded on this path.
                    imageView.setImageWithFade(bmp, false, null);
                    setLoadingVisible(thumbLoading, mask, false);
                } else {
                    //同一个部件重新加 载位图
                    //将loading设置为可见
                    setLoadingVisible(thumbLoading, mask, true);
                    imageView.setImageBitmap(null);
                    // With loading disabled, the loading overlay stays visible and no request is
                    // made.
                    if(isLoadEnabled()) {
                        // The returned container is stored so a later bind can keep or cancel it.
                        imageView.setTag(R.id.live_tag_left, loadThumbnail(wallpaper.thumbnailUrl));
                    }
                }
            }
        }
    }

    /**
     * Volley's ImageLoader.get decodes at most itemWidth by itemHeight with FIT_XY, and it may
     * call the listener before returning when the bitmap is already cached. Each request gets a
     * fresh listener that shares the one thumbnailCallback.
     */
    private ImageLoader.ImageContainer loadThumbnail(String url) {
        return imageLoader.get(url, new ThumbnailRequestListener(thumbnailCallback), getItemWidth(), getItemHeight(), ImageView.ScaleType.FIT_XY);
    }

    public void setLoadingVisible(View thumbLoading, View mask, boolean visibility) {
        if(visibility) {
            thumbLoading.setVisibility(View.VISIBLE);
            mask.setVisibility(View.VISIBLE);
        } else {
            thumbLoading.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
        }
    }

    /**
     * Both result overloads end in applyThumbnail; only a non-null pair with a non-empty URL has
     * any effect.
     */
    private class ThumbnailCallback implements JsonResultCallback<Pair<String, Bitmap>> {
        private void applyThumbnail(Pair<String, Bitmap> data) {
            if (null == data) {
                return;
            }
            String url = data.first;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Every kept holder is checked on both sides, so all holders bound to that URL are
            // painted. The bitmap is also stored on the Wallpaper so later binds show it without a
            // request.
            for (ViewHolder holder : viewHolders) {
                if (holder.leftWallpaper != null && url.equals(holder.leftWallpaper.thumbnailUrl)) {
                    holder.leftWallpaper.setThumbBitmap(data.second);
                    // The holder is tagged on the view so the fade listener reads the holder's
                    // position and wallpaper when the image is shown, not when the request
                    // finished.
                    holder.leftImage.setTag(R.id.showWallpaper_TAG, holder);
                    holder.leftImage.setImageWithFade(data.second, true, new WallpaperAlphaImageView.OnImageShownListener() {
                        @Override
                        public void onShown(ImageView view) {
                            Object tag = view.getTag(R.id.showWallpaper_TAG);
                            if (tag instanceof ViewHolder) {
                                ViewHolder holder = (ViewHolder) tag;
                                // Exposure record for the left slot: seq is the row position times
                                // two. For example, row 3 gives 6, or tag-6 when sourceTag is tag
                                // in modes 3 and 8.
                                reportShow(MarketUtils.categoryCode(mode),
                                        holder.leftWallpaper.aliasTitle,
                                        holder.leftWallpaper.cpack,
                                        ((mode == 3 || mode == 8) ? sourceTag + "-" : "") + (holder.position * 2) + "",
                                        System.currentTimeMillis() + "");
                            }
                        }
                    });
                    setLoadingVisible(holder.leftThumbLoading, holder.leftMask, false);
                }
                if (holder.rightWallpaper != null && url.equals(holder.rightWallpaper.thumbnailUrl)) {
                    holder.rightWallpaper.setThumbBitmap(data.second);
                    holder.rightImage.setTag(R.id.showWallpaper_TAG, holder);
                    holder.rightImage.setImageWithFade(data.second, true, new WallpaperAlphaImageView.OnImageShownListener() {
                        @Override
                        public void onShown(ImageView view) {
                            Object tag = view.getTag(R.id.showWallpaper_TAG);
                            if (tag instanceof ViewHolder && ((ViewHolder) tag).rightWallpaper != null) {
                                ViewHolder holder = (ViewHolder) tag;
                                // The right slot uses position*2+1; for example, row 3 gives 7.
                                reportShow(MarketUtils.categoryCode(mode),
                                        holder.rightWallpaper.aliasTitle,
                                        holder.rightWallpaper.cpack,
                                        ((mode == 3 || mode == 8) ? sourceTag + "-" : "") + (holder.position * 2 + 1) + "",
                                        System.currentTimeMillis() + "");
                            }
                        }
                    });
                    setLoadingVisible(holder.rightThumbLoading, holder.rightMask, false);
                }
            }
        }

        @Override
        public void onResult(JSONObject json, Pair<String, Bitmap> data) {
            applyThumbnail(data);
        }

        @Override
        public void onResult(JSONObject json, int errcode, Pair<String, Bitmap> data) {
            applyThumbnail(data);
        }
    }

    private ArrayList<Wallpaper> wallpapers;

    private View.OnClickListener clickListener;
    /**
     * Listener for taps on either thumbnail image; the tapped view is passed on as it is, and its
     * plain tag holds the wallpaper set in bindThumbnail.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // clear() sets this to null, after which clicks are dropped.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public static class WallpaperRow {
        public Wallpaper leftWallpaper;
        public Wallpaper rightWallpaper;
        public WallpaperRow(Wallpaper leftWallpaper, Wallpaper rightWallpaper) {
            this.leftWallpaper = leftWallpaper;
            this.rightWallpaper = rightWallpaper;
        }
    }

    /**
     * Drops the holders, the click listener and the rows; wallpapers and reportCache are not
     * cleared here. Afterwards, late thumbnail results match no holder and have no effect.
     */
    public void clear() {
        if(viewHolders != null){
            viewHolders.clear();
        }
        clickListener = null;
        items.clear();
    }

    /**
     * Prefix for exposure seq values in modes 3 and 8.
     */
    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Builds one exposure JSON object (ac, pos, id, cpack, seq, ctime) and stores it under id. An
     * id already present is skipped, and on a JSONException the partly filled object is still
     * stored.
     */
    private void reportShow(String pos, String id, String cpack, String seq, String ctime) {
        if (reportCache.containsKey(id)){
            return;
        }
        JSONObject p = new JSONObject();
        try {
            p.put("ac", "1");
            p.put("pos", pos);
            p.put("id", id);
            p.put("cpack", cpack);
            p.put("seq", seq);
            p.put("ctime", ctime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportCache.put(id, p);
    }
}
