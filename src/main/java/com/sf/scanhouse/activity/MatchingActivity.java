/*
 * Presents a matching-criteria form prefilled from a House or a Customer passed in the intent, and
 * launches a search list of the opposite kind. The "parent" extra picks the mode: "house" builds a
 * CustomQuery for CustomFindListActivity, and "custom" builds a HouseQuery for
 * HouseFindListActivity. onCreate runs initUI to read the entity and views, then bindEvent, then
 * initData, which fills the spinners through DataLoader and sets the price and area fields. When
 * the launched list returns RESULT_OK, the picked customer or house is passed back to this
 * screen's caller and this screen closes.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.sf.scanhouse.entity.HouseQuery;

/**
 * 查询条件界面
 *
 */
public class MatchingActivity extends Activity {
	private DataLoader dataLoader;
	private Spinner bus1Spinner,bus2Spinner,fitmentSpinner,purposeSpinner,roomSpinner;
	private EditText keyword,price1,price2,area1,area2;
	private Customer custom;
	private House house;
	private Button searchBt;

	/**
	 * Mode string from the "parent" extra, compared against "house" and "custom" throughout.
	 */
	private String parent;
	
	private TextView title;
	
	private LinearLayout keywordLayout;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matching_dialog);

		this.dataLoader = DataLoader.getInstance(this);

		parent = this.getIntent().getStringExtra("parent");
		
		initUI();

		bindEvent();

		initData();
	}
	
	private void initUI() {
		title = (TextView) this.findViewById(R.id.find_condition_text);
		// Only the entity for the current mode is read, and the other field stays null; the bus1
		// listener checks house for null for this reason.
		if("house".equals(parent)){
			title.setText("查询客源条件");
			house = (House)this.getIntent().getSerializableExtra("house");
		} else {
			title.setText("查询房源条件");
			custom = (Customer)this.getIntent().getSerializableExtra("custom");
		}
		keyword = (EditText)this.findViewById(R.id.matching_find_keyword_edit);
		keywordLayout = (LinearLayout)this.findViewById(R.id.matching_find_keyword_layout);
		bus1Spinner = (Spinner)this.findViewById(R.id.matching_find_bus1_spinner);
		bus2Spinner = (Spinner)this.findViewById(R.id.matching_find_bus2_spinner);
		fitmentSpinner = (Spinner)this.findViewById(R.id.matching_find_fitment_spinner);
		purposeSpinner = (Spinner)this.findViewById(R.id.matching_find_purpose_spinner);
		roomSpinner = (Spinner)this.findViewById(R.id.matching_find_room_spinner);
		price1 = (EditText)this.findViewById(R.id.matching_find_price1_edit);
		price2 = (EditText)this.findViewById(R.id.matching_find_price2_edit);
		area1 = (EditText)this.findViewById(R.id.matching_find_area1_edit);
		area2 = (EditText)this.findViewById(R.id.matching_find_area2_edit);
		
		// The "return" extra shows the keyword row and is forwarded unchanged to the launched list
		// activity.
		boolean isReturn = this.getIntent().getBooleanExtra("return", false);
		if(isReturn){
			keywordLayout.setVisibility(View.VISIBLE);
		}
		searchBt = (Button)this.findViewById(R.id.matching_find_submit_bt);
	}

	private void bindEvent() {
		// Choosing an entry in bus1 reloads bus2 from that Code's id. In house mode the house's
		// district id is passed along, and in customer mode null is passed.
		bus1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Code c = (Code)parent.getAdapter().getItem(position);
				dataLoader.loadBus(bus2Spinner,"" + c.getId(),(house!=null?house.getDistrictId():null),"不限...");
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
	 * Any touch that reaches the activity without being consumed by a view closes it; returning
	 * true marks the event handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	}

	/**
	 * 初始化页面上的数据
	 */
	public void initData() {
		TextView priceLabel = (TextView) this.findViewById(R.id.matching_find_price_lable_text);
		TextView priceUnitLabel = (TextView) this.findViewById(R.id.matching_find_price_unit_lable_text);
		LinearLayout priceLayout = (LinearLayout)this.findViewById(R.id.matching_find_price_layout);
		
		// House mode fills the spinners from the house's fields and builds price and area ranges
		// around its values.
		if("house".equals(parent)){
			//查询客源
			dataLoader.loadBus(bus1Spinner,dataLoader.getConfig("cityId"),house.getUrbanAreaId(),"不限...");
			dataLoader.loadBus(bus2Spinner,house.getUrbanAreaId(),house.getDistrictId(),"不限...");
			dataLoader.loadCode(purposeSpinner,763,house.getPurpose(),"不限...");
			dataLoader.loadCode(fitmentSpinner,926,house.getDecorate(),"不限...");
			dataLoader.loadCode(roomSpinner,1075,house.getLocation(),"不限...");
			area1.setText(""+ house.getAcreage());
			// price starts as the hire price and is replaced by the market price only for a sale.
			// For any other trade way the price row is hidden, but the price fields are still
			// filled when price is positive.
			float price = house.getHirePrice();
			float area = house.getAcreage();
			if("出租".equals(house.getTradeWay())){
				priceLabel.setText("租金：");
				priceUnitLabel.setText("元/月");
				price = house.getHirePrice();
			}
			else if("出售".equals(house.getTradeWay())){
				priceLabel.setText("售价：");
				priceUnitLabel.setText("万元");
				price = house.getMarketPrice();
			} else {
				priceLayout.setVisibility(View.GONE);
			}
			// The range is the value minus and plus 10, truncated to int: a price of 85.5 gives 75
			// and 95, and a price of 5 gives -5 and 15.
			if(price>0){
				price1.setText("" + ((int)(price - 10)));
				price2.setText("" + ((int)(price + 10)));
			}
			// When acreage is positive, area1 is overwritten with the lower bound; otherwise area1
			// keeps the raw acreage written above and area2 stays empty.
			if(area>0){
				area1.setText("" + ((int)(area - 10)));
				area2.setText("" + ((int)(area + 10)));
			}
		} else {
			//查询房源
			dataLoader.loadBus(bus1Spinner,dataLoader.getConfig("cityId"),custom.getDistrict(),"不限...");
			dataLoader.loadCode(purposeSpinner,763,custom.getUsages(),"不限...");
			dataLoader.loadCode(fitmentSpinner,926,custom.getFixtrue(),"不限...");
			dataLoader.loadCode(roomSpinner,1075,custom.getRoom(),"不限...");
			area1.setText(""+ (custom.getArea1()>0?((int)custom.getArea1()):""));
			area2.setText(""+ (custom.getArea2()>0?((int)custom.getArea2()):""));
			price1.setText(""+ (custom.getPrice1()>0?((int)custom.getPrice1()):""));
			price2.setText(""+ (custom.getPrice2()>0?((int)custom.getPrice2()):""));
			
			// The label and unit follow the customer's business type; any other type hides the
			// price row.
			if("求租".equals(custom.getBusiness())){
				priceLabel.setText("租金：");
				priceUnitLabel.setText("元/月");
			}
			else if("求购".equals(custom.getBusiness())){
				priceLabel.setText("总价：");
				priceUnitLabel.setText("万元");
			} else {
				priceLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Each spinner's selected Code contributes its id only when that id is non-null, so such an
	 * entry leaves the criterion unset. Price and area texts are passed as typed, including empty
	 * strings.
	 */
	public void searchData(){
		if("house".equals(parent)){

			CustomQuery query = new CustomQuery();

			if(((Code)bus1Spinner.getSelectedItem()).getId()!=null){
				query.setBus1("" + ((Code)bus1Spinner.getSelectedItem()).getId());
			}
			if(((Code)bus2Spinner.getSelectedItem()).getId()!=null){
				query.setBus2("" + ((Code)bus2Spinner.getSelectedItem()).getId());
			}
			if(((Code)fitmentSpinner.getSelectedItem()).getId()!=null){
				query.setFixtrue("" + ((Code)fitmentSpinner.getSelectedItem()).getId());
			}
			if(((Code)purposeSpinner.getSelectedItem()).getId()!=null){
				query.setUsages("" + ((Code)purposeSpinner.getSelectedItem()).getId());
			}
			if(((Code)roomSpinner.getSelectedItem()).getId()!=null){
				query.setRoom("" + ((Code)roomSpinner.getSelectedItem()).getId());
			}
			// The keyword is sent only when its row is visible, which happens in return mode.
			if(keywordLayout.getVisibility()!=View.GONE){
				query.setKeyword(keyword.getText().toString());
			}

			query.setPrice1(price1.getText().toString());
			query.setPrice2(price2.getText().toString());
			query.setArea1(area1.getText().toString());
			query.setArea2(area2.getText().toString());

			Intent edit = new Intent(this,CustomFindListActivity.class);
			edit.putExtra("query", query);
			boolean isReturn = this.getIntent().getBooleanExtra("return", false);
			edit.putExtra("return", isReturn);
			// Request code 1 tells onActivityResult to expect a "custom" extra, and code 2 a
			// "house" extra.
			startActivityForResult(edit, 1);
		}
		else if("custom".equals(parent)){

			HouseQuery query = new HouseQuery();

			if(((Code)bus1Spinner.getSelectedItem()).getId()!=null){
				query.setBus1("" + ((Code)bus1Spinner.getSelectedItem()).getId());
			}
			if(((Code)bus2Spinner.getSelectedItem()).getId()!=null){
				query.setBus2("" +((Code)bus2Spinner.getSelectedItem()).getId());
			}
			if(((Code)fitmentSpinner.getSelectedItem()).getId()!=null){
				query.setFitment("" + ((Code)fitmentSpinner.getSelectedItem()).getId());
			}
			if(((Code)purposeSpinner.getSelectedItem()).getId()!=null){
				query.setPurpose("" + ((Code)purposeSpinner.getSelectedItem()).getId());
			}
			if(((Code)roomSpinner.getSelectedItem()).getId()!=null){
				query.setRoom("" + ((Code)roomSpinner.getSelectedItem()).getId());
			}
			
			if(keywordLayout.getVisibility()!=View.GONE){
				query.setKeyword(keyword.getText().toString());
			}
			
			query.setPrice1(price1.getText().toString());
			query.setPrice2(price2.getText().toString());
			query.setArea1(area1.getText().toString());
			query.setArea2(area2.getText().toString());
			
			Intent edit = new Intent(this,HouseFindListActivity.class);
			edit.putExtra("query", query);
			boolean isReturn = this.getIntent().getBooleanExtra("return", false);
			edit.putExtra("return", isReturn);
			startActivityForResult(edit, 2);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or non-OK result leaves this screen open for another search.
		if(resultCode!=RESULT_OK){
			return;
		}
		switch (requestCode) {
			case (1) :
				
				// Forwards the picked customer to this screen's caller and finishes, so the whole
				// chain returns at once.
				Customer custom = (Customer)data.getSerializableExtra("custom");
				Intent itc = new Intent();
				itc.putExtra("custom", custom);
				this.setResult(RESULT_OK, itc);  
				this.finish();
				
				break;
				
			case (2) :
				
				// Same relay as above for the picked house.
				House house = (House)data.getSerializableExtra("house");
				Intent intent = new Intent();
				intent.putExtra("house", house);
				this.setResult(RESULT_OK, intent);  
				this.finish();
				
				break;
			default:
				break;
		}
	}
}
