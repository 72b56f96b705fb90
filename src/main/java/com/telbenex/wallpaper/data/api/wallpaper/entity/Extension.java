/*
 * Carries the extension block of a daily wallpaper response, holding a single sDate string that is
 * parcelled and printed for logging.
 */
package com.telbenex.wallpaper.data.api.wallpaper.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Extension implements Parcelable {

    public String sDate;

    /**
     * Reads the one string that writeToParcel writes.
     */
    protected Extension(Parcel in) {
        sDate = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sDate);
    }

    public static final Creator<Extension> CREATOR = new Creator<Extension>() {
        @Override
        public Extension createFromParcel(Parcel in) {
            return new Extension(in);
        }

        @Override
        public Extension[] newArray(int size) {
            return new Extension[size];
        }
    };

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // With sDate of "x" the result is "sDate = x ; ", and a null sDate prints as "null".
        sb.append("sDate = ").append(sDate).append(" ; ");

        return sb.toString();
    }
}
