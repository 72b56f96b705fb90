/*
 * Holds a wallpaper-list response, read through its "data" mapping or from a Parcel, with no
 * extension block. The parcel order is header fields, list, pagination and upack, shared by
 * writeToParcel and readFromParcel. Unlike the sibling responses, hasData here only checks for a
 * non-null list.
 */
package com.telbenex.wallpaper.data.api.wallpaper.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GCMWallpaperInfo extends BaseEntity<List<Wallpaper>> implements Parcelable{

    public int ret;
    public String msg;
    public String stime;
    @SerializedName("data")
    public List<Wallpaper> mWallpaper;

    /**
     * Public so the CREATOR, or any caller holding a Parcel, can rebuild an instance, and it
     * delegates to readFromParcel.
     */
    public GCMWallpaperInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ret);
        dest.writeString(msg);
        dest.writeString(stime);
        dest.writeList(mWallpaper);
        dest.writeParcelable(pagination, flags);
        dest.writeString(upack);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match writeToParcel; there is no extension field between the list and
     * pagination.
     */
    private void readFromParcel(Parcel in) {
        ret = in.readInt();
        msg = in.readString();
        stime = in.readString();
        mWallpaper = in.readArrayList(Wallpaper.class.getClassLoader());
        pagination = in.readParcelable(PageInfo.class.getClassLoader());
        upack = in.readString();
    }

    public static final Creator<GCMWallpaperInfo> CREATOR = new Creator<GCMWallpaperInfo>() {
        @Override
        public GCMWallpaperInfo createFromParcel(Parcel in) {
            return new GCMWallpaperInfo(in);
        }

        @Override
        public GCMWallpaperInfo[] newArray(int size) {
            return new GCMWallpaperInfo[size];
        }
    };

    @Override
    public boolean hasData() {
        // Returns true for an empty list as long as it is not null, so an empty push payload still
        // counts as data.
        return mWallpaper != null;
    }

    @Override
    public void setData(List<Wallpaper> pData) {
        mWallpaper = pData;
    }

    @Override
    public List<Wallpaper> getData() {
        return mWallpaper;
    }

    @Override
    public int getDataCount() {
        // Zero for a null list, otherwise the list size.
        return mWallpaper == null ? 0 : mWallpaper.size();
    }

    @Override
    public int getNextOffset() {
        return pagination == null ? 0 : pagination.getOffset();
    }
}
