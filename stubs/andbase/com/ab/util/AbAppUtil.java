// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AbAppUtil {

	/** Hands the package file to the system installer. */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
