/*
 * Contract for an update task; PREF_NAMES supplies the names that task ids and version indexes
 * select.
 */
package com.telbenex.wallpaper.market.config.request;

public interface UpdateTask {
	
	String[] PREF_NAMES = { "reserve", "wp_preferences" };
	
	void prepare();
	
	void setVersion(String version);
	
	void saveResult(String version, String value);
	
	void setActive(boolean active);
	
	int getId();
	
	String getVersion();
	
	long getInterval();
	
	boolean isActive();
}
