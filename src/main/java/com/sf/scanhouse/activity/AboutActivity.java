/*
 * Shows the about screen, fills the version label with this app's version name from the package
 * manager, and closes the screen when the title's back image is tapped.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.scanhouse.R;

/**
 * 关于我们.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView versionText = (TextView) this.findViewById(R.id.about_version_text);
		try {
			// Flag 0 asks for no extra package details, since only versionName is read.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionText.setText("版本：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// 取不到版本号时保留布局中的默认文字
		}

		// 返回
		this.findViewById(R.id.about_title_return_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
