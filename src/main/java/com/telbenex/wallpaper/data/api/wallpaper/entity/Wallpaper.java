/*
 * Holds one wallpaper's metadata, filled by Gson from JSON (through the @SerializedName keys,
 * other fields by their own names) and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order
 * and types, and CREATOR rebuilds objects through that constructor. Decoded bitmaps are held only
 * through weak or soft references and are transient, so Gson skips them and they are not
 * parcelled. They come back null after a parcel round trip or after the garbage collector clears
 * them.
 */
package com.telbenex.wallpaper.data.api.wallpaper.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;

public class Wallpaper implements Parcelable {

    @SerializedName("alias_title")
    public String aliasTitle;
    public String title;

    /**
     * Gson builds the object through the no-argument constructor, so this default stays when the
     * key is absent from the JSON.
     */
    public String upload_time = "0";
    public String source;
    public String description;
    public String author;
    @SerializedName("favorite_count")
    public String favoriteCount;
    @SerializedName("thumbnail_url")
    public String thumbnailUrl = "";
    @SerializedName("image_path")
    public String largeImageUrl = "";
    public List<Tag> tags;
    public int download_count;
    @SerializedName("category_id")
    public int categoryId;
    public boolean isFavorite;
    @SerializedName("previews")
    public List<String> previews;
    @SerializedName("preview")
    public String previewUrl = "";
    public int downloadStatus;
    @SerializedName("wp_apk_url")
    public String lwpApkUrl;
    @SerializedName("package")
    public String mPackageName;
    @SerializedName("multi_screen")
    public int multiScreenFlag = 1;

    /**
     * The thumbnail is weakly held, so it can be cleared at the next collection once nothing else
     * references it; the big and preview bitmaps are softly held and usually survive until memory
     * runs low.
     */
    private transient WeakReference<Bitmap> thumbBitmap;
    private transient SoftReference<Bitmap> bigBitmap;
    private transient SoftReference<Bitmap> preBitmap;

    @SerializedName("type")
    public int mType = 0;
    public String localImagePath = "";
    public String localPreViewImagePath = "";
    public String localBigImagePath = "";

    public String localImageFileName = "";
    public String cpack;
    @SerializedName("publish_time")
    public String publishTime;
    /**
     * Any non-empty value marks a daily wallpaper; setDailyWallpaper() and
     * emptyDailyWallpaperTag() set and clear it.
     */
    public String mDailyWallpaperMark = "";

    public String mDailyWpOnLineDate = "";

    public Wallpaper() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method at
     * a different position shifts every later value. The lists come back as ArrayList, and a list
     * written as null reads back as null.
     */
    protected Wallpaper(Parcel in) {
        aliasTitle = in.readString();
        title = in.readString();
        upload_time = in.readString();
        source = in.readString();
        description = in.readString();
        author = in.readString();
        thumbnailUrl = in.readString();
        download_count = in.readInt();
        largeImageUrl = in.readString();
        previewUrl = in.readString();
        favoriteCount = in.readString();
        lwpApkUrl = in.readString();
        mPackageName = in.readString();
        categoryId = in.readInt();
        // The boolean travels as a byte, where 1 means true and 0 means false.
        isFavorite = in.readByte() != 0;
        tags = in.readArrayList(Tag.class.getClassLoader());
        previews = in.readArrayList(String.class.getClassLoader());
        multiScreenFlag = in.readInt();
        localImagePath = in.readString();
        localPreViewImagePath = in.readString();
        localBigImagePath = in.readString();
        downloadStatus = in.readInt();
        localImageFileName = in.readString();
        cpack = in.readString();
        publishTime = in.readString();
        mDailyWallpaperMark = in.readString();
        mDailyWpOnLineDate = in.readString();
        mType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aliasTitle);
        dest.writeString(title);
        dest.writeString(upload_time);
        dest.writeString(source);
        dest.writeString(description);
        dest.writeString(author);
        dest.writeString(thumbnailUrl);
        dest.writeInt(download_count);
        dest.writeString(largeImageUrl);
        dest.writeString(previewUrl);
        dest.writeString(favoriteCount);
        dest.writeString(lwpApkUrl);
        dest.writeString(mPackageName);
        dest.writeInt(categoryId);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        // writeList writes each element with its type, so every Tag goes through Tag.writeToParcel
        // and is rebuilt by Tag.CREATOR on reading.
        dest.writeList(tags);
        dest.writeList(previews);
        dest.writeInt(multiScreenFlag);
        dest.writeString(localImagePath);
        dest.writeString(localPreViewImagePath);
        dest.writeString(localBigImagePath);
        dest.writeInt(downloadStatus);
        dest.writeString(localImageFileName);
        dest.writeString(cpack);
        dest.writeString(publishTime);
        dest.writeString(mDailyWallpaperMark);
        dest.writeString(mDailyWpOnLineDate);
        dest.writeInt(mType);
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {

        @Override
        public Wallpaper createFromParcel(Parcel source) {
            return new Wallpaper(source);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    /**
     * Multi-screen effect wallpaper
     */
    public boolean isMultiScreen() {
        // Only the exact value 1 counts; 0 or 2, for example, both give false.
        return multiScreenFlag == 1;
    }

    public Bitmap getThumbBitmap() {
        // Returns null both when no bitmap was ever set and when the referent has been collected,
        // so callers must reload on null.
        return thumbBitmap == null ? null : thumbBitmap.get();
    }

    public void setThumbBitmap(Bitmap bitmap) {
        thumbBitmap = new WeakReference<Bitmap>(bitmap);
    }

    public Bitmap getPreviewBitmap() {
        return preBitmap == null ? null : preBitmap.get();
    }

    public Bitmap getBigBitmap() {
        return bigBitmap == null ? null : bigBitmap.get();
    }

    public boolean isDailyWallpaper() {
        // TextUtils.isEmpty treats null and "" alike, so either one means not daily.
        return !TextUtils.isEmpty(mDailyWallpaperMark);
    }

    public void setDailyWallpaper() {
        mDailyWallpaperMark = "dailyWallpaper";
    }

    public void emptyDailyWallpaperTag() {
        mDailyWallpaperMark = "";
    }

    public void setBigBitmap(Bitmap bitmap) {
        bigBitmap = new SoftReference<Bitmap>(bitmap);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        preBitmap = new SoftReference<Bitmap>(bitmap);
    }

    /**
     * Lists only a subset of fields; tags, local paths, the favorite flag and the daily mark are
     * not shown.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("aliasTitle").append(" = ").append(aliasTitle).append(" ;");
        sb.append("title").append(" = ").append(title).append(" ;");
        sb.append("upload_time").append(" = ").append(upload_time).append(" ;");
        sb.append("source").append(" = ").append(source).append(" ;");
        sb.append("description").append(" = ").append(description).append(" ;");
        sb.append("author").append(" = ").append(author).append(" ;");
        sb.append("thumbnail_url").append(" = ").append(thumbnailUrl).append(" ;");
        sb.append("author").append(" = ").append(author).append(" ;");
        sb.append("download_count").append(" = ").append(download_count).append(" ;");
        sb.append("largeImageUrl").append(" = ").append(largeImageUrl).append(" ;");
        sb.append("previewUrl").append(" = ").append(previewUrl).append(" ;");
        sb.append("favoriteCount").append(" = ").append(favoriteCount).append(" ;");
        sb.append("lwpApkUrl").append(" = ").append(lwpApkUrl).append(" ;");
        sb.append("multiScreenFlag").append(" = ").append(multiScreenFlag).append(" ;");
        sb.append("cpack").append(" = ").append(cpack).append(" ;");
        sb.append("publishTime").append(" = ").append(publishTime).append(" ;");

        sb.append("type").append(" = ").append(mType).append(" ;");
        return sb.toString();
    }

    /**
     * All four strings must be non-null and non-empty; a wallpaper with a thumbnail URL but
     * previewUrl "" gives false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(aliasTitle) && !TextUtils.isEmpty(thumbnailUrl) &&
                !TextUtils.isEmpty(largeImageUrl) && !TextUtils.isEmpty(previewUrl);
    }

    /**
     * Tags parcelled inside Wallpaper.tags; it has only the Parcel constructor.
     */
    public static class Tag implements Parcelable {
        public int tag_id;
        public String tag_name;

        /**
         * Reads the id and then the name, the same order writeToParcel uses.
         */
        protected Tag(Parcel in) {
            tag_id = in.readInt();
            tag_name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(tag_id);
            dest.writeString(tag_name);
        }

        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };
    }
}
