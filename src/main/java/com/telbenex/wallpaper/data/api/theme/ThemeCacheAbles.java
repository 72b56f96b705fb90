/*
 * Holds one page of themes that Gson parses from the theme list responses, together with paging
 * fields and a local cache timestamp. The object also writes itself into a Parcel and reads itself
 * back. writeToParcel and readFromParcel must keep the same field order, including the inherited
 * upack and pagination. The timestamp is set only through setCachedTime, and isTimeout compares it
 * against a 30 minute limit.
 */
package com.telbenex.wallpaper.data.api.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.telbenex.wallpaper.data.api.wallpaper.entity.BaseEntity;
import com.telbenex.wallpaper.data.api.wallpaper.entity.PageInfo;

import java.util.List;

public class ThemeCacheAbles extends BaseEntity<List<Theme>> implements Parcelable {
    /**
     * 1 * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes.
     */
    private static final long OVER_DUE_TIME = 1* 1000 * 60 * 30;

    @SerializedName("resCode")
    private int resCode;

    @SerializedName("msg")
    private String mMsg;

    @SerializedName("stime")
    private String mStime;

    /**
     * Stored as the int the server sends; hasMoreData counts only the value 1 as more data.
     */
    @SerializedName("hasMore")
    private int mMoreData;

    @SerializedName("total")
    private int mTotal = 0;

    @SerializedName("offset")
    private int mOffset = -1;

    @SerializedName("count")
    private int mCount;

    @SerializedName("data")
    public List<Theme> themeList;

    /**
     * Not mapped from JSON and not written to the parcel, so a copy rebuilt from a Parcel starts
     * at 0 and isTimeout reports it as expired.
     */
    private long mCachedTime;


    public static final Parcelable.Creator<ThemeCacheAbles> CREATOR = new Parcelable.Creator<ThemeCacheAbles>(){

        @Override
        public ThemeCacheAbles createFromParcel(Parcel source) {
            return new ThemeCacheAbles(source);
        }

        @Override
        public ThemeCacheAbles[] newArray(int size) {
            return new ThemeCacheAbles[size];
        }
    };

    public ThemeCacheAbles(Parcel source) {
        super();
        readFromParcel(source);
    }

    /**
     * Reads in exactly the order writeToParcel writes: resCode, msg, stime, upack, hasMore, count,
     * offset, total, the theme list, then pagination. A mismatch shifts every later value.
     */
    private void readFromParcel(Parcel in) {
        this.resCode = in.readInt();
        this.mMsg = in.readString();
        this.mStime = in.readString();
        this.upack = in.readString();
        this.mMoreData = in.readInt();
        this.mCount = in.readInt();
        this.mOffset = in.readInt();
        this.mTotal = in.readInt();
        this.themeList = in.readArrayList(Theme.class.getClassLoader());
        this.pagination = in.readParcelable(PageInfo.class.getClassLoader());
    }

    public boolean hasMoreData() {
        return mMoreData == 1;
    }

    public void setMoreData(boolean moreData) {
        mMoreData = (moreData ? 1 : 0);
    }

    public long getCachedTime(){
        return mCachedTime;
    }

    public void setCachedTime(long mCachedTime) {
        this.mCachedTime = mCachedTime;
    }

    /**
     * The test is strictly greater than. If the time was stored at 10,000 ms, a check at 1,810,000
     * ms returns false and one at 1,810,001 ms returns true.
     */
    public boolean isTimeout(){
        return System.currentTimeMillis()-mCachedTime > OVER_DUE_TIME;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public String getUpack() {
        return upack;
    }

    public void setUpack(String upack) {
        this.upack = upack ;
    }

    public String getStime() {
        return mStime;
    }

    public void setStime(String stime) {
        this.mStime = stime;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    /**
     * A null list and an empty list both count as no data, which matches getDataCount returning 0
     * for both.
     */
    @Override
    public boolean hasData() {
        return (themeList != null) && (themeList.size() > 0);
    }

    @Override
    public List<Theme> getData() {
        return themeList;
    }

    @Override
    public void setData(List<Theme> list){
        themeList = list;
    }

    @Override
    public int getDataCount(){
        return (themeList == null) ? 0 : themeList.size();
    }

    /**
     * Returns the server's offset field unchanged; it does not add the item count to the current
     * offset.
     */
    @Override
    public int getNextOffset(){
        return mOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resCode);
        dest.writeString(mMsg);
        dest.writeString(mStime);
        dest.writeString(upack);
        dest.writeInt(mMoreData);
        dest.writeInt(mCount);
        dest.writeInt(mOffset);
        dest.writeInt(mTotal);
        dest.writeList(themeList);
        dest.writeParcelable(this.pagination, flags);
    }
}
