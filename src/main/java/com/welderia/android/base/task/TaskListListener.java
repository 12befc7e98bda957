/*
 * Adds list hooks: getList supplies data, and update(List) receives the result.
 */
package com.welderia.android.base.task;

import java.util.List;

public abstract class TaskListListener extends TaskListener{

	
	public abstract List<?> getList();
	
	
	public abstract void update(List<?> list);
}
