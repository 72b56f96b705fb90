/*
 * Holds a daily wallpaper response whose payload is a list of Wallpaper, plus an Extension block
 * and the inherited pagination. It can be rebuilt from a Parcel, and writeToParcel and
 * readFromParcel must keep the same field order: header fields, list, extension, pagination,
 * upack.
 */
package com.telbenex.wallpaper.data.api.wallpaper.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyWallpaperInfo extends BaseEntity<List<Wallpaper>>
        implements Parcelable {

    public int ret;
    public String msg;
    public String stime;
    @SerializedName("data")
    public List<Wallpaper> mData;
    @SerializedName("extension")
    public Extension mExtension;

    protected DailyWallpaperInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The read order must mirror writeToParcel, with the extension read before pagination.
     */
    private void readFromParcel(Parcel in) {
        ret = in.readInt();
        msg = in.readString();
        stime = in.readString();
        mData = in.readArrayList(Wallpaper.class.getClassLoader());
        mExtension = in.readParcelable(Extension.class.getClassLoader());
        // The PageInfo class loader is needed because writeParcelable stores the concrete class
        // name for the reader to resolve.
        pagination = in.readParcelable(PageInfo.class.getClassLoader());
        upack = in.readString();
    }

    @Override
    public boolean hasData() {
        // A null or empty list both report no data.
        return mData != null && mData.size() > 0;
    }

    @Override
    public List<Wallpaper> getData() {
        return mData;
    }

    @Override
    public void setData(List<Wallpaper> pData) {
        mData = pData;
    }

    @Override
    public int getDataCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getNextOffset() {
        // Falls back to offset 0 when the response had no pagination.
        return pagination == null ? 0 : pagination.getOffset();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ret);
        dest.writeString(msg);
        dest.writeString(stime);
        dest.writeList(mData);
        dest.writeParcelable(mExtension, flags);
        dest.writeParcelable(pagination, flags);
        dest.writeString(upack);
    }

    public static final Creator<DailyWallpaperInfo> CREATOR = new Creator<DailyWallpaperInfo>() {
        @Override
        public DailyWallpaperInfo createFromParcel(Parcel in) {
            return new DailyWallpaperInfo(in);
        }

        @Override
        public DailyWallpaperInfo[] newArray(int size) {
            return new DailyWallpaperInfo[size];
        }
    };
}
