/*
 * Shows one property listing fetched from the server by the id passed in the launching intent, and
 * lets the user act on it. onCreate looks up views and attaches click handlers once. Every
 * onResume then calls initData, whose response replaces the shared house field and refills all
 * text views, tags and the image carousel. Most handlers read that house field, so those guarded
 * by a null check do nothing until the first response arrives. Phone reveal, favourite toggling
 * and follow records each make their own request or open a sub-activity, and update only their
 * part of the screen.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welderia.android.base.image.ImageLoader;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.component.MyRecordLayout;
import com.sf.scanhouse.entity.Follow;
import com.sf.scanhouse.entity.House;
import com.sf.scanhouse.entity.HouseImage;
import com.sf.scanhouse.entity.HouseView;
import com.util.CalendarHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：房源信息界面
 */
public class HouseViewActivity extends Activity {

	/**
	 * Null until the first getHouseInfo response. Each later load in initData replaces it, and
	 * setFav flips its fav flag locally after a successful server change.
	 */
	private House house; // 获取传递过来的房源对象

	/**
	 * Passed when opening the follow-record form, so onActivityResult can recognise that form's
	 * result.
	 */
	private static final int REQUEST_CODE_FOLLOW = 0;
	private static final int REQUEST_CODE_LOOK = 1;

	private MyRecordLayout mFollowRecordLayout; // 跟进记录组件

	private ImageLoader imageLoader = null; // 创建ImageLoader

	private DataLoader dataLoader; // 系数数据读取对象

	/**
	 * Listing id read from the launching intent's "id" extra in initUI, or 0 when the extra is
	 * absent. It is sent with the info, phone-number and favourite requests.
	 */
	private Integer id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_house_view);

		// Both loaders must exist before onResume triggers initData, because its callbacks use
		// them.
		dataLoader = DataLoader.getInstance(this);

		// 创建ImageLoader
		imageLoader = ImageLoader.getInstance(this);
		// Only views and listeners are set up here. The data is filled in later, because onResume
		// runs after onCreate and starts the first load.
		initUI();

		event();

	}

	private void initUI() {
		id = getIntent().getIntExtra("id", 0);

		// 设置播放黑色背景
		AbSlidingPlayView mAbSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.huose_view_sliding_drawer_content);
		mAbSlidingPlayView.setBackgroundColor(Color.BLACK);

		// 初始化跟进记录列表
		mFollowRecordLayout = (MyRecordLayout) findViewById(R.id.mrl_follow_record);

		mFollowRecordLayout.setTitleLeft("跟进记录");
		mFollowRecordLayout.setTitleRight("填写跟进");
		mFollowRecordLayout.setTitleRightImage(R.drawable.icon_blue_edit_image);
		// Opens the follow-record form with the loaded listing. The saved record comes back under
		// REQUEST_CODE_FOLLOW and is appended in onActivityResult.
		mFollowRecordLayout
				.setAddRecordListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (house == null) return; // not loaded yet
						Intent intent = new Intent(HouseViewActivity.this,
								AddFollowRecordActivity.class);
						intent.putExtra("parent", "house");
						intent.putExtra("house", house);
						startActivityForResult(intent, REQUEST_CODE_FOLLOW);
					}
				});
		findViewById(R.id.huose_view_title_share_image).setVisibility(View.INVISIBLE);
	}

	/**
	 * Attaches every click handler once. Handlers read the house field when clicked, not when
	 * attached, so they see whichever listing the most recent load stored.
	 */
	private void event() {
		// 收藏
		findViewById(R.id.iv_fav_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFav();
			}
		});
		// 编辑
		findViewById(R.id.huose_view_title_man_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (house == null) return; // not loaded yet
						// Only the broker who entered the listing may edit it: the configured
						// userId must equal the listing's attrBroker string. Anyone else gets a
						// toast.
						if (dataLoader.getConfig("userId").equals(
								house.getAttrBroker())) {
							Intent intent = new Intent(v.getContext(),
									HouseEditActivity.class);
							// Same value as the id field, re-read from the launching intent.
							intent.putExtra("id",
									getIntent().getIntExtra("id", 0));
							startActivity(intent);
						} else {
							AbToastUtil.showToast(getApplicationContext(),
									"不是您的房源不能修改！");
						}
					}
				});

		// 返回
		findViewById(R.id.huose_view_title_return_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 编辑（此监听随后被匹配客源的监听替换）
		findViewById(R.id.house_view_matching_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dataLoader.getConfig("userId").equals(
								house.getAttrBroker())) {
							Intent intent = new Intent(v.getContext(),
									HouseEditActivity.class);
							intent.putExtra("id",
									getIntent().getIntExtra("id", 0));
							startActivity(intent);
						} else {
							AbToastUtil.showToast(getApplicationContext(),
									"不是您的房源不能修改！");
						}
					}
				});

		// 获取电话号码
		findViewById(R.id.house_view_get_phone_number_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (house == null) return; // not loaded yet
						// The send-message button only becomes visible after getPhoneNumber
						// succeeds, so its visibility marks whether the number was already
						// revealed. If it was, this click dials the number; otherwise it first
						// asks the server for it.
						if (findViewById(R.id.house_view_send_message_bt)
								.getVisibility() == View.VISIBLE) {
							Intent intentPhone = new Intent(
									Intent.ACTION_CALL, Uri.parse("tel:"
											+ house.getPhoneNumber()));
							startActivity(intentPhone);
						} else {
							getPhoneNumber();
						}
					}
				});

		// 发短信
		findViewById(R.id.house_view_send_message_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the SMS app addressed to the owner's number, with a greeting
						// prefilled from the owner name.
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("smsto:" + house.getPhoneNumber()));
						sendIntent.putExtra("sms_body", house.getOwner() + "，您好，");
						startActivity(sendIntent);
					}
				});

		// 匹配客源
		findViewById(R.id.house_view_matching_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (house == null) return; // not loaded yet
						// Hands the whole listing to the matching screen with parent "house", the
						// same extras the follow form receives.
						Intent intent = new Intent();
						intent.putExtra("parent", "house");
						intent.putExtra("house", house);
						intent.setClass(HouseViewActivity.this,
								MatchingHouseActivity.class);
						startActivity(intent);
					}
				});

		// 录入经纪人信息及联系方式
		findViewById(R.id.house_view_import_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Requires a non-empty attrBroker, which must be a numeric employee id
						// string because parseInt throws on anything else.
						if (house != null && house.getAttrBroker() != null
								&& !"".equals(house.getAttrBroker())) {
							Intent intent = new Intent(HouseViewActivity.this,
									EmployeeActivity.class);
							intent.putExtra("empId",
									Integer.parseInt(house.getAttrBroker()));
							startActivity(intent);
						}
					}
				});

		// 委托人信息及联系方式
		findViewById(R.id.house_view_entrust_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same rule as the entering broker's panel, applied to the entrusting
						// broker's id.
						if (house != null && house.getEntrustBroker() != null
								&& !"".equals(house.getEntrustBroker())) {
							Intent intent = new Intent(HouseViewActivity.this,
									EmployeeActivity.class);
							intent.putExtra("empId", Integer.parseInt(house
									.getEntrustBroker()));
							startActivity(intent);
						}
					}
				});
		// 打开计算器
		findViewById(R.id.house_view_price_jsq_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the listing to the calculator. For rentals initData hides this
						// button.
						Intent intent = new Intent(HouseViewActivity.this,
								CalculatorActivity.class);
						intent.putExtra("house", house);
						startActivity(intent);
					}
				});

	}

	/**
	 * 初始化网络数据
	 */
	public void initData() {

		// 获取房源信息
		String url = dataLoader.getServerUrl() + "/mobile/house!getHouseInfo.action";
		// The request carries the user id and listing id. The response is a HouseView holding the
		// listing and its follow records.
		AbRequestParams params = new AbRequestParams();
		params.put("flag", "edit");
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("o.id", "" + id);
		dataLoader.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int arg0, String content) {
				// 解析JSON数据
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				// Dates in the JSON must match the yyyy-MM-dd HH:mm:ss pattern set above for
				// importDate and entrustDate to parse.
				HouseView viewObj = gson.fromJson(content, HouseView.class);
				// An empty response body makes Gson return null. Both that case and a missing
				// house close the screen after a toast.
				if(viewObj == null || viewObj.getHouse() == null){
					AbToastUtil.showToast(getApplicationContext(), "信息已不存在！");
					finish();
					return;
				}
				// Stored before any view is filled, so handlers and loadHouseImages (called at the
				// end) read this listing. Below, the down payment is market price times 0.3, cast
				// to int, which truncates: 123.5 gives 37.05, shown as "37万元".
				house = viewObj.getHouse();
				// 跟进记录
				mFollowRecordLayout.addItem(viewObj.getFollowList1());
				// 房源编号
				((TextView) findViewById(R.id.house_view_no_text))
						.setText(house.getSerialNumber());

				// 首付
				((TextView) findViewById(R.id.house_view_first_money_text))
						.setText((int) (house.getMarketPrice().floatValue() * 0.3) + "万元");

				// 楼盘名称
				((TextView) findViewById(R.id.house_view_name_text))
						.setText(house.getHouseName() + "  " + house.getPurpose() +"  "+house.getTradeWay());
				// 楼盘地址
				((TextView) findViewById(R.id.house_view_location_text))
						.setText(house.getRidgepole());
				// 房源状态
				((TextView) findViewById(R.id.house_view_state_text))
						.setText(house.getState());
				// Any trade way other than "出租" is treated as a sale, which shows the sale block
				// with market price and per-area price. Rentals hide that block and the calculator
				// button, and show the hire price per month instead.
				if (!"出租".equals(house.getTradeWay())) {
					findViewById(R.id.house_view_sale_layout_line)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.house_view_sale_layout).setVisibility(
							View.VISIBLE);
					// 价格
					String marketPrice = "未知";
					String unitPrice = "未知";
					// Zero or negative values show "未知". DecimalFormat(".0") keeps exactly one
					// decimal, so 85 becomes "85.0万". A value below 1 loses its leading zero, so
					// 0.5 becomes ".5万".
					if (house.getMarketPrice() <= 0.0f)
						marketPrice = "未知";
					else
						marketPrice = new DecimalFormat(".0").format(house
								.getMarketPrice()) + "万";

					// Same zero rule for the second figure, which is shown with the 元/㎡ unit.
					if (house.getMarketArea() <= 0.0f)
						unitPrice = "未知";
					else
						unitPrice = new DecimalFormat(".0").format(house
								.getMarketArea()) + "元/㎡";
					((TextView) findViewById(R.id.house_view_price_text))
							.setText(marketPrice);
					((TextView) findViewById(R.id.house_view_price_unit_text))
							.setText(unitPrice);

				} else {
					findViewById(R.id.house_view_price_jsq_bt).setVisibility(
							View.GONE);
					findViewById(R.id.house_view_sale_layout_line)
							.setVisibility(View.GONE);
					findViewById(R.id.house_view_sale_layout).setVisibility(
							View.GONE);
					// 价格
					String marketPrice = "未知";
					String unitPrice = "未知";
					// Rental figures follow the same rules, so a hire price of 3500 shows
					// "3500.0元/月".
					if (house.getHirePrice() <= 0.0f)
						marketPrice = "未知";
					else
						marketPrice = new DecimalFormat(".0").format(house
								.getHirePrice()) + "元/月";

					if (house.getHireArea() <= 0.0f)
						unitPrice = "未知";
					else
						unitPrice = new DecimalFormat(".0").format(house
								.getHireArea()) + "元/㎡";
					((TextView) findViewById(R.id.house_view_price_text))
							.setText(marketPrice);
					((TextView) findViewById(R.id.house_view_price_unit_text))
							.setText(unitPrice);
				}
				// 户型
				TextView huxing = (TextView) findViewById(R.id.house_view_huxing_text);
				// indexOf searches the comma-joined text, so any purpose that is a substring
				// matches, e.g. "别墅" inside "双拼别墅". Matching purposes show a room/hall layout;
				// others show the purpose text itself.
				String purposes = "住宅,商住,酒店式公寓,天地楼（独栋）,非住宅,双拼别墅,其他,车库,储藏间";
				String huxingStr;
				if (purposes.indexOf(house.getPurpose()) != -1) {
					// Both null and the literal string "null" count as missing. Location "3" and
					// hall "2" give "3室2厅"; a missing location gives "未知" followed by any hall
					// part.
					String location = "null".equals(house.getLocation()) || house.getLocation() == null ? "未知"
							: house.getLocation() + "室";
					String hall = "null".equals(house.getHall()) || house.getHall() == null ? ""
							: house.getHall() + "厅";
					huxingStr = location + hall;
				} else {
					huxingStr = house.getPurpose();
				}
				huxing.setText(huxingStr);
				// 建筑面积
				TextView areaText = (TextView) findViewById(R.id.house_view_area_text);
				// intValue truncates rather than rounds, so an area of 89.7 shows "89㎡".
				if (house.getAcreage() != null) {
					BigDecimal b = new BigDecimal(house.getAcreage().floatValue());
					areaText.setText(b.intValue() + "㎡");
				} else {
					areaText.setText("未知");
				}
				// 房源特色
				setupTese(house);
				// 朝向/排量
				TextView cxtext = (TextView) findViewById(R.id.house_view_cx_text);
				// For parking ("车位") the same label reads 排量 instead of 朝向.
				if ("车位".equals(house.getPurpose()))
					cxtext.setText("排量：");
				else
					cxtext.setText("朝向：");
				// 楼层

				String floor = "";
				// The floor text joins whichever parts exist. Floor 5 and total 18 give "5层/共18层",
				// only total 18 gives "共18层", and neither gives an empty string.
				if (house.getFloor() != null) {
					floor += house.getFloor() + "层";
				}
				if (house.getFloor() != null && house.getTotalFloor() != null) {
					floor += "/";
				}
				if (house.getTotalFloor() != null) {
					floor += "共" + house.getTotalFloor() + "层";
				}
				((TextView) findViewById(R.id.house_view_floor_text))
						.setText(floor);
				// 朝向
				((TextView) findViewById(R.id.house_view_toward_text))
						.setText("null".equals(house.getToward()) ? "" : house
								.getToward());
				// 装修
				((TextView) findViewById(R.id.house_view_decorate_text))
						.setText("null".equals(house.getDecorate()) ? ""
								: (house.getDecorate()));
				// 类型
				((TextView) findViewById(R.id.house_view_type_text))
						.setText("null".equals(house.getType()) ? "" : (house
								.getType()));

				// 经纪人
				((TextView) findViewById(R.id.house_view_import_broker_text))
						.setText(house.getAttrBrokerName());
				// 录入时间
				Date date = new Date();
				// A missing import date falls back to the current time, so the screen shows
				// today's date rather than a blank. The entrust date below uses the same fallback.
				if (house.getImportDate() != null)
					date = house.getImportDate();
				((TextView) findViewById(R.id.house_view_import_date_text))
						.setText(CalendarHelper.getDate(date));

				// 委托人
				((TextView) findViewById(R.id.house_view_entrust_broker_text))
						.setText(house.getEntrustBrokerName());
				// 委托期限
				Date dateEntrust = new Date();
				if (house.getEntrustDate() != null)
					dateEntrust = house.getEntrustDate();
				((TextView) findViewById(R.id.house_view_entrust_date_text))
						.setText(CalendarHelper.getDate(dateEntrust));

				// 备注
				((TextView) findViewById(R.id.house_view_remark_text))
						.setText(house.getMemo());

				// 收藏
				((ImageView) findViewById(R.id.iv_fav_image))
						.setImageResource(house
								.getFav().equals(Integer.valueOf(1))?R.drawable.list_custom_item_focus_icon
										:R.drawable.list_custom_item_not_focus_icon);
								// 加载房源图片
								loadHouseImages();
			}

			@Override
			public void onFailure(int i, String content, Throwable error) {
				// Any HTTP failure closes the screen after this toast.
				AbToastUtil.showToast(getApplicationContext(), "错误：数据不存在！");
				finish();
			}

			@Override
			public void onFinish() {
			}

		});
	}

	/**
	 * 显示手机号码
	 */
	public void getPhoneNumber() {
		// Reveals the owner's phone number. The server decides whether this user may see it and
		// answers with result, phoneNumber and msg fields.
		String url = dataLoader.getServerUrl() + "/mobile/house!getPhoneNumber.action";
		AbRequestParams params = new AbRequestParams();
		params.put("id", "" + id);
		dataLoader.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int arg0, String content) {
				// 解析JSON数据
				Gson gson = new GsonBuilder().create();
				// Parsed into a raw Map, so a JSON boolean arrives as Boolean, not String. Read
				// as an Object, toString lets both true and "true" pass.
				Map<String, String> map = gson.fromJson(content, Map.class);
				// Null when the body is empty. The screen then stays unchanged, and the next click
				// asks the server again.
				if (map != null) {
					if ("true".equals(((Object) map.get("result")).toString())) {
						// 显示发短信按钮
						findViewById(R.id.house_view_send_message_bt)
								.setVisibility(View.VISIBLE);

						// 显示号码
						((TextView) findViewById(R.id.house_view_phone_number_text))
								.setText(house.getOwner() + "   "
										+ map.get("phoneNumber"));
						// 显示门牌号
						((TextView) findViewById(R.id.house_view_house_no_text))
								.setText(house.getHouseNo() + "号");
					} else {
						// When the server refuses, its msg text is shown as the toast.
						AbToastUtil.showToast(getApplicationContext(),
								map.get("msg"));
					}
				}

			}

			// Network failures are ignored, leaving the number hidden.
			@Override
			public void onFailure(int i, String content, Throwable error) {
			}

			@Override
			public void onFinish() {
			}

		});
	}

	/**
	 * 显示特色标签
	 */
	private void setupTese(House house) {
		if (house != null) {
			LinearLayout teseLayout = (LinearLayout) findViewById(R.id.house_view_tese_layout);
			// Cleared first because initData runs on every resume. Without this, tags would pile
			// up each time the user returns to the screen.
			teseLayout.removeAllViews();
			// The flags are Boolean wrappers that may be null, and null counts as false. Tags
			// appear in a fixed order: urgent, quality, focus, entrust way, school, price drop,
			// pool.
			if (house.getUrgencySell() != null && house.getUrgencySell()) {
				TextView textView = new TextView(this);
				textView.setPadding(2, 2, 2, 2);
				textView.setText(" 急售 ");
				textView.setTextColor(Color.parseColor("#eb6103"));
				textView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.textview_border4));
				teseLayout.addView(textView);
			}
			if (house.getQuality() != null && house.getQuality()) {
				TextView textView = new TextView(this);
				textView.setPadding(2, 2, 2, 2);
				textView.setText(" 优质 ");
				textView.setTextColor(Color.parseColor("#186fd1"));
				textView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.textview_border2));
				teseLayout.addView(textView);
			}
			if (house.getFocus() != null && house.getFocus()) {
				TextView textView = new TextView(this);
				textView.setPadding(2, 2, 2, 2);
				textView.setText(" 聚焦 ");
				textView.setTextColor(Color.parseColor("#d017c9"));
				textView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.textview_border3));
				teseLayout.addView(textView);
			}
			// Only the two entrust ways "独家" and "多家" get a tag, which shows the value itself.
			if ("独家".equals(house.getEntrustWay())
					|| "多家".equals(house.getEntrustWay())) {
				TextView textView = new TextView(this);
				textView.setPadding(2, 2, 2, 2);
				textView.setText(" " + house.getEntrustWay() + " ");
				textView.setTextColor(Color.parseColor("#33b90f"));
				textView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.textview_border1));
				teseLayout.addView(textView);
			}
			// A school count above zero adds the tag; null or 0 does not.
			if (house.getSchoolNum() != null && house.getSchoolNum() > 0) {
				TextView textView = new TextView(this);
				textView.setPadding(2, 2, 2, 2);
				textView.setText(" 学 ");
				textView.setTextColor(Color.parseColor("#eb6103"));
				textView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.textview_border4));
				teseLayout.addView(textView);
			}
			// The yijia tag is a string compared with "1", so null or any other value adds
			// nothing.
			if ("1".equals(house.getYijiaTag())) {
				TextView textView = new TextView(this);
				textView.setPadding(2, 2, 2, 2);
				textView.setText(" 降价 ");
				textView.setTextColor(Color.parseColor("#33b90f"));
				textView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.textview_border1));
				teseLayout.addView(textView);
			}
			if (house.getTaobaoPool() != null && house.getTaobaoPool()) {
				TextView textView = new TextView(this);
				textView.setPadding(2, 2, 2, 2);
				textView.setText(" 淘 ");
				textView.setTextColor(Color.parseColor("#186fd1"));
				textView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.textview_border2));
				teseLayout.addView(textView);
			}
		}
	}

	/**
	 * 显示房源图片
	 */
	public void loadHouseImages() {
		// The inflater is captured by the response callback to build one carousel page per image.
		LayoutInflater mInflater = LayoutInflater.from(this);
		AbSlidingPlayView mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.huose_view_sliding_drawer_content);
		// Old pages are removed so that a repeated load does not append a second set.
		mSlidingPlayView.removeAllViews();

		// 获取全部房源图片
		String url = dataLoader.getServerUrl()
				+ "/mobile/house!getHouseHomeImage.action?flag=all&id="
				+ house.getId();
		// Unlike the other requests, this is a GET with id and flag=all in the query string. It
		// needs house to be set already, which initData does before calling here.
		dataLoader.get(url, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int arg0, String content) {
				// 解析JSON数据
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
						.create();
				// The response must be a JSON array of HouseImage objects.
				List<HouseImage> imgList = gson.fromJson(content,
						new TypeToken<List<HouseImage>>() {
						}.getType());

				// A null list, such as from an empty body, shows one placeholder page. An empty
				// array adds no page at all.
				if (imgList != null) {
					for (HouseImage houseImage : imgList) {
						View mPlayView = mInflater.inflate(
								R.layout.huose_view_image_play_item, null);
						ImageView image = (ImageView) mPlayView
								.findViewById(R.id.huose_view_image);
						// Each photo path is appended to the server URL to form the address handed
						// to the image loader.
						mSlidingPlayView.addView(mPlayView);

						// 参数是：图像view，地址，宽度，高度
						imageLoader.display(image, dataLoader.getServerUrl()
								+ houseImage.getPhoto(), 300, 300);

					}
				} else {
					View mPlayView = mInflater.inflate(
							R.layout.huose_view_image_play_item, null);
					ImageView image = (ImageView) mPlayView
							.findViewById(R.id.huose_view_image);
					image.setImageDrawable(getResources().getDrawable(
							R.drawable.image_empty));
					mSlidingPlayView.addView(mPlayView);
				}
			}

			@Override
			public void onFailure(int i, String content, Throwable error) {
			}

			@Override
			public void onFinish() {
			}

		});

	}

	private void setFav() {
		// 设置收藏或取消收藏；房源未加载时不处理
		if (house == null) return;
		String url = dataLoader.getServerUrl() + "/mobile/customer!confFav.action";
		AbRequestParams params = new AbRequestParams();
		// The direction comes from the current flag: fav 1 sends "del", and any other value sends
		// "add".
		params.put("flag", house.getFav() == 1 ? "del" : "add");
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("id", "" + id);
		params.put("type", "1");

		dataLoader.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int arg0, String content) {
				// Only a body of exactly "ok" counts as success. The local flag and icon then
				// flip, so the next click sends the opposite flag; any other body or a failure
				// leaves both unchanged.
				if ("ok".equals(content)) {
					if (house.getFav() == 0) {
						AbToastUtil.showToast(getApplicationContext(), "收藏成功！");
						house.setFav(1);
						((ImageView) findViewById(R.id.iv_fav_image))
								.setImageResource(R.drawable.list_custom_item_focus_icon);
					}
					else {
						AbToastUtil.showToast(getApplicationContext(), "取消收藏成功！");
						house.setFav(0);
						((ImageView) findViewById(R.id.iv_fav_image))
								.setImageResource(R.drawable.list_custom_item_not_focus_icon);
					}
				}
			}

			@Override
			public void onFailure(int i, String content, Throwable error) {

			}

			@Override
			public void onFinish() {

			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled follow forms are ignored. This callback arrives before onResume, which then
		// reloads the listing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FOLLOW:// 跟进记录添加成功
				// The follow form returns the saved record as a serializable "follow" extra. It is
				// added to the list without waiting for a reload.
				Follow follow = (Follow) data.getSerializableExtra("follow");
				// 新的跟进记录添加至详情记录中
				mFollowRecordLayout.addItem(follow);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one after onCreate and each return from
		// editing, so the screen reflects changes made on the server.
		initData();

	}

}
