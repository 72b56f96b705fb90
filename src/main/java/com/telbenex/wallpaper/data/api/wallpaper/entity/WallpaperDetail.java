/*
 * Wraps the server's reply for a single wallpaper's detail: Gson fills ret, msg, stime and the
 * "data" object into detail, and the BaseEntity methods expose that object to the models. The
 * outer entity counts as having data whenever detail is present and then reports a count of 1. The
 * nested Detail reports data only when its tags list is non-null and non-empty. Both read the next
 * offset from the inherited pagination and fall back to 0 when it is absent.
 */
package com.telbenex.wallpaper.data.api.wallpaper.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WallpaperDetail extends BaseEntity<WallpaperDetail.Detail> {
    public int ret;
    public String msg;
    public long stime;

    @SerializedName("data")
    public Detail detail;

    public static class Detail extends BaseEntity<List<Tag>> {

        @SerializedName("thumbnail_url")
        public String thumbnailUrl;
        @SerializedName("image_path")
        public String largeImageUrl;
        public String title;
        public String description;
        public List<Tag> tags;
        @SerializedName("download_count")
        public String downloadCount;
        public String author;

        @Override
        public boolean hasData() {
            return tags != null && tags.size() > 0;
        }

        @Override
        public List<Tag> getData() {
            return this.tags;
        }

        @Override
        public int getDataCount() {
            return 0;
        }

        @Override
        public int getNextOffset() {
            return pagination == null ? 0 : pagination.getOffset();
        }

        @Override
        public void setData(List<Tag> data) {
            tags = data;
        }
    }

    @Override
    public boolean hasData() {
        return detail != null;
    }

    @Override
    public int getNextOffset() {
        return pagination == null ? 0 : pagination.getOffset();
    }

    @Override
    public Detail getData() {
        return detail;
    }

    @Override
    public void setData(Detail data) {
        detail = data;
    }

    @Override
    public int getDataCount() {
        return hasData() ? 1 : 0;
    }

    /**
     * Separate from Wallpaper.Tag; Detail.tags is deserialized into this type.
     */
    public static class Tag {
        public int tag_id;
        public int tag_name;
    }
}
