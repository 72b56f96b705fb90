/*
 * Base for update tasks: holds an id, an interval, a version (starting at "0") and an active flag
 * (starting true). saveResult stores a downloaded result away from the caller's thread. It saves
 * the result through UpdateStore under the task id, then reports that id to the callback.
 */
package com.telbenex.wallpaper.market.config.request;

import com.telbenex.wallpaper.commonutils.ThreadUtils;

public abstract class BaseUpdateTask implements UpdateTask {
	
	private int id;
	
	private TaskCallback callback;
	private long interval;
	
	private String version;
	private boolean active;
	
	public BaseUpdateTask(int id, TaskCallback callback, long interval) {
		this.id = id;
		this.callback = callback;
		this.interval = interval;
		
		version = "0";
		active = true;
	}
	
	@Override
	public void prepare() {
		
	}
	
	@Override
	public void saveResult(final String version, final String entity) {
		ThreadUtils.post(2, new Runnable() {
			
			@Override
			public void run() {
				// The id doubles as the PREF_NAMES index in UpdateStore, so it must be 0 or 1.
				UpdateStore.getInstance().saveUpdate(getId(), version, entity);
				
				callback.onComplete(id);
			}
		});
	}
	
	public int getId() {
		return id;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public long getInterval() {
		return interval;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
}
