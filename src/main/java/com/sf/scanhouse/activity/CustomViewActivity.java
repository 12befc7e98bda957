/*
 * Shows one customer record, fetched from the server by the "id" intent extra, and lets the user
 * call or text the customer, mark it as a favourite, edit it, open matches or add a follow-up
 * record. onCreate binds the views and click handlers, and onResume calls initData, which posts
 * the id and the stored userId. initData parses the reply into a CustomerView, keeps its Customer
 * in the customer field and fills every text view. Most handlers read that shared field and return
 * early while it is still null. The phone number stays hidden until getPhoneNumber succeeds, and
 * the visibility of the send-message button then switches the phone button from fetching the
 * number to dialling it.
 */
package com.sf.scanhouse.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.component.MyRecordLayout;
import com.sf.scanhouse.component.fancyButtom.FancyButton;
import com.sf.scanhouse.entity.Customer;
import com.sf.scanhouse.entity.CustomerView;
import com.sf.scanhouse.entity.Follow;
import com.util.CalendarHelper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CustomViewActivity extends AbActivity {
	
	/**
	 * Request code passed to AddFollowRecordActivity; onActivityResult matches it to append the
	 * returned follow record.
	 */
	private static final int REQUEST_CODE_FOLLOW = 0;//跟进
	
	private DataLoader dataLoader;
	
	@AbIocView(id=R.id.custom_view_custom_no_text)
	TextView customNo;
	
	@AbIocView(id=R.id.custom_view_first_name_text)
	FancyButton firstName;
	
	@AbIocView(id=R.id.custom_view_name_text)
	TextView name;
	
	@AbIocView(id=R.id.custom_view_get_phone_number_bt)
	LinearLayout getPhoneNumberBt;
	
	@AbIocView(id=R.id.custom_view_phone_number_text)
	TextView phoneNumber;
	
	@AbIocView(id=R.id.custom_view_send_message_bt)
	LinearLayout sendMessageBt;
	
	@AbIocView(id=R.id.custom_view_title_text)
	TextView title;
	
	@AbIocView(id=R.id.custom_view_usages_text)
	TextView usages;
	
	@AbIocView(id=R.id.custom_view_matching_bt)
	LinearLayout matchingBt;
	
	@AbIocView(id=R.id.custom_view_business_text)
	FancyButton business;
	
	@AbIocView(id=R.id.custom_view_public_text)
	FancyButton publicName;
	
	@AbIocView(id=R.id.custom_view_state_text)
	FancyButton state;
	
	@AbIocView(id=R.id.custom_view_price_text)
	TextView price;
	
	@AbIocView(id=R.id.custom_view_house_type_text)
	TextView houseType;
	
	@AbIocView(id=R.id.custom_view_area_text)
	TextView area;
	
	@AbIocView(id=R.id.custom_view_bus_text)
	TextView bus;
	
	@AbIocView(id=R.id.custom_view_city_text)
	TextView city;
	
	@AbIocView(id=R.id.custom_view_fixtrue_text)
	TextView fixtrue;
	
	@AbIocView(id=R.id.custom_view_remark_text)
	TextView remark;
	
	@AbIocView(id=R.id.custom_view_import_broker_text)
	TextView importBroker;
	
	@AbIocView(id=R.id.custom_view_import_date_text)
	TextView importDate;
	
	/**
	 * Assigned only in initData's success callback, and replaced on every reload; null until the
	 * first reply arrives.
	 */
	private Customer customer;
	
	/**
	 * Customer id from the launching intent, 0 if absent; sent as "o.id" by initData and as "id"
	 * by getPhoneNumber and setFav.
	 */
	private Integer id = 0;

	private MyRecordLayout mFollowRecordLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_custom_view);
		dataLoader = DataLoader.getInstance(this);
		initUI();
		event();
	}
	private void initUI(){
		id = getIntent().getIntExtra("id", 0);
		this.mFollowRecordLayout = (MyRecordLayout)findViewById(R.id.mrl_follow_record);
		this.mFollowRecordLayout.setTitleLeft("跟进记录");
		this.mFollowRecordLayout.setTitleRight("填写跟进");
		this.mFollowRecordLayout.setTitleRightImage(R.drawable.icon_blue_edit_image);
		// customer is null until the first initData response arrives, so a tap before that does
		// nothing.
		this.mFollowRecordLayout.setAddRecordListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(customer == null) return;
				Intent intent = new Intent(CustomViewActivity.this, AddFollowRecordActivity.class);
				intent.putExtra("parent", "custom");
				intent.putExtra("custom", customer);
				startActivityForResult(intent, REQUEST_CODE_FOLLOW);		
			}
		});
	}
	private void event(){
		this.getPhoneNumberBt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// sendMessageBt becomes VISIBLE only after getPhoneNumber receives a non-empty
				// number, so it marks the number as known: the first tap fetches it and later taps
				// dial it.
				if(sendMessageBt.getVisibility() == View.VISIBLE){
					 Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber.getText()));
					 startActivity(intentPhone);
				}else{
					getPhoneNumber();
				}
			}});
		this.sendMessageBt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customer.getPhone()));
				// Prefills the SMS body with the customer's name followed by a greeting.
				intent.putExtra("sms_body", customer.getCustomer() + "，您好，");
				startActivity(intent);
			}});
		
		findViewById(R.id.custom_view_title_fav_image).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setFav();
			}});
		
		findViewById(R.id.custom_view_title_edit_image).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(customer == null) return;
				// Editing is allowed only when the stored userId string equals the customer's
				// import broker.
				if(dataLoader.getConfig("userId").equals(customer.getImportBroker())){
					Intent edit = new Intent(v.getContext(), CustomEditActivity.class);
					edit.putExtra("id", getIntent().getIntExtra("id", 0));
					startActivity(edit);
				}else{
					AbToastUtil.showToast(getApplicationContext(), "不是您的客源不能修改！");
				}
			}
			
		});
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				CustomViewActivity.this.finish();
			}			
		});
		matchingBt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(customer == null) return;
				Intent intent = new Intent();
				intent.putExtra("custom", customer);
				intent.setClass(CustomViewActivity.this, MatchingCustomActivity.class);
				startActivity(intent);
			}});
		
//		点击录入人跳转到员工信息
		findViewById(R.id.custom_view_import_broker_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The import broker is held as a string; once it is non-null and non-empty it is
				// parsed into the int "empId" extra that EmployeeActivity reads.
				if(customer != null && customer.getImportBroker() != null && !("").equals(customer.getImportBroker()) ){
					Intent intent = new Intent(CustomViewActivity.this, EmployeeActivity.class);
					intent.putExtra("empId", Integer.parseInt(customer.getImportBroker()));
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, and REQUEST_CODE_FOLLOW is the only request code handled.
		if(RESULT_OK == resultCode){
			switch (requestCode) {
			case REQUEST_CODE_FOLLOW:
				// AddFollowRecordActivity returns the new record as a Serializable under "follow",
				// and it is appended to the list on screen.
				Follow follow = (Follow) data.getSerializableExtra("follow");							
				this.mFollowRecordLayout.addItem(follow);
				break;
			}
		}
	}
	
	public void initData(){
		String url = dataLoader.getServerUrl()+"/mobile/customer!getCustomInfo.action";
		AbRequestParams params = new AbRequestParams();		
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("o.id",""+id);
		dataLoader.post(url, params, new AbStringHttpResponseListener() {

			//获取数据成功会调用这里
			@Override
			public void onSuccess(int arg0, String content) {
				// Date fields in the reply are parsed with the pattern yyyy-MM-dd HH:mm:ss.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();				
				CustomerView customerView = gson.fromJson(content, CustomerView.class);
				customer = customerView.getCustomer();
				// The follow records from the reply are added before any customer field is shown.
				mFollowRecordLayout.addItem(customerView.getFollowList1());
				//将业务类型转换为客源对应的说法
				if("出售".equals(customer.getBusiness())){
					customer.setBusiness("求购");
				}
				if("出租".equals(customer.getBusiness())){
					customer.setBusiness("求租");
				}
				if("租售".equals(customer.getBusiness())){
					customer.setBusiness("租购");
				}
					
				customNo.setText(customer.getCustomerNo());
				// The first character of the name becomes the avatar text, an empty name shows
				// "无", and a null name leaves the button as it was.
				if(customer.getCustomer()!=null)
					firstName.setText(customer.getCustomer().length()>0?customer.getCustomer().substring(0,1):"无");
				name.setText(customer.getCustomer());
				business.setText(customer.getBusiness());
				publicName.setText(customer.getPupr());
				state.setText(customer.getStatus());
				// Builds a range from whichever bounds are positive, and the int casts drop any
				// decimals: price1=100 and price2=200 give "100 - 200万元", price2=3000 alone under
				// "求租" gives "3000元/月", and both at 0 give "不限".
				String priceText = "";
				if(customer.getPrice1()>0)priceText += (int)customer.getPrice1();
				if(customer.getPrice1()>0&&customer.getPrice2()>0)priceText += " - ";
				if(customer.getPrice2()>0)priceText += (int)customer.getPrice2();
				if(StringUtils.isNotBlank(priceText)){
					priceText += ("求租".equals(customer.getBusiness())?"元/月":"万元");
				}else{
					priceText = "不限";
				}
				price.setText(priceText);
				// The literal text "null" counts as no value; for warehouse usage room1 is shown
				// instead of room.
				if(StringUtils.isNotBlank(customer.getRoom())&&!"null".equals(customer.getRoom())){
					if("仓库".equals(customer.getUsages())){
						houseType.setText(customer.getRoom1()+"室");
					}else
						houseType.setText(customer.getRoom()+"室");
				}else{
					houseType.setText("不限");
				}
				
				// Same range logic as the price, with the unit 平米: area1=80 and area2=0 give
				// "80平米".
				String areaText = "";
				if(customer.getArea1()>0)areaText += (int)customer.getArea1();
				if(customer.getArea1()>0&&customer.getArea2()>0)areaText += " - ";
				if(customer.getArea2()>0)areaText += (int)customer.getArea2();
				if(StringUtils.isNotBlank(areaText)){
					areaText += "平米";
				}else
					areaText = "不限";
				area.setText(areaText);
				usages.setText(customer.getUsages());
				// Removes any literal "null" text that reaches the view from the server value.
				usages.setText(usages.getText().toString().replaceAll("null", ""));
				bus.setText(customer.getDistrictName());
				city.setText(customer.getUrbanAreaName());
				fixtrue.setText(customer.getFixtrue());
				fixtrue.setText(fixtrue.getText().toString().replaceAll("null", ""));
				remark.setText(customer.getRemark());
				importBroker.setText(customer.getAttrBrokerName());
				// With no entry date, importDate keeps whatever it showed before.
				if(customer.getEntrDate()!=null){
					importDate.setText(CalendarHelper.getDate(customer.getEntrDate()));
				}
				// A fav of 0 shows the unmarked icon, and any other value shows the marked one.
				if(customer.getFav() == 0){					
					((ImageView)findViewById(R.id.custom_view_title_fav_image)).setImageResource(R.drawable.list_custom_item_not_focus_icon);					
				}else{
					((ImageView)findViewById(R.id.custom_view_title_fav_image)).setImageResource(R.drawable.list_custom_item_focus_icon);
				}
			}

			//开始执行前
			@Override
			public void onStart() {					
			}

			//失败，调用
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				// Any request failure shows a "data does not exist" toast and closes the screen.
				AbToastUtil.showToast(CustomViewActivity.this.getApplicationContext(), "错误：数据不存在！");
				CustomViewActivity.this.finish();
			}

			//完成后调用，失败，成功，都要调用
			@Override
			public void onFinish() {}
		});		
	}
	
	public void getPhoneNumber(){
		String url = dataLoader.getServerUrl()+"/mobile/customer!getPhoneNumber.action";
		AbRequestParams params = new AbRequestParams();		
		params.put("id",""+id);
		dataLoader.post(url, params, new AbStringHttpResponseListener() {

			//获取数据成功会调用这里
			@Override
			public void onSuccess(int arg0, String content) {
				Gson gson = new GsonBuilder().create();				
				// Parsed as a raw Map, so "result" is compared through toString(), which matches
				// both a JSON true and the string "true".
				Map<String,String> map = gson.fromJson(content, Map.class);
				if(map!=null){
					if("true".equals(((Object) map.get("result")).toString())){
						phoneNumber.setText(map.get("phone"));
						// An empty number shows "无号码" and leaves the send button hidden, so the
						// next tap on the phone button fetches the number again.
						if(phoneNumber.length()==0){
							phoneNumber.setText("无号码");
						}else{
							sendMessageBt.setVisibility(View.VISIBLE);
						}
					}else{
						AbToastUtil.showToast(CustomViewActivity.this.getApplicationContext(), map.get("msg"));
					}
				}
			}

			//开始执行前
			@Override
			public void onStart() {					
			}

			//失败，调用
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {}

			//完成后调用，失败，成功，都要调用
			@Override
			public void onFinish() {}
		});		
	}
	
	/**
	 * Toggles the favourite: a fav of 1 sends flag "del" and any other value sends "add", always
	 * with type "2" and this customer's id.
	 */
	private void setFav(){
		// Nothing to mark before the customer has loaded.
		if(customer == null) return;
		String url = dataLoader.getServerUrl()+"/mobile/customer!confFav.action";
		AbRequestParams params = new AbRequestParams();
		params.put("flag", customer.getFav() == 1?"del":"add");
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("id",""+id);
		params.put("type", "2");
		dataLoader.post(url, params, new AbStringHttpResponseListener() {

			//获取数据成功会调用这里
			@Override
			public void onSuccess(int arg0, String content) {
				// Only the exact body "ok" counts as success; the local fav value and the icon are
				// then flipped to match the server.
				if("ok".equals(content)){
					if(customer.getFav() == 0){
						AbToastUtil.showToast(CustomViewActivity.this.getApplicationContext(), "收藏成功！");
						customer.setFav(1);						
						((ImageView)(findViewById(R.id.custom_view_title_fav_image))).setImageResource(R.drawable.list_custom_item_focus_icon);
					}else{
						AbToastUtil.showToast(CustomViewActivity.this.getApplicationContext(), "取消收藏成功！");
						customer.setFav(0);
						((ImageView)findViewById(R.id.custom_view_title_fav_image)).setImageResource(R.drawable.list_custom_item_not_focus_icon);
					}
				}
			}

			//开始执行前
			@Override
			public void onStart() {					
			}

			//失败，调用
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {}

			//完成后调用，失败，成功，都要调用
			@Override
			public void onFinish() {}
		});		
	}
	/**
	 * initData is called here rather than in onCreate, so the first load happens on resume and
	 * each return from CustomEditActivity reloads the edited data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
}
