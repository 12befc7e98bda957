/*
 * Adds a follow-up record for a customer or a house, chosen by the parent intent extra. The type
 * spinner is filled with a code list that depends on parent. Picking certain types reveals either
 * a house-number row, whose tap opens MatchingActivity to choose a house, or a price row. On
 * submit the input is checked and posted to the customer or house follow endpoint. An "ok" reply
 * returns a locally built Follow to the caller as the result.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.Code;
import com.sf.scanhouse.entity.Customer;
import com.sf.scanhouse.entity.Follow;
import com.sf.scanhouse.entity.House;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 添加跟进
 * 
 */
public class AddFollowRecordActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for MatchingActivity, matched again in onActivityResult.
	 */
	private final int SELECT_HOUSE = 100;

	private Customer custom;
	private House house;
	private DataLoader dataLoader;
	/**
	 * Either "custom" or "house". It selects which extra is read and which code list fills the
	 * spinner, and it is sent as flag.
	 */
	private String parent;
	private Spinner typeSpinner;
	private EditText contentText;
	private TextView noText;
	private LinearLayout noLayout;
	private LinearLayout priceLayout;
	private EditText priceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_follow_record);
		dataLoader = DataLoader.getInstance(this);
		init();
	}

	private void init() {
		parent = getIntent().getStringExtra("parent");
		// The extra's key is the parent value itself, so the caller must put the object under
		// "custom" or "house".
		if ("custom".equals(parent)) {
			custom = (Customer) getIntent().getSerializableExtra(parent);
		} else if ("house".equals(parent)) {
			house = (House) getIntent().getSerializableExtra(parent);
		}
		typeSpinner = (Spinner) findViewById(R.id.follow_add_type_spinner);
		contentText = (EditText) findViewById(R.id.follow_add_content_text);
		noLayout = (LinearLayout) findViewById(R.id.follow_add_no_layout);
		noText = (TextView) findViewById(R.id.follow_add_no_text);
		priceLayout = (LinearLayout) findViewById(R.id.follow_add_price_layout);
		priceText = (EditText) findViewById(R.id.follow_add_price_text);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.follow_add_submit_bt).setOnClickListener(this);

		if ("house".equals(parent)) {
			// Each parent value loads its own code list. Any other value leaves loadCode uncalled.
			dataLoader.loadCode(typeSpinner, "1149,18743,18744,18746,1710,1152,1614,1116,1616,1156,1115,1999,1155,49998", null);
		} else if ("custom".equals(parent)) {
			dataLoader.loadCode(typeSpinner, "432,18747,434,438,433,435,436,1998,2000,1722", null);
		}
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Code c = (Code) parent.getAdapter().getItem(position);
				// The first two names show the house-number row and the third shows the price row.
				// Every other type hides both, so at most one row is ever visible.
				if ("带看".equals(c.getName()) || "陪看".equals(c.getName())) {
					noLayout.setVisibility(View.VISIBLE);
				} else {
					noLayout.setVisibility(View.GONE);
				}
				if ("议价".equals(c.getName())) {
					priceLayout.setVisibility(View.VISIBLE);
				} else
					priceLayout.setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		noLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 选择房源
				Intent intent = new Intent();
				// Opens MatchingActivity in customer mode with an empty Customer and return=true.
				// The chosen house comes back under SELECT_HOUSE.
				intent.putExtra("parent", "custom");
				intent.putExtra("custom", new Customer());
				intent.putExtra("return", true);
				intent.setClass(AddFollowRecordActivity.this, MatchingActivity.class);
				startActivityForResult(intent, SELECT_HOUSE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.follow_add_submit_bt:
			// 提交
			if (((Code) typeSpinner.getSelectedItem()).getId() == null) {
				AbToastUtil.showToast(getApplicationContext(), "请选择跟进方式！");
				return;
			}
			// The bounds are inclusive in characters: 5 fails, while 6 and 200 pass.
			if (contentText.getText().length() < 6 || contentText.getText().length() > 200) {
				AbToastUtil.showToast(getApplicationContext(), "跟进内容长度必须在6-200个字符之内！");
				return;
			}
			// While the house row shows, its text must be at least 5 characters long.
			if (noLayout.getVisibility() != View.GONE && noText.getText().length() < 5) {
				AbToastUtil.showToast(getApplicationContext(), "请选择房源！");
				return;
			}
			saveFollow();
			break;
		}
	}

	/**
	 * A non-null custom picks the customer endpoint. Otherwise house must be non-null, because pid
	 * reads its id.
	 */
	private void saveFollow() {
		String url = dataLoader.getServerUrl();
		if (custom != null)
			url += "/mobile/follow!saveCustomFollow.action";
		else
			url += "/mobile/follow!saveHouseFollow.action";
		AbRequestParams params = new AbRequestParams();
		params.put("companyId", dataLoader.getConfig("companyId"));
		params.put("flag", parent);
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("pid", (custom != null ? custom.getId() : house.getId()) + "");
		params.put("method", ((Code) typeSpinner.getSelectedItem()).getId() + "");
		// Only one value is sent under "no": the house serial for viewing types or the price for
		// bargaining, since the two rows are never visible together.
		if (noLayout.getVisibility() != View.GONE) {
			params.put("no", noText.getText().toString());
		} else if (priceLayout.getVisibility() != View.GONE) {
			String price = priceText.getText().toString();
			// A blank price stops here, after onClick's checks have passed, without posting.
			if (StringUtils.isBlank(price)) {
				AbToastUtil.showToast(this, "请输入议价价格！");
				return;
			}
			params.put("no", price);
		}
		params.put("content", contentText.getText().toString());
		dataLoader.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(AddFollowRecordActivity.this, "错误：" + content);
			}

			@Override
			public void onSuccess(int arg0, String content) {
				// Only the exact body "ok" counts as success. Any other body is trimmed and shown,
				// and the screen stays open.
				if ("ok".equals(content)) {
					AbToastUtil.showToast(getApplicationContext(), "保存成功！");
				} else {
					AbToastUtil.showToast(getApplicationContext(), content.trim());
					return;
				}
				// The returned Follow is built from the current inputs and the device time, not
				// read back from the server.
				Follow f = new Follow();
				f.setTitle("我自己");
				f.setFollowDate(new Date());
				f.setMethod(((Code) typeSpinner.getSelectedItem()).getName());
				f.setContent(contentText.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("follow", f);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the number text unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case SELECT_HOUSE:
			// 选房源返回
			House selectedHouse = (House) data.getSerializableExtra("house");
			// The picked house's serial fills the row and turns black. This is the text that
			// saveFollow sends as "no" and that onClick's length check reads.
			noText.setText(selectedHouse.getSerialNumber());
			noText.setTextColor(Color.parseColor("#000000"));
			break;
		default:
			break;
		}
	}

}
