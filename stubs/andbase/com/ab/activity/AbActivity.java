// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.activity;

import android.app.Activity;

import com.ab.view.ioc.AbIocView;

import java.lang.reflect.Field;

/** An Activity whose @AbIocView fields are filled from the content view. */
public class AbActivity extends Activity {

	/** Sets the content view, then gives every @AbIocView field of the subclasses findViewById(id). */
	public void setAbContentView(int layoutResID) {
		setContentView(layoutResID);
		for (Class<?> c = getClass(); c != AbActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				AbIocView ioc = field.getAnnotation(AbIocView.class);
				if (ioc == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(this, findViewById(ioc.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot set " + c.getName() + "." + field.getName(), e);
				}
			}
		}
	}
}
