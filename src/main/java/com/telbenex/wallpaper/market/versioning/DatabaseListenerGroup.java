/*
 * Singleton that fans each schema call out to its listeners in the order they were added.
 */
package com.telbenex.wallpaper.market.versioning;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseListenerGroup implements VersionSchema {

    private List<VersionSchema> listeners;
    private static DatabaseListenerGroup instance;

    public static DatabaseListenerGroup getInstance() {
        if (instance == null) {
            instance = new DatabaseListenerGroup();
        }

        return instance;
    }

    private DatabaseListenerGroup() {
        listeners = new ArrayList<VersionSchema>();
    }

    /**
     * No duplicate check: a listener added twice receives every call twice.
     */
    public void addListener(VersionSchema listener) {
        listeners.add(listener);
    }

    @Override
    public void setHelper(SQLiteOpenHelper helper) {
        // With no listeners registered, this and the other forwarding calls do nothing.
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).setHelper(helper);
        }
    }

    @Override
    public void createSchema(SQLiteDatabase database) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).createSchema(database);
        }
    }

    @Override
    public void upgradeSchema(SQLiteDatabase database, int oldVer, int curVer) {
        for (int i=0; i<listeners.size(); i++) {
            listeners.get(i).upgradeSchema(database, oldVer, curVer);
        }
    }
}
