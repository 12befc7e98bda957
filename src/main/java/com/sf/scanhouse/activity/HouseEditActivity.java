/*
 * Drives a form for creating or editing one property listing and sends it to the server through
 * the shared DataLoader. onCreate finds the views, binds the listeners, then initData fetches the
 * server's required-field rules and either fills empty dropdowns (id 0) or fetches the stored
 * house and writes it into the form. Selections cascade: the upper area loads the lower area,
 * which loads the estates, and the estate drives building and room suggestions from getHouseMsg.
 * The property-purpose spinner decides which field groups are shown, validated and sent. Saving
 * runs validate, then saveData, and a numeric reply leads to upImage, which uploads new photos,
 * removes deleted ones and finishes with a result.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.R;
import com.sf.scanhouse.adapter.HouseImageGridAdapter;
import com.sf.scanhouse.comm.Constants;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.component.DragGridView;
import com.sf.scanhouse.component.MyAutoCompleteTextView;
import com.sf.scanhouse.customer.CustomerDatePickerDialog;
import com.sf.scanhouse.entity.Code;
import com.sf.scanhouse.entity.House;
import com.sf.scanhouse.entity.HouseDict;
import com.sf.scanhouse.entity.HouseImage;
import com.sf.scanhouse.entity.HouseRequired;
import com.sf.scanhouse.util.CommonUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 发布房源信息
 */
public class HouseEditActivity extends Activity {
	
	/**
	 * Shared loader obtained in onCreate; every request, dropdown load and server URL in this
	 * screen goes through it.
	 */
	private DataLoader dataLoader;
	/**
	 * Listing id from the launching intent; 0 means a new listing, anything else an edit. It picks
	 * the initData branch, the "save"/"update" flag in saveData and the photo query in
	 * loadHouseImages.
	 */
	private Integer id=0;
	
	
	/**
	 * Server rules for which fields are mandatory, set only when the getHouseRequired reply
	 * arrives. validate refuses to pass while this is null, so a save tapped before that reply
	 * only shows an error toast.
	 */
	private HouseRequired required;
	/**
	 * Null for a new listing until a save succeeds; in edit mode set from the editHouse reply. The
	 * spinner listeners read it to preselect stored values, and saveData's success handler creates
	 * it if needed to hold the returned id for upImage.
	 */
	private House house;
	/**
	 * Holds both images listed by the server and images added here with type "loca"; upImage reads
	 * its update list and deleted-id string, and the crop result edits its items by position.
	 */
	private HouseImageGridAdapter houseImageItemAdapter;
	
	private Spinner bus1; //区域1
	private Spinner bus2; //区域2
	private Spinner houseDict; //小区
	private Spinner limitsSpinner; //公私盘
	private Spinner tradeWaySpinner; //交易类型
	private Spinner stateSpinner; //房源状态
	private Spinner purposeSpinner; //物业
	private Spinner typeSpinner; //类型
	private Spinner locationSpinner; //位置
	private Spinner hallSpinner;  //几厅下拉列表
	private Spinner defendSpinner; //卫生间下拉列表
	private Spinner balconySpinner; //阳台下拉列表
	private Spinner towardSpinner;//朝向
	private Spinner fitmentSpinner;//装修
	private Spinner sourceSpinner;
	private Spinner entrustSpinner;
	
	
	
	private EditText name;
	private EditText phone;
	/**
	 * Building field; its suggestions come from getHouseMsg with flag "ridgepole", and its full
	 * text (building plus any appended unit text) is what saveData sends.
	 */
	private MyAutoCompleteTextView ridgepole; // 楼栋 
	/**
	 * Room field; suggestions come from getHouseMsg with flag "houseNo", and picking one fills the
	 * floor fields from floorList.
	 */
	private MyAutoCompleteTextView houseNo; //房号
	private LinearLayout priceLayout1; //售价布局
	private LinearLayout priceLayout2; //租金布局
	private EditText price1; //售价
	private EditText price2; //单价
	private EditText price3; //租金
	private EditText price4; //租价
	private EditText area1; //建筑面积
	private EditText area2; //套内面积
	private EditText floor1; //总楼层
	private EditText floor; //所在楼层
	private EditText memo; //备注
	/**
	 * Free-text field reused by the non-residential purposes; the purpose listener sets its hint
	 * per purpose and saveData sends it as o.hall.
	 */
	private EditText hallText; //几厅
	/**
	 * Second reused free-text field, hinted per purpose and sent as o.balcony.
	 */
	private EditText balconyText; //阳台
	private Button saveBt;
	private TextView title;
	private DragGridView imgListGridView;
	private RelativeLayout hallLayout; //几厅布局
	private RelativeLayout defendLayout;//卫生间布局
	private RelativeLayout balconyLayout;//阳台布局
	private ImageView locationImgView;
	private RelativeLayout spLayout;//位置层高进深布局
	private LinearLayout houseTypeLayout;//类型布局
	private View houseTypeView;//类型布局分割线
	private LinearLayout storageLayout1;//仓库布局1
	private LinearLayout storageLayout2;//仓库布局2
	private View storageView1;//布局1分割线
	private LinearLayout nameAndPhone;
	private EditText yearText; //建房年代
	private ImageView yearImgView; //清空建房年代
	private CheckBox chk1;//优质资产
	private CheckBox chk2;//重点
	private CheckBox chk3;//急售
	private CheckBox chk4;//淘宝池
	/**
	 * Building name the user picked from the suggestion list; empty means none picked yet. Once
	 * set, the building field holds this name, possibly followed by unit text, and comparing the
	 * two decides whether building or room suggestions are fetched.
	 */
	private String ridgepoleName="";
	/**
	 * True until the estate spinner first settles on a real item. That first selection restores
	 * the stored building and room instead of clearing them, and while this is true getHouseMsg
	 * fills the adapters without opening the drop-down.
	 */
	private boolean isFirst=true;
	/**
	 * Floors parallel to the room suggestions: getHouseMsg adds one floor per room in the same
	 * order, so suggestion i is on floorList.get(i), and the last entry is used as the total
	 * floor.
	 */
	private ArrayList<String> floorList = new ArrayList<String>();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_edit);
		
		// Obtained before initData and before any listener can fire, since both use it.
		dataLoader=DataLoader.getInstance(getApplicationContext());
		
		
		//找view
		initUI();

		//绑定事件
		event();
		
		// Nothing above assigns house, so on a fresh create this check passes and initData runs.
		if(house==null){
			//加载数据
			initData();	
		}
	}
	
	/**
	 * 初始化
	 */
	private void initUI(){
		// Missing extra defaults to 0, which the rest of the screen treats as a new listing.
		id=getIntent().getIntExtra("id", 0);
		
		title=(TextView)findViewById(R.id.house_edit_title_text);
		name=(EditText)findViewById(R.id.house_edit_name_text);
		phone=(EditText)findViewById(R.id.house_edit_mobile_text);
		ridgepole=(MyAutoCompleteTextView)findViewById(R.id.house_edit_ridgepole_text);
		houseNo=(MyAutoCompleteTextView)findViewById(R.id.house_edit_houseNo_text);
		priceLayout1 = (LinearLayout) findViewById(R.id.house_view_price_layout1);
		priceLayout2 = (LinearLayout) findViewById(R.id.house_view_price_layout3);
		price1=(EditText)findViewById(R.id.house_edit_price1_text);
		price2=(EditText)findViewById(R.id.house_edit_price2_text);
		price3=(EditText)findViewById(R.id.house_edit_price3_text);
		price4=(EditText)findViewById(R.id.house_edit_price4_text);
		area1=(EditText)findViewById(R.id.house_edit_area1_text);
		area2=(EditText)findViewById(R.id.house_edit_area2_text);
		floor=(EditText)findViewById(R.id.house_edit_floor_text);
		floor1=(EditText)findViewById(R.id.house_edit_floor1_text);
		memo=(EditText)findViewById(R.id.house_edit_remark_text);
		
		bus1=(Spinner)findViewById(R.id.house_bus1_spinner);
		bus2=(Spinner)findViewById(R.id.house_bus2_spinner);
		houseDict=(Spinner)findViewById(R.id.house_dict_spinner);
		tradeWaySpinner=(Spinner)findViewById(R.id.house_trade_way_spinner);
		stateSpinner=(Spinner)findViewById(R.id.house_state_spinner);
		purposeSpinner=(Spinner)findViewById(R.id.house_purpose_spinner);
		typeSpinner=(Spinner)findViewById(R.id.house_type_spinner);
		locationSpinner=(Spinner)findViewById(R.id.house_location_spinner);
		hallSpinner = (Spinner)findViewById(R.id.house_hall_spinner);
		defendSpinner = (Spinner)findViewById(R.id.house_defend_spinner);
		balconySpinner = (Spinner)findViewById(R.id.house_balcony_spinner);
		towardSpinner=(Spinner)findViewById(R.id.house_toward_spinner);
		fitmentSpinner = (Spinner)findViewById(R.id.huose_fitment_spinner);
		
		
		sourceSpinner = (Spinner)findViewById(R.id.huose_source_spinner);
		entrustSpinner = (Spinner)findViewById(R.id.huose_entrust_spinner);
		imgListGridView=(DragGridView)findViewById(R.id.dragGridView);
		
		// One adapter instance is attached before any data arrives; loadHouseImages, the photo
		// results and upImage all work on this same object.
		houseImageItemAdapter=new HouseImageGridAdapter(this);
		imgListGridView.setAdapter(houseImageItemAdapter);
		
		saveBt=(Button)findViewById(R.id.house_edit_detail_submit_button);
		
		hallLayout = (RelativeLayout) findViewById(R.id.house_hall_layout);
		defendLayout = (RelativeLayout) findViewById(R.id.house_defend_layout);
		balconyLayout=(RelativeLayout)findViewById(R.id.house_balcony_layout);
		
		locationImgView=(ImageView)findViewById(R.id.house_location_img);
		spLayout=(RelativeLayout)findViewById(R.id.house_sp_layout);
		hallText = (EditText) findViewById(R.id.house_hall_text);
		balconyText = (EditText) findViewById(R.id.house_balcony_text);
		storageLayout1=(LinearLayout)findViewById(R.id.house_storage_layout_1);
		storageLayout2=(LinearLayout)findViewById(R.id.house_storage_layout_2);
		houseTypeLayout=(LinearLayout)findViewById(R.id.house_type_layout);
		houseTypeView=findViewById(R.id.house_type_view);
		storageView1=findViewById(R.id.house_storage_view_1);
		
		limitsSpinner = (Spinner)findViewById(R.id.huose_limits_spinner);
		yearText = (EditText) findViewById(R.id.house_year);
		chk1 = (CheckBox)findViewById(R.id.house_ts_1);
		chk2 = (CheckBox)findViewById(R.id.house_ts_2);
		chk3 = (CheckBox)findViewById(R.id.house_ts_3);
		chk4 = (CheckBox)findViewById(R.id.house_ts_4);
		yearImgView = (ImageView) findViewById(R.id.house_year_img);
		nameAndPhone = (LinearLayout) findViewById(R.id.house_edit_name_and_phone);
	}
	
	/**
	 * 绑定事件
	 */
	private void event(){
		//返回事件
		findViewById(R.id.house_edit_title_return_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//提交发布事件
		findViewById(R.id.house_edit_detail_submit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveData does no checks of its own, so it runs only when every rule in validate
				// has passed.
				if (validate()) {
					saveData();//提交页面数据
				}
			}
		});
		
		//选择区域后加载下级区域列表
		bus1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
					// Changing the upper area clears building and room, which belong to the old
					// selection. When this fires after edit data has been written, those texts are
					// cleared here and the estate listener's first-selection branch writes them
					// back from house.
					ridgepole.setText("");
					houseNo.setText("");
					Code c = (Code)parent.getAdapter().getItem(position);
					// When editing, the stored lower-area id is passed so that spinner can
					// preselect it; for a new listing null is passed.
					String districtId = house==null?null:house.getDistrictId();
					dataLoader.loadBus(bus2, c.getId()+"", districtId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//下级区域选择后加载小区列表
		bus2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A lower-area item with a null id stands in for no choice; the upper area's code
				// is used instead, so estates load for the whole upper area.
				Code c = (Code)parent.getAdapter().getItem(position);
				if (c.getId() == null) {
					c = (Code)bus1.getSelectedItem();
				}
				if (c != null) {
					// When editing, the stored estate id is passed for preselection; for a new
					// listing null is passed.
					String houseDictId = house==null?null:house.getHouseDict()+"";
					dataLoader.loadHouseDict(houseDict, c.getId()+"",houseDictId);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		//房源小区下拉事件
		houseDict.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,	long id) {
				// Position 0 is the placeholder; selecting it changes nothing, so building and
				// room keep their current text.
				if(position!=0){
					HouseDict hd=(HouseDict)parent.getAdapter().getItem(position);
					// The first real estate selection restores the stored building and room from
					// house (edit mode) and ends the first-load phase; any later selection is a
					// user switch.
					if(isFirst){
						if(house!=null&&StringUtils.isNotBlank(house.getRidgepole()))
							ridgepole.setText(house.getRidgepole());
						if(house!=null&&StringUtils.isNotBlank(house.getHouseNo()))
							houseNo.setText(house.getHouseNo());
						isFirst=false;
					}
					else
					{
						//切换小区后清空楼栋和房号，重新加载楼栋列表
						ridgepoleName="";
						ridgepole.setText("");
						// Lists every building of the new estate; isFirst is already false here,
						// so the drop-down opens.
						getHouseMsg("ridgepole", "", hd.getId()+"","");
						houseNo.setText("");
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		//单元楼下拉焦点事件
		ridgepole.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only acts while a real estate is selected, because its id goes into every
				// request below.
				if(houseDict.getSelectedItemPosition()>0){
					// 如果ridgepoleName字段为空，说明没有选择过单元楼
					if (ridgepoleName==null||ridgepoleName.length()==0) {
						// 如果单元楼内容不为空，说明用户输入了单元楼，但没有进行选择
						if (ridgepole.length()>0) {
							// First pick: the chosen entry becomes the building name. Example:
							// text empty, user picks "A", so ridgepoleName becomes "A" and the
							// text equals it.
							ridgepoleName=ridgepole.getText().toString();
						}
					}
					else {
						// A building was already picked, so the field now holds only the newly
						// picked entry; the building name is put back in front. Example:
						// ridgepoleName "A", user picks "1单元", the text becomes "A1单元".
						ridgepole.setText(ridgepoleName+ridgepole.getText());
					}
					
					// Nothing picked: fetch the full building list again.
					if (ridgepoleName.length()==0) {
						//如果原有单元楼不存在，获取单元楼列表
						getHouseMsg("ridgepole", "", ((HouseDict)houseDict.getSelectedItem()).getId()+"","");
					}
					else if (ridgepoleName.equals(ridgepole.getText().toString())) {
						//表示用户没有输入任何字符，让其选择单元楼，并显示单元楼列表
						getHouseMsg("ridgepole", ridgepoleName, ((HouseDict)houseDict.getSelectedItem()).getId()+"","");
					}
					else if (!ridgepoleName.equals(ridgepole.getText().toString())) {
						// Text is the building name plus more, as in "A1单元": fetch room
						// suggestions for that full text.
						getHouseMsg("houseNo", "", ((HouseDict)houseDict.getSelectedItem()).getId()+"", ridgepole.getText().toString());
					}
				}
			}
		});
		
		//楼栋键按事件
		ridgepole.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts to key-down of delete or back only. Returning false lets the field still
				// handle the key after this runs, so the text read here is the text before that
				// key takes effect.
				if (event.getAction()==KeyEvent.ACTION_DOWN&&(keyCode==KeyEvent.KEYCODE_DEL||keyCode==KeyEvent.KEYCODE_BACK)) {
					//如果楼栋名称不为空，并且原有楼栋大于0，并且删除后楼栋名称不等于单元楼，表示用户删除了自定义的楼栋信息，应该显示单元楼
					if (ridgepole.length()>0&&ridgepoleName.length()>0&&!ridgepole.getText().toString().equals(ridgepoleName)) {
						ridgepole.setText(ridgepoleName);
						getHouseMsg("ridgepole", ridgepoleName, ((HouseDict)houseDict.getSelectedItem()).getId()+"", "");
					}
					//如果删除后楼栋名称等于原有单元楼，表示用户选择了单元楼
					else if ((ridgepole.getText().toString().equals(ridgepoleName))
							||(ridgepoleName.length()==0&&ridgepole.length()>0)) {
						// Text equals the building name, or is typed text with no picked building:
						// both are cleared and the full building list is fetched.
						ridgepoleName = "";
						ridgepole.setText("");	
						
						//将完整的楼栋信息联想出来
						if(houseDict.getSelectedItem()!=null)
							getHouseMsg("ridgepole", "", ((HouseDict)houseDict.getSelectedItem()).getId()+"","");
					}
				}
				return false;
			}
		});
		
		//单元楼点击事件
		ridgepole.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click fetches the building list when none is picked, or the list for the
				// picked building when the text is exactly its name; with extra unit text present
				// it fetches nothing.
				if(ridgepoleName.length()==0)
					getHouseMsg("ridgepole", "", ((HouseDict)houseDict.getSelectedItem()).getId()+"","");
				else if(ridgepoleName.equals(ridgepole.getText().toString()))
					getHouseMsg("ridgepole", ridgepoleName, ((HouseDict)houseDict.getSelectedItem()).getId()+"","");
			}
		});
		
		//单元楼焦点事件
		ridgepole.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Same fetch rules as the click handler, applied when the field gains focus.
					if(ridgepoleName.length()==0)
						getHouseMsg("ridgepole", "", ((HouseDict)houseDict.getSelectedItem()).getId()+"","");
					else if(ridgepoleName.equals(ridgepole.getText().toString()))
						getHouseMsg("ridgepole", ridgepoleName, ((HouseDict)houseDict.getSelectedItem()).getId()+"","");
				}
			}
		});
		
		//房号点击事件
		houseNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Room suggestions are fetched only after a building has been picked; the field's
				// full text, building plus unit, is sent as the unit name.
				if(ridgepoleName.length()>0)
					getHouseMsg("houseNo", "", ((HouseDict)houseDict.getSelectedItem()).getId()+"",ridgepole.getText().toString());
			}
		});
		
		//房号下拉事件
		houseNo.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guarded so a position past floorList is ignored. Example: floorList
				// ["1","2","6"], picking position 1 sets floor "2" and total floor "6" from the
				// last entry.
				if(floorList.size()>position)
				{
					floor.setText(floorList.get(position));
					floor1.setText(floorList.get(floorList.size()-1));
				}
			}
		});
		
		yearText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog starts at today's date, but only the year is kept.
				Calendar c = Calendar.getInstance();
				Dialog dialog = new CustomerDatePickerDialog(HouseEditActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								// Month and day are dropped; the field receives just the year,
								// e.g. "2015".
								yearText.setText(year+"");
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				// Must run after show(), once the dialog's views exist. It hides the children at
				// index 1 and 2 of the picker's first nested group, leaving index 0; this depends
				// on the picker's internal view layout, and finding no picker skips the hiding.
				DatePicker dp=findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
				if (dp != null) {
					((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
					((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				}
			}
		});
		
		//建筑面积、售价、单价、租金、租价变更事件
		OnFocusChangeListener listener=new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// One listener serves five fields and runs on focus gain and loss alike. Empty
				// fields count as 0, text that is not a number throws and is caught below, and
				// only the field whose focus changed drives a calculation; a change on the area
				// field alone computes nothing.
				try {
					BigDecimal area=new BigDecimal(area1.getText().toString().length()==0?"0":area1.getText().toString()); //建筑面积
					BigDecimal p1=new BigDecimal(price1.getText().toString().length()==0?"0":price1.getText().toString()); //售价
					BigDecimal p2=new BigDecimal(price2.getText().toString().length()==0?"0":price2.getText().toString()); //单价
					BigDecimal p3=new BigDecimal(price3.getText().toString().length()==0?"0":price3.getText().toString()); //租金
					BigDecimal p4=new BigDecimal(price4.getText().toString().length()==0?"0":price4.getText().toString()); //租价
					
					//售价事件
					if(view.getId()==price1.getId())
					{
						//售价
						if(p1.intValue()>0&&area.intValue()>0){
							//根据售价计算单价，并保留两位小数
							BigDecimal b=new BigDecimal(p1.doubleValue()*10000/area.doubleValue());
							price2.setText(b.setScale(2, BigDecimal.ROUND_DOWN).toString());
						}
						
					}
					//单价事件
					else if(view.getId()==price2.getId())
					{
						if(p2.intValue()>0&&area.intValue()>0){
							//根据单价计算售价，并保留两位小数
							BigDecimal b=new BigDecimal(p2.doubleValue()*area.doubleValue()/10000);
							price1.setText(b.setScale(2, BigDecimal.ROUND_DOWN).toString());
						}
					}
					//租金事件
					else if(view.getId()==price3.getId())
					{
						if(p3.intValue()>0&&area.intValue()>0){
							//根据租金计算租价，并保留两位小数
							BigDecimal b=new BigDecimal(p3.doubleValue()/area.doubleValue());
							price4.setText(b.setScale(2, BigDecimal.ROUND_DOWN).toString());
						}
					}
					//单位租金事件
					else if(view.getId()==price4.getId())
					{
						if(p4.intValue()>0&&area.intValue()>0){
							//根据租价计算租金，并保留两位小数
							BigDecimal b=new BigDecimal(p4.doubleValue()*area.doubleValue());
							price3.setText(b.setScale(2, BigDecimal.ROUND_DOWN).toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		area1.setOnFocusChangeListener(listener); //建筑面积
		price1.setOnFocusChangeListener(listener); //售价
		price2.setOnFocusChangeListener(listener); //单位售价
		price3.setOnFocusChangeListener(listener); //租金
		price4.setOnFocusChangeListener(listener); //租价
		
		//交易类型事件
		tradeWaySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Visibility follows the selected code's name, matched exactly: "出租" shows only
				// the rent block, "出售" only the sale block, "租售" both, anything else including the
				// placeholder hides both.
				Code c = (Code)parent.getAdapter().getItem(position);
				//出租
				if("出租".equals(c.getName())){
					priceLayout1.setVisibility(View.GONE);
					priceLayout2.setVisibility(View.VISIBLE);
				}
				//出售
				else if("出售".equals(c.getName()))
				{
					priceLayout2.setVisibility(View.GONE);
					priceLayout1.setVisibility(View.VISIBLE);
				}
				//租售
				else if("租售".equals(c.getName()))
				{
					priceLayout2.setVisibility(View.VISIBLE);
					priceLayout1.setVisibility(View.VISIBLE);
				}
				else{
					priceLayout1.setVisibility(View.GONE);
					priceLayout2.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		//物业事件变更
		purposeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,	long id) {
				// The placeholder's id is null, so picking it leaves the current layout and
				// spinners as they are.
				Code code=(Code)parent.getSelectedItem();
				if (code != null && code.getId()!=null) {
					// Stored values from house are used as preselections when editing; for a new
					// listing every selection is null.
					String locationSelect=null;
					if(house!=null)
						locationSelect=house.getLocation();
					String towardSelect=null;
					if(house!=null)
						towardSelect=house.getToward();
					String hallSelect=null;
					if(house!=null)
						hallSelect=house.getHall();
					String defendSelect=null;
					if(house!=null)
						defendSelect=house.getDefend();
					String balconySelect=null;
					if(house!=null)
						balconySelect = house.getBalcony();
					String typeSelect=null;
					if(house!=null)
						typeSelect=house.getType();
					
					// A fresh LayoutParams per selection; each branch that uses it sets the
					// location spinner's width and wraps its height.
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					//物业用途default：住宅
					if(code.getId()==764 //标准住宅
						||code.getId()==766 //花园住宅
						||code.getId()==49999	//新住宅
						||code.getId()==50000	//二手住宅
						||code.getId()==1631	//毛坯住宅
						||code.getId()==1632	//白坯住宅
						||code.getId()==1633	//准成品住宅
						||code.getId()==1634	//成品住宅
						||code.getId()==1635){	//落地窗公寓
						// Ids grouped under the residential comment: room, hall, bathroom and
						// balcony spinners are shown, the location spinner narrows to 50dp and all
						// six dependent spinners are reloaded from their code groups.
						storageLayout1.setVisibility(View.GONE);
						storageLayout2.setVisibility(View.GONE);
						hallLayout.setVisibility(View.VISIBLE);
						defendLayout.setVisibility(View.VISIBLE);
						balconyLayout.setVisibility(View.VISIBLE);
						locationImgView.setVisibility(View.GONE);
						spLayout.setVisibility(View.GONE);
						houseTypeLayout.setVisibility(View.VISIBLE);
						houseTypeView.setVisibility(View.VISIBLE);
						storageView1.setVisibility(View.GONE);
						
						dataLoader.loadCode(locationSpinner, 1075, locationSelect, "房");
						dataLoader.loadCode(hallSpinner, 1076, hallSelect, "厅");
						dataLoader.loadCode(defendSpinner, 1077, defendSelect, "卫");
						dataLoader.loadCode(balconySpinner, 1078, balconySelect, "阳台");
						dataLoader.loadCode(towardSpinner, 918, towardSelect, "朝向");
						dataLoader.loadCode(typeSpinner, 917, typeSelect, "类型");
						params.width=CommonUtil.dip2px(getApplicationContext(), 50);
						params.height=LayoutParams.WRAP_CONTENT;
						locationSpinner.setLayoutParams(params);
					}
					else if(code.getId()==765//别墅普通
							||code.getId()==770//别墅临海
							||code.getId()==772){//别墅有花园
						// Villa ids: the hall/bath/balcony spinners are hidden, and the two reused
						// text fields take the stored hall and balcony values under new hints,
						// which saveData sends back as o.hall and o.balcony.
						storageLayout1.setVisibility(View.GONE);
						storageLayout2.setVisibility(View.GONE);
						hallLayout.setVisibility(View.GONE);
						defendLayout.setVisibility(View.GONE);
						balconyLayout.setVisibility(View.GONE);
						locationImgView.setVisibility(View.VISIBLE);
						spLayout.setVisibility(View.VISIBLE);
						houseTypeLayout.setVisibility(View.VISIBLE);
						houseTypeView.setVisibility(View.VISIBLE);
						storageView1.setVisibility(View.GONE);
						dataLoader.loadCode(locationSpinner, 937, locationSelect, "位置");
						dataLoader.loadCode(towardSpinner, 934, towardSelect, "层数");
						dataLoader.loadCode(typeSpinner, 938, typeSelect, "类型");
						params.width=CommonUtil.dip2px(getApplicationContext(), 120);
						params.height=LayoutParams.WRAP_CONTENT;
						locationSpinner.setLayoutParams(params);
						locationSpinner.setVisibility(View.VISIBLE);
						hallText.setHint("进深");
						balconyText.setHint("层高");
						if(house!=null){
							if(StringUtils.isNotBlank(house.getHall()))
								hallText.setText(house.getHall());
							if(StringUtils.isNotBlank(house.getBalcony()))
								balconyText.setText(house.getBalcony());
						}
					}
					else if(code.getId()==767 //仓库
							||code.getId()==1630){//冷库
						// Warehouse ids: same reused text fields as villas with different hints,
						// and different code groups for the location and toward spinners.
						storageLayout1.setVisibility(View.GONE);
						storageLayout2.setVisibility(View.GONE);
						spLayout.setVisibility(View.VISIBLE);
						houseTypeLayout.setVisibility(View.VISIBLE);
						houseTypeView.setVisibility(View.VISIBLE);
						storageView1.setVisibility(View.GONE);
						hallLayout.setVisibility(View.GONE);
						defendLayout.setVisibility(View.GONE);
						balconyLayout.setVisibility(View.GONE);
						dataLoader.loadCode(locationSpinner, 942, locationSelect, "级别");
						dataLoader.loadCode(towardSpinner, 934, towardSelect, "层数");
						dataLoader.loadCode(typeSpinner, 917, typeSelect, "类型");
						params.width=CommonUtil.dip2px(getApplicationContext(), 120);
						params.height=LayoutParams.WRAP_CONTENT;
						locationSpinner.setLayoutParams(params);
						locationSpinner.setVisibility(View.VISIBLE);
						hallText.setHint("实率");
						balconyText.setHint("层高");
						if(house!=null){
							if(StringUtils.isNotBlank(house.getHall()))
								hallText.setText(house.getHall());
							if(StringUtils.isNotBlank(house.getBalcony()))
								balconyText.setText(house.getBalcony());
						}
						
					}
					else if(code.getId()==768){//写字楼
						// Office id: reused text fields hinted as length and width; location,
						// toward and type spinners load their own code groups.
						storageLayout1.setVisibility(View.GONE);
						storageLayout2.setVisibility(View.GONE);
						hallLayout.setVisibility(View.GONE);
						defendLayout.setVisibility(View.GONE);
						balconyLayout.setVisibility(View.GONE);
						spLayout.setVisibility(View.VISIBLE);
						houseTypeLayout.setVisibility(View.VISIBLE);
						houseTypeView.setVisibility(View.VISIBLE);
						storageView1.setVisibility(View.GONE);
						dataLoader.loadCode(locationSpinner, 957, locationSelect, "位置");
						dataLoader.loadCode(towardSpinner, 959, towardSelect, "排量");
						dataLoader.loadCode(typeSpinner, 958, typeSelect, "类型");
						params.width=CommonUtil.dip2px(getApplicationContext(), 120);
						params.height=LayoutParams.WRAP_CONTENT;
						locationSpinner.setLayoutParams(params);
						locationSpinner.setVisibility(View.VISIBLE);
						hallText.setHint("长度");
						balconyText.setHint("宽度");
						if(house!=null){
							if(StringUtils.isNotBlank(house.getHall()))
								hallText.setText(house.getHall());
							if(StringUtils.isNotBlank(house.getBalcony()))
								balconyText.setText(house.getBalcony());
						}
						
					}else if(code.getId()==773){//商铺
						// Shop id: same field layout as the office branch with other code groups
						// for the three spinners.
						storageLayout1.setVisibility(View.GONE);
						storageLayout2.setVisibility(View.GONE);
						hallLayout.setVisibility(View.GONE);
						defendLayout.setVisibility(View.GONE);
						balconyLayout.setVisibility(View.GONE);
						spLayout.setVisibility(View.VISIBLE);
						houseTypeLayout.setVisibility(View.VISIBLE);
						houseTypeView.setVisibility(View.VISIBLE);
						storageView1.setVisibility(View.GONE);
						dataLoader.loadCode(locationSpinner, 954, locationSelect, "规划");
						dataLoader.loadCode(towardSpinner, 955, towardSelect, "状况");
						dataLoader.loadCode(typeSpinner, 956, typeSelect, "类型");
						params.width=CommonUtil.dip2px(getApplicationContext(), 120);
						params.height=LayoutParams.WRAP_CONTENT;
						locationSpinner.setLayoutParams(params);
						locationSpinner.setVisibility(View.VISIBLE);
						hallText.setHint("长度");
						balconyText.setHint("宽度");
						if(house!=null){
							if(StringUtils.isNotBlank(house.getHall()))
								hallText.setText(house.getHall());
							if(StringUtils.isNotBlank(house.getBalcony()))
								balconyText.setText(house.getBalcony());
						}
					}else if(code.getId()==769 //厂房
						||code.getId()==771	){//酒店、旅馆
						// Factory and hotel ids: both storage layouts show and the type row hides.
						// This branch leaves the hall, bathroom, balcony and location-row layouts
						// as the previous selection set them, and it does not reload the location
						// spinner.
						storageLayout1.setVisibility(View.VISIBLE);
						storageLayout2.setVisibility(View.VISIBLE);
						houseTypeLayout.setVisibility(View.GONE);
						houseTypeView.setVisibility(View.GONE);
						storageView1.setVisibility(View.VISIBLE);
						dataLoader.loadCode(towardSpinner, 934, towardSelect, "层数");
						dataLoader.loadCode(typeSpinner, 947, typeSelect, "类型");
						
						//赋值
						if(house!=null){
							// Stored values map to the storage fields as storage→para1,
							// location→para2, hall→para3, defend→para4, balcony→para5,
							// acreage→para6, within→para7, amount→para8; saveData sends the fields
							// back under those same keys.
							if ( StringUtils.isNotBlank(house.getStorage())) {
								EditText text = (EditText)findViewById(R.id.house_storage_para1);
								text.setText(house.getStorage());
							}
							if ( StringUtils.isNotBlank(house.getLocation())) {
								EditText text = (EditText)findViewById(R.id.house_storage_para2);
								text.setText(house.getLocation());
							}
							if ( StringUtils.isNotBlank(house.getHall())) {
								EditText text = (EditText)findViewById(R.id.house_storage_para3);
								text.setText(house.getHall());
							}
							if ( StringUtils.isNotBlank(house.getDefend())) {
								EditText text = (EditText)findViewById(R.id.house_storage_para4);
								text.setText(house.getDefend());
							}
							if ( StringUtils.isNotBlank(house.getBalcony())) {
								EditText text = (EditText)findViewById(R.id.house_storage_para5);
								text.setText(house.getBalcony());
							}
								EditText text = (EditText)findViewById(R.id.house_storage_para6);
								text.setText(house.getAcreage()+"");
							
							if ( StringUtils.isNotBlank(house.getWithin())) {
								EditText text1 = (EditText)findViewById(R.id.house_storage_para7);
								text1.setText(house.getWithin());
							}
							
							if ( StringUtils.isNotBlank(house.getAmount())) {
								EditText text1 = (EditText)findViewById(R.id.house_storage_para8);
								text1.setText(house.getAmount());
							}
						}
					}
					
					//刷新选中项视图
					if(view!=null)view.postInvalidate();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//上传照片事件
		imgListGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HouseImage img = (HouseImage)parent.getAdapter().getItem(position);
				// Counts every entry the adapter holds; above 5, any click, including on an
				// existing image, only shows the limit toast.
				if(parent.getAdapter().getCount()>5)
				{
					AbToastUtil.showToast(getApplicationContext(), "每个房源最多只能上传5张图片！");
				}
				else{
					String[] item = new String[] { "拍照", "相册选择" };
					// The "add" entry offers camera or gallery. Any other entry opens the crop
					// screen: a local file path for "loca" images, otherwise the server URL. The
					// position goes along so the crop result can update the same item.
					if("add".equals(img.getType()))
					{
						new AlertDialog.Builder(HouseEditActivity.this)
						.setItems(item, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if ("拍照".equals(item[which])) {
									// A capture intent without an output Uri, so the result comes
									// back as a bitmap in the "data" extra, which onActivityResult
									// saves to a file.
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_CAMERA);
								} else {
									// Picks from external image storage; onActivityResult turns
									// the returned Uri into a file path.
									Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									intent.setType("image/*");
									startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_IMAGE);
								}
								dialog.dismiss();
							}
						}).show();
					}
					else
					{
						Intent intent=new Intent(HouseEditActivity.this, CropImageActivity.class);
						if("loca".equals(img.getType()))
							intent.putExtra("PATH",img.getLoca());
						else
							intent.putExtra("URL",dataLoader.getServerUrl()+img.getPhoto());
						intent.putExtra("index", position);
						startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_PHOTO);
					}
				}
			}
		});
		
		yearImgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empties the year so it is sent as an empty o.housingYear.
				yearText.setText("");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 选择文件
		if (resultCode == RESULT_OK && intent!=null) {
			switch (requestCode) {
			//拍照添加图片
			case Constants.REQUEST_CODE_SELECT_CAMERA:
				try {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data");
						// File name is the current time in milliseconds, so each capture gets a
						// new file in the app's download directory; the image is stored as "loca"
						// with that path in both photo and loca.
						String pathStr=AbFileUtil.getFileDownloadDir(this)+"/"+System.currentTimeMillis()+".jpg";
			                AbFileUtil.writeBitmapToSD(pathStr, photo, true);
			                
			                HouseImage newImg=new HouseImage();
			    			newImg.setType("loca");
			    			newImg.setPhoto(pathStr);
			    			newImg.setLoca(pathStr);
			    			houseImageItemAdapter.add(newImg);
					}
				} catch (Exception e) {
					AbToastUtil.showToast(this, "系统出错，请重新启动！");	
				}
				break;
			case Constants.REQUEST_CODE_SELECT_IMAGE: // 相册选择图片
				try {
					// The Uri is queried for its DATA column to get a file path; with no row, no
					// image is added, and any exception shows the generic error toast.
					Uri uri = intent.getData();
					ContentResolver cr = this.getContentResolver();
					Bitmap bm = MediaStore.Images.Media.getBitmap(cr, uri);
					String[] filePathColumns={MediaStore.Images.Media.DATA};
				    Cursor c = cr.query(uri, filePathColumns, null,null, null);
				    if (c != null&&c.getCount()>=1) {
				    	c.moveToFirst();
				        int columnIndex = c.getColumnIndex(filePathColumns[0]);
				        String photoPath=c.getString(columnIndex);
				        HouseImage newImg=new HouseImage();
				    	newImg.setType("loca");
				    	newImg.setPhoto(photoPath);
				    	newImg.setLoca(photoPath);
				    	houseImageItemAdapter.add(newImg);
					} 
					if (c != null) {
						c.close();
					}
					bm.recycle();
				} catch (Exception e) {
					AbToastUtil.showToast(this, "系统出错，请重新启动！");	
				}
				break;
			// 普通的裁剪
			case Constants.REQUEST_CODE_SELECT_PHOTO:
				try {
					//获取到截取后图片的地址
					String path=intent.getStringExtra("PATH");
					AbLogUtil.d(HouseEditActivity.class, "裁剪后得到的图片的路径是 = " + path);
					int cindex=intent.getIntExtra("index", 0);
					HouseImage	newImg=houseImageItemAdapter.getItem(cindex);
					newImg.setType("loca");
					newImg.setLoca(path);
					houseImageItemAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					AbToastUtil.showToast(this, "系统出错，请重新启动！");	
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 加载原始数据
	 */
	public void initData(){
		//加载必填数据
		String url=dataLoader.getServerUrl()+"/mobile/house!getHouseRequired.action";
		
		// The required-field rules are fetched per company; until this reply arrives validate
		// rejects every save.
		AbRequestParams params=new AbRequestParams();
		params.put("companyId", dataLoader.getConfig("companyId"));
		
		dataLoader.post(url, params, new AbStringHttpResponseListener(){
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(getApplicationContext(), "错误："+statusCode+","+content);
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd")
				.create();
				// Parsed straight into HouseRequired; a failure only shows a toast and leaves
				// required null.
				required=gson.fromJson(content, new TypeToken<HouseRequired>(){}.getType());
			}
			
		});
		
		//如果是新增则加载交易类型，房源状态，物业用途，区域进程，默认选择物业用途（住宅）
		if (id==0) {
			//加载交易类型,1095
			dataLoader.loadCode(tradeWaySpinner,1095, null, "交易");
			//加载房源状态,1096
			dataLoader.loadCode(stateSpinner,1096, "1100", "状态");
			//加载物业用途,default:标准住宅
			dataLoader.loadCode(purposeSpinner,763, "764", "物业");
			//来源：930
			dataLoader.loadCode(sourceSpinner,930, null, "来源");
			//委托：931
			dataLoader.loadCode(entrustSpinner,931, null, "委托");
			//装修：926  
			dataLoader.loadCode(fitmentSpinner, 926, null, "装修");
			//加载区域1
			dataLoader.loadBus(bus1, dataLoader.getConfig("cityId"),null,"区域");
			dataLoader.loadCode(limitsSpinner, 807, null, "公私盘");
		//编辑
		}else{
			// Edit mode fetches the stored listing with flag "edit"; every field and dropdown is
			// filled only after the reply.
			title.setText("编辑房源");
			String url1=dataLoader.getServerUrl()+"/mobile/house!editHouse.action";
			AbRequestParams params1=new AbRequestParams();
			params1.put("flag", "edit");
			params1.put("userId", dataLoader.getConfig("userId"));
			params1.put("o.id", id+"");
			
			dataLoader.post(url1, params1, new AbStringHttpResponseListener(){
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(getApplicationContext(), "错误："+statusCode+","+content);
				}
				
				@Override
				public void onFinish() {

				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd")
					.create();
					// house is set before the spinners are reloaded, so the purpose, area and
					// estate listeners that fire afterwards find the stored values to preselect.
					house=gson.fromJson(content, new TypeToken<House>(){}.getType());
					title.setText("编辑房源 "+house.getSerialNumber());
					name.setText(house.getOwner());
					phone.setText(house.getPhoneNumber());
					price1.setText(house.getMarketPrice()!=null?(house.getMarketPrice()+""):""); //出售价
					price2.setText(house.getMarketArea()!=null?(house.getMarketArea()+""):""); //出售单价
					price3.setText(house.getHirePrice()!=null?(house.getHirePrice()+""):""); //出租价
					price4.setText(house.getHireArea()!=null?(house.getHireArea()+""):""); //出租单价
					
					area1.setText(house.getAcreage()!=null?(house.getAcreage()+""):""); //建筑面积
					// A stored literal "null" string is treated the same as blank.
					area2.setText(StringUtils.isNotBlank(house.getWithin())&&!"null".equals(house.getWithin())?house.getWithin():""); //套内面积
					if(house.getFloor()!=null) floor.setText(house.getFloor()+"");
					if(house.getTotalFloor()!=null) floor1.setText(house.getTotalFloor()+"");
					memo.setText(house.getMemo()); //备注
					// Reloading purpose with the stored value re-runs the purpose listener, which
					// loads the dependent spinners and fills the reused text fields from house.
					dataLoader.loadCode(purposeSpinner,763, house.getPurpose(), "物业"); //物业用途
					dataLoader.loadCode(tradeWaySpinner,1095, house.getTradeWay(), "交易");
					dataLoader.loadCode(stateSpinner,1096, house.getState(), "状态");
					dataLoader.loadCode(limitsSpinner,807, house.getLimits(), "公私盘");
					dataLoader.loadCode(sourceSpinner,930, house.getSource(), "来源");
					dataLoader.loadCode(entrustSpinner,931, house.getEntrustWay(), "委托");
					dataLoader.loadCode(fitmentSpinner, 926, house.getDecorate(), "装修");
					
					// Starts the area cascade with the stored upper-area id; its listener then
					// passes the stored lower-area id, and that one the stored estate id.
					dataLoader.loadBus(bus1, dataLoader.getConfig("cityId"),house.getUrbanAreaId(),"区域");
					

					// Existing photos are fetched only when editing.
					loadHouseImages();
					ridgepole.setText(house.getRidgepole());
					houseNo.setText(house.getHouseNo());
					// A null flag leaves its checkbox at the state from the layout.
					if(house.getQuality()!=null)
						chk1.setChecked(house.getQuality());
					if(house.getFocus()!=null)
						chk2.setChecked(house.getFocus());
					if(house.getUrgencySell()!=null)
						chk3.setChecked(house.getUrgencySell());
					if(house.getTaobaoPool()!=null)
						chk4.setChecked(house.getTaobaoPool());
					yearText.setText(house.getHousingYear());
				}
				
			});
		}
	
	} 
	
	/**
	 * flag must be "ridgepole" or "houseNo"; any other value sends the request but fills no
	 * adapter. The reply is a JSON list of string maps: "name" values become building suggestions,
	 * while "roomNo" values become room suggestions with their "floor" values in floorList.
	 */
	public void getHouseMsg(final String flag, String queryParam, String houseDictId, String houseUnitDictName){
		String url = dataLoader.getServerUrl() + "/mobile/house!getHouseMsg.action";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("flag", flag);
		params.put("queryParam", queryParam);
		params.put("houseDictId",houseDictId);
		params.put("houseUnitDictName",houseUnitDictName);
		
		dataLoader.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(getApplicationContext(), "错误："+statusCode+","+content);
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onStart() {
				
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new GsonBuilder().create();
				List<Map<String, String>> listMap = gson.fromJson(content, new TypeToken<List<Map<String,String>>>(){}.getType());
				// floorList is cleared only for a non-empty reply, so an empty reply leaves the
				// previous floors in place.
				if(listMap!=null&&listMap.size()!=0){
					ArrayList<String> alist = new ArrayList<String>();
					floorList.clear();
					for(Map<String, String> map : listMap){
						if ("ridgepole".equals(flag)) {
							alist.add(map.get("name"));
						} else if ("houseNo".equals(flag)) {
							alist.add(map.get("roomNo"));
							floorList.add(map.get("floor").toString());
						}
					}
					if ("ridgepole".equals(flag)) {
						ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(HouseEditActivity.this,R.layout.style_auto_complete,alist.toArray());
						ridgepole.setAdapter(adapter);
						// The drop-down opens only after the first-load phase, so restoring stored
						// values does not pop a list.
						if(!isFirst)
							ridgepole.showDropDown();
					}
					else if("houseNo".equals(flag)){
						ArrayAdapter<Object> houseNoAdapter = new ArrayAdapter<Object>(HouseEditActivity.this,R.layout.style_auto_complete,alist.toArray());
						houseNo.setAdapter(houseNoAdapter);
						if(!isFirst)
							houseNo.showDropDown();
					}
				}
				//如果没有任何信息，清空楼栋和房号的联想列表
				else{
					// An empty or null reply clears both suggestion lists and leaves the building
					// field as plain typeable text.
					ridgepole.setAdapter(null);
					houseNo.setAdapter(null);
					ridgepole.setFocusable(true);
					ridgepole.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
		});
	}
	
	/**
	 * 加载房源图片信息
	 */
	public void loadHouseImages(){
		//房源照片
		String url=dataLoader.getServerUrl()+"/mobile/house!getHouseHomeImage.action?flag=all&id="+id;
		// A GET keyed by the listing id; returned images are appended to the adapter, and a
		// failure is silent.
		dataLoader.get(url, new AbStringHttpResponseListener(){
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
				List<HouseImage> houseImageList=gson.fromJson(content,new TypeToken<List<HouseImage>>(){}.getType());
				if(houseImageList!=null&&houseImageList.size()>0){
					houseImageItemAdapter.add(houseImageList);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				
			}
			
		});
	}
	
	public void saveData(){
		try {
			String url=dataLoader.getServerUrl()+"/mobile/house!editHouse.action";
			AbRequestParams params=new AbRequestParams();
			// id 0 sends "save" with o.id "0"; any other id sends "update".
			params.put("flag", id==0?"save":"update");
			params.put("userId", dataLoader.getConfig("userId"));
			params.put("o.id", id+"");
			params.put("o.company.id", dataLoader.getConfig("companyId"));
			// The current user is sent as both the entering and the attributed broker.
			params.put("o.importBroker.id", dataLoader.getConfig("userId"));
			params.put("o.attrBroker.id", dataLoader.getConfig("userId"));
			params.put("o.owner", name.getText().toString());
			params.put("o.phoneNumber", phone.getText().toString());
			params.put("o.marketPrice", price1.getText().toString());
			params.put("o.marketArea", price2.getText().toString());
			params.put("o.hirePrice", price3.getText().toString());
			params.put("o.hireArea", price4.getText().toString());
			params.put("o.acreage", area1.getText().toString());
			params.put("o.within", area2.getText().toString());
			params.put("o.floor", floor.getText().toString());
			params.put("o.totalFloor", floor1.getText().toString());
			params.put("o.memo", memo.getText().toString());
			// validate has rejected position 0, so a real upper-area code is selected here.
			params.put("o.urbanArea", ((Code)bus1.getSelectedItem()).getName());
			params.put("o.urbanAreaId", ((Code)bus1.getSelectedItem()).getId()+"");
			// The lower area is sent only when a real item is chosen; otherwise both of its keys
			// are left out.
			if(bus2.getSelectedItemPosition()>0){
				params.put("o.district", ((Code)bus2.getSelectedItem()).getName());
				params.put("o.districtId",((Code)bus2.getSelectedItem()).getId()+"");
			}
			params.put("o.houseDict.id", ((HouseDict)houseDict.getSelectedItem()).getId()+"");
			
			params.put("o.ridgepole",ridgepole.getText()+"");
			params.put("o.houseNo",houseNo.getText()+"");
			
			Code locationCode=(Code)locationSpinner.getSelectedItem();
			// Location is sent only for a chosen code; for the factory and hotel ids o.location is
			// put again below from storage field 2.
			if(locationCode!=null&&locationCode.getId()!=null)
				params.put("o.location",locationCode.getId()+"");
			params.put("o.toward", ((Code)towardSpinner.getSelectedItem()).getId()+"");
			params.put("o.state", ((Code)stateSpinner.getSelectedItem()).getId()+"");
			params.put("o.tradeWay", ((Code)tradeWaySpinner.getSelectedItem()).getId()+"");
			params.put("o.type", ((Code)typeSpinner.getSelectedItem()).getId()+"");
			Code code=(Code)purposeSpinner.getSelectedItem();
			params.put("o.purpose", code.getId()+"");
			
			//物业用途default：住宅
			if(code.getId()==764 //标准住宅
				||code.getId()==766 //花园住宅
				||code.getId()==49999	//新住宅
				||code.getId()==50000	//二手住宅
				||code.getId()==1631	//毛坯住宅
				||code.getId()==1632	//白坯住宅
				||code.getId()==1633	//准成品住宅
				||code.getId()==1634	//成品住宅
				||code.getId()==1635){	//落地窗公寓
				params.put("o.hall",((Code)hallSpinner.getSelectedItem()).getId()+"");
				params.put("o.defend", ((Code)defendSpinner.getSelectedItem()).getId()+"");
				params.put("o.balcony", ((Code)balconySpinner.getSelectedItem()).getId()+"");
			}
			else if(code.getId()==765//别墅普通
					||code.getId()==770//别墅临海
					||code.getId()==772){//别墅有花园
				params.put("o.hall", hallText.getText().toString());
				params.put("o.balcony", balconyText.getText().toString());
			}
			else if(code.getId()==767 //仓库
					||code.getId()==1630){//冷库
				params.put("o.hall", hallText.getText().toString());
				params.put("o.balcony", balconyText.getText().toString());
			}
			else if(code.getId()==768){//写字楼
				params.put("o.hall", hallText.getText().toString());
				params.put("o.balcony", balconyText.getText().toString());
			}else if(code.getId()==773){//商铺
				params.put("o.hall", hallText.getText().toString());
				params.put("o.balcony", balconyText.getText().toString());
			}else if(code.getId()==769 //厂房
					||code.getId()==771	){//酒店、旅馆
				params.put("o.storage",((EditText)findViewById(R.id.house_storage_para1)).getText().toString());
				params.put("o.location", ((EditText)findViewById(R.id.house_storage_para2)).getText().toString());
				params.put("o.hall",((EditText)findViewById(R.id.house_storage_para3)).getText().toString());
				params.put("o.defend",((EditText)findViewById(R.id.house_storage_para4)).getText().toString());
				params.put("o.balcony",((EditText)findViewById(R.id.house_storage_para5)).getText().toString());
				params.put("o.acreage",((EditText)findViewById(R.id.house_storage_para6)).getText().toString());
				params.put("o.within",((EditText)findViewById(R.id.house_storage_para7)).getText().toString());
				params.put("o.amount",((EditText)findViewById(R.id.house_storage_para8)).getText().toString());
			}
			
			params.put("o.source", ((Code)sourceSpinner.getSelectedItem()).getId()+"");
			params.put("o.entrustWay", ((Code)entrustSpinner.getSelectedItem()).getId()+"");
			params.put("o.decorate", ((Code)fitmentSpinner.getSelectedItem()).getId()+"");
			params.put("o.housingYear", yearText.getText().toString());
			params.put("o.limits", ((Code)limitsSpinner.getSelectedItem()).getId()+"");
			
			// Each flag is sent only when checked; an unchecked box sends no key.
			if (chk1.isChecked()) {
				params.put("o.quality", "true");
			}
			if (chk2.isChecked()) {
				params.put("o.focus", "true");
			}
			if (chk3.isChecked()) {
				params.put("o.urgencySell", "true");
			}
			if (chk4.isChecked()) {
				params.put("o.taobaoPool", "true");
			}
			
			dataLoader.post(url, params, new AbStringHttpResponseListener(){

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					saveBt.setEnabled(true);
					saveBt.setText("保   存");
					AbToastUtil.showToast(getApplicationContext(), "保存失败："+statusCode+","+content);
				}

				@Override
				public void onFinish() {
					
				}

				@Override
				public void onStart() {
					// The button is disabled while the request runs; the failure paths below
					// re-enable it.
					saveBt.setEnabled(false);
					saveBt.setText("提交中");
					
					AbToastUtil.showToast(getApplicationContext(),"正在保存");
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					// A numeric reply is the listing's id, e.g. "123" sets id 123 and moves on to
					// photos. isNumeric is false for an empty reply, and a digit string too large
					// for an int throws in parseInt and lands in the catch.
					if(StringUtils.isNumeric(content)){
						try{
							if(house==null)
								house=new House();
							house.setId(Integer.parseInt(content.trim()));
							//上传图片
							upImage();
						}catch(Exception ex){
							saveBt.setEnabled(true);
							saveBt.setText("保   存");
							AbToastUtil.showToast(getApplicationContext(), "保存失败："+content);
						}
					}
					else{
						// Any other reply is shown as the error with every "error:" removed.
						AbToastUtil.showToast(getApplicationContext(), "保存失败："+content.replaceAll("error:", ""));
						saveBt.setEnabled(true);
						saveBt.setText("保   存");
					}
				}
				
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			AbToastUtil.showToast(this, "系统出错，请重新启动！");
		}
	}
	
	/**
	 * Checks run in a fixed order; the first failure shows its toast and returns false, and true
	 * comes only when none failed.
	 */
	private Boolean validate(){
		if(required==null){
			AbToastUtil.showToast(this, "系统出错，请重新启动！");
			return false;
		}
		else if(name.length()==0){
			AbToastUtil.showToast(this, "必须输入业主姓名！");
			name.setFocusable(true);
			return false;
		}
		else if(phone.length()==0){
			AbToastUtil.showToast(this, "必须输入业主手机！");
			phone.setFocusable(true);
			return false;
		}
		else if(!CommonUtil.isMobileNum(phone.getText().toString())){
			AbToastUtil.showToast(this, "手机号码不正确！");
			phone.setFocusable(true);
			return false;
		}
		else if(bus1.getSelectedItemPosition()==0){
			AbToastUtil.showToast(this, "必须选择房源所属区域！");
			bus1.setFocusable(true);
			return false;
		}
		else if(houseDict.getSelectedItemPosition()==0){
			AbToastUtil.showToast(this, "必须指定小区！");
			houseDict.setFocusable(true);
			return false;
		}
		else if(ridgepole.length()==0){
			AbToastUtil.showToast(this, "必须选择所属楼栋！");
			ridgepole.setFocusable(true);
			return false;
		}
		else if(houseNo.length()==0){
			AbToastUtil.showToast(this, "必须输入房号！");
			houseNo.setFocusable(true);
			return false;
		}
		else if(floor.length()==0){
			AbToastUtil.showToast(this, "必须输入所在楼层！");
			floor.setFocusable(true);
			return false;
		}
		else if(required.isTotalFloor()&&floor1.length()==0){
			AbToastUtil.showToast(this, "必须输入总楼层！");
			floor1.setFocusable(true);
			return false;
		}
		else if(area1.length()==0){
			AbToastUtil.showToast(this, "必须输入建筑面积！");
			area1.setFocusable(true);
			return false;
		}
		else if(Double.parseDouble(area1.getText().toString())<=0||Double.parseDouble(area1.getText().toString())>=999999){
			AbToastUtil.showToast(this, "建筑面积必须在大于0且小于999999！");
			area1.setFocusable(true);
			return false;
		}
		else if(required.isWithin()&&area2.length()==0){
			AbToastUtil.showToast(this, "必须输入套内面积！");
			area2.setFocusable(true);
			return false;
		}
		else if(area2.length()>0&&(Double.parseDouble(area2.getText().toString())<=0||Double.parseDouble(area2.getText().toString())>=999999)){
			AbToastUtil.showToast(this, "套内面积必须在大于0且小于999999！");
			area1.setFocusable(true);
			return false;
		}
		else if(area1.length()>0&&area2.length()>0&&Double.parseDouble(area2.getText().toString())>Double.parseDouble(area1.getText().toString())){
			AbToastUtil.showToast(this, "套内面积必须小于建筑面积！");
			area1.setFocusable(true);
			return false;
		}
		else if(required.isType()&&((Code)typeSpinner.getSelectedItem()).getId()==null){
			AbToastUtil.showToast(this, "必须指定类型！");
			typeSpinner.setFocusable(true);
			return false;
		}
		else{
			Code locationCode =(Code)locationSpinner.getSelectedItem();
			Code code = (Code) purposeSpinner.getSelectedItem();
			// The purpose-specific checks follow; a purpose id outside every group gets none of
			// them.
			if (code.getId() == null) {
				AbToastUtil.showToast(this, "必须指定用途！");
				purposeSpinner.setFocusable(true);
				return false;
			}
			else //物业用途default：住宅
			if(code.getId()==764 //标准住宅
				||code.getId()==766 //花园住宅
				||code.getId()==49999	//新住宅
				||code.getId()==50000	//二手住宅
				||code.getId()==1631	//毛坯住宅
				||code.getId()==1632	//白坯住宅
				||code.getId()==1633	//准成品住宅
				||code.getId()==1634	//成品住宅
				||code.getId()==1635){	//落地窗公寓
				Code hallCode =(Code)hallSpinner.getSelectedItem();
				// For residential ids the location spinner holds the room-count codes, so a null
				// id there means no room count was chosen.
				if (locationCode.getId() == null) {
					AbToastUtil.showToast(this, "必须指定几房！");
					return false;
				}
				else if (hallCode.getId() == null) {
					AbToastUtil.showToast(this, "必须指定几厅！");
					return false;
				}
				Code defendCode =(Code)defendSpinner.getSelectedItem();
				if (defendCode.getId() == null) {
					AbToastUtil.showToast(this, "必须指定卫生间！");
					return false;
				}
				Code balconyCode =(Code)balconySpinner.getSelectedItem();
				if (balconyCode.getId() == null) {
					AbToastUtil.showToast(this, "必须指定阳台！");
					return false;
				}
			}
			else if(code.getId()==765//别墅普通
					||code.getId()==770//别墅临海
					||code.getId()==772){//别墅有花园
				if (locationCode.getId() == null) {
					AbToastUtil.showToast(this, "必须指定位置！");
					return false;
				}
				String str = hallText.getText().toString().trim();
				if (StringUtils.isBlank(str)) {
					AbToastUtil.showToast(this, "必须指定进深！");
					return false;
				}
				else if (Float.parseFloat(str)<0||Float.parseFloat(str)>100) {
					AbToastUtil.showToast(this, "进深必须在0-99之间！");
					return false;
				}
				String str2 = balconyText.getText().toString().trim();
				if (StringUtils.isBlank(str2)) {
					AbToastUtil.showToast(this, "必须指定层高！");
					return false;
				}
				else if (Float.parseFloat(str2)<0||Float.parseFloat(str2)>100) {
					AbToastUtil.showToast(this, "层高必须在0-99之间！");
					return false;
				}
			}
			else if(code.getId()==767 //仓库
					||code.getId()==1630){//冷库
				String str = hallText.getText().toString().trim();
				if (StringUtils.isBlank(str)) {
					AbToastUtil.showToast(this, "必须指定实率！");
					return false;
				}
				else if (Float.parseFloat(str)<0||Float.parseFloat(str)>100) {
					AbToastUtil.showToast(this, "实率必须在0-100之间！");
					return false;
				}
				String str2 = balconyText.getText().toString().trim();
				if (StringUtils.isBlank(str2)) {
					AbToastUtil.showToast(this, "必须指定层高！");
					return false;
				}
				else if (Float.parseFloat(str2)<0||Float.parseFloat(str2)>100) {
					AbToastUtil.showToast(this, "层高必须在0-100之间！");
					return false;
				}
			}
			else if(code.getId()==768){//写字楼
				String str = hallText.getText().toString().trim();
				if (StringUtils.isBlank(str)) {
					AbToastUtil.showToast(this, "必须指定长度！");
					return false;
				}
				else if (Float.parseFloat(str)<0||Float.parseFloat(str)>100000) {
					AbToastUtil.showToast(this, "长度必须在0-100000之间！");
					return false;
				}
				String str2 = balconyText.getText().toString().trim();
				if (StringUtils.isBlank(str2)) {
					AbToastUtil.showToast(this, "必须指定宽度！");
					return false;
				}
				else if (Float.parseFloat(str2)<0||Float.parseFloat(str2)>100000) {
					AbToastUtil.showToast(this, "宽度必须在0-100000之间！");
					return false;
				}
			}
			else if(code.getId()==769 //厂房
					||code.getId()==771	){//酒店、旅馆
				// Factory and hotel ids check storage fields 3, 4 and 5 as length, width and
				// height, each within 0 to 100000 inclusive.
				EditText lengthText = (EditText)findViewById(R.id.house_storage_para3);
				String length = lengthText.getText().toString().trim();
				if (StringUtils.isBlank(length)) {
					AbToastUtil.showToast(this, "必须指定长度！");
					return false;
				}
				else if (Float.parseFloat(length)<0||Float.parseFloat(length)>100000) {
					AbToastUtil.showToast(this, "长度必须在0-100000之间！");
					return false;
				}
				EditText widthText = (EditText)findViewById(R.id.house_storage_para4);
				String width = widthText.getText().toString().trim();
				if (StringUtils.isBlank(width)) {
					AbToastUtil.showToast(this, "必须指定宽度！");
					return false;
				}
				else if (Float.parseFloat(width)<0||Float.parseFloat(width)>100000) {
					AbToastUtil.showToast(this, "宽度必须在0-100000之间！");
					return false;
				}
				EditText heightText = (EditText)findViewById(R.id.house_storage_para5);
				String height = heightText.getText().toString().trim();
				if (StringUtils.isBlank(height)) {
					AbToastUtil.showToast(this, "必须指定高度！");
					return false;
				}
				else if (Float.parseFloat(height)<0||Float.parseFloat(height)>100000) {
					AbToastUtil.showToast(this, "高度必须在0-100000之间！");
					return false;
				}
			}
			else if(code.getId()==773){//商铺
				if (locationCode.getId() == null) {
					AbToastUtil.showToast(this, "必须指定规划！");
					return false;
				}
				String str = hallText.getText().toString().trim();
				if (StringUtils.isBlank(str)) {
					AbToastUtil.showToast(this, "必须指定长度！");
					return false;
				}
				else if (Float.parseFloat(str)<0||Float.parseFloat(str)>100000) {
					AbToastUtil.showToast(this, "长度必须在0-100000之间！");
					return false;
				}
				String str2 = balconyText.getText().toString().trim();
				if (StringUtils.isBlank(str2)) {
					AbToastUtil.showToast(this, "必须指定宽度！");
					return false;
				}
				else if (Float.parseFloat(str2)<0||Float.parseFloat(str2)>100000) {
					AbToastUtil.showToast(this, "宽度必须在0-100000之间！");
					return false;
				}
			}
			
			Code fitmentCode = (Code)fitmentSpinner.getSelectedItem();
			if (required.isDecorate() && fitmentCode.getId() == null) {
				AbToastUtil.showToast(this, "必须指定装修！");
				fitmentSpinner.setFocusable(true);
				return false;
			}
			else if (required.isHousingYear() && yearText.length() == 0) {
				AbToastUtil.showToast(this, "必须指定建房年代！");
				yearText.setFocusable(true);
				return false;
			}else{
				// Public or private listing is checked whatever the required rules say.
				Code limitsCode = (Code) limitsSpinner.getSelectedItem();
				if (limitsCode.getId()==null) {
					AbToastUtil.showToast(this, "必须指定公私盘！");
					limitsSpinner.setFocusable(true);
					return false;
				}
			}
			if(tradeWaySpinner.getSelectedItemPosition()==0){
				AbToastUtil.showToast(this, "必须指定交易类型！");
				tradeWaySpinner.setFocusable(true);
				return false;
			}
			else if(!((Code)tradeWaySpinner.getSelectedItem()).getName().equals("出租")&&price1.length()==0){
				AbToastUtil.showToast(this, "必须输入价格！");
				price1.setFocusable(true);
				return false;
			}
			else if(((Code)tradeWaySpinner.getSelectedItem()).getName().equals("出租")&&price3.length()==0){
				AbToastUtil.showToast(this, "必须输入价格！");
				price1.setFocusable(true);
				return false;
			}
			
			Code towardCode =(Code)towardSpinner.getSelectedItem();
			// Both a null id and id 0 count as no choice.
			if (required.isToward()&&(towardCode.getId()==null||towardCode.getId() == 0)) {
				AbToastUtil.showToast(this, "必须选择朝向！");
				towardSpinner.setFocusable(true);
				return false;
			}
			Code sourceCode =(Code)sourceSpinner.getSelectedItem();
			if (required.isSource()&&(sourceCode.getId() == null||sourceCode.getId() == 0)) {
				AbToastUtil.showToast(this, "必须选择来源！");
				sourceSpinner.setFocusable(true);
				return false;
			}
			
		}
		
		return true;
	}
	
	public void upImage(){
		// With no images to upload, or no id yet, only the deleted-image request is sent, without
		// waiting for it, before the screen finishes with result code 1 and extra "change" = "1".
		List<HouseImage> imgList=houseImageItemAdapter.getUpdateList();
		if (imgList.size() == 0||house==null||house.getId()==null) {
			if(houseImageItemAdapter.getDeleteImageIds()!=null&&houseImageItemAdapter.getDeleteImageIds().length()>0){
				dataLoader.get(dataLoader.getServerUrl()+"/mobile/photo!removePhoto.action?ids="+houseImageItemAdapter.getDeleteImageIds());
			}
			Intent mIntent = new Intent();
			mIntent.putExtra("change", "1");
			// 设置结果，并进行传送
			setResult(1, mIntent);
			finish();
			return;
		}
		String url=dataLoader.getServerUrl()+"/mobile/photo!upPhoto.action";
		AbRequestParams params=new AbRequestParams();
		params.put("flag", "save");
		params.put("userId", dataLoader.getConfig("userId")+"");
		params.put("houseId", house.getId()+"");
		// The counter advances only for "loca" images, so part names run fileList0, fileList1, …
		// with no gaps even if other entries are skipped.
		int i=0;
		for(HouseImage img:imgList){
			if(img!=null&&"loca".equals(img.getType())){
				params.put("fileList"+i, new File(img.getLoca()));
				i++;
			}
		}
		
		// Timeout set on the shared loader to 10*60*1000 = 600000 ms for the upload.
		dataLoader.setTimeout(10*60*1000);
		dataLoader.post(url, params, new AbStringHttpResponseListener(){
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				 AbToastUtil.showToast(HouseEditActivity.this, "上传错误：" + content);
				 saveBt.setEnabled(true);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onStart() {
				AbToastUtil.showToast(HouseEditActivity.this,"正在上传图片中，请稍后...");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Only the exact reply "1" counts as success; deleted images are removed only
				// after that, then the screen finishes the same way as the no-upload path.
				if("1".equals(content))
				{
					AbToastUtil.showToast(HouseEditActivity.this, "上传完成");
					if(houseImageItemAdapter.getDeleteImageIds()!=null&&houseImageItemAdapter.getDeleteImageIds().length()>0){
						dataLoader.get(dataLoader.getServerUrl()+"/mobile/photo!removePhoto.action?ids="+houseImageItemAdapter.getDeleteImageIds());
					}
					Intent mIntent = new Intent();
					mIntent.putExtra("change", "1");
					setResult(1, mIntent);
					finish();
				}
				else{
					AbToastUtil.showToast(HouseEditActivity.this, "上传错误：" + content);
					saveBt.setEnabled(true);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; false is returned for every key, back included.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	
	/**
	 * Depth-first search in child order that returns the first DatePicker found, or null when the
	 * group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
}
