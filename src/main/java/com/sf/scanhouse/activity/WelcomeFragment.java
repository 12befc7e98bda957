/*
 * Loads the server's welcome page into a JavaScript-enabled WebView by posting the stored userId
 * and password as a form body.
 */
package com.sf.scanhouse.activity;

import android.net.Uri;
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
		
		// 密码放在POST表单中，不出现在URL里
		String url = dataLoader.getServerUrl()+ "/mobile/index!welcome.action";
		// The password is URI-encoded so characters such as & or = cannot split the form fields;
		// userId is appended exactly as stored.
		String form = "userId=" + dataLoader.getConfig("userId") + "&p=" + Uri.encode(dataLoader.getConfig("password1"));
		webView.postUrl(url, form.getBytes());
		
		return this.view;
	}
	
	
	
	
}
