/*
 * Lets the user enter a six-digit company number and posts it, with the SIM serial and phone
 * number, to a config server. It saves the returned company id, name and server URL, then opens
 * LoginActivity. If companyId and serverUrl are already stored, onCreate goes straight to
 * LoginActivity unless the launching intent carries login=1. The button and the keyboard Go action
 * both lead to startLogin. A later intent with isClose=true, delivered through onNewIntent, makes
 * onResume finish the activity.
 */
package com.sf.scanhouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.comm.DataLoader;

import java.util.Map;

public class CompanyActivity extends Activity {
	private Button login_btn;
	private TextView loginMsg = null;
	private TextView skey;

	private DataLoader dataLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dataLoader = DataLoader.getInstance(this);
		
		// The login=1 extra keeps this screen open even when a company is stored, so it can be
		// changed. The layout is still set after forwarding, so this activity stays below
		// LoginActivity in the stack.
		if(!"1".equals(getIntent().getStringExtra("login"))){
			if(dataLoader.getConfig("companyId")!=null&&dataLoader.getConfig("companyId").length()>0&&dataLoader.getConfig("serverUrl")!=null&&dataLoader.getConfig("serverUrl").length()>0){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}

		setContentView(R.layout.activity_company);

		this.initUI();
		this.listener();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Replacing the intent lets onResume see an isClose extra sent to an instance that is
			// already running; otherwise getIntent keeps returning the first intent.
			setIntent(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if("true".equals(getIntent().getStringExtra("isClose"))){
			finish();
		}
	}

	private void initUI() {
		skey = (TextView) this.findViewById(R.id.company_company_id_text);
		login_btn = (Button) this.findViewById(R.id.company_button);
		loginMsg = (TextView) this.findViewById(R.id.company_msg);
	}

	public void listener() {
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input gets its own prompt here; any other length is checked against six in
				// startLogin.
				if (skey.getText().length() > 0) {
					startLogin();
				} else {
					loginMsg.setText("请输入企业编号！");
				}
			}
		});

		skey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the Go action is consumed; returning false for other actions leaves them to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null && imm.isActive()) { // 强制隐藏键盘
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					startLogin();
					handled = true;
				}
				return handled;
			}
		});

	}

	public void startLogin() {
		if (skey.getText().length() != 6) {
			loginMsg.setText("输入错误，请输入6位数的企业编号！");
			return;
		}
		String url = "http://config.example:8001/rerp/getConf";
		AbRequestParams params = new AbRequestParams();
		params.put("skey", skey.getText().toString());
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		params.put("device_id", tm.getSimSerialNumber());
		params.put("phone_number", tm.getLine1Number());
		dataLoader.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// A reply such as error:bad key shows only the text after the six-character
				// prefix.
				if (content != null && content.startsWith("error:")) {
					loginMsg.setText(content.substring(6,content.length()));
				} else {
					try {
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd").create();
						Map<String, String> map = gson
								.fromJson(
										content,
										new TypeToken<Map<String, String>>() {
										}.getType());
						if (map != null) {
							SharedPreferences.Editor edit = dataLoader.config.edit();
							edit.putString("companyId", map.get("companyId"));
							edit.putString("companyName", map.get("companyName"));
							if("yun".equals(map.get("serverUrl"))){
								edit.putString("serverUrl", "http://"+map.get("realServerUrl")+"/rerp");
							}else{
								edit.putString("serverUrl", "http://"+map.get("serverUrl")+"/rerp");
							}
							// commit writes synchronously, so the values are saved before
							// LoginActivity starts.
							edit.commit();

							loginMsg.setText("提交成功，正在进入登录！");
							
							Intent intent = new Intent(CompanyActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e) {
						// Malformed JSON lands here, and its message is shown instead of crashing
						// the activity.
						loginMsg.setText("错误：" + e.getMessage());
					}
				}
			}

			@Override
			public void onStart() {
				loginMsg.setText("正在请求，稍安勿躁...");
				// Disabling the button from onStart until onFinish stops a second request while
				// one is in flight.
				login_btn.setEnabled(false);
			}

			@Override
			public void onFinish() {
				login_btn.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				loginMsg.setText("错误：网络连接失败，请尝试卸载后重新安装！");
			}

		});
	}
}
