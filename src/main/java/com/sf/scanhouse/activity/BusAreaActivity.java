/*
 * Lets the user pick a two-level chain of area codes, starting from the pid passed in the
 * launching intent. initData posts the current pid to the server, parses the JSON array of Code
 * with Gson and replaces the list's contents. Each item click records the chosen Code and either
 * loads that item's children or, once maxDepth levels are chosen, returns every choice to the
 * caller. The click handler mutates the shared state held in currentDepth, pid and selectList.
 */
package com.sf.scanhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.R;
import com.sf.scanhouse.adapter.BusAreaAdapter;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.entity.Code;

import java.util.ArrayList;

/**
 * 选择商圈.
 */
public class BusAreaActivity extends Activity {
	private Context context;
	private String pid;
	/**
	 * Starts at 1 and each click increments it, so with maxDepth 2 the first click fetches child
	 * codes and the second click finishes.
	 */
	private int currentDepth=1;//当前选择层数
	private int maxDepth=2;//需要获取的层数
	private ArrayList<Code> codeList=new ArrayList<Code>();
	/**
	 * Holds one Code per level in click order and is returned to the caller under the "selectList"
	 * extra.
	 */
	private ArrayList<Code> selectList=new ArrayList<Code>();//已选择的代码list
	
	private DataLoader dataLoader;
	
	private ListView list;
	private BusAreaAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		dataLoader=DataLoader.getInstance(this);
		setContentView(R.layout.activity_bus_area);
		initUI();
		event();
		// Runs after initUI because it reads the pid and fills the adapter that initUI set up.
		initData();
	}
	private void initUI(){
		pid=this.getIntent().getStringExtra("pid");
		
		list=(ListView)this.findViewById(R.id.select_list);
		
		adapter=new BusAreaAdapter(this);
		adapter.add(codeList);
		list.setAdapter(adapter);
	}
	public void initData(){
		String url = dataLoader.getServerUrl()+"/mobile/customer!getBusArea.action";
		AbRequestParams params = new AbRequestParams();
		params.put("pid", pid);
		dataLoader.post(url, params,new AbStringHttpResponseListener() {			
			@Override
			public void onSuccess(int statusCode, String content) {
        			Gson gson=new GsonBuilder().create();
        			ArrayList<Code> codes=gson.fromJson(content, new TypeToken<ArrayList<Code>>(){}.getType());
        			// Clears the previous level first so the list shows only the codes under the
        			// current pid.
        			adapter.remove();
        			adapter.add(codes);
				
			}			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			   AbToastUtil.showToast(getApplicationContext(), "错误："+statusCode+","+content);
			}			
			@Override
			public void onStart() {				
			}			
			@Override
			public void onFinish() {				
			}
		});	
	}
	
	private void event(){
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Added before the depth check so that the final click is included in the returned
				// list.
				selectList.add((Code)parent.getAdapter().getItem(position));
				currentDepth++;
				if(currentDepth<=maxDepth){//取下一层
					// The chosen Code's id becomes the parent id for the next request.
					pid=""+((Code)parent.getAdapter().getItem(position)).getId();
					initData();
				}else{//返回
					Intent backIntent=new Intent(BusAreaActivity.this,CustomEditActivity.class);
					backIntent.putExtra("selectList",selectList);
					// The caller receives RESULT_OK with every selected level in one list.
					setResult(RESULT_OK,backIntent);
					finish();
				}
			}
		});
		
		this.findViewById(R.id.select_title_return_image).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Closing here skips setResult, so the caller gets Android's default
				// RESULT_CANCELED.
				finish();				
			}
		});
		
	}
}
