/*
 * Base callback with empty get, progress and update hooks that subclasses override.
 */
package com.welderia.android.base.task;

public class TaskListener{
	public void get () {

	}
	
	
	//进程更新
	public void onProgressUpdate (Integer...values) {

	}
	//任务 完成后，更新界面
	public void update () {
		
	}
	
	
}
