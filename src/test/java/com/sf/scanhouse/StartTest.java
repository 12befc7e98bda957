/*
 * Follows the app from its first screen. It binds a company by a six-digit key, logs in, logs in
 * by itself on later starts from stored credentials, and logs in anew when the server says the
 * session is gone. bindCompany and typeLogin drive the company and login screens, and restart()
 * calls newProcess() before starting the company screen again. Between steps, ErpServer.reset()
 * makes the server drop its sessions. Assertions read the preferences the app writes and the login
 * screen's message text.
 */
package com.sf.scanhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.sf.scanhouse.activity.MainActivity;
import com.sf.scanhouse.comm.DataLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import erpstub.ErpServer;

/** Binding the company, logging in by hand and by itself, and the main screen's new login on noLogin. */
public class StartTest extends AppTestBase {

	@Test
	public void seededKeyBindsTheCompanyAndOpensLogin() {
		LoginActivity login = bindCompany();
		assertEquals("1", prefs().getString("companyId", null));
		assertEquals("http://erp.server.example:8001/rerp", prefs().getString("serverUrl", null));
		assertEquals("安家地产", text(login, R.id.login_company_name));
	}

	@Test
	public void keyOfWrongLengthOrUnknownIsRefused() {
		CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class).setup().get();
		TextView key = company.findViewById(R.id.company_company_id_text);
		key.setText("12345");
		company.findViewById(R.id.company_button).performClick();
		// Five digits are refused locally, so the message is read without waiting.
		assertEquals("输入错误，请输入6位数的企业编号！", text(company, R.id.company_msg));

		key.setText("999999");
		company.findViewById(R.id.company_button).performClick();
		// An unknown six-digit key is refused only after a request, so the test waits for the
		// message to change before checking it.
		waitFor(() -> text(company, R.id.company_msg).startsWith("企业"));
		assertEquals("企业编号不存在！", text(company, R.id.company_msg));
		// A refused key stores nothing and opens no screen.
		assertNull(prefs().getString("companyId", null));
		assertNull(shadowOf(company).getNextStartedActivity());
	}

	@Test
	public void rightPasswordOpensMainAndStoresTheEmployee() {
		LoginActivity login = bindCompany();
		typeLogin(login, PHONE, PASSWORD);
		next(login, MainActivity.class);
		assertEquals("1001", prefs().getString("userId", null));
		assertEquals("张伟", prefs().getString("empName", null));
		assertEquals("1", prefs().getString("cityId", null));
		// A 32-character value is stored rather than nothing.
		assertEquals(32, prefs().getString("password", "").length());
		assertTrue(prefs().getBoolean("online", false));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity login = bindCompany();
		typeLogin(login, PHONE, "wrong");
		// While the request runs, the button is disabled and the message shows the logging-in
		// text. Both must clear before the result is read.
		waitFor(() -> login.findViewById(R.id.login_button).isEnabled()
				&& !"登录中...".equals(text(login, R.id.login_msg)));
		assertEquals("用户名或密码错误！", text(login, R.id.login_msg));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void secondStartWithStoredCredentialsLogsInByItself() throws Exception {
		LoginActivity login = bindCompany();
		typeLogin(login, PHONE, PASSWORD);
		next(login, MainActivity.class);

		// the stored session is sent again and still valid: no new login
		LoginActivity again = restart();
		// The stored password is shown masked as eight stars.
		assertEquals("********", text(again, R.id.login_code_editText));
		next(again, MainActivity.class);
		// The security check message, rather than the login success message, tells the
		// stored-session path apart from a fresh login.
		assertEquals("安全认证中，请稍后...", text(again, R.id.login_msg));

		// the server dropped it: a new login, whose session the next start resumes
		ErpServer.reset();
		LoginActivity third = restart();
		next(third, MainActivity.class);
		// After the reset, the stored session is refused, so this start logs in afresh and shows
		// the success message.
		assertEquals("登录成功，正在进入系统...", text(third, R.id.login_msg));
		LoginActivity fourth = restart();
		next(fourth, MainActivity.class);
		// The fresh login's session is stored, so the fourth start resumes it without a new login.
		assertEquals("安全认证中，请稍后...", text(fourth, R.id.login_msg));
	}

	/**
	 * With a company already bound, the company screen goes on to login, which next() follows.
	 */
	private static LoginActivity restart() throws Exception {
		newProcess();
		return next(Robolectric.buildActivity(CompanyActivity.class).setup().get(), LoginActivity.class);
	}

	@Test
	public void noLoginAnswerMakesMainLogInAgain() {
		LoginActivity login = bindCompany();
		typeLogin(login, PHONE, PASSWORD);
		MainActivity main = next(login, MainActivity.class);
		List<Boolean> online = new ArrayList<Boolean>();
		// Records every write of the online flag in order, so the test can see it drop and come
		// back.
		SharedPreferences.OnSharedPreferenceChangeListener l = (p, key) -> {
			if ("online".equals(key)) {
				online.add(p.getBoolean(key, false));
			}
		};
		// The listener is registered after login, so only the writes caused by the noLogin answer
		// are recorded.
		prefs().registerOnSharedPreferenceChangeListener(l);

		String session = prefs().getString("JSESSIONID", null);
		ErpServer.reset(); // the server forgets the session
		// A plain request from main's DataLoader meets the dropped session.
		DataLoader.getInstance(main).get(DataLoader.getInstance(main).getServerUrl() + "/home.action");
		// Two writes are expected: false when the noLogin answer arrives, then true after the new
		// login.
		waitFor(() -> online.size() == 2);
		assertEquals(Arrays.asList(false, true), online);
		assertNotEquals(session, prefs().getString("JSESSIONID", null)); // the new login's session is kept
	}
}
