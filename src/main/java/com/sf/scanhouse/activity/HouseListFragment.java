/*
 * Fragment form of the house list with two tabs, recently viewed (empty flag) and favorites ("fav"
 * flag), both paged from the same getHouseList1 action as HouseFindListActivity but without search
 * conditions. The adapter outlives the fragment's view: it is built once, and page 1 is requested
 * then, while each onCreateView rebuilds the footer, refresh layout, sort popup and listeners
 * around it. Tab switches, sort choices, pull-to-refresh and a return from the add screen reset to
 * page 1 and clear the adapter before initData; footer taps and repeated idle stops at the bottom
 * append the next page.
 */
package com.sf.scanhouse.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import java.util.List;

/**
 * 功    能：房源列表
 */
public class HouseListFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, OnScrollListener {

	/**
	 * Root view from onCreateView; the list, footer, tabs and buttons are all looked up in it.
	 */
	private View view;
	private DataLoader dataLoader;
	//request code
	private int requestCode;
	
	private HouseItemAdapter adapter;

	private ListView list;
	private TextView listFooter;
	// 刷新
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Empty for the recent tab and "fav" for favorites; sent with every request.
	 */
	private String flag = "";
	private String orderBy;// 排序
	private Integer page = 1;// 页数
	/**
	 * First idle stop on the last row sets this, the next such stop loads, and any non-empty page
	 * clears it.
	 */
	private Boolean isBottom = false;// 是否到底
	// 筛选
	private TitlePopupWindow titlePopup;
	
	//顶部切换按钮
	private int pageTag = 0; //0:最近查看  1:收藏备注
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_house_list, null);
		// Assigned before initUI, which calls initData when the adapter is first made, and
		// initData reads the server URL and config from it.
		dataLoader = DataLoader.getInstance(getActivity());
		initUI();
		event();
		return view;
	}

	private void initUI() {
		list = (ListView) view.findViewById(R.id.house_list);
		// The adapter is created, and page 1 requested, only while no adapter exists yet. A
		// recreated view gets the existing adapter.
		if (adapter == null) {
			adapter = new HouseItemAdapter(getActivity());
			initData();
		}
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		// A new footer is made for every view while the kept adapter holds its rows; later request
		// callbacks write its text.
		listFooter = new TextView(getContext());
		listFooter.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		listFooter.setPadding(0, 40, 0, 40);
		listFooter.setTextColor(Color.parseColor("#888888"));
		list.addFooterView(listFooter);
		// 刷新
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_house_list_swipe_refresh);
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.setOnRefreshListener(this);
			refreshLayout.setColorScheme(R.color.swipe_refresh_one,
					R.color.swipe_refresh_two, R.color.swipe_refresh_three,
					R.color.swipe_refresh_four);
		}
		
		// 标题
		titlePopup = new TitlePopupWindow(getActivity());
		// Each item's number is sent as orderBy once chosen.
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
						// Sorting restarts at page 1 with emptied rows, because initData only
						// appends.
						orderBy = item.flag + "";
						page = 1;
						adapter.remove();
						initData();
					}
				});
		
	}
	
	private void event() {
		// 排序
		view.findViewById(R.id.house_sort_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						titlePopup.show(v);
					}
				});
		// 搜索
		view.findViewById(R.id.house_list_top_title_search).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent find = new Intent(v.getContext(), HouseFindActivity.class);
						startActivity(find);
					}
				});
		
		// 新加
		view.findViewById(R.id.house_list_top_title_add).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent edit = new Intent(v.getContext(), HouseEditActivity.class);
						// onActivityResult reloads the list for code 1 whatever result the add
						// screen returns.
						requestCode = 1;
						startActivityForResult(edit, requestCode);
					}
				});
		
		// 点击列表
		this.list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// footer时id=-1
				if (id < 0) {
					// Footer clicks only clear the selection; its own listener loads more.
					view.setSelected(false);
				} else {
					House house = (House) parent.getAdapter().getItem(position);
					// 进入房源详情页
					Intent edit = new Intent(HouseListFragment.this.view.getContext(), HouseViewActivity.class);
					edit.putExtra("id", house.getId());
					HouseListFragment.this.view.getContext().startActivity(edit);
				}
			}
		});
				
		// 最近查看
		this.view.findViewById(R.id.fragment_house_last_look).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the tab already shown does nothing, so no reload happens.
						if (pageTag == 0)
							return;
						// changeTitle clears the marker of the tab named by pageTag, so it must
						// run before pageTag changes.
						changeTitle();
						view.findViewById(R.id.fragment_house_last_look_tag).setBackgroundColor(
								getResources().getColor(R.color.top_tab_item_title_select));
						// Switching to recent resets to page 1 with an empty flag and empty rows
						// before reloading.
						pageTag = 0;
						page = 1;
						flag = "";
						adapter.remove();
						initData();
					}
				});
		
		// 收藏备注
		this.view.findViewById(R.id.fragment_house_collection).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pageTag == 1)
							return;
						changeTitle();
						view.findViewById(R.id.fragment_house_collection_tag).setBackgroundColor(
								getResources().getColor(R.color.top_tab_item_title_select));
						pageTag = 1;
						page = 1;
						// Favorites are requested with the "fav" flag, again from page 1 with
						// cleared rows.
						flag = "fav";
						adapter.remove();
						initData();
					}
				});
		
		//更多
		this.listFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads and appends the next page, even after the end message is shown.
				page++;
				initData();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Code 1 comes from the add button; the list reloads from page 1 with cleared rows so a
		// new house can appear.
		case 1:
			// 新加返回后重新加载列表
			if (adapter != null)
				adapter.remove();
			page = 1;
			initData();
			break;
		default:
			break;
		}
	}

	// 修改头部切换按钮样式
	private void changeTitle() {
		// Turns the marker of the currently selected tab back to the unselected color; the caller
		// then highlights the new tab and updates pageTag.
		switch (pageTag) {
		case 0:
			view.findViewById(R.id.fragment_house_last_look_tag).setBackgroundColor(
					getResources().getColor(R.color.small_white));
			break;
		case 1:
			view.findViewById(
					R.id.fragment_house_collection_tag)
					.setBackgroundColor(
							getResources()
									.getColor(R.color.small_white));
			break;
		default:
			break;
		}
	}

	/****
	 * 获取后台数据//
	 */
	public void initData() {
		// Same request as the search screen's list minus query fields; results are appended, so
		// resets clear the adapter first.
		String url = dataLoader.getServerUrl()
				+ "/mobile/house!getHouseList1.action";
		AbRequestParams params = new AbRequestParams();
		params.put("page", "" + this.page);
		params.put("flag", flag);
		params.put("orderBy", orderBy);
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("companyId", dataLoader.getConfig("companyId"));
		dataLoader.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				listFooter.setText("正在拼命加载中...");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd HH:mm:ss").create();
				List<House> houses = null;
				// Unparseable content is handled as a failed request. An empty body leaves houses
				// null: nothing is appended and the footer reports the current count.
				try {
					houses = gson.fromJson(content, new TypeToken<List<House>>() {
					}.getType());
				} catch (Exception e) {
					// The stack trace is printed, then the same failure path the user sees is
					// taken.
					e.printStackTrace();
					onFailure(statusCode, content, e);
					return;
				}
				if (houses != null) {
					adapter.add(houses);
				}
				// A full page of 20 offers more; otherwise the footer shows the total, e.g. 20
				// plus 7 rows give 27 and the end message, or none gives the empty message.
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
					// Only a non-empty page disarms the bottom trigger; an empty one leaves it
					// armed for another request on the next idle stop at the bottom.
					isBottom = false;
				}				
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(HouseListFragment.this.getActivity(), "错误：" + statusCode + "," + content);
				// Rolls back the page so the next load repeats it; a failed page 1 leaves 0.
				page--;
			}

			@Override
			public void onFinish() {
				// Called after success or failure, so the refresh spinner always stops.
				refreshLayout.setRefreshing(false);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh starts over at page 1 with cleared rows.
		page = 1;
		adapter.remove();
		initData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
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
				// Pull-to-refresh is enabled only while row 0 is visible.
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
