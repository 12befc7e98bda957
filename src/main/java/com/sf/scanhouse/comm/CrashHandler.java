/*
 * Appends each uncaught exception to a file in the app's private files directory, with a
 * timestamp, the thread name and the stack trace. It then hands the exception to the handler that
 * was installed before init. init must run before any crash so that the context is set.
 */
package com.sf.scanhouse.comm;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

import com.util.CalendarHelper;

/**
 * 全局异常处理：把未捕获的异常写入应用目录下的文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String FILE_NAME = "crash.log";

	private static CrashHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// This check stops a second init from storing this handler as its own predecessor, which
		// would make it call itself.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// true opens the file for appending, so entries build up across crashes.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(context.getFilesDir(), FILE_NAME), true));
			pw.println(CalendarHelper.getDateTime(new Date()) + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
