/*
 * Reads an image file downsampled by a power of two so that it fits within the given bounds. It
 * decodes only the header first to choose the factor, then decodes the pixels; a missing or
 * undecodable file gives null.
 */
package com.welderia.android.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtil {

	/**
	 * 按比例缩小读取图片，结果不超过 maxWidth x maxHeight；读不出返回 null
	 */
	public static Bitmap getScaleBitmap(File file, int maxWidth, int maxHeight) {
		if (file == null || !file.isFile()) {
			return null;
		}
		String path = file.getAbsolutePath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Unlike ImageLoader, this doubles until both sides fit inside the bounds. A 4000x3000
		// file with a 1080x1920 limit goes from 1 to 2 (2000 wide, too wide) to 4 (1000x750), so
		// it stops at 4.
		while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
