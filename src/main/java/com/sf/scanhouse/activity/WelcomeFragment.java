package com.sf.scanhouse.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;

public class WelcomeFragment extends Fragment{
	
	private View view;
	private DataLoader dataLoader;

	public WelcomeFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		dataLoader = DataLoader.getInstance(getActivity());
		
		this.view = inflater.inflate(R.layout.fragment_welcome, null);
		WebView webView = (WebView) view.findViewById(R.id.welcome_webview);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		String url = dataLoader.getServerUrl()+ 
				"/mobile/index!welcome.action?userId=" + dataLoader.getConfig("userId") + "&p=" + dataLoader.getConfig("password1");
		webView.loadUrl(url);
		
		return this.view;
	}
	
	
	
	
}
