/*
 * Describes paging for a response: a more-data flag, a page count, the offset for the next request
 * and a total. It is parcelled as four ints in a fixed order and consulted by the response classes
 * through hadMoreData and getOffset.
 */
package com.telbenex.wallpaper.data.api.wallpaper.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo implements Parcelable {

    /**
     * Only the value 1 means more pages exist; any other value, including the default 0, means no
     * more.
     */
    public int hasMore;
    public int count;
    public int offset = 0;
    public int total;

    /**
     * Protected, so outside code gets a default instance through the entity classes, for example
     * WallPapersInfo.getDefaultInstance.
     */
    protected PageInfo() {
    }

    /**
     * Reads the four ints in the same order writeToParcel writes them.
     */
    protected PageInfo(Parcel in) {
        hasMore = in.readInt();
        count = in.readInt();
        offset = in.readInt();
        total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasMore);
        dest.writeInt(count);
        dest.writeInt(offset);
        dest.writeInt(total);
    }

    public boolean hadMoreData() {
        // With hasMore set to 2 this still returns false, because the check is equality with 1.
        return hasMore == 1;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PageInfo> CREATOR = new Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel in) {
            return new PageInfo(in);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("hasMore = ").append(hasMore).append(" ; ");
        sb.append("count = ").append(count).append(" ; ");
        sb.append("offset = ").append(offset).append(" ; ");
        sb.append("total = ").append(total).append(" ; ");

        return sb.toString();
    }
}
