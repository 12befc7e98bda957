/*
 * Lets the user pick an identity-card image and shows it scaled down in the same image view.
 * Tapping the image starts a content picker. The returned uri is read and decoded on a background
 * thread while a progress dialog is shown, then the bitmap or an error toast is shown on the main
 * thread.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.Constants;
import com.sf.scanhouse.component.CompressedImage;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 身份认证
 * 
 */
public class AuthenticationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		bindEvent();
	}

	private void bindEvent() {
		findViewById(R.id.authentication_card_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Any image type is accepted. The pick comes back through onActivityResult under
				// REQUEST_CODE_SELECT_IMAGE.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constants.REQUEST_CODE_SELECT_IMAGE:
			if (resultCode != RESULT_OK)
				break;
			// The view's width and height, read inside the background task, bound the decoded
			// thumbnail's size.
			final ImageView image = (ImageView) findViewById(R.id.authentication_card_image);

			final Uri uri = data.getData();
			final ContentResolver cr = this.getContentResolver();

			new AsyncTask<Void, Void, Bitmap>() {
				TipProgressFragment tip = new TipProgressFragment("正在上传...");

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					tip.startProgressDialog(AuthenticationActivity.this);
				}

				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bitmap = null;
					try {
						CompressedImage img = new CompressedImage();
						// The whole stream is read into bytes first, then decoded against the
						// view's size.
						byte[] bytes = img.input2byte(cr.openInputStream(uri));
						int width = image.getWidth();
						int height = image.getHeight();
						Bitmap bm = img.decodeThumbBitmapForByte(bytes, new Point(width, height));
						img.bitmap2Bytes(bm);
						bitmap = bm;
					} catch (FileNotFoundException e) {
						Log.e(AuthenticationActivity.class.getName(), e.getMessage(), e.getCause());
					} catch (IOException e) {
						Log.e(AuthenticationActivity.class.getName(), e.getMessage(), e.getCause());
					} catch (Exception e) {
						Log.e(AuthenticationActivity.class.getName(), e.getMessage(), e.getCause());
					}
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if (result == null) {
						Toast.makeText(AuthenticationActivity.this, "身份证上传错误，请重新选择！", Toast.LENGTH_SHORT).show();
					} else {
						image.setImageBitmap(result);
					}
					// The dialog is stopped on both outcomes.
					tip.stopProgressDialog(AuthenticationActivity.this);
				}

			}.execute();
			break;
		}

	}

}
