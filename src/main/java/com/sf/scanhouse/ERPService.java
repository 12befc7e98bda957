package com.sf.scanhouse;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.sf.scanhouse.activity.ChatActivity;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.dao.LinkMessageDao;

import java.util.HashMap;
import java.util.Map;

public class ERPService extends Service {
	public final static String ACTION = "com.sf.scanhouse.ERPService";
	private LinkMessageDao linkMessageDao;
	private DataLoader dataLoader;
	private static WindowManager windowManager;
	private int statusBarHeight;
	private static View view;
	private static WindowManager.LayoutParams layoutParams;

	private NotificationManager mManager;
	private Notification mNotification;

	private static boolean viewAdded = false;

	private Map<Integer, Boolean> msgStateMap = new HashMap<Integer, Boolean>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}
	
	private void initNotifiManager() {
        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.drawable.app_icon;
        mNotification.tickerText = "示例ERP业务通知";
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotification.vibrate = new long[]{0, 300, 500, 700};
        mNotification.flags = Notification.FLAG_SHOW_LIGHTS;
        mNotification.ledARGB = Color.BLUE;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 300;
    }

    private void showNotification(Integer empId, String title, String content) {
        mNotification.when = System.currentTimeMillis();
        Intent mIntent = new Intent(this, ChatActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.addCategory(Intent.CATEGORY_HOME);
        mIntent.putExtra("empId", empId);
        mIntent.putExtra("name", title);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.setLatestEventInfo(this, title, content, pendingIntent);
        mManager.notify(empId, mNotification);
    }
}
