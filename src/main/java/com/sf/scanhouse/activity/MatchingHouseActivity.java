/*
 * Shows a dialog-style form prefilled from the House passed under "house" and searches for
 * matching customers. The search runs only when the intent's "parent" extra is "house"; it opens
 * CustomFindListActivity with a CustomQuery. The two district spinners are chained, so choosing a
 * bus1 entry reloads bus2 with the entries under it. The customer picked in the list returns
 * through onActivityResult with request code 1 and is handed to this activity's caller before it
 * finishes. As in the customer form, a touch that reaches the activity itself closes it.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.Code;
import com.sf.scanhouse.entity.CustomQuery;
import com.sf.scanhouse.entity.Customer;
import com.sf.scanhouse.entity.House;

//匹配房源的界面
public class MatchingHouseActivity extends Activity {

	private House house;
	
	private Spinner bus1Spinner,bus2Spinner,tradewaySpinner,roomSpinner;
	
	private EditText price,area,houseName;
	
	private LinearLayout keywordLayout;
	
	private Button searchBt;
	
	private CheckBox chk1;
	
	private DataLoader dataLoader;
	
	private String parent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matching_house_dialog);
		dataLoader = DataLoader.getInstance(this);
		// Read before initUI and kept for searchData, which does nothing unless this equals
		// "house".
		parent = getIntent().getStringExtra("parent");
		initUI();
		bindEvent();
		initData();
	}
	
	private void initUI(){
		house = (House) getIntent().getSerializableExtra("house");
		houseName = (EditText) findViewById(R.id.matching_house_name_edit);
		keywordLayout = (LinearLayout) findViewById(R.id.matching_house_find_keyword_layout);
		bus1Spinner = (Spinner) findViewById(R.id.matching_house_find_bus1_spinner);
		bus2Spinner = (Spinner) findViewById(R.id.matching_house_find_bus2_spinner);
		tradewaySpinner = (Spinner) findViewById(R.id.matching_house_tradeway_spinner);
		roomSpinner = (Spinner) findViewById(R.id.matching_house_find_room_spinner);
		price = (EditText) findViewById(R.id.matching_house_find_price_edit);
		area = (EditText) findViewById(R.id.matching_house_find_area_edit);
		keywordLayout.setVisibility(View.VISIBLE);
		searchBt = (Button) findViewById(R.id.matching_house_find_submit_bt);
		chk1 = (CheckBox) findViewById(R.id.matching_house_name_chk);
	}
	
	private void bindEvent(){
		bus1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen bus1 Code's id becomes the parent for bus2's list, and the house's
				// district is passed along so it can be selected again.
				Code c = (Code) parent.getAdapter().getItem(position);
				dataLoader.loadBus(bus2Spinner, c.getId() + "",(house!=null?house.getDistrictId():null), "不限");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		searchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchData();
			}
		});
	}
	
	/**
	 * Touches that no child view consumed land here, so tapping outside the form ends the dialog.
	 */
	public boolean onTouchEvent(MotionEvent event) // 继承自Activity的onTouchEvent方法，直接监听点击事件
	{
		finish();
		return true;
	}
	
	public void initData(){
		TextView priceLabel = (TextView) findViewById(R.id.matching_house_find_price_lable_text);
		TextView priceUnitLabel = (TextView) findViewById(R.id.matching_house_find_price_unit_lable_text);
		LinearLayout priceLayout = (LinearLayout) findViewById(R.id.matching_house_find_price_layout);
		
		// Every line from here on dereferences house, so the form needs the "house" extra; without
		// it a NullPointerException is thrown.
		dataLoader.loadBus(bus1Spinner, dataLoader.getConfig("cityId"),house.getUrbanAreaId(), "不限");
		dataLoader.loadBus(bus2Spinner, house.getUrbanAreaId(),house.getDistrictId(), "不限");
		dataLoader.loadCode(tradewaySpinner, 1095, house.getTradeWay(), "不限");
		dataLoader.loadCode(roomSpinner, 1075, house.getLocation(), "不限");
		
		// Area is written twice: this line always sets it, so an acreage of 0 shows "0.0", and the
		// check below only rewrites positive values with the same text.
		area.setText(""+house.getAcreage());
		houseName.setText(house.getHouseName());
		// f_price starts as the hire price, so a trade way other than 出租 or 出售 leaves the hire
		// price in the hidden price box, which searchData still reads.
		float f_price = house.getHirePrice();
		float f_area = house.getAcreage();
		// The trade-way text picks the price label, unit and source: 出租 uses the hire price per
		// month, 出售 uses the market price in 万元, and anything else hides the price row.
		if("出租".equals(house.getTradeWay())){
			priceLabel.setText("租金：");
			priceUnitLabel.setText("元/月");
			f_price = house.getHirePrice();
		}else if("出售".equals(house.getTradeWay())){
			priceLabel.setText("售价：");
			priceUnitLabel.setText("万元");
			f_price = house.getMarketPrice();
		}else{
			priceLayout.setVisibility(View.GONE);
		}
		if(f_price > 0){
			// Floats print with a decimal part, so a price of 3500 shows as "3500.0".
			price.setText(f_price +"");
		}
		if(f_area > 0){
			area.setText(f_area +"");
		}
	}
	
	public void searchData(){
		if("house".equals(parent)){
			//匹配客源					
			CustomQuery query= new CustomQuery();
			// For each spinner whose selected Code has a non-null id, that id is added to the
			// query as text.
			if(((Code) bus1Spinner.getSelectedItem()).getId()!=null){
				query.setBus1(((Code) bus1Spinner.getSelectedItem()).getId() + "");
			}
			if(((Code) bus2Spinner.getSelectedItem()).getId()!=null){
				query.setBus2(((Code) bus2Spinner.getSelectedItem()).getId() + "");
			}
			if(((Code) tradewaySpinner.getSelectedItem()).getId()!=null){
				query.setTradeWay(((Code) tradewaySpinner.getSelectedItem()).getId() + "");
			}
			if(((Code) roomSpinner.getSelectedItem()).getId()!=null){
				query.setRoom(((Code) roomSpinner.getSelectedItem()).getId() + "");
			}
			// The house name filters the search only while its checkbox is ticked.
			if(chk1.isChecked()){
				query.setName(houseName.getText().toString());
			}
			query.setPrice(price.getText().toString());
			query.setArea(area.getText().toString());
			Intent edit = new Intent(this, CustomFindListActivity.class);
			edit.putExtra("query", query);
			edit.putExtra("return", getIntent().getBooleanExtra("return", false));
			// Request code 1 pairs with the case 1 branch of onActivityResult.
			startActivityForResult(edit, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK results close this dialog; the returned object is copied into a new
		// intent under the same key.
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
