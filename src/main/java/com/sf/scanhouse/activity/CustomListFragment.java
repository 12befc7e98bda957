/*
 * A fragment that shows a paged customer list loaded from the server, with two tabs (a plain list
 * and a "fav" list), a sort popup, swipe-to-refresh, and a footer row that loads more. To start a
 * fresh list, a caller resets page to 1, clears the adapter and calls initData. To load more, a
 * caller increments page first. initData posts the page, tab flag, sort order and the stored user
 * and company ids, then appends the parsed customers to the adapter. On failure it steps page
 * back, so the next attempt asks for the same page again.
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
import com.sf.scanhouse.entity.Customer;

import java.util.List;

public class CustomListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
	private View view;
	private ListView list;
	private CustomItemAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	
	/**
	 * Sent to the server as the tab filter: "" for the first tab and "fav" for the second.
	 */
	private String flag = "";
	private int requestCode;
	private DataLoader dataLoader;
	/**
	 * Selected tab, 0 or 1. changeTitle reads it to clear the old tab's highlight, so it must
	 * still hold the old value when changeTitle runs.
	 */
	private int pageTag = 0;
	/**
	 * One-based page number for the next request. Load-more raises it before requesting, and
	 * onFailure lowers it again. For example, a failed request for page 3 leaves page at 2.
	 */
	private Integer page = 1;
	private TitlePopupWindow titlePopup;
	/**
	 * Stays null until a sort item is picked, then holds that item's flag as text, from "1" to
	 * "4".
	 */
	private String orderBy;
	private TextView listFooter;
	/**
	 * Arms the scroll-to-load. The first idle stop at the bottom only sets it, and a second stop
	 * there loads the next page. A response with at least one customer disarms it again.
	 */
	private Boolean isBottom = false;
		

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_custom_list, null);
        dataLoader = DataLoader.getInstance(this.getActivity());
        initUI();
        event();
        return view;
    }
	
	
	private void initUI(){

		list = (ListView) view.findViewById(R.id.custom_list);
		// The adapter outlives the view, so data is fetched only the first time. When the view is
		// rebuilt, the customers already loaded are reused.
		if (adapter == null) {
			adapter = new CustomItemAdapter(this.getActivity());
			initData();
		}
		list.setAdapter(adapter);
		
		list.setOnScrollListener(this);
		
		listFooter = new TextView(getContext());
	    listFooter.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);  
	    listFooter.setPadding(0, 40, 0, 40);
	    listFooter.setTextColor(Color.parseColor("#888888"));
	    // The footer counts in list.getCount(), so the bottom check in onScrollStateChanged fires
	    // when the footer row is visible.
	    list.addFooterView(listFooter);
	    
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_custom_swipe_refresh);
		if(!refreshLayout.isRefreshing()){
			refreshLayout.setOnRefreshListener(this);
			refreshLayout.setColorScheme(R.color.swipe_refresh_one, R.color.swipe_refresh_two,
					R.color.swipe_refresh_three, R.color.swipe_refresh_four);
		}
			
		// 实例化标题弹出窗口
		titlePopup = new TitlePopupWindow(this.getActivity());

		titlePopup.addAction(new ActionItem("录入时间倒序",1));
		titlePopup.addAction(new ActionItem("录入时间正序",2));
		titlePopup.addAction(new ActionItem("最后跟进倒序",3));
		titlePopup.addAction(new ActionItem("最后跟进正序",4));
		
		// 设置按钮的点击事件
		titlePopup.setItemOnClickListener(new TitlePopupWindow.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// For example, picking "最后跟进倒序" sets orderBy to "3". The list then restarts from
				// page 1 in the new order.
				orderBy = ""+item.flag;
				page = 1;
				adapter.remove();
				initData();
			}
		});
	}
	
	private void event(){
		view.findViewById(R.id.custom_sort_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});
		
		view.findViewById(R.id.fragment_custom_top_title_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent edit = new Intent(v.getContext(), CustomFindActivity.class);
		         startActivity(edit);
			}
		});
		
		view.findViewById(R.id.fragment_custom_top_title_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent edit = new Intent(v.getContext(), CustomEditActivity.class);
		         requestCode = 2;
		         startActivityForResult(edit, requestCode);
			}
		});
		
		
		view.findViewById(R.id.fragment_custom_last_look).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing, so the list is not
				// reloaded for no reason.
				if(pageTag!=0){
					flag = "";
					// This runs before pageTag changes, so it clears the highlight of the tab
					// being left.
					changeTitle();
					view.findViewById(R.id.fragment_custom_last_look_tag).setBackgroundColor(getResources().getColor(R.color.top_tab_item_title_select));
					pageTag = 0;
					page = 1;
					adapter.remove();
					initData();
				}
			}
		});
		
		view.findViewById(R.id.fragment_custom_collection).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pageTag!=1){
					flag = "fav";
					changeTitle();
					view.findViewById(R.id.fragment_custom_collection_tag).setBackgroundColor(getResources().getColor(R.color.top_tab_item_title_select));
					pageTag = 1;
					page = 1;
					adapter.remove();
					initData();
				}
			}
		});
		
		listFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This asks for the next page even when the footer says there is no more data.
				page ++ ;
		       	initData();
			}
		});
		
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row reports a negative id, so tapping it does not open a customer.
				if (id < 0) {
					view.setSelected(false);
				} else {
					Customer cust = (Customer) parent.getAdapter().getItem(position);
					Intent edit = new Intent(getView().getContext(), CustomViewActivity.class);
					edit.putExtra("id", cust.getId());
					getView().getContext().startActivity(edit);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the add screen, started with code 2, reloads the list. resultCode is not checked,
		// so returning without saving also reloads.
		switch (requestCode) {
		case 2:// 添加
			if(adapter!=null) adapter.remove();
			page = 1;
			initData();
			break;
		}
	}
	
	/**
	 * 初始化
	 */
	public void initData() {
		// The results are always appended, so the list holds every page loaded so far. A fresh
		// list needs the page reset and the adapter cleared beforehand.
		String url = dataLoader.getServerUrl() + "/mobile/customer!getCustomerList.action";
		AbRequestParams params = new AbRequestParams();
		
		params.put("page", page + "");
		params.put("flag", flag);
		params.put("orderBy", orderBy);
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("companyId", dataLoader.getConfig("companyId"));
		dataLoader.post(url, params, new AbStringHttpResponseListener() {
			
			public void onSuccess(int statusCode, String content) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				List<Customer> ps = null;
				try {
					ps = gson.fromJson(content, new TypeToken<List<Customer>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
					// A body that is not a JSON customer list is handled as a failed request.
					onFailure(statusCode, content, e);
					return;
				}
				// ps stays null when the body is empty. The list then keeps what it had.
				if (ps != null) {
					adapter.add(ps);
				}
				// Exactly 20 items counts as a full page, so more may follow. For example, 20
				// customers on page 1 show "当前 20 条…". If page 2 then brings 7, the count becomes
				// 27 and the end message shows.
				if (ps != null && ps.size() == 20) {
					listFooter.setText("当前 "+adapter.getCount()+" 条，点击这里加载更多...");
				}else if(adapter.getCount()>0){
					listFooter.setText("已经没有咯，共 "+adapter.getCount()+" 条！");
				}else if(adapter.getCount()==0){
					listFooter.setText("当前暂无数据！");
				}
				if(ps!=null && ps.size()>0) isBottom = false;
			}
			
			public void onStart() {
				listFooter.setText("正在拼命加载中...");
			}
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(getActivity(), "错误：" + statusCode + "," + content);
				// This undoes the increment made before the request, so a retry asks for the same
				// page.
				page--;
			}
			
			public void onFinish() {
				// This runs after success and after failure alike, so the refresh spinner always
				// stops.
				refreshLayout.setRefreshing(false);
			}
		});
	}
	
	private void changeTitle(){
		// This clears only the highlight of the tab still named by pageTag. The caller then
		// highlights the new tab.
		switch (pageTag) {
		case 0:
			view.findViewById(R.id.fragment_custom_last_look_tag).setBackgroundColor(getResources().getColor(R.color.small_white));
			break;
		case 1:
			view.findViewById(R.id.fragment_custom_collection_tag).setBackgroundColor(getResources().getColor(R.color.small_white));
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		adapter.remove();
		initData();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:// 滑动
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Because the footer is counted, this holds when the footer row is on screen.
				if (list.getLastVisiblePosition() == list.getCount() - 1) { // 到底部
					if(isBottom){
						page ++ ;
						initData();
					}
					isBottom = true;
				}
				
				// Pull-to-refresh is allowed only at the top of the list. Lower down, a downward
				// swipe scrolls the list instead of refreshing it.
				if (list.getFirstVisiblePosition() == 0) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滑动
				
				break;
		}
 
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
