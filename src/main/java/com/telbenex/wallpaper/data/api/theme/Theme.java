/*
 * A theme entry that Gson fills from JSON, with SerializedName mapping the package_name and
 * cover_url keys, and that is passed between components as a Parcelable. The five data fields
 * travel through the parcel, while the thumbnail stays in memory only.
 */
package com.telbenex.wallpaper.data.api.theme;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.lang.ref.SoftReference;

/**
 * One item of a theme list: a launcher or keyboard theme offered on the Play Store.
 */
public class Theme implements Parcelable {

    public int id;

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("cover_url")
    public String coverUrl;

    /**
     * The store link the item opens.
     */
    public String url;

    public String cpack;

    /**
     * Held only in memory: transient for Gson and not parcelled.
     */
    private transient SoftReference<Bitmap> thumbBitmap;

    public Theme() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, packageName, coverUrl, url, cpack.
     * Adding or moving a field means changing both methods together.
     */
    protected Theme(Parcel in) {
        id = in.readInt();
        packageName = in.readString();
        coverUrl = in.readString();
        url = in.readString();
        cpack = in.readString();
    }

    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(packageName);
        dest.writeString(coverUrl);
        dest.writeString(url);
        dest.writeString(cpack);
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getCpack() {
        return cpack;
    }

    public Bitmap getThumbBitmap() {
        // Null when no bitmap was ever set, when null was set, or after the garbage collector has
        // cleared the soft reference under memory pressure, so callers must be ready to load the
        // thumbnail again.
        return thumbBitmap == null ? null : thumbBitmap.get();
    }

    public void setThumbBitmap(Bitmap bitmap) {
        this.thumbBitmap = new SoftReference<Bitmap>(bitmap);
    }
}
