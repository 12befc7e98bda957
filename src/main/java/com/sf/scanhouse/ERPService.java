/*
 * Each time the service is started, it polls the server for the user's unread messages. For each
 * message not seen before, it stores the conversation, broadcasts it to the message list and the
 * chat screen, and posts a notification. The same JSON array is parsed twice, into ChatMessage and
 * LinkMessage lists, which are paired by index. The notification object is built once in onCreate
 * and reused for every message.
 */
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

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sf.scanhouse.activity.ChatActivity;
import com.sf.scanhouse.activity.MessageListFragment;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.dao.LinkMessageDao;
import com.sf.scanhouse.entity.ChatMessage;
import com.sf.scanhouse.entity.LinkMessage;

import java.util.HashMap;
import java.util.List;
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

	/**
	 * Keyed by message id, and only the presence of a key matters. It lasts as long as this
	 * service instance, so later starts skip ids already handled.
	 */
	private Map<Integer, Boolean> msgStateMap = new HashMap<Integer, Boolean>();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dataLoader = DataLoader.getInstance(this);
		linkMessageDao = new LinkMessageDao(this);
		initNotifiManager();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// 未读消息，每条同时是 ChatMessage 和 LinkMessage（会话）
		String url = dataLoader.getServerUrl() + "/mobile/message!getNewMessage.action?userId=" + dataLoader.getConfig("userId");
		dataLoader.get(url, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				List<ChatMessage> msgs = gson.fromJson(content, new TypeToken<List<ChatMessage>>() {}.getType());
				List<LinkMessage> links = gson.fromJson(content, new TypeToken<List<LinkMessage>>() {}.getType());
				// Both lists come from the same content, so index i is the same message in each. A
				// null list, as from an empty body, skips the loop.
				for (int i = 0; msgs != null && i < msgs.size(); i++) {
					ChatMessage msg = msgs.get(i);
					if (msgStateMap.containsKey(msg.getId())) {
						continue;
					}
					msgStateMap.put(msg.getId(), true);
					LinkMessage link = links.get(i);
					// The database is opened and closed around each single write, not once per
					// batch.
					linkMessageDao.startReadableDatabase();
					linkMessageDao.putMessage(link, true);
					linkMessageDao.closeDatabase();
					Intent listIntent = new Intent(MessageListFragment.ACTION_INTENT_RECEIVER);
					listIntent.putExtra("msg", link);
					sendBroadcast(listIntent);
					Intent chatIntent = new Intent(ChatActivity.ACTION_INTENT_RECEIVER);
					chatIntent.putExtra("empId", msg.getAuthorId().intValue());
					chatIntent.putExtra("msg", msg);
					sendBroadcast(chatIntent);
					showNotification(msg.getAuthorId(), msg.getAuthorName(), msg.getContent());
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onFinish() {
			}
		});
	}
	
	private void initNotifiManager() {
        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.drawable.app_icon;
        mNotification.tickerText = "示例ERP业务通知";
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // The pattern waits 0 ms, vibrates 300 ms, pauses 500 ms, then vibrates 700 ms.
        mNotification.vibrate = new long[]{0, 300, 500, 700};
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // The LED blinks blue, 300 ms on and 300 ms off.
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
        // Using empId as the request code keeps one pending intent per author, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, empId,
                mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.setLatestEventInfo(this, title, content, pendingIntent);
        // The notification id is also empId, so a newer message from the same author replaces the
        // older notification instead of stacking.
        mManager.notify(empId, mNotification);
    }
}
