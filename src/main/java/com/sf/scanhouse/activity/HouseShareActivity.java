/*
 * Shows the server's share page for one house in a WebView with JavaScript enabled; the back image
 * only closes the screen.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.House;

/**
 * 房源分享
 */
public class HouseShareActivity extends Activity {

	private DataLoader dataLoader;
	private House house;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_share);
		
		dataLoader = DataLoader.getInstance(this);
		// The House arrives serialized in the "house" extra; only its id is used later.
		house = (House) getIntent().getSerializableExtra("house");
		bindEvent();
		
		WebView webView = (WebView) findViewById(R.id.house_share_webview);
		WebSettings settings = webView.getSettings();  
		settings.setJavaScriptEnabled(true);      
		// The house id is appended to the server URL as the houseInfo id parameter.
		webView.loadUrl(dataLoader.getServerUrl() + "/houseInfo?id=" + house.getId());
	}

	/**
	 * 功能：绑定事件
	 */
	private void bindEvent() {
		// 返回
		this.findViewById(R.id.house_share_title_return_image).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
