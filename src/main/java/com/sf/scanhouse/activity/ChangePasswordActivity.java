/*
 * Changes the logged-in account's password. The save button validates the three fields locally,
 * then posts the userId from config together with MD5 digests of the old and new passwords. An
 * exact "ok" reply clears the saved passwords, closes this screen and MainActivity, and opens
 * LoginActivity so the user must log in again. Any other reply body is shown to the user as an
 * error message.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.sf.scanhouse.LoginActivity;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.util.MD5;

/**
 * 修改密码.
 */
public class ChangePasswordActivity extends Activity {
	private DataLoader dataLoader;
	private TextView empName;
	private EditText pwd;
	private EditText newPwd1;
	private EditText newPwd2;
	private CheckBox checkbox;
	private Button saveBt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		dataLoader=DataLoader.getInstance(this);
		empName=(TextView)this.findViewById(R.id.change_password_emp_name_text);
		pwd=(EditText)this.findViewById(R.id.change_password_old_text);
		newPwd1=(EditText)this.findViewById(R.id.change_password_new1_text);
		newPwd2=(EditText)this.findViewById(R.id.change_password_new2_text);
		checkbox=(CheckBox)this.findViewById(R.id.change_password_checkbox);
		saveBt=(Button)this.findViewById(R.id.change_password_save_button);
		// The account name shown comes from the empName config entry.
		empName.setText("当前账号："+dataLoader.getConfig("empName"));
		bindEvent();
	}
	
	private void bindEvent(){
		this.findViewById(R.id.change_password_title_return_image).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggles visibility of all three password fields together between plain text and
				// masked.
				if(isChecked){
					pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newPwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newPwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}				
			}
		});
		saveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: an old password must be present, the new entries must
				// match, and the new length must be 6–20 inclusive. With mismatched short inputs,
				// the user sees the mismatch message. A 5-character password is rejected and a
				// 20-character one is accepted.
				if(pwd.length()==0){
					AbToastUtil.showToast(getApplicationContext(), "必须输入原密码！");
					return;
				}
				if(!newPwd1.getText().toString().equals(newPwd2.getText().toString())){
					AbToastUtil.showToast(getApplicationContext(), "输入的新密码两次密码不一致！");
					return;
				}
				if(newPwd1.length()<6 || newPwd1.length()>20){
					AbToastUtil.showToast(getApplicationContext(), "新密码长度必须6-20位之间！");
					return;
				}
				saveData();				
			}
		});
	}
	/**
     * 保存数据.
     */
    public void saveData(){
    	String url=dataLoader.getServerUrl()+"/mobile/employee!changePassword.action";
    	AbRequestParams params = new AbRequestParams();
    	params.put("userId", dataLoader.getConfig("userId"));
    	// This request carries only MD5 digests of both passwords, not the raw text.
    	params.put("pwd", MD5.getMD5(pwd.getText().toString()));
    	params.put("newPwd", MD5.getMD5(newPwd1.getText().toString()));
    	dataLoader.post(url, params,new AbStringHttpResponseListener() {			
			@Override
			public void onSuccess(int statusCode, String content) {
				// Success is signalled only by the exact body "ok"; any other body is treated as
				// an error message and shown verbatim.
				if("ok".equals(content)){					
					AbToastUtil.showToast(getApplicationContext(), "密码修改成功,请重新登录！");
					//强制注销
	    			SharedPreferences.Editor edit=dataLoader.config.edit();
	    	        // Removes both saved password entries from config as part of the forced
	    	        // logout, before the screens close.
	    	        edit.remove("password");
	    	        edit.remove("password1");
	    	        edit.commit();
	    	        finish();
	    	        // Also closes MainActivity so the back stack does not lead back into the old
	    	        // session before the login screen starts.
	    	        MainActivity.instance.finish();
	    	        Intent i=new Intent(getApplicationContext(),LoginActivity.class);
	    	        startActivity(i);
				}else{
					AbToastUtil.showToast(getApplicationContext(), content);
				}
			}			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// HTTP or network failures show the status code and response body.
				AbToastUtil.showToast(getApplicationContext(), "错误："+statusCode+","+content);
			}			
			@Override
			public void onStart() {
				
			}			
			@Override
			public void onFinish() {				
			}
		});	
    	
    }            
}
