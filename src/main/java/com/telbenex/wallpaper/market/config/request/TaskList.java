/*
 * Holds update tasks in insertion order; findById scans linearly and returns the first task with
 * that id, or null.
 */
package com.telbenex.wallpaper.market.config.request;

import java.util.ArrayList;
import java.util.List;

public class TaskList {
	
	private List<UpdateTask> tasks = new ArrayList<UpdateTask>();
	
	public void add(UpdateTask task) {
		tasks.add(task);
	}
	
	public UpdateTask findById(int target) {
		UpdateTask task = null;
		
		for (int i = 0; i < tasks.size(); i++) {
			UpdateTask candidate = tasks.get(i);
			if(candidate.getId() == target) {
				task = candidate;
				break;
			}
		}
		
		return task;
	}
	
	public List<UpdateTask> getTasks() {
		// Returns the live list, so changes made by callers affect this TaskList.
		return tasks;
	}
}
