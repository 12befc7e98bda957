// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads pictures off the main thread, keeps them in memory and shows them in ImageViews. */
public class AbImageLoader {

	/** Told of each picture loaded, on the main thread. */
	public interface OnImageListener {
		void onLoad(String url, Bitmap bitmap);
	}

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage, errorImage, emptyImage;
	private OnImageListener onImageListener;

	public static AbImageLoader newInstance(Context context) {
		return new AbImageLoader();
	}

	public void setLoadingImage(int drawableResId) {
		loadingImage = drawableResId;
	}

	public void setErrorImage(int drawableResId) {
		errorImage = drawableResId;
	}

	public void setEmptyImage(int drawableResId) {
		emptyImage = drawableResId;
	}

	public void setOnImageListener(OnImageListener l) {
		onImageListener = l;
	}

	public void display(final ImageView imageView, final String url) {
		if (url == null || url.trim().length() == 0) {
			imageView.setImageResource(emptyImage);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(loadingImage);
		imageView.setTag(url);
		load(url, imageView);
	}

	public void download(String url) {
		if (url != null && cache.get(url) == null) {
			load(url, null);
		}
	}

	private void load(final String url, final ImageView imageView) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (imageView != null && url.equals(imageView.getTag())) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								imageView.setImageResource(errorImage);
							}
						}
						if (bitmap != null && onImageListener != null) {
							onImageListener.onLoad(url, bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() != 200) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
