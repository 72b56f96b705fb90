/*
 * Shows theme thumbnails in rows of three equal cells sized from the screen width. setThemes
 * chunks the themes into ThemeRow objects; getView inflates or reuses a row view with its
 * ThemeViewHolder, and bindCell fills each cell either from a bitmap already kept on the Theme or
 * by starting a Volley ImageLoader request. Results return through a weakly referenced
 * ThumbLoadHandler, which matches the image URL against every holder created so far and paints
 * each cell still showing that cover. When the image view reports a fetched thumbnail as shown,
 * one show record per theme id goes into reportCache, and cell taps are forwarded to the listener
 * from setOnItemClickListener.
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telbenex.wallpaper.data.api.theme.Theme;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.presenter.JsonCallbacks;
import com.telbenex.wallpaper.market.view.WallpaperAlphaImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeListAdapter extends WallpaperBaseAdapter implements View.OnClickListener {

    /**
     * One grid row of consecutive themes; a null slot means an empty cell, which bindCell hides.
     * The two-argument constructor leaves middle null, so two-column rows never fill the middle
     * cell.
     */
    public static class ThemeRow {

        public ThemeRow(Theme left, Theme mid, Theme right) {
            this.left = left;
            this.middle = mid;
            this.right = right;
        }

        public ThemeRow(Theme left, Theme right) {
            this.left = left;
            this.right = right;
        }

        public Theme left;
        public Theme middle;
        public Theme right;
    }

    /**
     * Replaced wholesale by setThemes and cleared by reset; getView indexes it by list position,
     * so its size is the row count.
     */
    protected List<ThemeRow> rows = new ArrayList<ThemeRow>();

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    /**
     * Views of one row, cached as the row view's tag. The three theme fields are the themes the
     * row currently shows, and showThumb matches incoming thumbnail URLs against them.
     */
    public static class ThemeViewHolder {
        public View leftGroup;
        public View midGroup;
        public View rightGroup;
        public WallpaperAlphaImageView leftImage;
        public WallpaperAlphaImageView midImage;
        public WallpaperAlphaImageView rightImage;
        public ImageView leftLiveTag;
        public ImageView midLiveTag;
        public ImageView rightLiveTag;
        public ImageView leftLoading;
        public ImageView midLoading;
        public ImageView rightLoading;
        public View leftMask;
        public View midMask;
        public View rightMask;

        public int position;
        public Theme leftTheme;
        public Theme midTheme;
        public Theme rightTheme;
    }

    /**
     * A single handler serves every thumbnail request of this adapter.
     */
    private ThumbLoadHandler thumbHandler;
    private ImageLoader imageLoader;
    protected Context context;
    /**
     * Grows by one for each row view inflated, not each visible row, and is only emptied by reset;
     * showThumb walks all of it.
     */
    protected ArrayList<ThemeViewHolder> holders;
    /**
     * Keyed by theme id, holding the first show record stored for that id.
     */
    public HashMap<String, JSONObject> reportCache;
    protected int cellWidth;
    protected int cellHeight;

    public ThemeListAdapter(Context context) {
        this.context = context;
        holders = new ArrayList<ThemeViewHolder>();
        thumbHandler = new ThumbLoadHandler();
        imageLoader = ImageLoaderManager.getInstance().getImageLoader();
        reportCache = new HashMap<String, JSONObject>();
        // Three cells share the screen width at a 3:4 aspect ratio, e.g. 1080 px wide gives 360 x
        // 480 cells.
        cellWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
        cellHeight = (int) (cellWidth * 4.0f / 3.0f);
    }

    @Override
    public int getCount() {
        return rows == null ? null : rows.size();
    }

    public ThemeRow getRow(int position) {
        return rows == null ? null : rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row view gets its holder, its click wiring and its cell sizes once; recycled
        // views skip all of this and are only rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.theme_list_item, null);
            ThemeViewHolder holder = new ThemeViewHolder();
            // Registering the holder here is what lets later thumbnail results find this row.
            holders.add(holder);
            holder.leftGroup = convertView.findViewById(R.id.left_group);
            holder.midGroup = convertView.findViewById(R.id.mid_group);
            holder.rightGroup = convertView.findViewById(R.id.right_group);
            holder.leftImage = (WallpaperAlphaImageView) convertView.findViewById(R.id.img_left);
            holder.midImage = (WallpaperAlphaImageView) convertView.findViewById(R.id.img_mid);
            holder.rightImage = (WallpaperAlphaImageView) convertView.findViewById(R.id.img_right);

            holder.leftLiveTag = (ImageView) convertView.findViewById(R.id.live_tag_left);
            holder.midLiveTag = (ImageView) convertView.findViewById(R.id.live_tag_mid);
            holder.rightLiveTag = (ImageView) convertView.findViewById(R.id.live_tag_right);

            holder.leftLoading = (ImageView) convertView.findViewById(R.id.left_thumb_loading);
            holder.midLoading = (ImageView) convertView.findViewById(R.id.mid_thumb_loading);
            holder.rightLoading = (ImageView) convertView.findViewById(R.id.right_thumb_loading);

            holder.leftMask = convertView.findViewById(R.id.left_mask);
            holder.midMask = convertView.findViewById(R.id.mid_mask);
            holder.rightMask = convertView.findViewById(R.id.right_mask);

            // All three image views report to this adapter's onClick, which forwards to the
            // outside listener.
            holder.leftImage.setOnClickListener(this);
            holder.midImage.setOnClickListener(this);
            holder.rightImage.setOnClickListener(this);

            applyCellSize(holder.leftGroup);
            applyCellSize(holder.midGroup);
            applyCellSize(holder.rightGroup);

            convertView.setTag(holder);
        }

        ThemeViewHolder holder = (ThemeViewHolder) convertView.getTag();
        holder.position = position;
        ThemeRow row = getRow(position);
        // The holder's themes are updated before binding so that a thumbnail arriving later is
        // matched against what this row now shows, not what it showed before recycling.
        holder.leftTheme = row.left;
        holder.midTheme = row.middle;
        holder.rightTheme = row.right;
        bindCell(row.left, holder.leftImage, holder.leftMask,
                holder.leftLoading, holder.leftGroup);
        bindCell(row.middle, holder.midImage, holder.midMask,
                holder.midLoading, holder.midGroup);
        bindCell(row.right, holder.rightImage, holder.rightMask,
                holder.rightLoading, holder.rightGroup);
        return convertView;
    }

    /**
     * Three themes per row; the previous rows are discarded first, so calling it twice does not
     * append.
     */
    public void setThemes(List<Theme> themes) {
        rows.clear();
        rows.addAll(buildTriples(themes));
    }

    /**
     * Gives the cell a fixed cellWidth x cellHeight size; a missing view is skipped.
     */
    protected void applyCellSize(View view) {
        if (view != null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight));
        }
    }

    /**
     * 设置主题数据到界面上
     * */
    protected void bindCell(Theme theme,
                            WallpaperAlphaImageView imageView,
                            View maskView,
                            ImageView loadingView,
                            View groupView) {
        // Stays true unless a request for the same cover is already in flight on this image view.
        boolean loadTheme = true;
        // The untagged slot always carries the bound theme (or null), so the click listener can
        // read the tapped theme from the view.
        imageView.setTag(theme);
        // The tag keyed by R.id.live_tag_left holds the ImageContainer of the last request started
        // for this image view.
        if (imageView.getTag(R.id.live_tag_left) != null) {
            ImageLoader.ImageContainer prevThumb = (ImageLoader.ImageContainer) imageView.getTag(R.id.live_tag_left);
            // For example, a recycled cell that was loading cover A and is now bound to cover A
            // keeps its request; bound to cover B or to no theme, the old request is cancelled and
            // the tag cleared.
            loadTheme = theme == null || (!prevThumb.getRequestUrl().equals(theme.getCoverUrl()));

            // 把之前加载的东西给停了
            if (loadTheme) {
                prevThumb.cancelRequest();
                imageView.setTag(R.id.live_tag_left, null);
            }
        }

        if (theme == null) {
            // 隐藏控件
            groupView.setVisibility(View.GONE);
            // 先清空旧的内容
            imageView.setImageDrawable(null);
            loadingView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        } else {
            // 显示group
            groupView.setVisibility(View.VISIBLE);
            // The same cover is still loading into this view, so the loading state already shown
            // is left as is.
            if (!loadTheme) {
                // 引用直接显示原来的缩略图就好了
                return;
            }
            // 显示图片
            Bitmap bitmap = theme.getThumbBitmap();
            if (bitmap != null) {
                imageView.setImageWithFade(bitmap, false, null);
                setLoadingVisible(loadingView, maskView, false);
            } else {
                setLoadingVisible(loadingView, maskView, true);
                imageView.setImageBitmap(null);
                // With loading disabled the cell keeps its spinner and mask and no request is
                // started; the returned container is stored so a later rebind can cancel or keep
                // it.
                if (loadEnabled) {
                    imageView.setTag(R.id.live_tag_left, loadThumb(theme.getCoverUrl()));
                }
            }
        }
    }
    
    /**
     * Stores a show record only the first time a theme id is seen; later calls for that id change
     * nothing. A JSONException still stores the object with whatever fields were put before it.
     */
    private void reportShow(String pos, String themeId, String cpack, String ctype,String ctime) {
    	if (!reportCache.containsKey(themeId)) {
        JSONObject jobj = new JSONObject();
        try {
        	jobj.put("ac", "1");
			jobj.put("pos", pos);
			jobj.put("id", themeId);
			jobj.put("cpack", cpack);
			jobj.put("seq", ctype);
			jobj.put("ctime", ctime);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        reportCache.put(themeId, jobj);
    	}
    }

    /**
     * Static and holding the handler only weakly, so a pending request does not keep the handler,
     * and through it the adapter, reachable.
     */
    private static class ThumbResponseListener implements ImageLoader.ImageListener {

        private WeakReference<ThumbLoadHandler> handlerRef;

        public ThumbResponseListener(ThumbLoadHandler handler) {
            handlerRef = new WeakReference<ThumbLoadHandler>(handler);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (handlerRef != null && handlerRef.get() != null) {
                handlerRef.get().onResult(null, 0, null);
            }
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (handlerRef != null && handlerRef.get() != null) {
                if (response.getBitmap() != null) {
                    handlerRef.get().onResult(null, Pair.create(response.getRequestUrl(), response.getBitmap()));
                } else {
                    handlerRef.get().onResult(null, 0, null);
                }
            }
        }
    }

    /**
     * Asks Volley for the image scaled to at most one cell's size; the returned container lets
     * bindCell cancel the request later.
     */
    private ImageLoader.ImageContainer loadThumb(String url) {
        return imageLoader.get(url, new ThumbResponseListener(thumbHandler),
                cellWidth, cellHeight, ImageView.ScaleType.FIT_XY);
    }

    /**
     * Both callback variants end in showThumb, so the error path with a null pair has no visible
     * effect.
     */
    private class ThumbLoadHandler implements JsonCallbacks.JsonResultCallback<Pair<String, Bitmap>> {

        @Override
        public void onResult(JSONObject responseObj, Pair<String, Bitmap> param) {
            showThumb(param);
        }

        @Override
        public void onResult(JSONObject responseObj, int errorCode, Pair<String, Bitmap> param) {
            showThumb(param);
        }

        private void showThumb(Pair<String, Bitmap> param) {
            if (param != null) {
                String thumbUrl = param.first;
                if (!TextUtils.isEmpty(thumbUrl)) {
                    // Every holder is checked because the same cover may appear in several rows,
                    // and rows may have been recycled since the request began.
                    for (ThemeViewHolder holder : holders) {
                        if (holder.leftTheme != null && thumbUrl.equals(holder.leftTheme.getCoverUrl())) {
                            // Keeping the bitmap on the Theme lets a later bindCell show it
                            // without a new request.
                            holder.leftTheme.setThumbBitmap(param.second);
                            // The holder is stored on the view so the shown callback reads the
                            // holder's themes at the time the image is actually shown.
                            holder.leftImage.setTag(R.id.showWallpaper_TAG, holder);
                            holder.leftImage.setImageWithFade(param.second, true, new WallpaperAlphaImageView.OnImageShownListener() {
                                @Override
                                public void onShown(ImageView view) {
                                    Object obj = view.getTag(R.id.showWallpaper_TAG);
                                    if (obj instanceof ThemeViewHolder) {
                                        ThemeViewHolder shownHolder = (ThemeViewHolder) obj;
                                        // Each show is reported with position 101 and an empty
                                        // sequence; reportShow keeps only the first per theme id.
                                        reportShow("101", "" + shownHolder.leftTheme.getId(), shownHolder.leftTheme.getCpack(), "" /*ctype*/, "" + System.currentTimeMillis());
                                    }
                                }
                            });
                            setLoadingVisible(holder.leftLoading, holder.leftMask, false);
                        }
                        if (holder.midTheme != null && thumbUrl.equals(holder.midTheme.getCoverUrl())) {
                            holder.midTheme.setThumbBitmap(param.second);
                            holder.midImage.setTag(R.id.showWallpaper_TAG, holder);
                            holder.midImage.setImageWithFade(param.second, true, new WallpaperAlphaImageView.OnImageShownListener() {
                                @Override
                                public void onShown(ImageView view) {
                                    Object obj = view.getTag(R.id.showWallpaper_TAG);
                                    if (obj instanceof ThemeViewHolder && ((ThemeViewHolder) obj).midTheme != null) {
                                        ThemeViewHolder shownHolder = (ThemeViewHolder) obj;
                                        reportShow("101", "" + shownHolder.midTheme.getId(), shownHolder.midTheme.getCpack(), "" /*ctype*/, "" + System.currentTimeMillis());
                                    }
                                }
                            });
                            setLoadingVisible(holder.midLoading, holder.midMask, false);
                        }
                        if (holder.rightTheme != null && thumbUrl.equals(holder.rightTheme.getCoverUrl())) {
                            holder.rightTheme.setThumbBitmap(param.second);
                            holder.rightImage.setTag(R.id.showWallpaper_TAG, holder);
                            holder.rightImage.setImageWithFade(param.second, true, new WallpaperAlphaImageView.OnImageShownListener() {
                                @Override
                                public void onShown(ImageView view) {
                                    Object obj = view.getTag(R.id.showWallpaper_TAG);
                                    if (obj instanceof ThemeViewHolder && ((ThemeViewHolder) obj).rightTheme != null) {
                                        ThemeViewHolder shownHolder = (ThemeViewHolder) obj;
                                        reportShow("101", "" + shownHolder.rightTheme.getId(), shownHolder.rightTheme.getCpack(), "" /*ctype*/, "" + System.currentTimeMillis());
                                    }
                                }
                            });
                            setLoadingVisible(holder.rightLoading, holder.rightMask, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Spinner and mask always change together; nothing happens if either view is null.
     */
    public void setLoadingVisible(View loadingView, View maskView, boolean loadingState) {
        if (loadingView != null && maskView != null) {
            if (loadingState) {
                loadingView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener clickListener;

    /**
     * The forwarded view is the tapped image view, whose plain tag is the Theme set in bindCell.
     */
    @Override
    public void onClick(View v) {
        // 转发
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Drops all holders, rows and the click listener; thumbnails finishing afterwards no longer
     * match any holder, and views inflated later register new ones.
     */
    public void reset() {
        if (holders != null) {
            holders.clear();
        }
        clickListener = null;
        rows.clear();
    }

    protected List<ThemeRow> buildPairs(List<Theme> themes) {
        List<ThemeRow> pairs = new ArrayList<ThemeRow>();
        // Two themes per row, rounded up: 5 themes give 5/2 + 1 = 3 rows, the last with a null
        // right; an empty list gives none, and themes must not be null.
        int n = themes.size() / 2 + themes.size() % 2;
        for (int i = 0; i < n; i++) {
            Theme left = 2 * i < themes.size() ? themes.get(2 * i) : null;
            Theme right = 2 * i + 1 < themes.size() ? themes.get(2 * i + 1) : null;
            pairs.add(new ThemeRow(left, right));
        }
        return pairs;
    }

    protected List<ThemeRow> buildTriples(List<Theme> themes) {
        List<ThemeRow> triples = new ArrayList<ThemeRow>();
        // Three themes per row, rounded up: 7 themes give 7/3 + 1 = 3 rows, the last holding only
        // themes[6] on the left with null middle and right.
        int n = themes.size() / 3 + (themes.size() % 3 == 0 ? 0 : 1);
        for (int i = 0; i < n; i++) {
            Theme left = 3 * i < themes.size() ? themes.get(3 * i) : null;
            Theme mid = 3 * i + 1 < themes.size() ? themes.get(3 * i + 1) : null;
            Theme right = 3 * i + 2 < themes.size() ? themes.get(3 * i + 2) : null;
            triples.add(new ThemeRow(left, mid, right));
        }
        return triples;
    }
}
