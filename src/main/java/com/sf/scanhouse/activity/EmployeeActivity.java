/*
 * Shows one employee's profile: the "empId" extra is posted to the server, and the first entry of
 * the returned list fills the name, company, organisation, position, email, phone and photo.
 * onCreate reads the extras in initUI, attaches the handlers in bindEvent and then starts the
 * request in initData. The shared employee field is filled only by that request's success
 * callback, and the chat handler reads it. When the "myinfo" extra is true, the bottom button area
 * is hidden and the title becomes "我的信息".
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.component.MyRoundImageView;
import com.sf.scanhouse.entity.Employee;

import java.util.List;

public class EmployeeActivity extends Activity {

	private DataLoader dataLoader;
	private Employee employee = null;
	/**
	 * Read from the "empId" intent extra, default 0, and sent as the request parameter.
	 */
	private Integer empId;
	private Boolean myinfo = false;
	private Button msgBut;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_employee);

		dataLoader = DataLoader.getInstance(this);
		
		initUI();
		
		bindEvent();

		initData();
	}

	private void initUI() {
		Intent intent = getIntent();  
        empId = intent.getIntExtra("empId", 0); 
        myinfo = intent.getBooleanExtra("myinfo", false);
        msgBut = (Button) findViewById(R.id.employee_send_msg_button);
        // The chat button starts hidden.
        msgBut.setVisibility(View.GONE);
        // Viewing one's own profile hides the bottom buttons and changes the title.
        if(myinfo){
        	findViewById(R.id.employee_bottom_layout).setVisibility(View.GONE);
        	((TextView)findViewById(R.id.employee_title_text)).setText("我的信息");
        }
	}
	
	public void initData() {
		String url = dataLoader.getServerUrl() + "/mobile/employee!getEmployeeInfo.action";
		AbRequestParams params = new AbRequestParams();
		params.put("empId", "" + empId);

		dataLoader.post(url, params, new AbStringHttpResponseListener() {

			
			
			// 获取数据成功会调用这里
			@SuppressWarnings("serial")
			@Override
			public void onSuccess(int arg0, String content) {
				// Date fields in the reply are parsed with the pattern yyyy-MM-dd.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
				List<Employee> ps = gson.fromJson(content,
						new TypeToken<List<Employee>>() {
						}.getType());
				// An empty list leaves employee null and all fields blank, so the call button then
				// shows the "号码为空" toast.
				if (ps.size() > 0) {
					employee = ps.get(0);					
					MyRoundImageView photo = (MyRoundImageView) findViewById(R.id.employee_head_photo);
					// photoPath is appended to the server URL to form the image address.
					dataLoader.display(photo, dataLoader.getServerUrl()+employee.getPhotoPath());				
					TextView name = (TextView) findViewById(R.id.employee_info_name);
					TextView company = (TextView) findViewById(R.id.employee_company_edit_text);
					TextView organ = (TextView) findViewById(R.id.employee_organ_edit_text);
					TextView pos = (TextView) findViewById(R.id.employee_pos_edit_text);
					TextView email = (TextView) findViewById(R.id.employee_email_edit_text);
					TextView phone = (TextView) findViewById(R.id.employee_phone_edit_text);
					name.setText(employee.getName());
					company.setText(employee.getCompanyName());
					organ.setText(employee.getOrgName());
					pos.setText(employee.getPosName());
					email.setText(employee.getEmail());
					phone.setText(employee.getPhone());
				}
			}

			// 开始执行前
			@Override
			public void onStart() {
			}

			// 失败，调用
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
			}

			// 完成后调用，失败，成功，都要调用
			@Override
			public void onFinish() {
			}
		});
	}

	private void bindEvent() {
		findViewById(R.id.employee_title_return_image).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						EmployeeActivity.this.finish();
					}
				});
		
		findViewById(R.id.employee_send_msg_button).setOnClickListener(new OnClickListener(){

			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ChatActivity.class);
				// Passes the loaded employee's id and contact fields to ChatActivity, then closes
				// this screen so the chat replaces it.
				intent.putExtra("empId", employee.getId());
				intent.putExtra("name", employee.getName());
				intent.putExtra("orgName", employee.getOrgName());
				intent.putExtra("posName", employee.getPosName());
				intent.putExtra("phone", employee.getPhone());
				context.startActivity(intent);
				EmployeeActivity.this.finish();
			}	
		});
		
		findViewById(R.id.employee_call_tel_button).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The number is read back from the view, so it is empty until the profile has
				// loaded.
				TextView phone = (TextView) findViewById(R.id.employee_phone_edit_text);
				if(phone.getText().length() > 0)
				{
					Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.getText()));
					 startActivity(intentPhone);
				}
				else{
					AbToastUtil.showToast(getApplicationContext(), "号码为空！");
				}
					
			}
			
		});
	}

	public Integer getEmpId() {
		return empId;
	}

	public void setEmpId(Integer empId) {
		this.empId = empId;
	}

}
