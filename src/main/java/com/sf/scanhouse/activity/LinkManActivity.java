/*
 * Shows an employee list requested from the server for the configured user and company, sorted and
 * searchable, and opens a chat or an employee detail screen for the tapped entry. onCreate reads
 * intent extras and wires views in initUI, attaches listeners in bindEvent, then starts the HTTP
 * load in initData. The loaded employees stay in empList as the master copy, and the search box
 * filters it into lists handed to the adapter while the footer reports counts. While the user
 * drags the list, a floating label shows the first character of a name near the top.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbCharacterParser;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.R;
import com.sf.scanhouse.adapter.LinkManItemAdapter;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.Employee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements OnScrollListener itself so the list's scroll callbacks can drive topTextView.
 */
public class LinkManActivity extends Activity implements
		AbsListView.OnScrollListener {
	private Context context;
	private ListView list;
	private DataLoader dataLoader;
	private LinkManItemAdapter adapter;
	private TextView listFooter;
	
	private TextView topTextView;
	
	private EditText searchBox;

	/**
	 * Master copy of every loaded employee; filtering builds subsets from it, except that a blank
	 * key hands this same list object to the adapter.
	 */
	private List<Employee> empList = new ArrayList<Employee>();
	
	private TextView titleDefault;
	/**
	 * Set from the "chating" extra: when true a tap opens ChatActivity and closes this screen,
	 * otherwise it opens EmployeeActivity and this screen stays.
	 */
	private Boolean chating = false;
	
	private SwipeRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_man);

		this.context = this;
		this.dataLoader = DataLoader.getInstance(this);

		initUI();

		bindEvent();

		initData();
		
	}

	private void initUI() {
		Intent intent = this.getIntent();
		chating = intent.getBooleanExtra("chating",false);
		list = (ListView) this.findViewById(R.id.link_man_list);
		topTextView = (TextView) this.findViewById(R.id.link_man_max_text);
		searchBox = (EditText) this.findViewById(R.id.link_man_title_search_text);
		
		titleDefault = (TextView) this.findViewById(R.id.link_man_title_default_text);
		
		// The title extra is optional; without it the layout's own title text remains.
		if(intent.getStringExtra("title")!=null){
			titleDefault.setText(intent.getStringExtra("title"));
		}
		
		adapter = new LinkManItemAdapter(this);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);

		// Plain footer row that carries the loading and filter status text.
		listFooter = new TextView(this);
		listFooter.setGravity(Gravity.CENTER);
		listFooter.setPadding(0, 40, 0, 40);
		listFooter.setTextColor(Color.parseColor("#888888"));
		list.addFooterView(listFooter);
	}

	/**
	 * Posts userId and companyId from the stored config; onStart shows the loading text, and
	 * onSuccess replaces the whole list.
	 */
	public void initData() {
		String url = dataLoader.getServerUrl()
				+ "/mobile/employee!getEmployeeList.action";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", dataLoader.getConfig("userId"));
		params.put("companyId", dataLoader.getConfig("companyId"));
		dataLoader.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Both the master list and the adapter are emptied first, so a repeated load
				// replaces entries instead of appending them.
				empList.clear();
				adapter.remove();
				// Dates in the JSON are parsed with the yyyy-MM-dd pattern.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
						.create();
				List<Employee> eList = gson.fromJson(content,
						new TypeToken<List<Employee>>() {
						}.getType());
				empList.addAll(eList);

				AbCharacterParser characterParser = AbCharacterParser
						.getInstance();
				// Each name is turned by AbCharacterParser.getSelling into a string stored as
				// firstLetter, which the search filter also matches against.
				for (Employee e : empList) {
					e.setFirstLetter(characterParser.getSelling(e.getName()));
				}
				// Uses Employee's own compareTo ordering; the filtered lists are sorted the same
				// way.
				Collections.sort(empList);
				adapter.setList(empList);
				listFooter.setText("加载完毕，共 " + adapter.getCount() + " 条数据！");
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// On failure the footer keeps the loading text and only a toast with the status
				// code and body appears.
				AbToastUtil.showToast(LinkManActivity.this, "错误：" + statusCode
						+ "," + content);
			}

			@Override
			public void onStart() {
				listFooter.setText("正在拼命加载中...");
			}

			@Override
			public void onFinish() {
			}

		});
	}

	private void bindEvent() {
		// 返回
		this.findViewById(R.id.link_man_title_return_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LinkManActivity.this.finish();
					}
				});

		// 搜索
		this.findViewById(R.id.house_list_top_title_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If the box is already showing text, select it all so new typing replaces
						// it; otherwise reveal the box in place of the title.
						if (searchBox.getVisibility() != View.GONE && searchBox.getText().length() > 0) {
							searchBox.selectAll();
							searchBox.setFocusable(true);
						} else {
							// 搜索
							searchBox.setVisibility(View.VISIBLE);
							titleDefault.setVisibility(View.GONE);
						}
					}
				});

		// Every keystroke refilters the full master list, not the previous result.
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 回调链表过滤
				listViewFilter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 点击联系人，打开聊天或员工详情
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Employee emp = (Employee) parent.getAdapter()
						.getItem(position);
				// A tap on the footer row yields a null item from the list's wrapping adapter, so
				// it is ignored here.
				if (emp != null) {
					Intent intent = null;
					if(chating){
						intent = new Intent(context, ChatActivity.class);
					} else {
						intent = new Intent(context, EmployeeActivity.class);
					}
					intent.putExtra("empId", emp.getId());
					intent.putExtra("name", emp.getName());
					intent.putExtra("orgName", emp.getOrgName());
					intent.putExtra("posName", emp.getPosName());
					intent.putExtra("phone", emp.getPhone());
					context.startActivity(intent);
					// In chat mode this screen closes, so going back from the chat skips the list.
					if(chating){
						finish();
					}
				}
			}
		});
	}

	/**
	 * A null or whitespace-only key restores the full list; otherwise an employee is kept if its
	 * name, firstLetter or phone contains the key as a case-sensitive substring. The else-if chain
	 * adds each employee at most once, and null entries are skipped. Example: key "13" keeps
	 * anyone whose phone contains 13.
	 */
	private void listViewFilter(String key) {
		List<Employee> newEmpList = new ArrayList<Employee>();
		if (key == null || key.trim().length() <= 0) {
			newEmpList = empList;
		} else {
			for (Employee emp : empList) {
				if (emp == null) {
					continue;
				}
				if (emp.getName() != null
						&& emp.getName().indexOf(key) > -1) {
					newEmpList.add(emp);
				} else if (emp.getFirstLetter() != null
						&& emp.getFirstLetter().indexOf(key) > -1) {
					newEmpList.add(emp);
				} else if (emp.getPhone() != null
						&& emp.getPhone().indexOf(key) > -1) {
					newEmpList.add(emp);
				}
			}
		}
		// In the blank-key case this sorts empList itself, since newEmpList is the same object.
		Collections.sort(newEmpList);
		adapter.setList(newEmpList);
		listFooter.setText("查询完毕，共 " + newEmpList.size() + " 条数据！");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The label shows only while a finger drags the list and hides when scrolling stops; the
		// fling state leaves it as it is.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
			topTextView.setVisibility(View.GONE);
		}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
			topTextView.setVisibility(View.VISIBLE);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Nothing changes while the first row is at the top. Otherwise the item one past the first
		// visible position is read, e.g. firstVisibleItem 5 reads adapter item 6, and the first
		// character of its name is shown if its firstLetter is non-empty. Any exception from the
		// lookup is swallowed, leaving the label unchanged.
		if (visibleItemCount > 0) {
			try {
				if(firstVisibleItem > 0){
					Employee emp = adapter.getItem(firstVisibleItem + 1);// firstVisibleItem下标从0开始
					if(emp!=null && emp.getFirstLetter() != null && emp.getFirstLetter().length() > 0){
						topTextView.setText("" + emp.getName().charAt(0));
					}
				}
			} catch (Exception e) {

			}
		}
	}
}
