/*
 * Drives the messaging screens against the ERP server from erpstub: the contacts list and its
 * search, the employee card, the chat screen, the conversation list on the messages tab, and the
 * ERPService poll that fills that list and posts notifications. Each test enters through login()
 * or mainScreen(). It reaches later screens by clicking views and taking the next activity the
 * current one started. Server state is also written or read from outside the app, over HTTP
 * sessions opened as another phone (writes, unreadAuthors, session, post, connect). This lets a
 * test play a colleague sending a message, or inspect what the server still counts as unread.
 * mainScreen keeps the main activity's controller so comeBack can pause and resume it and the tab
 * pages reload.
 */
package com.sf.scanhouse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.scanhouse.activity.ChatActivity;
import com.sf.scanhouse.activity.EmployeeActivity;
import com.sf.scanhouse.activity.LinkManActivity;
import com.sf.scanhouse.activity.MainActivity;
import com.sf.scanhouse.entity.ChatMessage;
import com.sf.scanhouse.entity.Employee;
import com.sf.scanhouse.entity.LinkMessage;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.util.MD5;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import erpstub.ErpServer;

/** Messages: contacts, employee card, chat, the conversation list and the polling service (seeded 1001 张伟). */
public class MessagesTest extends AppTestBase {

	@Test
	public void contactsAreSortedByPinyinFilterAndOpenTheCardOrTheChat() {
		MainActivity main = login();
		LinkManActivity contacts = contactsFromMePage(main);
		// The three seeded employees in pinyin order; names() leaves out null adapter items, so
		// only employee rows appear here.
		assertEquals("[李娜, 王强, 张伟]", names(contacts));
		contacts.findViewById(R.id.house_list_top_title_search).performClick();
		TextView search = contacts.findViewById(R.id.link_man_title_search_text);
		assertEquals(View.VISIBLE, search.getVisibility());
		// The search matches a pinyin fragment, a character of the name and a phone number, and
		// each narrows the list to a single employee.
		search.setText("wang");
		assertEquals("[王强]", names(contacts));
		search.setText("娜");
		assertEquals("[李娜]", names(contacts));
		search.setText("13800000001");
		assertEquals("[张伟]", names(contacts));
		// Clearing the search restores the full list, so row 1 is again the second employee and
		// its card opens with empId 1003.
		search.setText("");
		clickRow(contacts.findViewById(R.id.link_man_list), 1);
		Intent card = shadowOf(contacts).getNextStartedActivity();
		assertEquals(EmployeeActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(1003, card.getIntExtra("empId", 0));

		// Opened from the messages tab, the same activity acts as a picker: a row starts a chat
		// carrying empId and name instead of opening the card, and the picker finishes itself.
		LinkManActivity picker = contactsFromMessagesTab(main);
		assertEquals("选择联系人", text(picker, R.id.link_man_title_default_text));
		clickRow(picker.findViewById(R.id.link_man_list), 0);
		Intent chat = shadowOf(picker).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1002, chat.getIntExtra("empId", 0));
		assertEquals("李娜", chat.getStringExtra("name"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void employeeCardShowsTheEmployeeAndDials() {
		LinkManActivity contacts = contactsFromMePage(login());
		clickRow(contacts.findViewById(R.id.link_man_list), 0);
		EmployeeActivity card = next(contacts, EmployeeActivity.class);
		// The card fills its fields after it loads, so the test waits for the name before reading
		// the other fields.
		waitFor(() -> text(card, R.id.employee_info_name).equals("李娜"));
		assertEquals("安家地产", text(card, R.id.employee_company_edit_text));
		assertEquals("西门店", text(card, R.id.employee_organ_edit_text));
		assertEquals("店长", text(card, R.id.employee_pos_edit_text));
		assertEquals("lina@anjia.example", text(card, R.id.employee_email_edit_text));
		assertEquals("13800000002", text(card, R.id.employee_phone_edit_text));
		card.findViewById(R.id.employee_call_tel_button).performClick();
		// The dial button starts ACTION_CALL with a tel: URI built from the phone number the card
		// shows.
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
	}

	@Test
	public void chatLoadsMarksReadSendsAndOpensPanels() throws Exception {
		// Uses mainScreen rather than login so the main activity can later be paused and resumed
		// with comeBack.
		ActivityController<MainActivity> main = mainScreen();
		ChatActivity chat = chatWithLiNa(main.get());
		ListView list = chat.findViewById(R.id.chat_list);
		// The seeded conversation with 1002 has four messages. Type 1 rows use the left text view
		// and type 2 rows the right one, so the single sent message is at index 1.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("[1, 2, 1, 1]", types(list));
		assertNotNull(row(list, 0).findViewById(R.id.chat_left_text_content));
		assertEquals("回了，说周末可以看房。", text(row(list, 1), R.id.chat_right_text_content));
		waitFor(() -> unreadAuthors().equals("[1003]")); // msgOk

		TextView box = chat.findViewById(R.id.chat_text_edit);
		box.setText("周六见");
		chat.findViewById(R.id.chat_send_button).performClick();
		// A successful send appends a type 2 row and empties the box.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals(2, ((ChatMessage) list.getAdapter().getItem(4)).getType());
		assertEquals("周六见", text(row(list, 4), R.id.chat_right_text_content));
		assertEquals("", box.getText().toString());
		// Resuming the main screen reloads the messages tab: the conversation with 1002 comes
		// first and shows the text just sent as its content.
		comeBack(main);
		LinkMessage liNa = (LinkMessage) ((ListView) main.get().findViewById(R.id.msg_list)).getAdapter().getItem(0);
		assertEquals("李娜", liNa.getName());
		assertEquals("周六见", liNa.getContent());

		View panel = chat.findViewById(R.id.chat_sliding_drawer_content);
		// chat_send_image opens a one-page panel and makes the text box INVISIBLE. chat_brow_image
		// opens a three-page panel and chat_add_image a two-page one. A second click on
		// chat_add_image hides the panel (GONE).
		chat.findViewById(R.id.chat_send_image).performClick();
		assertPanel(chat, 1, View.INVISIBLE);
		chat.findViewById(R.id.chat_brow_image).performClick();
		assertPanel(chat, 3, View.VISIBLE);
		chat.findViewById(R.id.chat_add_image).performClick();
		assertPanel(chat, 2, View.VISIBLE);
		chat.findViewById(R.id.chat_add_image).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		// The title image opens the card of the chat partner, 1002.
		chat.findViewById(R.id.chat_title_man_image).performClick();
		Intent card = shadowOf(chat).getNextStartedActivity();
		assertEquals(EmployeeActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(1002, card.getIntExtra("empId", 0));
	}

	@Test
	public void conversationListIsNewestFirstWithCountsTapAndLongPress() {
		ActivityController<MainActivity> main = mainScreen();
		// The first poll fetches the seeded unread messages and posts one notification per author,
		// two in all.
		poll(service(), 1);
		waitFor(() -> notifications().size() == 2);
		comeBack(main);
		ListView list = main.get().findViewById(R.id.msg_list);
		// Newest first: 1003's single new message sits above 1002's two.
		assertEquals("[王强 1, 李娜 2]", conversations(list));
		View liNaRow = list.getChildAt(1);
		assertEquals(View.VISIBLE, liNaRow.findViewById(R.id.msg_item_red_text).getVisibility());

		// Clicking a row opens its chat and hides that row's red count badge straight away, before
		// any resume.
		list.performItemClick(liNaRow, 1, 1);
		Intent chat = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1002, chat.getIntExtra("empId", 0));
		assertEquals(View.GONE, liNaRow.findViewById(R.id.msg_item_red_text).getVisibility());

		// Marking row 1 unread and row 0 read changes the counts to 1 and 0. The list only shows
		// them after comeBack.
		longPress(list, 1, "标为未读");
		longPress(list, 0, "标为已读");
		comeBack(main);
		assertEquals("[王强 0, 李娜 1]", conversations(list));
		// Deleting row 0 removes that whole conversation, leaving one row.
		longPress(list, 0, "删除该聊天");
		comeBack(main);
		assertEquals("[李娜 1]", conversations(list));
	}

	@Test
	public void pollingStoresNotifiesFeedsListAndChatAndSkipsShownMessages() throws Exception {
		MainActivity main = login();
		// The messages tab is shown first because this test reads msg_list right after polling,
		// with no comeBack.
		main.findViewById(R.id.id_indicator_one).performClick();
		waitFor(() -> true);
		ServiceController<ERPService> service = service();
		poll(service, 1);
		waitFor(() -> notifications().size() == 2);
		ListView list = main.findViewById(R.id.msg_list);
		assertEquals("[王强 1, 李娜 2]", conversations(list));
		// Notifications are keyed by the author's id, so there is one per conversation.
		Notification wangQiang = notifications().getNotification(1003);
		assertEquals("王强", wangQiang.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("下午的例会改到三点。", wangQiang.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The PendingIntent is kept before cancelAll. It is used later to check that it still
		// opens 1003's chat after 1002 gets a newer notification.
		PendingIntent openWangQiang = wangQiang.contentIntent;
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		writes("13800000002", "abc123", 1002, "钥匙在我这");
		poll(service, 2); // brings 3, 4 and 5 again (unread until msgOk): already shown, nothing added
		// The new message from 1002 raises its count from 2 to 3 and moves it to the top.
		waitFor(() -> conversations(list).equals("[李娜 3, 王强 1]"));
		// Only the newly stored message is notified, since cancelAll removed the earlier ones and
		// re-fetched messages are skipped.
		assertEquals(1, notifications().size());
		assertEquals("钥匙在我这", notifications().getNotification(1002).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		openWangQiang.send(); // still 王强's chat after 李娜's later notification
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(1003, opened.getIntExtra("empId", 0));
		// The chat is built from the notification's own intent. Opening it clears the notification
		// for 1003 and loads that conversation's two messages.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		assertEquals("王强", text(chat, R.id.chat_title_text));
		assertNull(notifications().getNotification(1003));
		ListView chatList = chat.findViewById(R.id.chat_list);
		waitFor(() -> chatList.getAdapter().getCount() == 2);

		// A message arriving while this chat is open is appended by the next poll as an incoming
		// type 1 row. The conversation list moves 1003 to the top with count 2.
		writes("13800000003", "wq2024", 1003, "我到楼下了");
		poll(service, 3);
		waitFor(() -> chatList.getAdapter().getCount() == 3);
		assertEquals(1, ((ChatMessage) chatList.getAdapter().getItem(2)).getType());
		assertEquals("我到楼下了", text(row(chatList, 2), R.id.chat_left_text_content));
		assertEquals("[王强 2, 李娜 3]", conversations(list));
	}

	@Test
	public void emptyOrRefusedMessageIsNotShown() {
		ChatActivity chat = chatWithLiNa(login());
		ListView list = chat.findViewById(R.id.chat_list);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// With an empty box the send only shows a toast and adds no row.
		chat.findViewById(R.id.chat_send_button).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());

		waitFor(() -> unreadAuthors().equals("[1003]")); // msgOk answered before the session ends
		// Once the session is gone the send fails: an error toast appears, the row count stays at
		// 4 and the typed text stays in the box.
		ErpServer.reset(); // the session ends: the server refuses the send
		TextView box = chat.findViewById(R.id.chat_text_edit);
		box.setText("周六见");
		chat.findViewById(R.id.chat_send_button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("错误："));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("周六见", box.getText().toString());
	}

	// ---- helpers ----

	/** login() keeping the main screen's controller, to pause and resume it as a chat opened over it does. */
	private ActivityController<MainActivity> mainScreen() {
		LoginActivity login = bindCompany();
		typeLogin(login, PHONE, PASSWORD);
		// Waits until login has started its next activity, then builds MainActivity from that very
		// intent so it gets the same extras.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		// Leaves the main screen on the messages tab, which the chat and list tests rely on.
		main.get().findViewById(R.id.id_indicator_one).performClick();
		waitFor(() -> true);
		return main;
	}

	/** The main screen shown again (its pages resume) after a screen opened over it closes. */
	private static void comeBack(ActivityController<MainActivity> main) {
		// Pause then resume runs the same lifecycle calls a returning screen gets, so the pages'
		// resume code runs again.
		main.pause().resume();
		waitFor(() -> true);
	}

	private static LinkManActivity contactsFromMePage(MainActivity main) {
		main.findViewById(R.id.id_indicator_four).performClick();
		waitFor(() -> true);
		main.findViewById(R.id.my_btn_link_man).performClick();
		return loaded(next(main, LinkManActivity.class));
	}

	private static LinkManActivity contactsFromMessagesTab(MainActivity main) {
		main.findViewById(R.id.id_indicator_one).performClick();
		waitFor(() -> true);
		main.findViewById(R.id.fragment_house_top_title_add).performClick();
		return loaded(next(main, LinkManActivity.class));
	}

	private static LinkManActivity loaded(LinkManActivity contacts) {
		// Ready once the count text is set and the list holds more than one item.
		waitFor(() -> text(contacts, R.id.link_man_max_text) != null
				&& ((ListView) contacts.findViewById(R.id.link_man_list)).getAdapter().getCount() > 1);
		return contacts;
	}

	private static ChatActivity chatWithLiNa(MainActivity main) {
		LinkManActivity picker = contactsFromMessagesTab(main);
		clickRow(picker.findViewById(R.id.link_man_list), 0);
		return next(picker, ChatActivity.class);
	}

	private static String names(LinkManActivity contacts) {
		ListAdapter adapter = ((ListView) contacts.findViewById(R.id.link_man_list)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item != null) {
				names.add(((Employee) item).getName());
			}
		}
		return names.toString();
	}

	private static String types(ListView list) {
		List<Integer> types = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			types.add(((ChatMessage) list.getAdapter().getItem(i)).getType());
		}
		return types.toString();
	}

	private static String conversations(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			LinkMessage m = (LinkMessage) list.getAdapter().getItem(i);
			rows.add(m.getName() + " " + m.getNewCount());
		}
		return rows.toString();
	}

	/**
	 * Builds a fresh row view from the adapter (no view to reuse), so rows can be checked whether
	 * or not they are laid out on screen.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void clickRow(ListView list, int position) {
		// The position doubles as the item id in the click.
		list.performItemClick(row(list, position), position, position);
	}

	/** Long-presses the shown row and picks the item of the dialog. */
	private static void longPress(ListView list, int position, String item) {
		// Lets the list lay out first, because the listener is called with a visible child. The
		// dialog item is found by its label, so menu order does not matter.
		waitFor(() -> true);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<String> items = new ArrayList<>();
		for (CharSequence c : dialog.getItems()) {
			items.add(c.toString());
		}
		dialog.clickOnItem(items.indexOf(item));
	}

	private static void assertPanel(Activity chat, int pages, int textBox) {
		View panel = chat.findViewById(R.id.chat_sliding_drawer_content);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// pages is the panel's child count; textBox is the expected visibility of the text field.
		assertEquals(pages, ((android.view.ViewGroup) panel).getChildCount());
		assertEquals(textBox, chat.findViewById(R.id.chat_text_edit).getVisibility());
	}

	/** The polling service, started as the alarm of MainActivity starts it. */
	private ServiceController<ERPService> service() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Takes the intent from the next scheduled alarm's PendingIntent, so the service starts
		// with exactly what MainActivity scheduled. It is only created here, and each poll is a
		// separate startCommand.
		Intent intent = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		return Robolectric.buildService(ERPService.class, intent).create();
	}

	private static void poll(ServiceController<ERPService> service, int startId) {
		// Each poll passes a new startId (1, 2, 3) as successive starts by the system would.
		service.startCommand(0, startId);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** A colleague writes to 张伟 from his or her own phone: a session of its own on the stand-in. */
	private static void writes(String phone, String password, int authorId, String content) throws Exception {
		// Posts as the author to receiver 1001 and expects the server to answer "ok". The content
		// is URL-encoded as UTF-8 so non-ASCII text survives the form body.
		assertEquals("ok", post("/mobile/message!sendMsg.action", "authorId=" + authorId
				+ "&empId=1001&content=" + URLEncoder.encode(content, "UTF-8"), session(phone, password)));
	}

	/** The authors of 张伟's unread messages on the server, asked from another phone of his. */
	private static String unreadAuthors() {
		try {
			// Parses the unread list with the server's date format. It then reduces it to distinct
			// author ids in first-seen order, for example "[1003]".
			String json = post("/mobile/message!getNewMessage.action", "userId=1001", session(PHONE, PASSWORD));
			List<ChatMessage> unread = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json, new TypeToken<List<ChatMessage>>() {}.getType());
			return unread.stream().map(ChatMessage::getAuthorId).distinct().collect(Collectors.toList()).toString();
		} catch (Exception e) {
			// Checked exceptions become an AssertionError so the method can be used inside waitFor
			// lambdas.
			throw new AssertionError(e);
		}
	}

	private static String session(String phone, String password) throws Exception {
		// Logs in the way the app does, with company 1, the phone and the MD5 of the password.
		// Only the cookie's name=value part before the first semicolon is kept.
		HttpURLConnection login = connect("/mLogin", "companyId=1&m=" + phone + "&p=" + MD5.getMD5(password), null);
		return login.getHeaderField("Set-Cookie").split(";")[0];
	}

	private static String post(String path, String form, String cookie) throws Exception {
		return new String(connect(path, form, cookie).getInputStream().readAllBytes(), UTF_8);
	}

	private static HttpURLConnection connect(String path, String form, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ErpServer.baseUrl() + path).openConnection();
		// With output enabled the form is sent as the request body. Writing it before reading the
		// response code sends the request, and any status other than 200 fails the test.
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		c.getOutputStream().write(form.getBytes(UTF_8));
		assertEquals(200, c.getResponseCode());
		return c;
	}
}
