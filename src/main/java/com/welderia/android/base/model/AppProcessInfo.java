/*
 * Holds one process's name, ids, memory and status text. Records sort by process name, and ties go
 * to the larger memory first.
 */
package com.welderia.android.base.model;

import android.graphics.drawable.Drawable;

public class AppProcessInfo implements Comparable<AppProcessInfo>{
	
	public String appName;
	public Drawable icon;
	public String processName;
	public int pid;
	public int uid;
	public long memory;
	public String status;
	public String threadsCount;
	public String cpu;
	
	
	public AppProcessInfo() {
	}
	
	public AppProcessInfo(String processName, int pid, int uid) {
		this.processName = processName;
		this.pid = pid;
		this.uid = uid;
	}

	public int compareTo(AppProcessInfo app) {
		// For two records named app with memory 10 and 20, the one with 20 sorts first.
		if(processName.compareTo(app.processName)==0){
			return memory < app.memory?1:memory==app.memory?0:-1;
		}
		return processName.compareTo(app.processName);
	}
	
}
