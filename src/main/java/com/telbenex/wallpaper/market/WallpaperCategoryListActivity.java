/*
 * Shows one wallpaper list for either a tag or a category, chosen by the "from_tag" extra, and
 * reports usage analytics. onCreate reads the Parcelable for that mode, sets a shortened title and
 * builds a WallpaperListPresenter for a WallpaperListFragment. The fragment is added only when a
 * presenter was made. The postId and pageType fields set there feed the fragment arguments and the
 * stay-duration report that onPause sends through WallpaperShowListModel.
 */
package com.telbenex.wallpaper.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.telbenex.wallpaper.data.api.wallpaper.entity.Categories;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.model.WallpaperShowListModel;
import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.list.AbstractListFragment;
import com.telbenex.wallpaper.market.list.WallpaperListFragment;
import com.telbenex.wallpaper.market.presenter.WallpaperListPresenter;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperCategoryListActivity extends TitleActivity {

    private boolean fromTag;

    private Wallpaper.Tag tag;

    private String postId;

    /**
     * Set once in onCreate and never reset, so each onPause reports the time since creation rather
     * than since the last resume.
     */
    private long startTime;

    /**
     * It is 8 for a tag list and 9 for a category list, and stays 0 when the intent lacks the
     * expected Parcelable. MarketUtils.categoryCode turns it into the position code for reports.
     */
    private int pageType;

    private WallpaperShowListModel showListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showListModel = new WallpaperShowListModel();
        startTime = System.currentTimeMillis();

        FrameLayout view = (FrameLayout)LayoutInflater.from(this)
                .inflate(R.layout.category_list, null);
        setContentView(view);
        Intent intent = getIntent();
        if (intent != null) {
            AbstractListFragment listFragment = null;
            WallpaperListPresenter presenter = null;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            listFragment = WallpaperListFragment.newInstance();
            fromTag = intent.getBooleanExtra("from_tag", false);
            if (fromTag) {
                tag = intent.getParcelableExtra("tag_info");
                if (tag != null) {
                    String tagName = tag.tag_name;
                    // Names over 20 characters are cut to the first 19 plus "...", e.g. a
                    // 25-character name becomes 22 characters.
                    if (tagName.length() > 20) {
                        tagName = tagName.substring(0, 19) + "...";
                    }
                    setTitleText(tagName);
                    presenter = new WallpaperListPresenter(listFragment, tag);
                    postId = "" + tag.tag_id;
                    pageType = 8;
                    reportTagClick("2", tag.tag_name);
                }
            } else {
                Categories.CategoriesItem item = intent.getParcelableExtra("item");
                if (item != null) {
                    String categoryName = "";
                    // The localized text wins when present; otherwise the raw category name is
                    // shown upper-cased. The same 20-character cut then applies.
                    if (!TextUtils.isEmpty(item.langText)) {
                        categoryName = item.langText;
                    } else {
                        categoryName = item.categoryName.toUpperCase();
                    }
                    if (categoryName.length() > 20) {
                        categoryName = categoryName.substring(0, 19) + "...";
                    }
                    setTitleText(categoryName);
                    presenter = new WallpaperListPresenter(listFragment, item);
                    postId = "" + item.categoryId;
                    pageType = 9;
                    reportTagClick("1", item.categoryName);
                }
            }
            // Without a valid tag or category no presenter exists, so no fragment is added and the
            // container stays empty.
            if (presenter != null) {
                listFragment.setPresenter(presenter);
                transaction.add(R.id.fragment_container, listFragment);
                transaction.commit();
            }
            // The post id reaches the fragment as the "post_id" argument. It is null when neither
            // branch found its Parcelable.
            Bundle bundle = new Bundle();
            bundle.putString("post_id", postId);
            listFragment.setArguments(bundle);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        reportStayDuration(pageType);
    }

    private void reportStayDuration(int pageType) {
        if (showListModel != null) {
            // Elapsed milliseconds since onCreate as a decimal string, e.g. "4200" for a page
            // paused 4.2 seconds after creation.
            String stayTime = "" + (System.currentTimeMillis() - startTime);
            // A single event object with action "5", fixed id and seq "0" and the stay time as
            // "ktime" is wrapped in a JSON array. The array is sent as the report's extra payload.
            JSONObject argsObj = new JSONObject();
            try {
                argsObj.put("ac", "5");
                argsObj.put("pos",
                        MarketUtils.categoryCode(pageType));
                argsObj.put("id", "0");
                argsObj.put("cpack", "");
                argsObj.put("seq", "0");
                argsObj.put("ktime", stayTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray extraArray = new JSONArray();
            extraArray.put(argsObj);

            showListModel.reportShowWallpaperList("5",
                    MarketUtils.categoryCode(pageType),
                    "", extraArray.toString());
        }
    }
    /**
     * Logs a click on a tag or category. The type is "2" for tags and "1" for categories, and it
     * is sent with the raw, untruncated name.
     */
    private void reportTagClick(String type, String name) {
        UserBehaviorLog.report(false,
                "beautify_apkwp_wallpaper_tags",
                "class", type,
                "name", name,
                "click", "1");
    }
}
