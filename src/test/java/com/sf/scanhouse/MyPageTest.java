/*
 * Drives the me tab of the logged-in main screen through Robolectric and checks every screen it
 * opens. Each test starts from myPage(), clicks one button, then follows what the app produced:
 * the Intent it started, the latest alert dialog, or the latest toast. The tests also depend on
 * state outside themselves: the app's preferences, the toasts and dialogs Robolectric records, and
 * the server's session. Checks on that state therefore come after waits that let the requests
 * finish. The welcome page tests install PostingWebView so the WebView's POST can be read and then
 * replayed by fetch().
 */
package com.sf.scanhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpResponseListener;
import com.sf.scanhouse.activity.AboutActivity;
import com.sf.scanhouse.activity.ChangePasswordActivity;
import com.sf.scanhouse.activity.EmployeeActivity;
import com.sf.scanhouse.activity.MainActivity;
import com.sf.scanhouse.comm.DataLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The me page (MyFragment) and what it opens: profile, password change, about, update check, logout; the welcome page. */
public class MyPageTest extends AppTestBase {

	/** Logs in and shows the me page (fourth tab). */
	private MainActivity myPage() {
		MainActivity main = login();
		main.findViewById(R.id.id_indicator_four).performClick();
		// The condition is already true, so this wait ends on its first check; callers read the
		// tab only after it returns.
		waitFor(() -> true);
		return main;
	}

	/**
	 * Matches only the most recent toast, and only on exact text. A matching toast that a later
	 * one replaced is missed. While no toast exists the latest text is null, and equals is called
	 * on text, so a null never matches.
	 */
	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Gives -1 when the view shows no drawable or one that is not a BitmapDrawable, so a wait on a
	 * height keeps polling until a bitmap of that height is set.
	 */
	private static int bitmapHeight(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getHeight() : -1;
	}

	@Test
	public void myPageShowsTheEmployeeAndItsTopOpensMyInfo() {
		MainActivity main = myPage();
		assertEquals("张伟", text(main, R.id.fragment_my_user_name_text));
		assertEquals("东门店 - 置业顾问", text(main, R.id.fragment_my_user_organ_text));
		// The photo arrives after the page is shown, so its height is polled rather than asserted
		// once.
		waitFor(() -> bitmapHeight(main.findViewById(R.id.my_img_photo)) == 48); // the stand-in's 64x48 photo

		main.findViewById(R.id.my_top_layout).performClick();
		EmployeeActivity me = next(main, EmployeeActivity.class);
		assertEquals("我的信息", text(me, R.id.employee_title_text));
		// When the screen is opened from the top of the me page, the bottom layout is GONE, not
		// merely INVISIBLE.
		assertEquals(View.GONE, me.findViewById(R.id.employee_bottom_layout).getVisibility());
		// The fields fill only after a request, so the test waits for the name first. It then
		// reads the other fields without waiting, because they are expected to come from the same
		// answer.
		waitFor(() -> "张伟".equals(text(me, R.id.employee_info_name)));
		assertEquals("安家地产", text(me, R.id.employee_company_edit_text));
		assertEquals("东门店", text(me, R.id.employee_organ_edit_text));
		assertEquals("置业顾问", text(me, R.id.employee_pos_edit_text));
		assertEquals("zhangwei@anjia.example", text(me, R.id.employee_email_edit_text));
		assertEquals(PHONE, text(me, R.id.employee_phone_edit_text));
	}

	/**
	 * Submits the three fields as given. Robolectric records startActivity but does not launch the
	 * activity, so the password screen is built from the recorded Intent. Callers read the outcome
	 * from toasts: local refusals show at once, while server answers need a wait.
	 */
	private ChangePasswordActivity changePassword(MainActivity main, String old, String new1, String new2) {
		main.findViewById(R.id.my_btn_modify_password).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
		assertEquals("当前账号：张伟", text(change, R.id.change_password_emp_name_text));
		((TextView) change.findViewById(R.id.change_password_old_text)).setText(old);
		((TextView) change.findViewById(R.id.change_password_new1_text)).setText(new1);
		((TextView) change.findViewById(R.id.change_password_new2_text)).setText(new2);
		change.findViewById(R.id.change_password_save_button).performClick();
		return change;
	}

	@Test
	public void changedPasswordForcesANewLoginThatOnlyTheNewPasswordPasses() {
		MainActivity main = myPage();
		ChangePasswordActivity change = changePassword(main, PASSWORD, "new-pass1", "new-pass1");
		// The success toast appears only after the server answers, so the stored fields are
		// checked after it.
		waitForToast("密码修改成功,请重新登录！");
		// Both stored password keys must be gone after a successful change.
		assertNull(prefs().getString("password", null));
		assertNull(prefs().getString("password1", null));
		// Both the password screen and the main screen finish, so the login screen opened next is
		// all that is left.
		assertTrue(change.isFinishing() && main.isFinishing());

		LoginActivity login = next(change, LoginActivity.class);
		// The old password is now refused with the server's message.
		typeLogin(login, PHONE, PASSWORD);
		waitFor(() -> "用户名或密码错误！".equals(text(login, R.id.login_msg)));
		TextView password = login.findViewById(R.id.login_code_editText);
		password.setText("new-pass1");
		password.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's done: a second click would be too soon
		next(login, MainActivity.class);
	}

	@Test
	public void passwordChangeRefusesDifferentNewPasswordsAShortOneAndAWrongOldOne() {
		MainActivity main = myPage();
		ChangePasswordActivity change = changePassword(main, PASSWORD, "new-pass1", "new-pass2");
		// Mismatched new passwords are refused before any request, so the toast is read without
		// waiting.
		assertEquals("输入的新密码两次密码不一致！", ShadowToast.getTextOfLatestToast());

		((TextView) change.findViewById(R.id.change_password_new1_text)).setText("12345");
		((TextView) change.findViewById(R.id.change_password_new2_text)).setText("12345");
		change.findViewById(R.id.change_password_save_button).performClick();
		// Five characters is below the 6 to 20 range, so this is also refused at once.
		assertEquals("新密码长度必须6-20位之间！", ShadowToast.getTextOfLatestToast());

		((TextView) change.findViewById(R.id.change_password_old_text)).setText("wrong1");
		((TextView) change.findViewById(R.id.change_password_new1_text)).setText("new-pass1");
		((TextView) change.findViewById(R.id.change_password_new2_text)).setText("new-pass1");
		change.findViewById(R.id.change_password_save_button).performClick();
		// A wrong old password passes the local checks and is refused by the server, so this toast
		// needs a wait.
		waitForToast("原密码错误");
		// On failure, neither activity finishes.
		assertFalse(change.isFinishing() || main.isFinishing());
		// The stored password is still the 32-character value written at login, so the refused
		// change left it untouched.
		assertEquals(32, prefs().getString("password", "").length());
	}

	@Test
	public void aboutShowsTheAppsVersion() {
		MainActivity main = myPage();
		main.findViewById(R.id.my_btn_about).performClick();
		AboutActivity about = next(main, AboutActivity.class);
		assertEquals("版本：1.0", text(about, R.id.about_version_text));
	}

	@Test
	public void updateCheckOnTheNewestVersionSaysSo() throws Exception {
		// Setting the installed versionName to 1.1 makes it equal to the version the server
		// offers, which the next test's dialog names as scanhouse-1.1.apk. The check therefore
		// finds nothing newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		MainActivity main = myPage();
		main.findViewById(R.id.my_btn_update).performClick();
		waitForToast("当前是最新版本！");
		// When nothing is newer, no question dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerBuildIsDownloadedAndRefusedByTheSignatureCheck() throws Exception {
		MainActivity main = myPage();
		main.findViewById(R.id.my_btn_update).performClick();
		// The dialog appears only after the version request returns, so the test polls for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本，scanhouse-1.1.apk，是否现在更新？", shadowOf(question).getMessage().toString());
		// Accepting starts the download; the downloaded package is then checked and refused.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("安装包校验失败！");
		// The file is saved in the cache directory under the name the dialog showed, and it stays
		// there after the refusal.
		File apk = new File(app.getCacheDir(), "scanhouse-1.1.apk");
		try (ZipFile zip = new ZipFile(apk)) { // downloaded whole: the stand-in's placeholder zip
			assertTrue(zip.getEntry("README.txt") != null);
		}
		assertNull(shadowOf(main).getNextStartedActivity()); // no installer
	}

	@Test
	public void logoutKeepsPhoneAndCompanyEndsTheSessionAndOpensLogin() {
		MainActivity main = myPage();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted by hand before logout, so an empty list afterwards shows that
		// logout cancelled it.
		nm.notify(1002, new Notification());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Login scheduled exactly one alarm, which logout must cancel.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		main.findViewById(R.id.my_btn_exit).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗？", shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);

		// Every other key, including the stored password and the employee fields, must be gone
		// after logout.
		Set<String> kept = new HashSet<>(prefs().getAll().keySet());
		kept.remove("JSESSIONID"); // the exit request's HttpUtil.updateCookies stores the ended session's id again
		assertEquals(new HashSet<>(Arrays.asList("empPhone", "companyId", "companyName", "serverUrl")), kept);
		assertEquals(PHONE, prefs().getString("empPhone", null));
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertTrue(main.isFinishing());
		next(main, LoginActivity.class);

		// the stand-in has ended the session: the same client's session probe is answered 203
		AtomicInteger status = new AtomicInteger();
		waitFor(() -> {
			if (status.get() == 0) {
				status.set(-1);
				// The post is made inside the wait so it is sent once, on the first poll; later
				// polls only check whether the answer has come.
				DataLoader.getInstance(main).post(prefs().getString("serverUrl", null) + "/home.action", null,
						new AbHttpResponseListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onFinish() {
							}

							@Override
							public void onFailure(int code, String content, Throwable error) {
								status.set(code);
							}
						});
			}
			return status.get() > 0;
		});
		assertEquals(203, status.get());
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void welcomePageLoadsTheStandInsGreetingForTheEmployee() throws Exception {
		MainActivity main = login();
		// Shadow.extract returns the PostingWebView attached to the welcome WebView, which holds
		// what the main screen posted when the page loaded.
		PostingWebView web = Shadow.extract(main.findViewById(R.id.welcome_webview));
		assertEquals(prefs().getString("serverUrl", null) + "/mobile/index!welcome.action", web.postedUrl);
		assertEquals("userId=1001&p=123456", web.postedForm); // the password in the form, not in the URL
		// fetch sends no cookies, so the greeting shows the page authenticates from the posted
		// userId and p alone.
		assertTrue(fetch(web.postedUrl, web.postedForm).contains("您好，张伟！"));
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void welcomePageRefusesAWrongPassword() throws Exception {
		MainActivity main = login();
		PostingWebView web = Shadow.extract(main.findViewById(R.id.welcome_webview));
		// Only the password in the form is changed, so the refusal shows that p is checked against
		// the user.
		String page = fetch(web.postedUrl, web.postedForm.replace("p=123456", "p=654321"));
		assertTrue(page.contains("身份验证失败") && !page.contains("张伟"));
	}

	/** Records what the WebView is asked to post, which Robolectric's WebView leaves out. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both fields stay null until postUrl is called.
		 */
		String postedUrl;
		String postedForm;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// The body is decoded as UTF-8, the charset fetch uses to encode it when replaying.
			postedForm = new String(postData, StandardCharsets.UTF_8);
		}
	}

	/** Posts the form as the WebView does: no cookies. */
	private static String fetch(String url, String form) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST with the written bytes as its body. No
		// Cookie header is set, so the server sees no session.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// getInputStream throws IOException on an error status, so a refusal page must come with a
		// success status for it to be read here.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		} finally {
			// Disconnecting in finally releases the connection even when reading fails.
			c.disconnect();
		}
	}
}
