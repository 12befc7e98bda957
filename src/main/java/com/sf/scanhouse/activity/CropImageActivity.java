/*
 * Lets the user rotate one picture in 90-degree steps and save the result as a new JPEG. onCreate
 * picks the source: a local PATH is decoded at once, and otherwise a URL is downloaded through
 * DataLoader and decoded in the success callback. Both routes, and a failed download, end in
 * showBitmap, which sets the shared bitmap field and the status text. rotate replaces that field
 * with a rotated copy, and save writes whatever the field holds, so every edit must go through it.
 */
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

import com.ab.http.AbBinaryHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbToastUtil;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;

/**
 * 图片旋转/保存.
 * 输入：PATH（本地文件）或 URL（服务器图片），index（图片位置）；
 * 确定后返回 RESULT_OK，PATH 为新保存的 JPEG 文件，index 原样返回。
 */
public class CropImageActivity extends Activity {
	private ImageView imageView;
	private TextView infoText;
	private Bitmap bitmap;
	/**
	 * Nothing here reads index except save, which hands it back unchanged in the result.
	 */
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
		// PATH wins when both extras are set. With neither, the screen shows the failure text, and
		// rotate and save then do nothing.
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
	 * 下载图片，完成后显示
	 */
	private void download(final String url) {
		DataLoader.getInstance(this).get(url, new AbBinaryHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, byte[] content) {
				// BitmapFactory returns null for bytes it cannot decode, so an unreadable response
				// shows the same failure text as a failed request.
				showBitmap(BitmapFactory.decodeByteArray(content, 0, content.length));
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showBitmap(null);
			}

			@Override
			public void onFinish() {
			}
		});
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

	/**
	 * Each call rotates the current bitmap rather than the first one, so four calls of 90 return
	 * to the starting orientation. The filter flag true smooths the resampled pixels.
	 */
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
		// The millisecond timestamp gives each save its own file name.
		String path = AbFileUtil.getFileDownloadDir(this) + "/crop_" + System.currentTimeMillis() + ".jpg";
		boolean saved = AbFileUtil.writeBitmapToSD(path, bitmap, false);
		if (!saved) {
			AbToastUtil.showToast(this, "保存图片失败！");
			return;
		}
		Intent data = new Intent();
		data.putExtra("PATH", path);
		data.putExtra("index", index);
		setResult(RESULT_OK, data);
		finish();
	}
}
