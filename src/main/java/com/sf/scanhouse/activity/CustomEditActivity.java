/*
 * Shows a form for adding or editing a customer record with its wanted area, price, purpose and
 * layout, and posts it to the server. onCreate binds the views, attaches listeners, then starts
 * loading. A rules request fills required, and in edit mode a second request fills customer and
 * then loads the spinners with its stored values. The purpose code chosen decides which room,
 * location or storage fields are shown and which code groups the location and type spinners load;
 * saveData walks the same purpose branches to decide what to send. The save button posts only
 * after validate passes, and a reply of "ok" closes the screen with result code 2.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.Code;
import com.sf.scanhouse.entity.Customer;
import com.sf.scanhouse.entity.CustomerRequired;
import com.sf.scanhouse.util.CommonUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CustomEditActivity extends Activity {
	/**
	 * Shared loader from DataLoader.getInstance; every server call, config value and spinner fill
	 * in this screen goes through it.
	 */
	private DataLoader dataLoader;
	private TextView title;
	private TextView custName;
	private TextView phone;
	private TextView area1;
	private TextView area2;
	private TextView price1;
	private TextView price2;
	private TextView price3;
	private TextView price4;
	private TextView remark;
	private TextView priceTxt1;
	private RadioGroup tradeWayRadioGroup;
	private Spinner bus1;
	private Spinner bus2;
	private Spinner purposeSpinner;
	private Spinner decorationSpinner;
	private Spinner limitSpinner;
	private Spinner locationSpinner;
	private LinearLayout priceLayout1;
	private LinearLayout priceLayout2;
	private Spinner hallSpinner;
	private Spinner defendSpinner;
	private Spinner balconySpinner;
	private RelativeLayout hallLayout;
	private RelativeLayout defendLayout;
	private RelativeLayout balconyLayout;
	private LinearLayout houseTypeLayout;
	private ImageView locationImgView;
	private LinearLayout storageLayout;
	private Spinner typeSpinner;
	private ImageView typeImgView;
	/**
	 * Record id from the launching intent; 0 selects add mode, any other value edit mode, and it
	 * is sent as o.id on both load and save.
	 */
	private Integer id = 0;
	/**
	 * Stays null in add mode and until the edit request succeeds; the bus1 and purpose listeners
	 * read it for values to preselect and pass null while it is unset.
	 */
	private Customer customer;// 编辑对象
	/**
	 * Filled by the rules request started in initData; validate refuses to go on while it is still
	 * null, which covers a slow or failed request.
	 */
	private CustomerRequired required;// 录入要求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_edit);
		dataLoader = DataLoader.getInstance(this);
		// initUI must run before bindEvent, which attaches listeners to the fields it assigns, and
		// initData comes last so the spinner loads it starts already find those listeners in
		// place.
		initUI();
		bindEvent();
		initData();
	};

	private void initUI() {
		// Read before the title is set, because the title text below depends on it.
		id = getIntent().getIntExtra("id", 0);
		title = (TextView) findViewById(R.id.custom_edit_title_text);
		custName = (TextView) findViewById(R.id.activity_custom_edit_name_text);
		phone = (TextView) findViewById(R.id.activity_custom_edit_mobile_text);
		// 面积
		area1 = (TextView) findViewById(R.id.custom_proportion_edit_min);
		area2 = (TextView) findViewById(R.id.custom_proportion_edit_max);
		// 总价
		price1 = (TextView) findViewById(R.id.custom_price_min_1);
		price2 = (TextView) findViewById(R.id.custom_price_max_1);
		// 租价
		price3 = (TextView) findViewById(R.id.custom_price_min_2);
		price4 = (TextView) findViewById(R.id.custom_price_max_2);
		// 备注
		remark = (TextView) findViewById(R.id.custom_edit_remark_text);
		// 区域
		bus1 = (Spinner) findViewById(R.id.custom_bus1_spinner);
		bus2 = (Spinner) findViewById(R.id.custom_bus2_spinner);
		// 用途
		purposeSpinner = (Spinner) findViewById(R.id.custom_purpose_spinner);
		// 交易方式
		tradeWayRadioGroup = (RadioGroup) findViewById(R.id.custom_trade_way_radio_group);
		// 装修
		decorationSpinner = (Spinner) findViewById(R.id.custom_decoration_spinner);
		// 价格显示
		priceLayout1 = (LinearLayout) findViewById(R.id.custom_price_layout_1);
		priceLayout2 = (LinearLayout) findViewById(R.id.custom_price_layout_2);
		if (id == 0) {
			title.setText("添加客源");
		} else {
			title.setText("编辑客源");
		}
		locationSpinner = (Spinner) findViewById(R.id.custom_location_spinner);
		// 房厅卫阳
		hallSpinner = (Spinner) findViewById(R.id.custom_hall_spinner);
		defendSpinner = (Spinner) findViewById(R.id.custom_defend_spinner);
		balconySpinner = (Spinner) findViewById(R.id.custom_balcony_spinner);
		limitSpinner = (Spinner) findViewById(R.id.custom_limits_spinner);
		hallLayout = (RelativeLayout) findViewById(R.id.custom_hall_layout);
		defendLayout = (RelativeLayout) findViewById(R.id.custom_defend_layout);
		balconyLayout = (RelativeLayout) findViewById(R.id.custom_balcony_layout);
		locationImgView = (ImageView) findViewById(R.id.custom_location_img);
		storageLayout = (LinearLayout) findViewById(R.id.custom_storage_layout_1);
		houseTypeLayout = (LinearLayout) findViewById(R.id.custom_type_layout);
		typeSpinner = (Spinner) findViewById(R.id.custom_type_spinner);
		typeImgView = (ImageView) findViewById(R.id.custom_type_img);
		priceTxt1 = (TextView) findViewById(R.id.custom_price_text_1);
	}

	/**
	 * Wires the back arrow, the save button, the trade-way group, the bus1 spinner, a
	 * zero-clearing focus listener and the purpose spinner; the purpose listener drives most of
	 * the form's layout.
	 */
	private void bindEvent() {
		findViewById(R.id.custom_edit_title_return_image).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 保存
		findViewById(R.id.custom_edit_save_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// saveData is reached only when validate returns true; each failed check
						// has already shown its own message.
						if (validate())
							saveData();
					}
				});
		tradeWayRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Radio 1 shows the first price pair with the sale label, radio 2 swaps to
						// the second pair, and any other id, such as radio 3 or -1 when the check
						// is cleared, shows the first pair with the general price label. saveData
						// and validate pick the same pair by the same ids.
						switch (checkedId) {
						case R.id.custom_trade_way_radio_1:
							priceTxt1.setText("售    价：");
							priceLayout1.setVisibility(View.VISIBLE);
							priceLayout2.setVisibility(View.GONE);
							break;
						case R.id.custom_trade_way_radio_2:
							priceLayout1.setVisibility(View.GONE);
							priceLayout2.setVisibility(View.VISIBLE);
							break;
						default:
							priceTxt1.setText("价    格：");
							priceLayout1.setVisibility(View.VISIBLE);
							priceLayout2.setVisibility(View.GONE);
						}
					}
				});
		bus1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each change in bus1 reloads bus2 with the children of the picked code, passing
				// the customer's district as the value to keep selected in edit mode and null in
				// add mode.
				Code c = (Code) parent.getAdapter().getItem(position);
				dataLoader.loadBus(bus2, c.getId() + "",
						customer != null ? customer.getDistrict() : null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Edit mode fills area and price fields by appending an empty string to numbers, so a zero
		// value can show as "0" or "0.0"; clearing exactly those texts on focus spares the user
		// deleting them. Any other text is left alone.
		OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					EditText et = (EditText) v;
					if ("0.0".equals(et.getText().toString())
							|| "0".equals(et.getText().toString())) {
						et.setText("");
					}
				}
			}
		};
		// Only the first price pair and both area fields get this listener.
		price1.setOnFocusChangeListener(focusChangeListener);
		price2.setOnFocusChangeListener(focusChangeListener);
		area1.setOnFocusChangeListener(focusChangeListener);
		area2.setOnFocusChangeListener(focusChangeListener);
		// 用途
		purposeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// An item whose id is null, or a null selection, falls to the else branch, which
				// hides every purpose-dependent row.
				Code code = (Code) parent.getSelectedItem();
				if (code != null && code.getId() != null) {
					// Stored values to preselect; all stay null in add mode, and the room value
					// also serves the location spinner in the first branch.
					String locationSelect = customer != null ? customer
							.getRoom() : null;
					String hallSelect = customer != null ? customer.getHall()
							: null;
					String defendSelect = customer != null ? customer.getWei()
							: null;
					String balconySelect = customer != null ? customer
							.getYtai() : null;
					String typeSelect = customer != null ? customer.getMold()
							: null;
					typeSpinner.setVisibility(View.VISIBLE);
					typeImgView.setVisibility(View.VISIBLE);
					// Fresh parameters for locationSpinner; branches that size it use 50dp when it
					// sits beside the hall, bath and balcony spinners and 120dp when it stands
					// alone.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					// This id set, repeated in saveData, shows the room, hall, bath and balcony
					// spinners loaded from code groups 1075 to 1078. saveData sends their ids as
					// o.room, o.hall, o.wei and o.ytai, so both lists must change together. An id
					// matching no branch leaves the layout as the previous selection set it.
					if (code.getId() == 764 || code.getId() == 766
							|| code.getId() == 49999 || code.getId() == 50000
							|| code.getId() == 1631 || code.getId() == 1632
							|| code.getId() == 1633 || code.getId() == 1634
							|| code.getId() == 1635) {
						dataLoader.loadCode(locationSpinner,
								1075, locationSelect,
								"房");
						dataLoader.loadCode(hallSpinner,
								1076, hallSelect,
								"厅");
						dataLoader.loadCode(defendSpinner,
								1077, defendSelect,
								"卫");
						dataLoader.loadCode(balconySpinner,
								1078,
								balconySelect, "阳台");
						dataLoader.loadCode(typeSpinner, 917,
								typeSelect, "类型");
						params.width = CommonUtil.dip2px(
								getApplicationContext(), 50);
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						locationSpinner.setLayoutParams(params);
						hallLayout.setVisibility(View.VISIBLE);
						defendLayout.setVisibility(View.VISIBLE);
						balconyLayout.setVisibility(View.VISIBLE);
						locationImgView.setVisibility(View.GONE);
						storageLayout.setVisibility(View.GONE);
						houseTypeLayout.setVisibility(View.VISIBLE);
					} else if (code.getId() == 765 || code.getId() == 770
							|| code.getId() == 772) {
						// Here the location spinner loads group 937 with the stored location, and
						// the hall, bath and balcony rows give way to the location image.
						dataLoader.loadCode(locationSpinner,
								937,
								customer != null ? customer.getLocation() : null, "位置");
						dataLoader.loadCode(typeSpinner, 938,
								typeSelect, "类型");
						params.width = CommonUtil.dip2px(
								getApplicationContext(), 120);
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						locationSpinner.setLayoutParams(params);
						locationSpinner.setVisibility(View.VISIBLE);
						hallLayout.setVisibility(View.GONE);
						defendLayout.setVisibility(View.GONE);
						balconyLayout.setVisibility(View.GONE);
						locationImgView.setVisibility(View.VISIBLE);
						storageLayout.setVisibility(View.GONE);
						houseTypeLayout.setVisibility(View.VISIBLE);
					} else if (code.getId() == 767 || code.getId() == 1630) {
						// Same layout as the previous branch but with groups 942 and 917, and the
						// location image's visibility is not touched, so it keeps whatever an
						// earlier selection set.
						dataLoader.loadCode(locationSpinner,
								942,
								customer != null ? customer.getLocation() : null, "级别");
						dataLoader.loadCode(typeSpinner, 917,
								typeSelect, "类型");
						hallLayout.setVisibility(View.GONE);
						defendLayout.setVisibility(View.GONE);
						balconyLayout.setVisibility(View.GONE);
						params.width = CommonUtil.dip2px(
								getApplicationContext(), 120);
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						locationSpinner.setLayoutParams(params);
						locationSpinner.setVisibility(View.VISIBLE);
						storageLayout.setVisibility(View.GONE);
						houseTypeLayout.setVisibility(View.VISIBLE);

					} else if (code.getId() == 768) {
						// Same layout again, with location group 957 and type group 958.
						dataLoader.loadCode(locationSpinner,
								957,
								customer != null ? customer.getLocation() : null, "位置");
						dataLoader.loadCode(typeSpinner, 958,
								typeSelect, "类型");
						params.width = CommonUtil.dip2px(
								getApplicationContext(), 120);
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						locationSpinner.setLayoutParams(params);
						locationSpinner.setVisibility(View.VISIBLE);
						hallLayout.setVisibility(View.GONE);
						defendLayout.setVisibility(View.GONE);
						balconyLayout.setVisibility(View.GONE);
						storageLayout.setVisibility(View.GONE);
						houseTypeLayout.setVisibility(View.VISIBLE);
					} else if (code.getId() == 769 || code.getId() == 771) {
						// Storage purposes hide the spinner-based layout and show free-text
						// fields; in edit mode those fields take room, hall, wei and ytai unless a
						// value is blank or the literal text "null". saveData reads these four
						// fields back for the same ids, and locationSpinner is not reloaded here.
						dataLoader.loadCode(typeSpinner, 947,
								typeSelect, "类型");
						storageLayout.setVisibility(View.VISIBLE);
						houseTypeLayout.setVisibility(View.GONE);
						if (customer != null) {
							if (StringUtils.isNotBlank(customer.getRoom())
									&& !"null".equals(customer.getRoom())) {
								EditText text = (EditText) findViewById(R.id.custom_storage_para1);
								text.setText(customer.getRoom());
							}
							if (StringUtils.isNotBlank(customer.getHall())
									&& !"null".equals(customer.getHall())) {
								EditText text = (EditText) findViewById(R.id.custom_storage_para2);
								text.setText(customer.getHall());
							}
							if (StringUtils.isNotBlank(customer.getWei())
									&& !"null".equals(customer.getWei())) {
								EditText text = (EditText) findViewById(R.id.custom_storage_para3);
								text.setText(customer.getWei());
							}
							if (StringUtils.isNotBlank(customer.getYtai())
									&& !"null".equals(customer.getYtai())) {
								EditText text = (EditText) findViewById(R.id.custom_storage_para4);
								text.setText(customer.getYtai());
							}
						}
					} else if (code.getId() == 773) {
						// Location group 954 and type group 956, with the same standalone 120dp
						// layout.
						dataLoader.loadCode(locationSpinner,
								954,
								customer != null ? customer.getLocation() : null,
								"规划");
						dataLoader.loadCode(typeSpinner, 956,
								typeSelect, "类型");
						params.width = CommonUtil.dip2px(
								getApplicationContext(), 120);
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						locationSpinner.setLayoutParams(params);
						locationSpinner.setVisibility(View.VISIBLE);
						hallLayout.setVisibility(View.GONE);
						defendLayout.setVisibility(View.GONE);
						balconyLayout.setVisibility(View.GONE);
						storageLayout.setVisibility(View.GONE);
						houseTypeLayout.setVisibility(View.VISIBLE);
					}
				} else {// 没有选中
					// Hides every purpose-dependent row and the type spinner and its image;
					// locationSpinner's own visibility is not changed here.
					hallLayout.setVisibility(View.GONE);
					defendLayout.setVisibility(View.GONE);
					balconyLayout.setVisibility(View.GONE);
					locationImgView.setVisibility(View.GONE);
					storageLayout.setVisibility(View.GONE);
					houseTypeLayout.setVisibility(View.GONE);
					typeSpinner.setVisibility(View.GONE);
					typeImgView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The rules request is sent in both modes and only fills required; its reply may arrive
		// before or after the user's first save attempt.
		String url = dataLoader.getServerUrl() + "/mobile/customer!getCustomerRequired.action";
		AbRequestParams abRequestParams = new AbRequestParams();
		abRequestParams.put("companyId", dataLoader.getConfig("companyId"));
		dataLoader.post(url, abRequestParams, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Dates in the reply are read with the yyyy-MM-dd pattern.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
				required = gson.fromJson(content, new TypeToken<CustomerRequired>() {}.getType());
			}

			@Override
			public void onStart() {}

			@Override
			public void onFinish() {}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A failed request only shows the status and body; required stays null, so
				// validate keeps blocking saves.
				AbToastUtil.showToast(getApplicationContext(), "错误：" + statusCode + "," + content);
			}
		});
		if (id == 0) {
			((RadioButton) tradeWayRadioGroup.getChildAt(0)).setChecked(true);
			dataLoader.loadBus(bus1, dataLoader.getConfig("cityId"), null, "不限");
			dataLoader.loadCode(purposeSpinner, 763, null, "不限");
			dataLoader.loadCode(decorationSpinner,
					926, null, "不限");
			dataLoader.loadCode(limitSpinner,
					1302, null, "公私客");
		} else {
			// Edit mode posts flag edit to the same action saveData uses and fills the form only
			// once the customer arrives.
			String url1 = dataLoader.getServerUrl() + "/mobile/customer!editCustom.action";
			AbRequestParams params = new AbRequestParams();
			params.put("flag", "edit");
			params.put("userId", dataLoader.getConfig("userId"));
			params.put("o.id", id + "");
			dataLoader.post(url1, params, new AbStringHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, String content) {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
					customer = gson.fromJson(content, new TypeToken<Customer>() {}.getType());
					// Appends the customer number to the mode title set in initUI, giving the edit
					// title, a space, then the number.
					title.setText(title.getText() + " "
							+ customer.getCustomerNo());
					custName.setText(customer.getCustomer());
					phone.setText(customer.getPhone());
					area1.setText(customer.getArea1() + "");
					area2.setText(customer.getArea2() + "");
					// Both price pairs take price1 and price2, so whichever pair the trade way
					// shows holds the stored range.
					price1.setText(customer.getPrice1() + "");
					price2.setText(customer.getPrice2() + "");
					price3.setText(customer.getPrice1() + "");
					price4.setText(customer.getPrice2() + "");
					remark.setText(customer.getRemark());
					// Business codes map to radio children by position: 1098 to the first, 1097 to
					// the second, 1099 to the third, matching what saveData sends for radio 1, 2
					// and 3, so the layout must keep the buttons in that order. Any other code
					// leaves the group unchanged.
					if ("1098".equals(customer.getBusiness())) {
						((RadioButton) tradeWayRadioGroup.getChildAt(0))
								.setChecked(true);
					} else if ("1097".equals(customer.getBusiness())) {
						((RadioButton) tradeWayRadioGroup.getChildAt(1))
								.setChecked(true);
					} else if ("1099".equals(customer.getBusiness())) {
						((RadioButton) tradeWayRadioGroup.getChildAt(2))
								.setChecked(true);
					}

					// The spinners load only after customer is set, so the bus1 and purpose
					// listeners these loads may fire can preselect the stored district, room,
					// hall, bath, balcony and type values.
					dataLoader.loadBus(bus1, dataLoader.getConfig("cityId"),
							customer.getUrbanAreaName(), "不限");
					dataLoader.loadCode(purposeSpinner,
							763,
							customer.getUsages(), "不限");
					dataLoader.loadCode(decorationSpinner,
							926,
							customer.getFixtrue(), "不限");
					dataLoader.loadCode(limitSpinner,
							1302, customer.getPupr(),
							"公私客");
				}

				@Override
				public void onStart() {};

				@Override
				public void onFinish() {};

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					AbToastUtil.showToast(getApplicationContext(), "错误："
							+ statusCode + "," + content);
				}
			});
		}
	}

	public void saveData() {
		// Builds one form post from the current widgets and sends it to the action initData used
		// for loading.
		String url = dataLoader.getServerUrl() + "/mobile/customer!editCustom.action";
		AbRequestParams params = new AbRequestParams();
		// Flag save with o.id 0 creates a record and flag update with the edit id changes one; the
		// current user is sent as user, importing broker and attributed broker alike.
		params.put("flag", id == 0 ? "save" : "update");
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("o.id", id + "");
		params.put("o.company.id", dataLoader.getConfig("companyId"));// 公司id
		params.put("o.importBroker.id", dataLoader.getConfig("userId"));
		params.put("o.attrBroker.id", dataLoader.getConfig("userId"));
		params.put("o.customer", custName.getText().toString());
		// Area and district are sent only when the spinner holds an item with an id; otherwise
		// those keys are left out of the post.
		Code urbanAreaCode = (Code) bus1.getSelectedItem();
		if (urbanAreaCode != null && urbanAreaCode.getId() != null) {
			params.put("o.urbanAreaName", urbanAreaCode.getName());// 区域
		}
		Code districtCode = (Code) bus2.getSelectedItem();
		if (districtCode != null && districtCode.getId() != null) {
			params.put("o.district", districtCode.getId() + "");// 商圈
			params.put("o.districtName", districtCode.getName());// 名称
		}
		params.put("o.phone", phone.getText().toString());
		params.put("o.area1", area1.getText().toString());
		params.put("o.area2", area2.getText().toString());
		// 价格单位
		if (tradeWayRadioGroup.getCheckedRadioButtonId() == R.id.custom_trade_way_radio_1
				|| tradeWayRadioGroup.getCheckedRadioButtonId() == R.id.custom_trade_way_radio_3) {
			params.put("o.units", "1353");
			params.put("o.price1", price1.getText().toString());
			params.put("o.price2", price2.getText().toString());
		} else {
			params.put("o.units", "1354");
			params.put("o.price1", price3.getText().toString());
			params.put("o.price2", price4.getText().toString());
		}
		params.put("o.remark", remark.getText().toString());
		// Business stays empty if no radio is checked, though validate stops that case first.
		String business = "";
		if (tradeWayRadioGroup.getCheckedRadioButtonId() == R.id.custom_trade_way_radio_1) {
			business = "1098";
		}
		if (tradeWayRadioGroup.getCheckedRadioButtonId() == R.id.custom_trade_way_radio_2) {
			business = "1097";
		}
		if (tradeWayRadioGroup.getCheckedRadioButtonId() == R.id.custom_trade_way_radio_3) {
			business = "1099";
		}
		params.put("o.business", business);
		// validate has already required this item to have a non-zero id. The branches below mirror
		// the purpose listener, so each spinner they read holds the code group that listener
		// loaded for the same id.
		Code code = (Code) purposeSpinner.getSelectedItem();
		params.put("o.usages", code.getId() + "");
		if (code.getId() == 764 || code.getId() == 766
				|| code.getId() == 49999 || code.getId() == 50000
				|| code.getId() == 1631 || code.getId() == 1632
				|| code.getId() == 1633 || code.getId() == 1634
				|| code.getId() == 1635) {
			params.put("o.room",
					((Code) locationSpinner.getSelectedItem()).getId() + "");
			params.put("o.hall", ((Code) hallSpinner.getSelectedItem()).getId()
					+ "");
			params.put("o.wei", ((Code) defendSpinner.getSelectedItem())
					.getId() + "");
			params.put("o.ytai", ((Code) balconySpinner.getSelectedItem())
					.getId() + "");
		} else if (code.getId() == 765 || code.getId() == 770
				|| code.getId() == 772) {
			// Each location-style branch sends only the location spinner's id as o.location and no
			// room, hall, bath or balcony values.
			params.put("o.location",
					((Code) locationSpinner.getSelectedItem()).getId() + "");
		} else if (code.getId() == 767 || code.getId() == 1630) {
			params.put("o.location",
					((Code) locationSpinner.getSelectedItem()).getId() + "");
		} else if (code.getId() == 768) {
			params.put("o.location",
					((Code) locationSpinner.getSelectedItem()).getId() + "");
		} else if (code.getId() == 769 || code.getId() == 771) {
			// Storage purposes send the typed text, not code ids, under the same four keys the
			// room branch uses.
			params.put("o.room",
					((EditText) findViewById(R.id.custom_storage_para1))
							.getText().toString());
			params.put("o.hall",
					((EditText) findViewById(R.id.custom_storage_para2))
							.getText().toString());
			params.put("o.wei",
					((EditText) findViewById(R.id.custom_storage_para3))
							.getText().toString());
			params.put("o.ytai",
					((EditText) findViewById(R.id.custom_storage_para4))
							.getText().toString());
		} else if (code.getId() == 773) {
			params.put("o.location",
					((Code) locationSpinner.getSelectedItem()).getId() + "");
		}
		params.put("o.fixtrue", ((Code) decorationSpinner.getSelectedItem())
				.getId() + "");
		// The public-or-private value falls back to code 1303 when the item has no id or id 0;
		// from the save button validate has already stopped that case.
		code = (Code) limitSpinner.getSelectedItem();
		if (code.getId() != null && code.getId() != 0) {
			params.put("o.pupr", code.getId() + "");// 公私客
		} else {
			params.put("o.pupr", "1303");
		}
		params.put("o.mold", ((Code) typeSpinner.getSelectedItem()).getId()
				+ "");
		dataLoader.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Only a body of exactly "ok" counts as success; any other body is shown as is and
				// the screen stays open.
				if ("ok".equals(content)) {
					AbToastUtil.showToast(getApplicationContext(), "保存成功！");
					Intent mIntent = new Intent();
					mIntent.putExtra("change", "2");
					// Result code 2 with change set to "2" is what the caller receives after a
					// successful save.
					setResult(2, mIntent);
					finish();
				} else {
					AbToastUtil.showToast(getApplicationContext(), content);
				}
			}

			@Override
			public void onStart() {}

			@Override
			public void onFinish() {}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(getApplicationContext(), "保存失败："
						+ statusCode + "," + content);
			}
		});
	}

	/**
	 * 参数验证
	 */
	private Boolean validate() {
		// Checks run in a fixed order and stop at the first failure with one message each;
		// required must be loaded first because later checks read its flags.
		if (required == null) {
			AbToastUtil.showToast(CustomEditActivity.this, "系统出错，请重新启动！");
			return false;
		} else if (custName.getText().length() == 0) {
			AbToastUtil.showToast(this, "必须输入姓名！");
			return false;
		} else if (phone.getText().length() == 0) {
			AbToastUtil.showToast(this, "必须输入手机！");
			return false;
		} else if (!CommonUtil.isMobileNum(phone.getText().toString())) {
			// isMobileNum decides the phone format; a failure also makes the phone field
			// focusable.
			AbToastUtil.showToast(this, "手机号码不正确！");
			phone.setFocusable(true);
			return false;
		} else if (tradeWayRadioGroup.getCheckedRadioButtonId() < 1) {
			AbToastUtil.showToast(this, "必须选择交易类型！");
			return false;
		} else {
			// The district spinner bus2 is checked under the urban-area flag; an item with a null
			// or zero id counts as not chosen.
			Code code = (Code) bus2.getSelectedItem();
			if (required.isUrbanArea()
					&& (code.getId() == null || code.getId() == 0)) {
				AbToastUtil.showToast(this, "必须选择城区！");
				return false;
			} else {
				code = (Code) purposeSpinner.getSelectedItem();
				// Purpose and the public-or-private choice are demanded whatever the rules reply
				// says.
				if (code.getId() == null || code.getId() == 0) {
					AbToastUtil.showToast(this, "必须选择用途！");
					return false;
				} else {
					code = (Code) decorationSpinner.getSelectedItem();
					if (required.isFixtrue()
							&& (code.getId() == null || code.getId() == 0)) {
						AbToastUtil.showToast(this, "必须选择装修！");
						return false;
					} else {
						code = (Code) limitSpinner.getSelectedItem();
						if (code.getId() == null || code.getId() == 0) {
							AbToastUtil.showToast(this, "必须选择公私客！");
							return false;
						} else {
							// The min-not-above-max check below runs whenever both values are
							// given, whether or not area is required.
							String a1 = area1.getText().toString(), a2 = area2.getText().toString();
							if (required.isArea()) { // 是否必须输入面积
								if (StringUtils.isBlank(a1)
										|| StringUtils.isBlank(a2)) {
									AbToastUtil.showToast(this, "必须输入面积！");
									return false;
								}
							}
							if (StringUtils.isNotBlank(a1)
									&& StringUtils.isNotBlank(a2)) {
								// Example: a1 "120" and a2 "90" parse to 120.0 and 90.0, so the
								// first exceeds the second and the save stops; equal values pass.
								if (Double.parseDouble(a1) > Double
										.parseDouble(a2)) {
									AbToastUtil.showToast(this,
											"最小面积不能大于最大面积！");
									return false;
								}
							}
							// The price comparison follows the same rule as area. The pair checked
							// is the one saveData sends for the chosen trade way.
							String p1 = "", p2 = "";
							if (tradeWayRadioGroup
									.getCheckedRadioButtonId() == R.id.custom_trade_way_radio_1
									|| tradeWayRadioGroup
											.getCheckedRadioButtonId() == R.id.custom_trade_way_radio_3) {
								p1 = price1.getText().toString();
								p2 = price2.getText().toString();
							} else {
								p1 = price3.getText().toString();
								p2 = price4.getText().toString();
							}
							if (required.isPrice()) {
								if (StringUtils.isBlank(p1)
										|| StringUtils.isBlank(p2)) {
									AbToastUtil.showToast(this, "必须输入价格！");
									return false;
								}
							}
							if (StringUtils.isNotBlank(p1)
									&& StringUtils.isNotBlank(p2)) {
								if (Double.parseDouble(p1) > Double
										.parseDouble(p2)) {
									AbToastUtil.showToast(this,
											"最小价格不能大于最大价格！");
									return false;
								}
							}

						}
					}
				}
			}
		}
		// Reached only when every check above passed.
		return true;
	}

	/**
	 * 加载我的选项
	 * 
	 * @param pid
	 */
	public void loadMyCode(Spinner spinner, Integer pid, String selectId) {
		// Renames the sale, rent and sale-or-rent labels to their buying-side wording, changing
		// the Code objects in place, then hands the list to initSpinnerData with selectId as the
		// value to preselect.
		List<Code> codeList = dataLoader.getCodeList(pid + "");
		for (Code c : codeList) {
			if ("出售".equals(c.getName())) {
				c.setName("求购");
			}
			if ("出租".equals(c.getName())) {
				c.setName("求租");
			}
			if ("租售".equals(c.getName())) {
				c.setName("租购");
			}
		}
		dataLoader.initSpinnerData(spinner, codeList, selectId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly; the method returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

}
