/*
 * Loads remote images into ImageViews through one process-wide instance. display first checks an
 * in-memory LRU cache keyed by URL and target size. On a miss, a three-thread pool downloads the
 * bytes, downsamples them, stores the result in the cache and posts it to the main thread. The
 * view's tag records the URL it last asked for, so a result that arrives after the view was reused
 * for another URL is dropped. The Context is used only to size the cache, and callers obtain the
 * loader through getInstance.
 */
package com.welderia.android.base.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台下载、按尺寸缩小、内存缓存
 */
public class ImageLoader {
	private static ImageLoader instance;

	private final LruCache<String, Bitmap> cache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		// 缓存占应用可用内存的 1/8，按字节计
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes. For a 64 MB class this gives 64*1024*1024/8 = 8,388,608
		// bytes as the cache limit.
		int maxBytes = am.getMemoryClass() * 1024 * 1024 / 8;
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are sized in bytes to match the byte limit above. With LruCache's
				// default size of one per entry, the limit would count bitmaps instead.
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			// The application context is used so that the static instance does not hold on to an
			// activity.
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 显示图片；占位图由调用方设置。view 已换成别的地址时不再设置
	 */
	public void display(final ImageView view, final String url, final int width, final int height) {
		// The tag is set before any early return. A null URL or a cache hit therefore also
		// replaces the earlier request, and a late download for the old URL is not shown.
		view.setTag(url);
		if (url == null) {
			return;
		}
		// The size is part of the key because one URL decodes to different bitmaps for different
		// targets, for example url#100x100 and url#400x300.
		final String key = url + "#" + width + "x" + height;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. A failed download caches nothing and leaves the caller's
				// placeholder, so a later display tries again.
				final Bitmap bitmap = download(url, width, height);
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// ImageViews may only be changed on the main thread, hence the handler. If
						// the tag now holds another URL, or null, equals is false and the bitmap
						// is skipped.
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url, int width, int height) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 yields null, so an error page is never decoded as an
			// image.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The whole body is buffered because it is decoded twice: once for its bounds only,
			// once for its pixels.
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// BitmapFactory reports -1 dimensions for data it cannot read, so a body that is not
			// an image returns null here.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			// 取缩小后仍不小于目标尺寸的最大 2 的幂
			int sampleSize = 1;
			// Doubles the factor while one more halving still leaves both sides at least the
			// target. A 1600x1200 image for 300x300 goes from 1 to 2 (800x600) to 4 (400x300). A
			// factor of 8 would give 200x150, so it stays 4.
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			Log.e(ImageLoader.class.getName(), "load " + url + " failed", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.w(ImageLoader.class.getName(), e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
