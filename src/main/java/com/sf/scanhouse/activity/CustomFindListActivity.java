/*
 * Shows a paged list of customers that match the CustomQuery from the intent, fetched by POST from
 * the server and parsed with Gson into CustomItemAdapter. initData reads the shared state in page,
 * orderBy and flag. Swipe refresh and a sort choice reset page to 1 and clear the adapter before
 * fetching, while tapping the footer or scrolling to the bottom moves to the next page. The footer
 * text shows whether a load is running, more rows exist or the list has ended. Tapping a row
 * either returns that customer to the caller or opens CustomViewActivity.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.R;
import com.sf.scanhouse.adapter.CustomItemAdapter;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.component.titlePopupWindow.ActionItem;
import com.sf.scanhouse.component.titlePopupWindow.TitlePopupWindow;
import com.sf.scanhouse.entity.CustomQuery;
import com.sf.scanhouse.entity.Customer;

import java.util.List;

public class CustomFindListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private ListView list;
	private SwipeRefreshLayout refreshLayout;
	private DataLoader dataLoader;
	private CustomItemAdapter adapter;
	private TextView listFooter;
	private TitlePopupWindow titlePopup;
	private CustomQuery query;
	/**
	 * Sort key sent to the server; it stays null until a sort menu item is chosen.
	 */
	private String orderBy;
	/**
	 * Sent on every request; nothing in this class changes it.
	 */
	private String flag = "";
	/**
	 * 1-based page number; a failed request moves it back by one.
	 */
	private Integer page = 1;
	/**
	 * Set on the first idle stop at the list's end; the next idle stop there loads another page.
	 */
	private Boolean isBottom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_find_list);

		dataLoader = DataLoader.getInstance(this);

		// 初始化组件
		initUI();

		// 绑定事件
		event();

		// 加载数据
		initData();
	}

	private void initUI() {
		// 列表
		list = (ListView) this.findViewById(R.id.custom_find_list);

		// 列表适配器
		adapter = new CustomItemAdapter(this);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);

		// 加入列表底部信息
		listFooter = new TextView(this);
		listFooter.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		listFooter.setPadding(0, 40, 0, 40);
		listFooter.setTextColor(Color.parseColor("#888888"));
		list.addFooterView(listFooter);

		// Swipe 刷新
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.custom_find_list_swipe_refresh);
		// The refresh listener and colors are attached only if the layout is not already
		// refreshing at creation.
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.setOnRefreshListener(this);
			// 设置顶部刷新的按钮颜色
			refreshLayout.setColorScheme(R.color.swipe_refresh_one, R.color.swipe_refresh_two, R.color.swipe_refresh_three, R.color.swipe_refresh_four);
		}

		// The query can be null, and then initData sends no query.* parameters.
		query = (CustomQuery)this.getIntent().getSerializableExtra("query");

		// 初始化弹出框，并添加菜单
		titlePopup = new TitlePopupWindow(this);
		titlePopup.addAction(new ActionItem("录入时间倒序", 1));
		titlePopup.addAction(new ActionItem("录入时间正序", 2));
		titlePopup.addAction(new ActionItem("最后跟进倒序", 3));
		titlePopup.addAction(new ActionItem("最后跟进正序", 4));

		// A sort choice uses the item's flag (1 to 4) as orderBy and reloads from page 1 into an
		// emptied adapter.
		titlePopup.setItemOnClickListener(new TitlePopupWindow.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				orderBy = item.flag + "";
				page = 1;
				adapter.remove();
				initData();
			}
		});
	}

	/**
	 * Sends the current page, flag, orderBy and user and company config, plus every query field
	 * when a query is present.
	 */
	public void initData() {
		String url = dataLoader.getServerUrl() + "/mobile/customer!getCustomerList.action";
		// 提交参数
		AbRequestParams params = new AbRequestParams();
		params.put("page", "" + page);
		params.put("flag", flag);
		params.put("orderBy", orderBy);

		params.put("userId", dataLoader.getConfig("userId"));
		params.put("companyId", dataLoader.getConfig("companyId"));
		// 查询条件
		if(query != null) {
			params.put("query.name", query.getName());
			params.put("query.bus1", query.getBus1());
			params.put("query.bus2", query.getBus2());
			params.put("query.keyword", query.getKeyword());
			params.put("query.tradeWay", query.getTradeWay());
			params.put("query.fixtrue", query.getFixtrue());
			params.put("query.usages", query.getUsages());
			params.put("query.room", query.getRoom());
			params.put("query.price", query.getPrice());
			params.put("query.price1", query.getPrice1());
			params.put("query.price2", query.getPrice2());
			params.put("query.area", query.getArea());
			params.put("query.area1", query.getArea1());
			params.put("query.area2", query.getArea2());
		}
		dataLoader.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				// Dates in the response are parsed with the pattern "yyyy-MM-dd HH:mm:ss".
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				List<Customer> ps = null;
				// A body that is not a customer list is handled as a failed request; an empty body
				// adds no rows.
				try {
					ps = gson.fromJson(content, new TypeToken<List<Customer>>() {}.getType());
				} catch (Exception e) {
					onFailure(statusCode, content, e);
					return;
				}
				if(ps != null) {
					adapter.add(ps);
				}
				
				// 判断列表是否有更多
				if(ps != null && ps.size() == 20) {
					listFooter.setText("当前 " + adapter.getCount() + " 条，点击这里加载更多...");
				} else {
					if(adapter.getCount() > 0) {
						listFooter.setText("已经没有咯，共 " + adapter.getCount() + " 条！");
					} else if(adapter.getCount() == 0) {
						listFooter.setText("当前暂无数据！");
					}
				}
				
				// After a non-empty page, isBottom is reset, so loading again takes one more idle
				// stop at the bottom to arm it and another to fire.
				if(ps != null && ps.size() > 0) {
					isBottom = false;
				}
			}

			// 开始执行前
			@Override
			public void onStart() {
				listFooter.setText("正在拼命加载中...");
			}

			// 完成后执行
			@Override
			public void onFinish() {
				// Stops the swipe spinner whether the request succeeded or failed.
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(CustomFindListActivity.this, "错误：" + statusCode + "," + content);
				// Moving page back makes the next load-more ask for the same page again; a parse
				// error in onSuccess also ends up here.
				page = page - 1;
			}
		});
	}

	private void event() {
		// 页面回退
		this.findViewById(R.id.custom_find_list_title_return_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomFindListActivity.this.finish();
			}
		});

		// 添加排序按钮动作
		this.findViewById(R.id.custom_find_sort_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
				v.setBackgroundColor(0xFF00D600);
			}
		});

		// 添加列表默认事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 如果是最后一行，则不触发
				if(id < 0) {
					view.setSelected(false);
				} else {
					Customer cust = (Customer) parent.getAdapter().getItem(position);
					// When started with "return" set to true, the chosen customer is passed back
					// as the result instead of opening its details.
					if(CustomFindListActivity.this.getIntent().getBooleanExtra("return", false)) {
						Intent intent = new Intent();
						intent.putExtra("custom", cust);
						CustomFindListActivity.this.setResult(RESULT_OK, intent);
						CustomFindListActivity.this.finish();
					} else {
						// 查看客户详情
						Intent edit = new Intent(CustomFindListActivity.this, CustomViewActivity.class);
						edit.putExtra("id", cust.getId());
						startActivity(edit);
					}
				}
			}
		});
		
		// 点击加载更多事件
		listFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the next page, and the results are added to the adapter below the
				// existing rows.
				page = page + 1;
				initData();
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull to refresh discards the loaded rows and starts again from page 1 with the same
		// query and sort.
		page = 1;
		adapter.remove();
		initData();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
				// 判断滚动到底部
				if (list.getLastVisiblePosition() == (list.getCount() - 1)) {
					if(isBottom) {
						page = page + 1;
						initData();
					}
					isBottom = true;
				}
				// 判断滚动到顶部
				if (list.getFirstVisiblePosition() == 0) {
					// Swipe refresh is enabled only when the first row is visible, so pulling down
					// in the middle of the list scrolls it instead of refreshing.
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
				break;
		}
	}

}
