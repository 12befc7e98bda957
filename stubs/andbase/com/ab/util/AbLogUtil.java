// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.util;

import android.util.Log;

public class AbLogUtil {

	/** Logs at debug level, tagged with the class's simple name. */
	public static void d(Class<?> clazz, String msg) {
		Log.d(clazz.getSimpleName(), msg);
	}
}
