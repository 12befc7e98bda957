/*
 * Schedules a service to start on a repeating elapsed-time alarm and cancels it again. Both paths
 * get their PendingIntent from the shared helper.
 */
package com.sf.scanhouse.comm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 轮询服务工具：用闹钟定时启动后台服务
 */
public class PollingUtils {

	/**
	 * 开启轮询服务，每隔seconds秒启动一次服务
	 */
	public static void startPollingService(Context context, int seconds, Class<?> serviceClass, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(context, serviceClass, action);
		// The first start fires at once, then every seconds * 1000 ms; for example, 10 gives 10000
		// ms. ELAPSED_REALTIME does not wake a sleeping device.
		long triggerAtTime = SystemClock.elapsedRealtime();
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, seconds * 1000L, pendingIntent);
	}

	/**
	 * 停止轮询服务：取消闹钟并停止服务
	 */
	public static void stopPollingService(Context context, Class<?> serviceClass, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(getPendingIntent(context, serviceClass, action));
		// Cancelling the alarm only stops later starts, so a service that is already running is
		// stopped separately.
		context.stopService(new Intent(context, serviceClass));
	}

	/**
	 * start和stop必须用相同的Intent，取消时才能匹配到同一个闹钟
	 */
	private static PendingIntent getPendingIntent(Context context, Class<?> serviceClass, String action) {
		Intent intent = new Intent(context, serviceClass);
		intent.setAction(action);
		// Request code 0 with FLAG_UPDATE_CURRENT means a repeated start reuses the same
		// PendingIntent, so the alarm is replaced rather than added a second time.
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
