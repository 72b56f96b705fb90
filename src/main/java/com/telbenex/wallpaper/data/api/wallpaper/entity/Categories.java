/*
 * Holds a category-list response, as filled by Gson through its SerializedName mappings or rebuilt
 * from a Parcel, with the list of CategoriesItem as the BaseEntity payload. The outer object and
 * each item write their fields to a Parcel in a fixed order, and the matching Parcel constructors
 * read them back in that same order. Paging is delegated to the shared PageInfo, and each item can
 * keep a decoded thumbnail Bitmap that the system may reclaim.
 */
package com.telbenex.wallpaper.data.api.wallpaper.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.lang.ref.SoftReference;
import java.util.List;

public class Categories extends BaseEntity<List<Categories.CategoriesItem>> implements Parcelable {
    public int ret;
    public String msg;
    public String stime;
    public int expires_in;

    @SerializedName("data")
    public List<CategoriesItem> categoriesItems;

    public Categories() {
    }

    /**
     * Returns false when no pagination block was received, so a response without paging is treated
     * as the last page.
     */
    public boolean hadMoreData() {
        return this.pagination != null ? this.pagination.hadMoreData() : false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side without the other corrupts every later value.
     */
    protected Categories(Parcel in) {
        ret = in.readInt();
        msg = in.readString();
        stime = in.readString();
        expires_in = in.readInt();
        // Passing the item class loader lets the Parcel resolve CategoriesItem entries, which
        // writeList stored as Parcelables.
        categoriesItems = in.readArrayList(CategoriesItem.class.getClassLoader());
        pagination = in.readParcelable(PageInfo.class.getClassLoader());
        upack = in.readString();
    }

    public static final Creator<Categories> CREATOR = new Creator<Categories>() {
        @Override
        public Categories createFromParcel(Parcel in) {
            return new Categories(in);
        }

        @Override
        public Categories[] newArray(int size) {
            return new Categories[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ret);
        dest.writeString(msg);
        dest.writeString(stime);
        dest.writeInt(expires_in);
        dest.writeList(categoriesItems);
        dest.writeParcelable(pagination, flags);
        dest.writeString(upack);
    }

    @Override
    public boolean hasData() {
        // An empty list counts as no data, the same as a null list.
        return categoriesItems != null && categoriesItems.size() > 0;

    }

    @Override
    public List<CategoriesItem> getData() {
        return categoriesItems;
    }

    @Override
    public void setData(List<CategoriesItem> pData) {
        categoriesItems = pData;
    }

    @Override
    public int getDataCount() {
        // A null list reports a count of zero instead of throwing.
        return categoriesItems == null ? 0 : categoriesItems.size();
    }

    @Override
    public int getNextOffset() {
        // Without pagination the next request starts at offset 0.
        return pagination == null ? 0 : pagination.getOffset();
    }

    public static class CategoriesItem implements Parcelable {

        @SerializedName("category_id")
        public int categoryId;

        @SerializedName("category_name")
        public String categoryName = "";

        public String description;
        public String image_url = "";

        @SerializedName("thumbnail")
        public String thumbnailUrl = "";

        @SerializedName("lang_text")
        public String langText = "";

        /**
         * Transient keeps the bitmap out of Gson serialisation, and writeToParcel skips it, so a
         * parcelled item arrives without a thumbnail. The soft reference lets the garbage
         * collector free it under memory pressure.
         */
        private transient SoftReference<Bitmap> thumbBitmap;

        /**
         * Reads the six fields in the same order writeToParcel writes them.
         */
        protected CategoriesItem(Parcel in) {
            categoryId = in.readInt();
            categoryName = in.readString();
            description = in.readString();
            image_url = in.readString();
            thumbnailUrl = in.readString();
            langText = in.readString();

        }

        public static final Creator<CategoriesItem> CREATOR = new Creator<CategoriesItem>() {
            @Override
            public CategoriesItem createFromParcel(Parcel in) {
                return new CategoriesItem(in);
            }

            @Override
            public CategoriesItem[] newArray(int size) {
                return new CategoriesItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(categoryId);
            dest.writeString(categoryName);
            dest.writeString(description);
            dest.writeString(image_url);
            dest.writeString(thumbnailUrl);
            dest.writeString(langText);

        }

        public Bitmap getThumbBitmap() {
            // Returns null both when no bitmap was ever set and when the soft reference has been
            // cleared, so callers must be ready to load it again.
            return thumbBitmap == null ? null : thumbBitmap.get();
        }

        public void setThumbBitmap(Bitmap bitmap) {
            // Each call wraps the bitmap in a new soft reference, replacing any earlier one.
            this.thumbBitmap = new SoftReference<Bitmap>(bitmap);
        }

        public boolean isValid() {
            // An item needs both a thumbnail URL and a category name. Either being null or empty
            // makes it invalid, for example a name of "" with any URL.
            return !TextUtils.isEmpty(thumbnailUrl) && !TextUtils.isEmpty(categoryName);
        }

    }
}
