/*
 * Shows a dialog-style form prefilled from the Customer passed under "custom". The user can adjust
 * the district, usage, room and trade-way spinners and the area and price ranges. A HouseQuery is
 * built from the form and HouseFindListActivity is opened with it. onCreate must run initUI before
 * bindEvent and initData, because both use the views and the customer that initUI fetches. The
 * chosen house comes back through onActivityResult under request code 2 and is passed to this
 * activity's caller with RESULT_OK before it closes.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.Code;
import com.sf.scanhouse.entity.Customer;
import com.sf.scanhouse.entity.House;
import com.sf.scanhouse.entity.HouseQuery;

//匹配房源的界面
public class MatchingCustomActivity extends Activity {

	private Spinner tradewaySpinner,bus1Spinner,purposeSpinner,roomSpinner;
	
	private EditText area1,area2,price1,price2;
	
	private Customer custom;
	
	private Button searchBt;
	
	private DataLoader dataLoader;
	
	private TextView priceUnitLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matching_custom_dialog);
		dataLoader = DataLoader.getInstance(this);
		initUI();
		bindEvent();
		initData();
	}
	
	private void initUI(){
		custom = (Customer) getIntent().getSerializableExtra("custom");
		tradewaySpinner = (Spinner) findViewById(R.id.matching_custom_tradeway_spinner);
		bus1Spinner = (Spinner) findViewById(R.id.matching_custom_bus1_spinner);
		purposeSpinner = (Spinner) findViewById(R.id.matching_custom_purpose_spinner);
		roomSpinner = (Spinner) findViewById(R.id.matching_custom_room_spinner);
		price1 = (EditText) findViewById(R.id.matching_custom_price1_edit);
		price2 = (EditText) findViewById(R.id.matching_custom_price2_edit);
		area1 = (EditText) findViewById(R.id.matching_custom_area1_edit);
		area2 = (EditText) findViewById(R.id.matching_custom_area2_edit);
		searchBt = (Button) findViewById(R.id.matching_custom_submit_bt);
		priceUnitLabel = (TextView) findViewById(R.id.matching_custom_price_unit_lable_text);
	}
	
	private void bindEvent(){
		searchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchData();
			}
		});
	}
	
	/**
	 * Touches not consumed by the form's views reach here, so tapping outside the controls closes
	 * the dialog without a result; returning true marks the event handled.
	 */
	public boolean onTouchEvent(MotionEvent event) // 继承自Activity的onTouchEvent方法，直接监听点击事件
	{
		finish();
		return true;
	}
	
	public void initData(){
		int business = 0;
		// Maps the customer's business text to the trade-way id to preselect; text matching none
		// of the three keeps business at 0, which is still passed on as "0".
		if("求购".equals(custom.getBusiness())){
			business = 1098;
		}else if("求租".equals(custom.getBusiness())){
			business = 1097;
		}
		if("租购".equals(custom.getBusiness())){
			business = 1099;
		}
		dataLoader.loadBus(bus1Spinner, dataLoader.getConfig("cityId"),custom.getUrbanAreaName(), "不限");
		dataLoader.loadCode(purposeSpinner, 763,custom.getUsages(), "不限");
		dataLoader.loadCode(roomSpinner, 1075,custom.getRoom(), "不限");
		dataLoader.loadCode(tradewaySpinner, 1095, business + "", "不限");
		
		// Rewrites each trade-way name in place from seller wording to buyer wording, so "出售"
		// becomes "求购" and "出租" becomes "求租", and selects the entry whose id equals business; the
		// adapter null check ends the loop when loadCode set no adapter.
		for(int i=0;tradewaySpinner.getAdapter()!=null&&i<tradewaySpinner.getAdapter().getCount();i++){
			Code c =(Code) tradewaySpinner.getAdapter().getItem(i);
			c.setName(c.getName().replaceAll("出","求").replaceAll("售","购"));
			if(c.getId()!=null&&c.getId().intValue()==business){
				tradewaySpinner.setSelection(i,true);
			}
		}
		
		// A positive value is cut to an int, so 85.7 shows as "85", while zero or a negative value
		// shows an empty box instead of "0".
		area1.setText(""+(custom.getArea1()>0?(int)custom.getArea1():""));
		area2.setText(""+(custom.getArea2()>0?(int)custom.getArea2() :""));
		price1.setText(""+(custom.getPrice1()>0?(int)custom.getPrice1():""));
		price2.setText(""+(custom.getPrice2()>0?(int)custom.getPrice2():""));
		// Only 求租 and 求购 set a unit; for 租购 or any other business the label keeps the text from
		// the layout.
		if("求租".equals(custom.getBusiness())){
			priceUnitLabel.setText("元/月");
		}else if("求购".equals(custom.getBusiness())){
			priceUnitLabel.setText("万元");
		}
	}
	
	public void searchData(){
		HouseQuery query = new HouseQuery();
		// Each spinner adds a filter only when its selected Code has a non-null id; an entry whose
		// id is null leaves that field of the query unset.
		Code bus1Code = (Code) bus1Spinner.getSelectedItem();
		if(bus1Code.getId()!=null){
			query.setBus1(bus1Code.getId() + "");
		}
		Code purposeCode = (Code) purposeSpinner.getSelectedItem();
		if(purposeCode.getId()!=null){
			query.setPurpose(purposeCode.getId() + "");
		}
		Code roomCode = (Code) roomSpinner.getSelectedItem();
		if(roomCode.getId()!=null){
			query.setRoom(roomCode.getId() + "");
		}
		Code tradewayCode = (Code) tradewaySpinner.getSelectedItem();
		if(tradewayCode.getId()!=null){
			query.setTradeWay(tradewayCode.getId() + "");
		}
		
		// Price and area bounds go into the query as raw text, possibly empty, with no number
		// check here.
		query.setPrice1(price1.getText().toString());
		query.setPrice2(price2.getText().toString());
		query.setArea1(area1.getText().toString());
		query.setArea2(area2.getText().toString());
		Intent edit = new Intent(this, HouseFindListActivity.class);
		edit.putExtra("query", query);
		// Passes the caller's "return" flag on to the list, defaulting to false.
		edit.putExtra("return", getIntent().getBooleanExtra("return", false));
		startActivityForResult(edit, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results other than RESULT_OK, such as backing out of the list, leave this form open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Customer custom = (Customer) data.getSerializableExtra("custom");
				Intent itc = new Intent();
				itc.putExtra("custom", custom);
				setResult(RESULT_OK,itc);
				finish();
				break;
			case 2:
				House house = (House) data.getSerializableExtra("house");
				Intent intent = new Intent();
				intent.putExtra("house", house);
				setResult(RESULT_OK,intent);
				finish();
				break;
			}
		}
	}
	
}
