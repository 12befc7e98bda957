/*
 * Logs an employee in and opens MainActivity. On start it restores the phone number and a masked
 * password from saved config, and when both are present it first probes the server through
 * checkLogin. That probe either goes straight to MainActivity, when the ONLINE flag is still set,
 * or falls back to startLogin. The login button and the keyboard's done action also call
 * startLogin. On success, startLogin parses an Employee, commits ONLINE, saves the employee's
 * fields through putEmployee and leaves for MainActivity. Saved values are read with
 * dataLoader.getConfig and written through dataLoader.config.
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
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.activity.MainActivity;
import com.sf.scanhouse.comm.Constants;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.Employee;
import com.util.MD5;

public class LoginActivity extends Activity {

	private DataLoader dataLoader;

	private TextView companyName, userName, password, loginMsg;
	private Button login_btn;
	/**
	 * Time in milliseconds of the last login attempt. It starts at 0, so the first click always
	 * passes the throttle. Both the button and the done key update it.
	 */
	private long clickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataLoader = DataLoader.getInstance(this);
		setContentView(R.layout.activity_login);
		initUI();
		listener();
		// Auto-login only runs when initUI restored both a phone number and a masked password, so
		// a first launch waits for the user.
		if(userName.getText().length()>0 && password.getText().length()>0)
				checkLogin();
	}

	private void initUI() {
		companyName = (TextView) findViewById(R.id.login_company_name);
		userName = (TextView) findViewById(R.id.login_mobile_editText);
		password = (TextView) findViewById(R.id.login_code_editText);
		login_btn = (Button) findViewById(R.id.login_button);
		loginMsg = (TextView) findViewById(R.id.login_msg);
		if(dataLoader.getConfig("empPhone")!=null)
		userName.setText(dataLoader.getConfig("empPhone"));
		// The saved password is never put in the field. A saved value of exactly 32 characters is
		// shown as eight asterisks, and startLogin and putEmployee read that mask as "reuse the
		// saved value".
		if(dataLoader.getConfig("password")!=null && dataLoader.getConfig("password").length()==32)
		password.setText("********");
		if(dataLoader.getConfig("companyName")!=null)
			companyName.setText(dataLoader.getConfig("companyName"));
		loginMsg.setText("手机号码以ERP系统中员工档案的为准！");
		// Once a companyId is saved, the button that leads to CompanyActivity is hidden.
		if(dataLoader.getConfig("companyId")!=null)
			findViewById(R.id.login_duli_bt).setVisibility(View.GONE);
	}

	public void listener() {

		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Integer division means the gap must reach three whole seconds: 2999 ms gives 2,
				// which is not > 2, so the toast shows, while 3000 ms gives 3 and login proceeds.
				// The isEnabled check also blocks clicks while a request is pending.
				if ((System.currentTimeMillis() - clickTime) / 1000 > 2 && login_btn.isEnabled()) {
					if (userName.getText().length() > 0 && password.getText().length() > 0) {
						// The button is disabled here and re-enabled by startLogin's listener on
						// an error reply, on failure and in onFinish.
						login_btn.setEnabled(false);
						loginMsg.setText("登录中...");
						clickTime = System.currentTimeMillis();
						startLogin();
					} else
						loginMsg.setText("请输入账号和密码！");
				} else
					AbToastUtil.showToast(getApplicationContext(), "请不要频繁的点击！");
			}
		});
		
		findViewById(R.id.login_duli_bt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,CompanyActivity.class);
				// Passes login=1 to CompanyActivity and finishes this screen, so it is no longer
				// on the back stack.
				intent.putExtra("login", "1");
				startActivity(intent);
				finish();
			}
		});

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The done key skips the button's throttle and disabling, but it still sets
				// clickTime, so a button click right after it is throttled.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					clickTime = System.currentTimeMillis();
					startLogin();
					handled = true;
				}
				return handled;
			}
		});

	}
	
	/**
	 * Posts to home.action with no parameters. A success with ONLINE still set skips login. A
	 * success without the flag, or a failure with status 203, falls through to startLogin. Any
	 * other failure only shows a network error.
	 */
	public void checkLogin(){
		String url = dataLoader.getServerUrl() + "/home.action";
		dataLoader.post(url, null, new AbStringHttpResponseListener(){
			
			@Override
			public void onStart() {
				loginMsg.setText("安全认证中，请稍后...");
			}
			
			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if(dataLoader.config.getBoolean(Constants.ONLINE, false)){
					intoMainActivity();
					finish();
				}else
					startLogin();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if(statusCode == 203){
					startLogin();
				}else
					loginMsg.setText("错误：网络连接失败，请检查网络！");
			}
		});
	}

	public void startLogin() {
		// Guards the done-key path, which does not check the fields itself.
		if (userName.getText().length() == 0 || password.getText().length() == 0)
			return;
		String url = dataLoader.getServerUrl() + "/mLogin";
		AbRequestParams params = new AbRequestParams();
		params.put("companyId", dataLoader.getConfig("companyId"));
		params.put("m", userName.getText().toString());
		// The mask means the field was not edited, so the saved value is sent as is. Otherwise the
		// typed text is hashed with MD5.getMD5 before sending, so the typed password itself never
		// goes out as p.
		if (password.getText().toString().equals("********")) {
			params.put("p", dataLoader.getConfig("password"));
		} else {
			params.put("p", MD5.getMD5(password.getText().toString()));
		}
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		params.put("device_id", tm.getSimSerialNumber());
		dataLoader.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// The server reports errors as a body starting with "error:". Only the text after
				// those 6 characters is shown, for example "error:abc" shows "abc".
				if (content != null && content.startsWith("error:")) {
					loginMsg.setText(content.substring(6, content.length()));
					login_btn.setEnabled(true);
				} else {
					try {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
						// Any other body is parsed as an Employee with dates in yyyy-MM-dd form. A
						// parse exception shows the server error message, and a null result leaves
						// the screen as it is.
						Employee emp = gson.fromJson(content, new TypeToken<Employee>() {
						}.getType());
						if (emp != null) {
							loginMsg.setText("登录成功，正在进入系统...");
							
							// ONLINE is committed before leaving, so a later checkLogin success
							// goes straight to MainActivity.
							SharedPreferences.Editor edit = dataLoader.config.edit();
							edit.putBoolean(Constants.ONLINE, true);
							edit.commit();
							
							putEmployee(emp);
							intoMainActivity();
						}
					} catch (Exception e) {
						loginMsg.setText("服务器错误，请检查服务器配置！");
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Status 203 returns here without a message and without re-enabling the button in
				// this method.
				if(statusCode == 203)
					return;
				loginMsg.setText("错误：网络连接错误，请检查网络或重新安装！");
				login_btn.setEnabled(true);
			}

			@Override
			public void onFinish() {
				login_btn.setEnabled(true);
			}
		});
	}

	/**
	 * Also finishes this screen, so pressing back in MainActivity does not return to login.
	 */
	private void intoMainActivity() {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Writes the logged-in employee's fields in one commit.
	 */
	public void putEmployee(Employee emp) {
		SharedPreferences.Editor edit = dataLoader.config.edit();
		edit.putString("userId", emp.getId() + "");
		edit.putString("empPhone", emp.getPhone());
		// The password keys are rewritten only when the user typed a new password. With the mask
		// in the field, the stored values stay as they were.
		if (!"********".equals(password.getText().toString())) {
			edit.putString("password", MD5.getMD5(password.getText().toString()));
			edit.putString("password1", password.getText().toString());
		}
		edit.putString("empName", emp.getName());
		edit.putString("photoPath", emp.getPhotoPath());
		edit.putString("orgName", emp.getOrgName());
		edit.putString("posName", emp.getPosName());
		edit.putString("companyName", emp.getCompanyName());
		edit.putString("cityId", emp.getCityId());
		edit.putString("cityName", emp.getCityName());
		edit.commit();
	}

}
