/*
 * Shows wallpaper categories as a list of titled thumbnail rows and opens a category screen when a
 * row is clicked. showData copies the presenter's list into the fragment's categories list, which
 * CategoryAdapter reads for every row. getView binds each row and asks the Volley ImageLoader for
 * missing thumbnails. ThumbnailCallback then matches each returned URL against every kept
 * ViewHolder and sets the bitmap on each match. onScroll uses the same holder list to update the
 * parallax of every thumbnail, and may pass a row offset to an overlay listener.
 */
package com.telbenex.wallpaper.market.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telbenex.wallpaper.commonutils.ScreenUtils;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Categories.CategoriesItem;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.WallpaperCategoryListActivity;
import com.telbenex.wallpaper.market.adapter.WallpaperBaseAdapter;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.presenter.CategoriesPresenter;
import com.telbenex.wallpaper.market.presenter.JsonCallbacks;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.view.WallpaperCategoryImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CategoryListFragment
        extends AbstractListFragment<List<CategoriesItem>, CategoriesPresenter>
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Told about a clicked category before the category screen is started; it may stay null.
     */
    OnCategoryClickListener listener;
    private List<CategoriesItem> categories;
    private ImageLoader imageLoader;
    /**
     * Every ViewHolder that getView creates for the current views is kept here, until views are
     * rebuilt with a new adapter. Thumbnail results and parallax updates are sent to all of them,
     * including rows that are off screen.
     */
    private List<ViewHolder> holders;
    private CategoryAdapter adapter;
    /**
     * Receives a vertical offset from onScroll; nothing is sent while it is null.
     */
    private com.telbenex.wallpaper.market.view.OnItemClickListener overlay;
    /**
     * One shared instance handles every thumbnail result that loadThumbnail produces.
     */
    private ThumbnailCallback thumbCallback;
    /**
     * When true, the next onScroll that finds child 1 skips the overlay call and then resets this
     * to false, so it covers a single scroll event.
     */
    private boolean mSuppressOverlay = false;

    /**
     * Stores the header and footer flags in the fragment arguments under "enable_header" and
     * "enable_footer".
     */
    public static AbstractListFragment newInstance(boolean enableHeader, boolean enableFooter) {
        AbstractListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putBoolean("enable_header", enableHeader);
        args.putBoolean("enable_footer", enableFooter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getView and createAdapter use holders without a null check, so it is created here along
        // with the other shared state.
        holders = new ArrayList<>();
        imageLoader = ImageLoaderManager.getInstance().getImageLoader();
        thumbCallback = new ThumbnailCallback();
        categories = new ArrayList<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Row clicks and scroll events come to this fragment's own onItemClick and onScroll.
        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(this);
    }

    @Override
    protected WallpaperBaseAdapter createAdapter() {
        // The retained fragment gets new views after a configuration change; the old holders go.
        holders.clear();
        adapter = new CategoryAdapter();
        return adapter;
    }

    @Override
    public WallpaperBaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected boolean onItemViewClick(View view, Object obj) {
        return true;
    }

    @Override
    protected boolean onItemTagClick(View view, Object obj) {
        return false;
    }

    @Override
    public void showData(List<CategoriesItem> categories) {
        // The adapter copies the items into the fragment's own list, so null or empty input shows
        // an empty list; the refresh then rebinds the visible rows.
        adapter.replaceItems(categories);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the image scaled to at most the screen width, with 0 meaning no height limit, using
     * FIT_XY. bindThumbnail keeps the returned container so the request can be cancelled when the
     * view is rebound. Failures and empty responses are passed on with null data, which
     * applyThumbnail ignores, so the row keeps the blank image set in getView.
     */
    private ImageLoader.ImageContainer loadThumbnail(String url) {
        return imageLoader.get(url,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        thumbCallback.onResult(null, 0, null);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley may call back at once with no bitmap while the request is still
                        // running. That call becomes a no-op here, and the bitmap arrives in a
                        // later call.
                        if (response.getBitmap() != null) {
                            // The request URL is the key that applyThumbnail matches against each
                            // item's thumbnailUrl.
                            thumbCallback.onResult(null, Pair.create(response.getRequestUrl(),
                                                              response.getBitmap()));
                        } else {
                            thumbCallback.onResult(null, 0, null);
                        }
                    }
                }, ScreenUtils.getScreenWidth(), 0, ImageView.
                        ScaleType.FIT_XY);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's tag is the ViewHolder set in getView, holding the item last bound to that row.
        ViewHolder holder = (ViewHolder)view.getTag();
        CategoriesItem item = holder.item;
        if (listener != null) {
            // The listener is told first; the category screen opens afterwards either way.
            listener.onCategoryClick(item, position);
        }
        if (item != null) {
            // The whole item travels as the "item" extra, and the click is then logged with its
            // category id as a string.
            Intent intent = new Intent(getActivity(), WallpaperCategoryListActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);
            UserBehaviorLog
                    .report(false, "beautify_apkwp_wallpaper_categories", "class",
                            item.categoryId + "");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount) {
        // Each kept holder gets the list height on every scroll callback, whether or not its row
        // is visible.
        int height = view.getHeight();
        for (ViewHolder h : holders) {
            h.thumb.updateParallax(height);
        }
        if (overlay != null) {
            // Child 1 is the second attached view. While position 0 is the first visible one, the
            // top of child 1 is sent: for example 120 when it sits 120 pixels down. Once position
            // 0 scrolls away, the offset sent is 0.
            View mostTop = view.getChildAt(1);
            if (mostTop != null) {
                int top = 0;
                if (firstVisibleItem == 0) {
                    top = mostTop.getTop();
                } else {
                    top = 0;
                }
                if (top >= 0 && !mSuppressOverlay) {
                    overlay.onItemClick(getListView(), top);
                }
                mSuppressOverlay = false;
            }
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoriesItem item, int position);
    }

    /**
     * Both result paths go to applyThumbnail, and the error path carries null data, which changes
     * nothing.
     */
    private class ThumbnailCallback
            implements JsonCallbacks.JsonResultCallback<Pair<String, Bitmap>> {
        @Override
        public void onResult(JSONObject response, Pair<String, Bitmap> data) {
            applyThumbnail(data);
        }

        @Override
        public void onResult(JSONObject response, int errCode, Pair<String, Bitmap> data) {
            applyThumbnail(data);
        }

        /**
         * Matches by URL rather than by position, so every holder whose item has that thumbnail
         * URL is updated, even when several items share it. The bitmap is also stored on the item,
         * so a later getView for that item sets it directly without a new request.
         */
        private void applyThumbnail(Pair<String, Bitmap> data) {
            if (data != null) {
                String url = data.first;
                if (!TextUtils.isEmpty(url)) {
                    if (holders != null) {
                        for (int i = 0; holders != null && i < holders.size(); i++) {
                            ViewHolder holder = holders.get(i);
                            if (holder != null && holder.item != null && url.equals(holder.item
                                    .thumbnailUrl)) {
                                holder.item.setThumbBitmap(data.second);
                                holder.thumb.setImageBitmap(data.second);
                            }
                        }
                    }
                }
            }
        }
    }

    class CategoryAdapter
            extends WallpaperBaseAdapter {
        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        @Override
        public int getCount() {
            // Reads the fragment's shared categories list, which replaceItems refills.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        public CategoriesItem getCategory(int i) {
            return categories == null ? null : categories.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets a holder that is also added to holders, so thumbnail results and
            // parallax updates reach it; recycled rows reuse their tagged holder.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.wallpaper_categories_item, null);
                holders.add(holder);
                holder.thumb = (WallpaperCategoryImageView)convertView.findViewById(R.id
                        .category_img);
                holder.title = (TextView)convertView.findViewById(R.id.category);
                convertView.setTag(holder);
            }
            ViewHolder h = (ViewHolder)convertView.getTag();
            CategoriesItem item = getCategory(position);
            h.item = item;
            // The title is the localized text if present, else the category name in upper case,
            // else empty. Text over 20 characters keeps its first 19 plus "...", so a 25-character
            // name becomes 22 characters.
            String txt = "";
            if (!TextUtils.isEmpty(item.langText)) {
                txt = item.langText;
            } else if (!TextUtils.isEmpty(item.categoryName)) {
                txt = item.categoryName.toUpperCase();
            }
            if (txt.length() > 20) {
                txt = txt.substring(0, 19) + "...";
            }
            h.title.setText(txt);
            // Clearing first stops a recycled row from showing the previous item's picture while
            // its own loads.
            h.thumb.setImageBitmap(null);
            bindThumbnail(item, h.thumb);
            return convertView;
        }

        public void replaceItems(List<CategoriesItem> items) {
            // The caller's list is copied, not kept; null or empty input leaves the list cleared.
            categories.clear();
            if (items == null || items.size() == 0) {
                return;
            } else {
                categories.addAll(items);
            }
        }

        /**
         * The plain tag holds the bound item. The R.id.category_img tag holds the pending request
         * handle, which gets cancelRequest() and is cleared before a new item is bound, so each view holds at
         * most one handle.
         */
        private void bindThumbnail(CategoriesItem item, WallpaperCategoryImageView iv) {
            iv.setTag(item);
            if (iv.getTag(R.id.category_img) != null) {
                ((ImageLoader.ImageContainer)iv.getTag(R.id.category_img)).cancelRequest();
                iv.setTag(R.id.category_img, null);
            }
            if (item == null) {
                iv.setImageBitmap(null);
            } else {
                // A bitmap already cached on the item by applyThumbnail avoids a network request.
                Bitmap bmp = item.getThumbBitmap();
                if (bmp != null) {
                    iv.setImageBitmap(bmp);
                } else if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                    // With loadEnabled false no request starts, and the row stays blank until a
                    // later bind with loading enabled requests it.
                    if (loadEnabled) {
                        iv.setTag(R.id.category_img, loadThumbnail(item.thumbnailUrl));
                    }
                }
            }
        }
    }

    /**
     * One holder per inflated row. Its item is replaced on each bind, so it names the category the
     * row currently shows.
     */
    static class ViewHolder {
        TextView title;
        WallpaperCategoryImageView thumb;
        CategoriesItem item;
    }
}
