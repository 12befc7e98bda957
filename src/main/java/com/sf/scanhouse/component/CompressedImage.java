/*
 * Turns image data between streams, byte arrays and bitmaps. input2byte reads an InputStream into
 * memory, decodeThumbBitmapForByte decodes such bytes at reduced size in two BitmapFactory passes,
 * and bitmap2Bytes encodes a bitmap back to PNG bytes.
 */
package com.sf.scanhouse.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CompressedImage {
	/**
	 * 读取输入流的全部内容为byte[]
	 * 
	 * @param inStream
	 *            输入流
	 * @return 读取到的数据，读取出错时为null
	 * @throws IOException
	 */
	public byte[] input2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream swapStream = null;
		byte[] b = null;
		try {
			swapStream = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int rc;
			// Reads 1 KB at a time until read returns -1, appending only the rc bytes each read
			// actually filled.
			while ((rc = inStream.read(buff)) != -1) {
				swapStream.write(buff, 0, rc);
			}
			b = swapStream.toByteArray();
		} catch (Exception ex) {
			// 读取出错时返回null
		} finally {
			if (swapStream != null) {
				swapStream.close();
			}
		}
		return b;
	}

	/**
	 * 缩略图
	 * 
	 * @param data
	 *            原始图片数据
	 * @param size
	 *            最大值
	 * @return 缩略图
	 */
	public Bitmap decodeThumbBitmapForByte(byte[] data, Point size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, so the scale is known before any
		// pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int scale = computeScale(opts, size);
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/**
	 * Bitmap→byte[]
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 计算缩放比例
	 */
	private int computeScale(BitmapFactory.Options opts, Point size) {
		int scale = 1;
		if (size != null) {
			int width = opts.outWidth;
			int height = opts.outHeight;
			if (width > size.x || height > size.y) {
				// Example: 4000x3000 into 800x600 gives sw 5 and sh 5, so scale 5. The smaller of
				// the two ratios is used, and a null size keeps scale 1.
				int sw = Math.round((float) width / (float) size.x);
				int sh = Math.round((float) height / (float) size.y);
				scale = (sw < sh) ? sw : sh;
			}
		}
		return scale;
	}
}
