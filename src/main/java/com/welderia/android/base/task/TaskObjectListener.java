/*
 * Adds object hooks whose type T is chosen by each caller.
 */
package com.welderia.android.base.task;

public abstract class TaskObjectListener extends TaskListener {
	
	public abstract <T> T getObject();
	
	
	public abstract <T> void update(T object);

}
