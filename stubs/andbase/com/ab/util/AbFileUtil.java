// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AbFileUtil {

	private static final String TAG = "AbFileUtil";

	/**
	 * The app's download folder: Download under its external files dir, or download under its
	 * files dir when there is no external storage. Created if missing.
	 */
	public static String getFileDownloadDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.w(TAG, "cannot create " + dir);
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Writes the bitmap to path as a JPEG, creating the parent folders. When recycle is true the
	 * bitmap is recycled afterwards (the caller no longer needs it). Returns whether the file was
	 * written.
	 */
	public static boolean writeBitmapToSD(String path, Bitmap bitmap, boolean recycle) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		boolean written;
		try (OutputStream out = new FileOutputStream(file)) {
			written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + path, e);
			written = false;
		}
		if (recycle) {
			bitmap.recycle();
		}
		return written;
	}
}
