/*
 * Shows a paged, sortable list of houses matching the HouseQuery passed in the "query" extra,
 * fetched as JSON from the server's getHouseList1 action. initData posts the current page, flag,
 * sort and query fields, and its callback appends the parsed houses to the adapter and rewrites
 * the footer text. A footer tap, a second idle stop at the list bottom, a pull-to-refresh or a
 * sort choice first changes page, and clears rows for a reset, then calls initData again. Tapping
 * a row either hands the House back to the caller, when the "return" extra is true, or opens its
 * detail screen.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.R;
import com.sf.scanhouse.adapter.HouseItemAdapter;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.component.titlePopupWindow.ActionItem;
import com.sf.scanhouse.component.titlePopupWindow.TitlePopupWindow;
import com.sf.scanhouse.entity.House;
import com.sf.scanhouse.entity.HouseQuery;

import java.util.List;

/**
 * 功    能：房源查询列表
 */
public class HouseFindListActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener, OnScrollListener {

	private DataLoader dataLoader;
	private HouseQuery houseQuery;
	private HouseItemAdapter adapter;

	private ListView list;
	private TextView listFooter;
	// 刷新
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Sent as the flag parameter with every request; nothing in this screen changes it from empty.
	 */
	private String flag = "";
	/**
	 * Null until a sort item is picked, then that item's number as text.
	 */
	private String orderBy;// 排序
	/**
	 * 1-based page number sent to the server; raised before each load-more and lowered again when
	 * a request fails.
	 */
	private Integer page = 1;// 页数
	/**
	 * Arms the bottom auto-load: the first idle stop on the last row sets it, the next such stop
	 * loads, and any non-empty page clears it again.
	 */
	private Boolean isBottom = false;// 是否到底
	// 筛选
	private TitlePopupWindow titlePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_find_list);
		dataLoader = DataLoader.getInstance(this);
		// initUI must run before event and initData, because the listeners attach to the list and
		// footer it creates and the request callbacks write to the footer and refresh layout.
		initUI();
		event();
		initData();
	}

	private void initUI() {
		list = (ListView) findViewById(R.id.house_find_list);
		adapter = new HouseItemAdapter(this);
		list.setAdapter(adapter);

		list.setOnScrollListener(this);
		// The footer shows load status and doubles as the load-more button; as a footer it is
		// counted by list.getCount(), so it sits at the last position.
		listFooter = new TextView(this);
		listFooter.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		listFooter.setPadding(0, 40, 0, 40);
		listFooter.setTextColor(Color.parseColor("#888888"));
		list.addFooterView(listFooter);
		// 刷新
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.house_find_list_swipe_refresh);
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.setOnRefreshListener(this);
			refreshLayout.setColorScheme(R.color.swipe_refresh_one,
					R.color.swipe_refresh_two, R.color.swipe_refresh_three,
					R.color.swipe_refresh_four);
		}
		// 查询条件
		houseQuery = (HouseQuery) getIntent().getSerializableExtra("query");

		// 标题
		titlePopup = new TitlePopupWindow(this);
		// Each item's number is sent unchanged as orderBy once that item is chosen.
		titlePopup.addAction(new ActionItem("价格由低到高", 2));
		titlePopup.addAction(new ActionItem("价格由高到低", 1));
		titlePopup.addAction(new ActionItem("面积由小到大", 3));
		titlePopup.addAction(new ActionItem("面积由大到小", 4));
		titlePopup.addAction(new ActionItem("录入时间倒序", 7));
		titlePopup.addAction(new ActionItem("录入时间正序", 8));
		titlePopup
				.setItemOnClickListener(new TitlePopupWindow.OnItemOnClickListener() {
					@Override
					public void onItemClick(ActionItem item, int position) {
						// A new sort restarts at page 1 and empties the adapter, since initData
						// only appends and would otherwise put re-sorted rows after the old ones.
						orderBy = item.flag + "";
						page = 1;
						adapter.remove();
						initData();
					}
				});
	}

	/****
	 * 获取后台数据//
	 */
	public void initData() {
		// The request is built from the current fields, so callers set page, flag or orderBy
		// first; results are appended, so any reset must clear the adapter before calling.
		String url = dataLoader.getServerUrl()
				+ "/mobile/house!getHouseList1.action";
		AbRequestParams params = new AbRequestParams();
		params.put("page", "" + this.page);
		params.put("flag", flag);
		params.put("orderBy", orderBy);
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("companyId", dataLoader.getConfig("companyId"));
		// Search conditions are sent only when the screen was started with a query extra.
		if (houseQuery != null) {
			params.put("query.bus1", houseQuery.getBus1());
			params.put("query.bus2", houseQuery.getBus2());
			params.put("query.keyword", houseQuery.getKeyword());
			params.put("query.tradeWay", houseQuery.getTradeWay());
			params.put("query.fitment", houseQuery.getFitment());
			params.put("query.purpose", houseQuery.getPurpose());
			params.put("query.room", houseQuery.getRoom());
			params.put("query.price1", houseQuery.getPrice1());
			params.put("query.price2", houseQuery.getPrice2());
			params.put("query.area1", houseQuery.getArea1());
			params.put("query.area2", houseQuery.getArea2());
			params.put("query.serialNumber", houseQuery.getSerialNumber());
		}
		dataLoader.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				listFooter.setText("正在拼命加载中...");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Date fields in the JSON are parsed with this pattern.
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				List<House> houses = null;
				// A body that is not a house list is handled as a failed request; an empty body
				// adds no rows.
				try {
					houses = gson.fromJson(content,
							new TypeToken<List<House>>() {
							}.getType());
				} catch (Exception e) {
					onFailure(statusCode, content, e);
					return;
				}
				if (houses != null) {
					adapter.add(houses);
				}
				// A full page of 20 invites another load; otherwise the footer reports the total,
				// e.g. 20 rows then a 13-row page give 33 and the end message, and no rows at all
				// give the empty message.
				if (houses != null && houses.size() == 20) {
					listFooter.setText("当前 " + adapter.getCount()
							+ " 条，点击这里加载更多...");
				} else if (adapter.getCount() > 0) {
					listFooter.setText("已经没有哟，共 " + adapter.getCount()
							+ " 条！");
				} else if (adapter.getCount() == 0) {
					listFooter.setText("当前暂无数据！");
				}
				// 从第二页，才开始下拉
				if (houses != null && houses.size() > 0) {
					// Only a non-empty page disarms the bottom trigger; after an empty page it
					// stays armed, so each later idle stop at the bottom requests yet another
					// page.
					isBottom = false;
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(HouseFindListActivity.this, "错误：" + statusCode + "," + content);
				// Rolls the page number back so the next load asks for the same page again; a
				// failed first page leaves it at 0.
				page--;
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the pull-to-refresh spinner stops either way.
				refreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * 功能：绑定事件
	 */
	private void event() {
		// 返回
		this.findViewById(R.id.house_find_list_title_return_image)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 点击列表
		this.list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// footer时id=-1
				if (id < 0) {
					// Footer clicks only clear the selection here; loading more is handled by the
					// footer's own listener.
					view.setSelected(false);
				} else {
					House house = (House) parent.getAdapter()
							.getItem(position);
					// In picker mode the chosen House goes back as the "house" extra with
					// RESULT_OK and the screen closes; otherwise only its id is passed to the
					// detail screen.
					if (getIntent().getBooleanExtra("return", false)) {
						Intent intent = new Intent();
						intent.putExtra("house", house);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// 进入房源详情页
						Intent edit = new Intent(HouseFindListActivity.this, HouseViewActivity.class);
						edit.putExtra("id", house.getId());
						startActivity(edit);
					}
				}
			}
		});
		// 排序
		findViewById(R.id.house_find_sort_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						titlePopup.show(v);
						// The highlight stays after the popup opens, since nothing in this class
						// sets the button color back.
						v.setBackgroundColor(Color
								.parseColor("#00D600"));
					}
				});
		this.listFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads and appends the next page; the footer's current text does not gate this,
				// so it also runs after the end message.
				page++;
				initData();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh starts again from page 1 with an empty list.
		page = 1;
		adapter.remove();
		initData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// The footer is the last position, so seeing it while idle is the bottom test. Example:
		// page 1 returns 20 rows and the user stops on the footer, which only arms isBottom;
		// scrolling slightly and stopping there again requests page 2.
		case SCROLL_STATE_IDLE: // 屏幕处于静止状态
			// 自动下拉
			// 是否到底
			if (list.getLastVisiblePosition() == list.getCount() - 1) {
				// 从第二页，才开始下拉
				if (isBottom) {
					// 加载
					page++;
					initData();
				}
				isBottom = true;
			}
			// 自动刷期
			// 是否在顶部
			if (list.getFirstVisiblePosition() == 0) {
				// Pull-to-refresh is allowed only while row 0 is visible, so a downward swipe
				// anywhere else scrolls the list instead.
				refreshLayout.setEnabled(true);
			} else {
				refreshLayout.setEnabled(false);
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
