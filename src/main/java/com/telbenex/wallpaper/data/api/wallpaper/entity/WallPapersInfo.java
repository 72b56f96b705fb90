/*
 * Holds a wallpaper-list response, filled by Gson from its "data" mapping or rebuilt from a
 * Parcel, with the list as the BaseEntity payload. Static factories build a default instance with
 * ret 200 and an empty PageInfo, optionally wrapping a given list. The parcel order is header
 * fields, list, pagination and upack, shared by writeToParcel and readFromParcel. copy gives an
 * instance whose list and pagination can be changed without affecting the source.
 */
package com.telbenex.wallpaper.data.api.wallpaper.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WallPapersInfo extends BaseEntity<List<Wallpaper>> implements Parcelable {

    public int ret;
    public String msg;
    public String stime;
    @SerializedName("data")
    public List<Wallpaper> wallpapers;

    public WallPapersInfo() {

    }

    public WallPapersInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The fresh PageInfo has hasMore 0 and offset 0, so hadMoreData returns false and
     * getNextOffset returns 0, while ret is 200 and msg stays null.
     */
    public static WallPapersInfo getDefaultInstance() {
        WallPapersInfo tWallPapersInfo = new WallPapersInfo();
        tWallPapersInfo.ret = 200;
        tWallPapersInfo.pagination = new PageInfo();
        return tWallPapersInfo;

    }

    /**
     * The given list is stored as is, not copied, so later changes to it show through this
     * instance; a null list leaves hasData false.
     */
    public static WallPapersInfo getDefaultInstance(List<Wallpaper> pWallpapers) {
        WallPapersInfo tWallPapersInfo = getDefaultInstance();
        tWallPapersInfo.wallpapers = pWallpapers;
        return tWallPapersInfo;
    }

    /**
     * The order must match writeToParcel exactly, or later fields are read from the wrong
     * positions.
     */
    private void readFromParcel(Parcel in) {
        ret = in.readInt();
        msg = in.readString();
        stime = in.readString();
        wallpapers = in.readArrayList(Wallpaper.class.getClassLoader());
        pagination = in.readParcelable(PageInfo.class.getClassLoader());
        upack = in.readString();
    }

    public static final Creator<WallPapersInfo> CREATOR = new Creator<WallPapersInfo>() {

        @Override
        public WallPapersInfo[] newArray(int size) {
            return new WallPapersInfo[size];
        }

        @Override
        public WallPapersInfo createFromParcel(Parcel in) {
            return new WallPapersInfo(in);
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
        dest.writeList(wallpapers);
        dest.writeParcelable(pagination, flags);
        dest.writeString(upack);
    }

    /**
     * False when pagination is missing; otherwise true only when hasMore is 1.
     */
    public boolean hadMoreData() {
        return this.pagination != null ? this.pagination.hadMoreData() : false;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        // Multi-line text for logging, one field per line, with null fields printed as "null".
        builder.append("ret = ").append(ret).append(" ;\n");
        builder.append("msg = ").append(msg).append(" ;\n");
        builder.append("stime = ").append(stime).append(" ;\n");
        // The list prints through List.toString, so each element appears through its own toString.
        builder.append("\t\twallpapers = ").append(wallpapers).append(" ;\n");
        builder.append("page = ").append(pagination).append(" ;\n");
        builder.append("upack = ").append(upack).append(" ;\n");

        return builder.toString();
    }

    @Override
    public boolean hasData() {
        // Unlike GCMWallpaperInfo, an empty list counts as no data here.
        return (this.wallpapers != null && this.wallpapers.size() > 0);
    }

    @Override
    public List<Wallpaper> getData() {
        return wallpapers;
    }

    @Override
    public void setData(List<Wallpaper> pData) {
        wallpapers = pData;
    }

    @Override
    public int getDataCount() {
        return wallpapers == null ? 0 : wallpapers.size();
    }

    @Override
    public int getNextOffset() {
        // Offset 0 is used when there is no pagination, which starts from the first page.
        return pagination == null ? 0 : pagination.getOffset();
    }

    /**
     * Header fields are copied by value and pagination is rebuilt field by field, so changes to
     * the copy's paging leave the source alone. Wallpaper elements are shared between both lists,
     * not cloned, and upack is not copied, so it stays null in the copy.
     */
    public WallPapersInfo copy() {
        WallPapersInfo copy = new WallPapersInfo();
        copy.ret = ret;
        copy.msg = msg;
        copy.stime = stime;
        if (pagination != null) {
            PageInfo copyPageInfo = new PageInfo();
            copyPageInfo.hasMore = pagination.hasMore;
            copyPageInfo.count = pagination.count;
            copyPageInfo.offset = pagination.offset;
            copyPageInfo.total = pagination.total;
            copy.pagination = copyPageInfo;
        }
        // A new list lets callers add or remove entries without touching the source. A missing
        // list stays null, as the ArrayList copy constructor throws on null.
        copy.wallpapers = wallpapers == null ? null : new ArrayList<Wallpaper>(wallpapers);
        return copy;
    }
}
