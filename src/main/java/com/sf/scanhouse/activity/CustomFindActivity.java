/*
 * Builds a customer search form and a history of saved searches, and sends the chosen criteria to
 * CustomFindListActivity. The spinners are filled through the shared DataLoader, and the trade-way
 * radio group switches the price row's labels. The saved searches are read from CustomQueryDao
 * into clickable chips. onCreate runs initUI, then bindEvent, then initData, because the listeners
 * and loaders use the views that initUI looks up. The search button, the title button and the
 * keyboard search action all call searchData, which builds a CustomQuery, may store it, starts the
 * result list and finishes this screen; a history chip does the same with its stored query.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.component.FlowLayout;
import com.sf.scanhouse.dao.CustomQueryDao;
import com.sf.scanhouse.entity.Code;
import com.sf.scanhouse.entity.CustomQuery;

import java.util.List;

public class CustomFindActivity extends Activity {

	/**
	 * Shared loader that fills the spinners from codes and bus data and reads config values such
	 * as cityId.
	 */
	private DataLoader dataLoader;
	/**
	 * Saved-query store; every use below opens it, does one operation and closes it again.
	 */
	private CustomQueryDao customQueryDao;
	/**
	 * Holds one TextView chip per saved query, rebuilt from scratch by loadQueryList.
	 */
	private FlowLayout queryListFlowLayout;
	private TextView keyword;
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
	private Button searchBt;
	private Button titleBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_find);

		dataLoader = DataLoader.getInstance(this);
		customQueryDao = new CustomQueryDao(this);

		// 初始化组件
		initUI();

		// 绑定事件
		bindEvent();

		// 加载数据
		initData();
	}

	/**
	 * Caches the views the form reads; bindEvent and initData use these fields directly, so this
	 * must run first.
	 */
	private void initUI() {
		queryListFlowLayout = (FlowLayout) this.findViewById(R.id.custom_find_flow_layout);
		keyword = (TextView) this.findViewById(R.id.custom_find_search_edit_text);
		bus1 = (Spinner) this.findViewById(R.id.custom_find_bus1_spinner);
		bus2 = (Spinner) this.findViewById(R.id.custom_find_bus2_spinner);
		tradeWayRadioGroup = (RadioGroup) this.findViewById(R.id.custom_find_trade_way_radio_group);
		fitmentSpinner = (Spinner) this.findViewById(R.id.custom_find_fitment_spinner);
		purposeSpinner = (Spinner) this.findViewById(R.id.custom_find_purpose_spinner);
		roomSpinner = (Spinner) this.findViewById(R.id.custom_find_room_spinner);
		price1 = (EditText) this.findViewById(R.id.custom_find_price1_edit);
		price2 = (EditText) this.findViewById(R.id.custom_find_price2_edit);
		area1 = (EditText) this.findViewById(R.id.custom_find_area1_edit);
		area2 = (EditText) this.findViewById(R.id.custom_find_area2_edit);
		titleBt = (Button) this.findViewById(R.id.custom_find_title_button);
		searchBt = (Button) this.findViewById(R.id.custom_find_submit_bt);
	}

	private void bindEvent() {
		this.findViewById(R.id.custom_find_title_return_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomFindActivity.this.finish();
			}
		});

		// The label and layout fields are looked up once, when the listener is created. Radio 1
		// shows a monthly rent label, radio 2 shows a sale price in units of ten thousand yuan,
		// and any other id, such as -1 when the group is cleared, hides the price row.
		tradeWayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			TextView priceLabel = (TextView) CustomFindActivity.this.findViewById(R.id.custom_find_price_lable_text);
			TextView priceUnitLabel = (TextView) CustomFindActivity.this.findViewById(R.id.custom_find_price_unit_lable_text);
			LinearLayout priceLayout = (LinearLayout) CustomFindActivity.this.findViewById(R.id.custom_find_price_layout);

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.custom_find_trade_way_radio_1:
						priceLayout.setVisibility(View.VISIBLE);
						priceLabel.setText("租金：");
						priceUnitLabel.setText("元/月");
						break;
					case R.id.custom_find_trade_way_radio_2:
						priceLayout.setVisibility(View.VISIBLE);
						priceLabel.setText("售价：");
						priceUnitLabel.setText("万元");
						break;
					default:
						priceLayout.setVisibility(View.GONE);
				}
			}
		});

		// 绑定区域二级联动事件
		bus1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reloads bus2 with the entries under the bus1 item just chosen, so the second
				// level follows the first.
				Code c = (Code) parent.getAdapter().getItem(position);
				dataLoader.loadBus(bus2, c.getId() + "", null, "不限...");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 绑定其他事件
		searchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomFindActivity.this.searchData();
			}
		});
		// 绑定其他事件
		titleBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomFindActivity.this.searchData();
			}
		});

		// After confirmation, all saved queries are deleted and the chip list is rebuilt; because
		// it is then empty, loadQueryList hides the history section. Cancel does nothing.
		this.findViewById(R.id.find_rubbish_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(CustomFindActivity.this).setTitle("提示")
						.setMessage("确定要清空历史查询记录吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								customQueryDao.startReadableDatabase();
								customQueryDao.deleteAll();
								customQueryDao.closeDatabase();
								loadQueryList();
							}
						}).setNegativeButton("取消", null).create();
				dialog.show();
			}
		});
		
		// Handles only the keyboard's search action: it hides the soft keyboard, then runs the
		// search. Returning true consumes the event, and false leaves other actions to default
		// handling.
		keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean flag = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if(inputMethodManager != null && inputMethodManager.isActive()) {   
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
					}
					CustomFindActivity.this.searchData();
					flag = true;
				}
				return flag;
			}
		});
	}

	/**
	 * Each spinner gets the code group for its number, passed through unchanged, with "不限..." as
	 * the no-choice text; bus1 is loaded for the configured cityId, and bus2 is refilled from
	 * bus1's listener.
	 */
	public void initData() {
		// 下拉框内容赋值
		dataLoader.loadCode(purposeSpinner, 763, null, "不限...");
		dataLoader.loadCode(fitmentSpinner, 926, null, "不限...");
		dataLoader.loadCode(roomSpinner, 1075, null, "不限...");
		dataLoader.loadBus(bus1, dataLoader.getConfig("cityId"), null, "不限...");

		loadQueryList();
	}

	/**
	 * Clears and rebuilds the chips, newest first because of the "id desc" ordering, so repeated
	 * calls never duplicate entries.
	 */
	private void loadQueryList() {
		queryListFlowLayout.removeAllViews();
		queryListFlowLayout.setVerticalSpacing(20);
		queryListFlowLayout.setHorizontalSpacing(20);

		customQueryDao.startReadableDatabase();
		List<CustomQuery> list = customQueryDao.queryList(null, null, null, null, null, "id desc ", null);
		// savedQuery is final, so each chip's click handler keeps its own query and opens the
		// result list with exactly that saved search.
		for (final CustomQuery savedQuery: list) {
			TextView view = new TextView(this);
			view.setText(savedQuery.getName());
			view.setTextColor(Color.parseColor("#666666"));
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.find_quyer_list_text_view));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent q = new Intent(CustomFindActivity.this, CustomFindListActivity.class);
					q.putExtra("query", savedQuery);
					CustomFindActivity.this.startActivity(q);
					CustomFindActivity.this.finish();
				}
			});
			queryListFlowLayout.addView(view);
		}
		// With no saved queries the whole history section is hidden rather than shown empty.
		if (list.size() == 0) {
			findViewById(R.id.find_query_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.find_query_layout).setVisibility(View.VISIBLE);
		}
		customQueryDao.closeDatabase();
	}

	/**
	 * Copies the form into a new CustomQuery. The keyword is trimmed and set only if non-empty,
	 * and a spinner item whose id is null leaves that criterion unset. Price and area are sent as
	 * raw text, which can be empty strings.
	 */
	public void searchData() {
		CustomQuery query = new CustomQuery();
		String key = keyword.getText().toString().trim();
		if (key.length() > 0) {
			query.setKeyword(key);
		}
		if (((Code) bus1.getSelectedItem()).getId() != null) {
			query.setBus1(((Code) bus1.getSelectedItem()).getId() + "");
		}
		if (((Code) bus2.getSelectedItem()).getId() != null) {
			query.setBus2(((Code) bus2.getSelectedItem()).getId() + "");
		}

		String tradeWay = null;
		// Radio 1 maps to "1097", radio 2 to "1098"; with neither checked the trade way stays
		// null.
		if (tradeWayRadioGroup.getCheckedRadioButtonId() == R.id.custom_find_trade_way_radio_1) {
			tradeWay = "1097";
		}
		if (tradeWayRadioGroup.getCheckedRadioButtonId() == R.id.custom_find_trade_way_radio_2) {
			tradeWay = "1098";
		}
		query.setTradeWay(tradeWay);

		if (((Code) fitmentSpinner.getSelectedItem()).getId() != null) {
			query.setFixtrue(((Code) fitmentSpinner.getSelectedItem()).getId() + "");
		}
		if (((Code) purposeSpinner.getSelectedItem()).getId() != null) {
			query.setUsages(((Code) purposeSpinner.getSelectedItem()).getId() + "");
		}
		if (((Code) roomSpinner.getSelectedItem()).getId() != null) {
			query.setRoom(((Code) roomSpinner.getSelectedItem()).getId() + "");
		}

		query.setPrice1(price1.getText().toString());
		query.setPrice2(price2.getText().toString());
		query.setArea1(area1.getText().toString());
		query.setArea2(area2.getText().toString());

		query.setName(getQueryName());

		// Only named queries are saved. For example, checking only radio 1 gives "求租 " (three
		// characters), which is stored, while leaving every choice open gives "", which is not.
		if (query.getName().length() > 2) {
			customQueryDao.startReadableDatabase();
			customQueryDao.insert(query);
			customQueryDao.closeDatabase();
		}

		// 跳转至查询结果页面
		Intent edit = new Intent(CustomFindActivity.this, CustomFindListActivity.class);
		// The query goes to the list screen as a serializable extra, and this screen finishes so
		// that going back skips the form.
		edit.putExtra("query", query);
		startActivity(edit);
		this.finish();
	}

	/**
	 * Builds the display name in a fixed order: trade way, bus1, bus2, room with "房" appended,
	 * purpose, fitment. A spinner at position 0 is treated as no choice and adds nothing. For
	 * example, radio 1 with a room item named "2" gives "求租  2房", with two spaces, because the
	 * trade label ends in a space and every later part starts with one.
	 */
	private String getQueryName() {
		String name = "";

		if (tradeWayRadioGroup.getCheckedRadioButtonId() == R.id.custom_find_trade_way_radio_1) {
			name += "求租 ";
		}
		if (tradeWayRadioGroup.getCheckedRadioButtonId() == R.id.custom_find_trade_way_radio_2) {
			name += "求购 ";
		}

		if (bus1.getSelectedItemPosition() > 0) {
			String bus = ((Code) bus1.getSelectedItem()).getName();
			name += " " + bus;
		}
		if (bus2.getSelectedItemPosition() > 0) {
			String bus = ((Code) bus2.getSelectedItem()).getName();
			name += " " + bus;
		}

		if (roomSpinner.getSelectedItemPosition() > 0) {
			String room = ((Code) roomSpinner.getSelectedItem()).getName();
			name += " " + room + "房";
		}

		if (purposeSpinner.getSelectedItemPosition() > 0) {
			String purpose = ((Code) purposeSpinner.getSelectedItem()).getName();
			name += " " + purpose;
		}

		if (fitmentSpinner.getSelectedItemPosition() > 0) {
			String fitment = ((Code) fitmentSpinner.getSelectedItem()).getName();
			name += " " + fitment;
		}

		return name;
	}

}
