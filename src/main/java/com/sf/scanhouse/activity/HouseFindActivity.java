/*
 * Builds a house search form, runs the search and keeps a history of past searches. The keyword
 * box asks the server for matching names as the user types. Each search becomes a HouseQuery that
 * is passed to HouseFindListActivity, after which this screen closes. Searches whose generated
 * name is long enough are also stored through HouseQueryDao. The history is shown as tappable
 * chips in a FlowLayout, and tapping one replays that stored query.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.Constants;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.component.FlowLayout;
import com.sf.scanhouse.dao.HouseQueryDao;
import com.sf.scanhouse.entity.Code;
import com.sf.scanhouse.entity.HouseQuery;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the form widgets and the shared suggestion list. onCreate must run initUI before
 * bindEvent, because the listeners dereference these fields.
 */
public class HouseFindActivity extends Activity {
	
	private FlowLayout queryListFlowLayout;
	private AutoCompleteTextView keyword;
	private Button titleBt;
	private Button searchBt;
	
	
	private Spinner bus1;
	private Spinner bus2;
	private RadioGroup tradeWayRadioGroup;
	private Spinner fitmentSpinner;
	private Spinner purposeSpinner;
	private Spinner roomSpinner;
	
	private EditText price1;
	private EditText price2;
	private EditText area1;
	private EditText area2;
	
	private EditText serialNumber;
	
	private DataLoader dataLoader;
	private HouseQueryDao houseQueryDao;
	//自动完成用
	private List<Code> listCode=null;
	/**
	 * initData runs after bindEvent, so loading bus1 can fire its selection listener, which fills
	 * bus2.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_find);
		dataLoader=DataLoader.getInstance(this);
		houseQueryDao=new HouseQueryDao(this);
		initUI();
		bindEvent();
		initData();
	}
	
	private void initUI(){
		queryListFlowLayout=(FlowLayout)this.findViewById(R.id.house_find_flow_layout);
		keyword=(AutoCompleteTextView)this.findViewById(R.id.find_search_edit_text);
		
		bus1=(Spinner)this.findViewById(R.id.house_find_bus1_spinner);
		bus2=(Spinner)this.findViewById(R.id.house_find_bus2_spinner);
		tradeWayRadioGroup=(RadioGroup)this.findViewById(R.id.house_find_trade_way_radio_group);
		fitmentSpinner=(Spinner)this.findViewById(R.id.huose_find_fitment_spinner);
		purposeSpinner=(Spinner)this.findViewById(R.id.house_find_purpose_spinner);
		roomSpinner=(Spinner)this.findViewById(R.id.house_find_room_spinner);
		
		price1=(EditText)this.findViewById(R.id.house_find_price1_edit);
		price2=(EditText)this.findViewById(R.id.house_find_price2_edit);
		area1=(EditText)this.findViewById(R.id.house_find_area1_edit);
		area2=(EditText)this.findViewById(R.id.house_find_area2_edit);
		serialNumber=(EditText)this.findViewById(R.id.house_find_no_edit);
		titleBt=(Button)this.findViewById(R.id.find_title_button);
		searchBt=(Button)this.findViewById(R.id.house_find_submit_bt);
	}
	private void bindEvent(){
		this.findViewById(R.id.find_title_return_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HouseFindActivity.this.finish();
			}
		});
		
		// The three views are looked up once, when the listener object is built. The first radio
		// shows the price row with a monthly rent unit, the second shows it with a sale unit, and
		// any other id hides the row.
		tradeWayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			TextView priceLabel=(TextView)HouseFindActivity.this.findViewById(R.id.house_find_price_lable_text);
			TextView priceUnitLabel=(TextView)HouseFindActivity.this.findViewById(R.id.house_find_price_unit_lable_text);
			LinearLayout priceLayout=(LinearLayout)HouseFindActivity.this.findViewById(R.id.house_find_price_layout);

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.house_find_trade_way_radio_1 :
						priceLayout.setVisibility(View.VISIBLE);
						priceLabel.setText("租金：");
						priceUnitLabel.setText("元/月");
						break;
					case R.id.house_find_trade_way_radio_2 :
						priceLayout.setVisibility(View.VISIBLE);
						priceLabel.setText("售价：");
						priceUnitLabel.setText("万元");
						break;
					default :
						priceLayout.setVisibility(View.GONE);
						break;
				}
			}
		});
		
		// Each selection in bus1 reloads bus2 using the chosen item's id as the parent, so the two
		// spinners stay linked.
		bus1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
				Code c=(Code)spinner.getAdapter().getItem(position);
				dataLoader.loadBus(bus2, ""+c.getId(), null, "不限...");
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		searchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HouseFindActivity.this.searchData();
				
			}
		});
		
		titleBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HouseFindActivity.this.searchData();
				
			}
		});
		//清空记录
		this.findViewById(R.id.find_clear_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(HouseFindActivity.this)
				.setTitle("提示")
				.setMessage("确定要清空历史查询记录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						houseQueryDao.startReadableDatabase();
						houseQueryDao.deleteAll();
						houseQueryDao.closeDatabase();
						HouseFindActivity.this.loadQueryList();
					}
				})
				.setNegativeButton("取消", null)
				.create();
				dialog.show();
				
				
			}
		});
		
		// Only afterTextChanged does anything; non-empty text triggers a server lookup.
		keyword.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable e) {
				if(e.length()>0){
					String searchName=e.toString();
					boolean searchFlag=true; //是否继续搜索
					// If the text exactly matches a name from the last suggestion list, no new
					// lookup is made. This usually happens after the user picks a dropdown entry,
					// and it stops the dropdown from reopening on its own choice.
					if(listCode!=null&&listCode.size()>0){
						for(Code c:listCode){
							if(c.getName().equals(searchName)){
								searchFlag=false;
								break;
							}
						}
					}
					if(searchFlag){
						HouseFindActivity.this.keywordAutoComplete(searchName);
					}
				}
			}


			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
		});
		
		// Returning true consumes the keyboard's search action. Other actions return false and
		// keep their default handling.
		keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result=false;
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					// The keyboard is hidden before searchData, because searchData finishes this
					// activity.
					if (imm != null && imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		            }
					HouseFindActivity.this.searchData();
					result=true;
				}
				return result;
			}
		});
		
	}
	/**
	 * 关键字自动完成
	 * @param key
	 */
	public void keywordAutoComplete(String key){
		// Posts companyId and the typed key, then fills listCode from the JSON reply. The
		// afterTextChanged check reads that same list.
		String url=dataLoader.getServerUrl()+"/mobile/house!queryHouseName.action";
		AbRequestParams params = new AbRequestParams();
		params.put("companyId", dataLoader.getConfig("companyId"));
		params.put("keyword", key);
		dataLoader.post(url, params, new AbStringHttpResponseListener(){
			public void onStart() {}
			public void onSuccess(int statusCode, String content) {
				Gson gson=new GsonBuilder().create();
				listCode=gson.fromJson(content,new TypeToken<List<Code>>(){}.getType());
				// A null or empty result keeps listCode as parsed and shows a "not found" toast
				// instead of the dropdown.
				if(listCode!=null&&listCode.size()!=0){
					ArrayAdapter<Code>adapter=new ArrayAdapter<Code>(HouseFindActivity.this, R.layout.style_auto_complete, listCode);
					keyword.setAdapter(adapter);
					keyword.showDropDown();		
				}else{
					AbToastUtil.showToast(HouseFindActivity.this,"对不起，没有找到您要的小区！");
				}
			}
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(HouseFindActivity.this, Constants.COMMON_ERROR_MSG);
			}
			public void onFinish() {}	
		});
	}
	
	/**
	 * The first three calls load code lists by fixed group ids into the spinners. Each spinner,
	 * and bus1 from the configured city, gets "不限..." as the extra label.
	 */
	public void initData(){
		dataLoader.loadCode(purposeSpinner, 763, null, "不限...");//物业类型
		dataLoader.loadCode(fitmentSpinner, 926, null, "不限...");//装修情况
		dataLoader.loadCode(roomSpinner, 1075, null, "不限...");//室数
		dataLoader.loadBus(bus1, dataLoader.getConfig("cityId"), null, "不限...");
		loadQueryList();
	}
	/**
	 * 加载查询列表
	 */
	private void loadQueryList(){
		// Rebuilds the chips from scratch each time. This lets the clear-history dialog call it
		// again to refresh the view.
		queryListFlowLayout.removeAllViews();
		queryListFlowLayout.setVerticalSpacing(20);
		queryListFlowLayout.setHorizontalSpacing(20);
		houseQueryDao.startReadableDatabase();
		// "id desc" puts the most recently inserted queries first.
		List<HouseQuery>list=houseQueryDao.queryList(null, null, null, null, null, "id desc ", null);
		for(final HouseQuery hq:list){
			TextView view=new TextView(this);
			view.setText(hq.getName());
			view.setTextColor(Color.parseColor("#666666"));
			view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.find_quyer_list_text_view));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(HouseFindActivity.this,HouseFindListActivity.class);
					// Tapping a chip sends that stored HouseQuery to the list screen and closes
					// this one, just as searchData does.
					intent.putExtra("query", hq);
					startActivity(intent);
					HouseFindActivity.this.finish();
				}
			});
			queryListFlowLayout.addView(view);
		}
		// The whole history section is hidden when there are no stored queries.
		if(list.size()==0){
			this.findViewById(R.id.find_query_layout).setVisibility(View.GONE);
		}else{
			this.findViewById(R.id.find_query_layout).setVisibility(View.VISIBLE);
		}
		houseQueryDao.closeDatabase();
	}
	/**
	 * Only the choices that were made are copied into a new HouseQuery. The keyword is trimmed and
	 * set only when non-empty. The serial number is set only when not blank. Spinner fields are
	 * set only when the selected Code has a non-null id.
	 */
	public void searchData(){
		HouseQuery houseQuery=new HouseQuery();
		String key=keyword.getText().toString().trim();
		if(key.length()>0){
			houseQuery.setKeyword(key);
		}
		String sno=serialNumber.getText().toString().trim();
		if(StringUtils.isNotBlank(sno)){
			houseQuery.setSerialNumber(sno);
		}
		if(((Code)bus1.getSelectedItem()).getId()!=null){
			houseQuery.setBus1(""+((Code)bus1.getSelectedItem()).getId());
		}
		if(((Code)bus2.getSelectedItem()).getId()!=null){
			houseQuery.setBus2(""+((Code)bus2.getSelectedItem()).getId());
		}
		// tradeWay stays null when neither radio is checked, so the query carries no trade filter.
		String tradeWay=null;
		if (tradeWayRadioGroup.getCheckedRadioButtonId()==R.id.house_find_trade_way_radio_1) {
			tradeWay=1097+"";//出租
		}
		if (tradeWayRadioGroup.getCheckedRadioButtonId()==R.id.house_find_trade_way_radio_2) {
			tradeWay=1098+"";//出售
		}
		houseQuery.setTradeWay(tradeWay);//出租,出售 
		
		
		if(((Code)fitmentSpinner.getSelectedItem()).getId()!=null){
			houseQuery.setFitment(""+((Code)fitmentSpinner.getSelectedItem()).getId());
		}
		if(((Code)purposeSpinner.getSelectedItem()).getId()!=null){
			houseQuery.setPurpose(""+((Code)purposeSpinner.getSelectedItem()).getId());
		}
		if(((Code)roomSpinner.getSelectedItem()).getId()!=null){
			houseQuery.setRoom(""+((Code)roomSpinner.getSelectedItem()).getId());
		}
		// Price and area bounds are passed as raw text, even when empty or not numeric.
		houseQuery.setPrice1(price1.getText().toString());
		houseQuery.setPrice2(price2.getText().toString());
		houseQuery.setArea1(area1.getText().toString());
		houseQuery.setArea2(area2.getText().toString());
		// The name is built only from the trade way and spinner choices. A search by keyword,
		// serial number, price or area alone therefore gets an empty name.
		houseQuery.setName(this.getQueryName());
		// Only queries whose name is longer than 2 characters are saved to history. For example,
		// checking only the rent radio gives "出租 " (3 characters), which is saved, while an empty
		// name is not.
		if(houseQuery.getName().length()>2){
			houseQueryDao.startReadableDatabase();
			houseQueryDao.insert(houseQuery);
			houseQueryDao.closeDatabase();
		}
		Intent edit=new Intent(this,HouseFindListActivity.class);
		edit.putExtra("query", houseQuery);
		this.startActivity(edit);
		this.finish();
	}
	
	/**
	 * Builds the label shown on history chips. It is the trade way word plus a space, then each
	 * chosen spinner name, each with a leading space.
	 */
	private String getQueryName(){
		String name="";
		if (tradeWayRadioGroup.getCheckedRadioButtonId()==R.id.house_find_trade_way_radio_1) {
			name+="出租 ";
		}
		if (tradeWayRadioGroup.getCheckedRadioButtonId()==R.id.house_find_trade_way_radio_2) {
			name+="出售 ";			
		}
		// Position 0 of each spinner is left out of the name, so only picks after the first entry
		// add text.
		if(bus1.getSelectedItemPosition()>0){
			String bus=((Code)bus1.getSelectedItem()).getName();
			name+=" "+bus;
		}
		if(bus2.getSelectedItemPosition()>0){
			String bus=((Code)bus2.getSelectedItem()).getName();
			name+=" "+bus;
		}
		// The room name gets a "房" suffix. For example, a room entry named "2" adds " 2房".
		if(roomSpinner.getSelectedItemPosition()>0){
			String room=((Code)roomSpinner.getSelectedItem()).getName();
			name+=" "+room+"房";
		}
		if(purposeSpinner.getSelectedItemPosition()>0){
			String purpose=((Code)purposeSpinner.getSelectedItem()).getName();
			name+=" "+purpose;
		}
		if(fitmentSpinner.getSelectedItemPosition()>0){
			String fitment=((Code)fitmentSpinner.getSelectedItem()).getName();
			name+=" "+fitment;
		}
		
		// Choosing both a trade way and a spinner gives a double space, as in "出租  X", because
		// both the trade word and the spinner name add a space.
		return name;
	}
	
	
}
