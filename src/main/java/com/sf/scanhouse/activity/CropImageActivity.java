package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.sf.scanhouse.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片旋转/保存.
 * 输入：PATH（本地文件）或 URL（服务器图片），index（图片位置）；
 * 确定后返回 RESULT_OK，PATH 为新保存的 JPEG 文件，index 原样返回。
 */
public class CropImageActivity extends Activity {
	private ImageView imageView;
	private TextView infoText;
	private Bitmap bitmap;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);

		imageView = (ImageView) this.findViewById(R.id.crop_image);
		infoText = (TextView) this.findViewById(R.id.crop_image_top_info_text);

		Intent intent = this.getIntent();
		index = intent.getIntExtra("index", 0);
		String path = intent.getStringExtra("PATH");
		String url = intent.getStringExtra("URL");
		if (path != null) {
			showBitmap(BitmapFactory.decodeFile(path));
		} else if (url != null) {
			infoText.setText("正在加载图片...");
			download(url);
		} else {
			showBitmap(null);
		}

		bindEvent();
	}

	/**
	 * 后台下载图片，完成后回到主线程显示
	 */
	private void download(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					try (InputStream in = conn.getInputStream()) {
						bm = BitmapFactory.decodeStream(in);
					}
				} catch (IOException e) {
					// 下载失败，bm为null
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final Bitmap result = bm;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							showBitmap(result);
						}
					}
				});
			}
		}).start();
	}

	private void showBitmap(Bitmap bm) {
		bitmap = bm;
		imageView.setImageBitmap(bm);
		if (bm == null) {
			infoText.setText("图片加载失败");
		} else {
			infoText.setText("旋转图片后点击确定");
		}
	}

	private void bindEvent() {
		// 左转
		this.findViewById(R.id.rotateLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotate(-90);
			}
		});

		// 右转
		this.findViewById(R.id.rotateRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotate(90);
			}
		});

		// 确定：保存并返回
		this.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// 取消：不返回结果
		this.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void rotate(float degrees) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 写入新的JPEG文件，返回其路径和index
	 */
	private void save() {
		if (bitmap == null) {
			AbToastUtil.showToast(this, "图片还没有加载！");
			return;
		}
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		boolean saved;
		try (FileOutputStream out = new FileOutputStream(file)) {
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			saved = false;
		}
		if (!saved) {
			AbToastUtil.showToast(this, "保存图片失败！");
			return;
		}
		Intent data = new Intent();
		data.putExtra("PATH", file.getAbsolutePath());
		data.putExtra("index", index);
		setResult(RESULT_OK, data);
		finish();
	}
}
