/*
 * Concrete update task that uses every BaseUpdateTask behavior unchanged.
 */
package com.telbenex.wallpaper.market.config.request;

public class DefaultUpdateTask extends BaseUpdateTask {
	
	public DefaultUpdateTask(int id, TaskCallback callback, long interval) {
		super(id, callback, interval);
	}
}
