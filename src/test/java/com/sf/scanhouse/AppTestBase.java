/*
 * Base class for the Robolectric UI tests. Before each test it starts ErpServer, resets its data,
 * clears the app's static singletons and grants the manifest's permissions, so every test begins
 * as a first launch. The static helpers act on views the way a user would, then run the main
 * looper until answers from background requests have been handled. next() moves from one activity
 * to the one it started, and login() chains company binding and login to reach MainActivity.
 */
package com.sf.scanhouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sf.scanhouse.activity.MainActivity;
import com.sf.scanhouse.comm.Constants;
import com.sf.scanhouse.comm.DataLoader;
import com.sf.scanhouse.comm.HttpUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import erpstub.ErpServer;

/** Starts each test as a fresh install against a freshly seeded ERP server stand-in. */
@RunWith(ErpTestRunner.class)
public abstract class AppTestBase {
	/**
	 * bindCompany and login type these values, so they have to match the account ErpServer seeds
	 * for those flows to reach MainActivity.
	 */
	public static final String COMPANY_KEY = "100001";
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	protected Application app;

	@Before
	public void freshInstall() throws Exception {
		// reset follows start on every test, so data written by an earlier test does not leak into
		// this one.
		ErpServer.start();
		ErpServer.reset();
		// The singletons are cleared before the application is fetched, so nothing built in an
		// earlier test's process is reused.
		newProcess();
		app = RuntimeEnvironment.getApplication();
		grantManifestPermissions(app);
	}

	/** Grants what the manifest asks for, as the installer does for a targetSdk 22 app. */
	public static void grantManifestPermissions(Application app) throws Exception {
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		// requestedPermissions lists every permission the manifest asks for, and all of them are
		// granted at once.
		shadowOf(app).grantPermissions(permissions);
	}

	/** The app's singletons live as long as its process: drops them as a new start of the app does. */
	protected static void newProcess() throws Exception {
		// Both fields are cleared by reflection. If either is renamed, getDeclaredField throws
		// NoSuchFieldException and every test fails in setup.
		clearStatic(DataLoader.class, "dataLoader");
		clearStatic(HttpUtil.class, "mAbHttpUtil");
	}

	private static void clearStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds, while requests run on their threads. */
	public static void waitFor(BooleanSupplier condition) {
		// Sets a 15-second wall-clock deadline. Each pass runs pending main-thread work, then
		// sleeps 10 ms so that request threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle runs whatever the satisfied condition left queued. That is why waitFor(()
		// -> true) serves as a plain flush of the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the answers still on their way arrive, as a user waits for a screen to finish loading. */
	protected static void settle() {
		// The condition stays false until the clock passes end, so the looper is idled for about
		// one second, roughly a hundred passes.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Runs {@code r} while the server stand-in holds back its answers (its calls wait for its data), as a slow network does. */
	protected static void beforeTheServerAnswers(Runnable r) throws Exception {
		// Holding the monitor of ErpServer's private store blocks its calls that wait on it, so
		// requests made inside r are answered only after r returns. Renaming the field breaks
		// this.
		Field store = ErpServer.class.getDeclaredField("store");
		store.setAccessible(true);
		synchronized (store.get(null)) {
			r.run();
		}
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The position of the spinner's entry shown as {@code name}, -1 while it isn't offered. */
	protected static int indexOf(Spinner s, String name) {
		// The null check on the adapter is part of the loop condition, so an unfilled spinner
		// gives -1 rather than throwing. Items are compared by their toString text.
		for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
			if (name.equals(String.valueOf(s.getAdapter().getItem(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until the spinner offers {@code name} and selects it. */
	protected static void select(Activity a, int id, String name) {
		Spinner s = a.findViewById(id);
		// The index is looked up again after the wait, and the trailing flush lets the main thread
		// run whatever the selection posts.
		waitFor(() -> indexOf(s, name) >= 0);
		s.setSelection(indexOf(s, name));
		waitFor(() -> true);
	}

	/** The text of the list's footer row. */
	protected static String footer(ListView list) {
		// The footer is taken to be the adapter's last position, and its view is built fresh with
		// no convertView.
		return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString();
	}

	/** Waits for the activity to start another one and builds that one from the intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// peek leaves the intent queued, so the wait does not consume it. getNextStartedActivity
		// then takes it, and an intent for another class fails the assertEquals.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the returned activity has already sent its
		// first requests.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Binds the seeded company from the launcher, as a new user does. */
	protected LoginActivity bindCompany() {
		return bindCompany(COMPANY_KEY);
	}

	protected LoginActivity bindCompany(String key) {
		CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class).setup().get();
		((TextView) company.findViewById(R.id.company_company_id_text)).setText(key);
		// If the button starts no activity, for example because the key is refused, next() times
		// out after 15 seconds.
		company.findViewById(R.id.company_button).performClick();
		return next(company, LoginActivity.class);
	}

	/** Binds the company and logs in the seeded employee: the main screen. */
	protected MainActivity login() {
		LoginActivity login = bindCompany();
		typeLogin(login, PHONE, PASSWORD);
		return next(login, MainActivity.class);
	}

	protected static void typeLogin(LoginActivity login, String phone, String password) {
		((TextView) login.findViewById(R.id.login_mobile_editText)).setText(phone);
		((TextView) login.findViewById(R.id.login_code_editText)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}
}
