/*
 * Abstract base for list-bearing API responses: each subclass exposes its typed payload through
 * hasData, getData, setData, getDataCount and getNextOffset, on top of the shared pagination and
 * upack fields.
 */
package com.telbenex.wallpaper.data.api.wallpaper.entity;

public abstract class BaseEntity<E> {

    public PageInfo pagination;

    public String upack;

    public abstract boolean hasData();

    public abstract E getData();

    public abstract void setData(E pData);

    public abstract int getDataCount();

    public PageInfo getPageInfo() {
        return this.pagination;
    }

    public abstract int getNextOffset();

}
