/*
 * Receives the PREF_NAMES index plus old and new version; old is "" after an insert.
 */
package com.telbenex.wallpaper.market.versioning;

public interface VersionSaver {
	
	void save(int index, String oldVersion, String newVersion);
}
