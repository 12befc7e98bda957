/*
 * Shows a server-hosted mortgage calculator page in a WebView and pre-fills it with a price
 * derived from the House passed in the intent.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.House;

/**
 * 房贷计算器.
 */
public class CalculatorActivity  extends Activity{
	private DataLoader dataLoader;
	private House house;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);
		dataLoader=DataLoader.getInstance(this);
		house=(House)this.getIntent().getSerializableExtra("house");
		bindEvent();
		WebView wv=(WebView)this.findViewById(R.id.calculator_webview);
		wv.getSettings().setJavaScriptEnabled(true);
		// With no caching, the calculator page is fetched from the server on every open.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		double defaultPrice=0;
		if(house!=null){
			// Uses 70% of the market price; for example, 100 becomes 100 - 30 = 70, and it is
			// truncated to an int for the p parameter. Without a house, p is 0.
			defaultPrice=house.getMarketPrice().floatValue()-house.getMarketPrice().floatValue()*0.3;			
		}
		wv.loadUrl(dataLoader.getServerUrl()+"/res/calculator/index.html?p="+(int)defaultPrice);
	}	
	private void bindEvent(){
		this.findViewById(R.id.calculator_title_return_image).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}
}
