/*
 * Receives the id of an update task once its result is stored.
 */
package com.telbenex.wallpaper.market.config.request;

public interface TaskCallback {
	
	void onComplete(int taskId);
}
