package com.telbenex.wallpaper.data.base;

import com.telbenex.wallpaper.data.api.wallpaper.entity.BaseEntity;

import retrofit2.Call;
import retrofit2.Callback;

public interface IModel<PARENT extends BaseEntity<CHILD>, CHILD> {


    void cancel();

    /**
     * An implementation may cancel its previous call before starting this one, as BaseModel does.
     */
    void request(Call<PARENT> call, Callback<PARENT> callback);

    /**
     * Merges a page into the data loaded so far. A model without paging keeps each page as it is.
     */
    default CHILD composesAllData(CHILD data, boolean isReset) {
        return data;
    }
}
