/*
 * Keeps paging state for a model whose entity wraps a child payload: a page counter, an offset
 * that moves forward by the page size, a has-more flag, and a list that merges each loaded page
 * into one growing result. Subclasses supply refresh and load-more loading. Until
 * setRequestCountPerPage is called the page size is 0, so setNextOffset derives offsets from 0.
 */
package com.telbenex.wallpaper.data.base;

import com.telbenex.wallpaper.data.api.wallpaper.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginatedModel<PARENT extends BaseEntity<CHILD>, CHILD> extends
        BaseModel<PARENT, CHILD> {

    private int mCurrentPageIndex = 1;
    private int mRequestDataCount = 0;
    private int mNextOffset;
    protected boolean mHasMoreData = true;

    private ArrayList mAllDataList = new ArrayList();

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    /**
     * Only the value 1 sets the flag; 0, negatives and any other number clear it.
     */
    public void setHasMoreData(int hasMoreData) {
        if (hasMoreData == 1) {
            mHasMoreData = true;
        } else {
            mHasMoreData = false;
        }
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    /**
     * When more data remains, returns the current index and then advances it: at 1 it returns 1
     * and leaves 2. With no more data the index stays where it is.
     */
    public int getNextPageIndex() {
        if (mHasMoreData) {
            return mCurrentPageIndex++;
        }
        return mCurrentPageIndex;
    }

    public void setRequestCountPerPage(int count) {
        mRequestDataCount = count;
    }

    public abstract void getRefreshData(boolean isLatest, DataSource.OnLoadDataResultCallback<PARENT> callback);

    public abstract void getMoreData(DataSource.OnLoadDataResultCallback<PARENT> callback);

    /**
     * A non-positive offset means derive it: with page size 20 and last offset 40, passing 0 gives
     * 60. clear overrides both cases and restarts at one page, 20, whatever offset was passed.
     */
    public int setNextOffset(boolean clear, int offset) {
        if (offset <= 0) {
            offset = mNextOffset + mRequestDataCount;
        }
        if (clear) {
            offset = mRequestDataCount;
        }
        mNextOffset = offset;
        return mNextOffset;
    }

    public int getNextOffset() {
        return mNextOffset;
    }

    @Override
    @SuppressWarnings("unchecked")
    public CHILD composesAllData(CHILD data, boolean isReset) {
        if (data != null && data instanceof List) {
            if (isReset) {
                mAllDataList.clear();
            }
            mAllDataList.addAll((List) data);
            data = (CHILD) mAllDataList;
        }

        return data;
    }

}
