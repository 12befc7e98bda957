/*
 * Hosts a five-page pager: page 0 is the welcome page, and pages 1 to 4 are tabs driven by four
 * indicator labels. Tapping indicator i selects page i + 1. On each page change the matching
 * indicator turns orange and the others turn dark gray, so no indicator is highlighted on the
 * welcome page. onCreate also registers a receiver for the offline broadcast, which logs in again
 * through DataLoader. It then starts a repeating alarm that launches ERPService every ten seconds.
 */
package com.sf.scanhouse.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sf.scanhouse.ERPService;
import com.sf.scanhouse.R;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.comm.PollingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：欢迎页和四个标签页（消息、房源、客源、我的）
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Points to the most recently created instance. It is set in onCreate and never cleared in
	 * this class.
	 */
	public static MainActivity instance;
	// 掉线广播，HttpUtil 收到 noLogin 时发送
	public static String ACTION_INTENT_RECEIVER = "com.sf.scanhouse.online";

	private static final int POLLING_SECONDS = 10;

	private ViewPager viewPager;
	private TextView[] indicators;
	// 第0页是欢迎页，第1..4页对应四个标签
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private BroadcastReceiver onlineReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "online" extra defaults to 1, so only an explicit 0 triggers the new
			// login.
			if (intent.getIntExtra("online", 1) == 0) {
				DataLoader.getInstance(MainActivity.this).userLogin();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);

		fragments.add(new WelcomeFragment());
		fragments.add(new MessageListFragment());
		fragments.add(new HouseListFragment());
		fragments.add(new CustomListFragment());
		fragments.add(new MyFragment());

		indicators = new TextView[] { (TextView) findViewById(R.id.id_indicator_one),
				(TextView) findViewById(R.id.id_indicator_two), (TextView) findViewById(R.id.id_indicator_three),
				(TextView) findViewById(R.id.id_indicator_four) };
		for (TextView indicator : indicators) {
			indicator.setOnClickListener(this);
		}

		viewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// 页面只建一次列表，切换标签时保留所有页面
		viewPager.setOffscreenPageLimit(fragments.size() - 1);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < indicators.length; i++) {
					indicators[i].setTextColor(i + 1 == position ? Color.rgb(0xFF, 0x6D, 0x00) : Color.DKGRAY);
				}
			}
		});

		registerReceiver(onlineReceiver, new IntentFilter(ACTION_INTENT_RECEIVER));
		// 轮询新消息
		PollingUtils.startPollingService(this, POLLING_SECONDS, ERPService.class, ERPService.ACTION);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < indicators.length; i++) {
			if (v == indicators[i]) {
				viewPager.setCurrentItem(i + 1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate. Without it, the receiver would stay
		// registered after the activity is destroyed.
		unregisterReceiver(onlineReceiver);
		super.onDestroy();
	}
}
