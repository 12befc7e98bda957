/*
 * Drives the customer screens end to end against ErpServer's seeded data. Each test logs in and
 * then works through MainActivity's customers tab or a house detail, checking lists, detail
 * fields, toasts and the intents that activities start. Robolectric only records a started
 * activity, so each one is built by hand from its captured intent, and results are passed back
 * with receiveResult. The private helpers at the end wrap the common steps; rows() and loaded()
 * treat the adapter's last item as a footer whose text reports the paging state.
 */
package com.sf.scanhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sf.scanhouse.activity.*;
import com.sf.scanhouse.entity.Code;
import com.sf.scanhouse.entity.Customer;
import com.sf.scanhouse.entity.House;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The customers tab, search, detail, add and edit, follow-ups, matching and the area picker. */
public class CustomerTest extends AppTestBase {

	@Test
	public void customersTabPagesSortsSwitchesTabsAndOpensARow() {
		MainActivity main = login();
		CustomListFragment tab = customersTab(main);
		ListView list = tab.getView().findViewById(R.id.custom_list);
		// The first page holds 20 customers. The footer is the adapter's 21st item, at position
		// 20.
		waitFor(() -> rows(list).size() == 20);
		assertEquals("当前 20 条，点击这里加载更多...", footer(list));
		assertEquals("王先生 [求购]", rowText(list, 0, R.id.list_custom_item_name));
		// Clicking the footer's view asks for page 2. The total becomes 24 and the footer switches
		// to its final-count text.
		list.getAdapter().getView(20, null, list).performClick(); // the footer
		waitFor(() -> rows(list).size() == 24);
		assertEquals("已经没有咯，共 24 条！", footer(list));

		// The sort button opens a popup with four orderings. Choosing one reloads from page 1,
		// hence 20 rows again with a different first row.
		tab.getView().findViewById(R.id.custom_sort_btn).performClick();
		ListView sorts = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		assertEquals(4, sorts.getCount());
		sorts.performItemClick(null, 0, 0); // 录入时间倒序
		waitFor(() -> rows(list).size() == 20 && rows(list).get(0).equals("吴女士"));
		list.setSelection(20); // scrolled to the bottom: the second stop there loads the next page
		waitFor(() -> list.getLastVisiblePosition() == 20);
		// Called directly because nothing scrolls under Robolectric. The earlier wait makes sure
		// the footer counts as visible, and only the second idle stop loads the page.
		tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list).size() == 24);

		// The favourites tab replaces the list with its three rows.
		tab.getView().findViewById(R.id.fragment_custom_collection).performClick();
		waitFor(() -> rows(list).size() == 3);
		assertEquals(List.of("周先生", "李女士", "赵女士"), rows(list)); // favourites, still newest entry first
		tab.onRefresh(); // pull to refresh: page 1 again, in place of what was shown
		// The footer check shows that the refresh's answer has arrived, not merely that the old
		// three rows are still on screen.
		waitFor(() -> rows(list).size() == 3 && footer(list).startsWith("已经"));
		assertEquals(List.of("周先生", "李女士", "赵女士"), rows(list));

		// Row 1 is the second favourite, and the detail intent carries its id, 2.
		tap(list, 1);
		// No wait is needed here because tap already flushed the looper after the click.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("id", 0));
	}

	@Test
	public void searchFiltersByEveryFieldAndKeepsAHistory() {
		MainActivity main = login();
		CustomFindActivity find = openSearch(main);
		// The history area is hidden while no search has been saved, as on a fresh install.
		assertEquals(View.GONE, find.findViewById(R.id.find_query_layout).getVisibility());
		type(find, R.id.custom_find_search_edit_text, "女士");
		select(find, R.id.custom_find_bus1_spinner, "福田区");
		settle(); // the first level's initial selection loads the second level too
		select(find, R.id.custom_find_bus2_spinner, "华强北");
		((RadioButton) find.findViewById(R.id.custom_find_trade_way_radio_1)).setChecked(true);
		select(find, R.id.custom_find_fitment_spinner, "简装");
		select(find, R.id.custom_find_purpose_spinner, "标准住宅");
		select(find, R.id.custom_find_room_spinner, "3");
		type(find, R.id.custom_find_price1_edit, "3000");
		type(find, R.id.custom_find_price2_edit, "5000");
		type(find, R.id.custom_find_area1_edit, "100");
		type(find, R.id.custom_find_area2_edit, "120");
		// Only one seeded customer matches every filter at once. loaded() waits for the final
		// footer before the rows are read.
		click(find, R.id.custom_find_submit_bt);
		CustomFindListActivity found = next(find, CustomFindListActivity.class);
		ListView list = found.findViewById(R.id.custom_find_list);
		loaded(list);
		assertEquals(List.of("李女士"), rows(list));

		// Reopening the search shows the previous query as one history tag. Its text lists trade
		// way, areas, rooms, purpose and fitment, but not the price or area ranges. Tapping the
		// tag repeats the search with the same result.
		find = openSearch(main);
		ViewGroup history = find.findViewById(R.id.custom_find_flow_layout);
		assertEquals(1, history.getChildCount());
		TextView tag = (TextView) history.getChildAt(0);
		assertEquals("求租  福田区 华强北 3房 标准住宅 简装", tag.getText().toString());
		tag.performClick();
		ListView again = next(find, CustomFindListActivity.class).findViewById(R.id.custom_find_list);
		loaded(again);
		assertEquals(List.of("李女士"), rows(again));

		find = openSearch(main);
		// Clearing the history asks for confirmation. The positive button empties the tags and
		// hides the area again.
		click(find, R.id.find_rubbish_text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(0, ((ViewGroup) find.findViewById(R.id.custom_find_flow_layout)).getChildCount());
		assertEquals(View.GONE, find.findViewById(R.id.find_query_layout).getVisibility());
	}

	@Test
	public void tapsBeforeTheCustomerHasArrivedDoNothing() throws Exception {
		MainActivity main = login();
		ListView list = customersTab(main).getView().findViewById(R.id.custom_list);
		waitFor(() -> rows(list).size() > 0);
		// Inside this block the detail request cannot be answered, so every action is tapped while
		// the customer has not yet loaded. None of them may start an activity.
		beforeTheServerAnswers(() -> {
			tap(list, 0);
			CustomViewActivity view = next(main, CustomViewActivity.class);
			for (int id : new int[] { R.id.custom_view_title_fav_image, R.id.custom_view_title_edit_image,
					R.id.custom_view_matching_bt, R.id.custom_view_import_broker_layout, R.id.tv_title_right })
				click(view, id);
			assertNull(shadowOf(view).getNextStartedActivity());
		});
	}

	@Test
	public void detailShowsTheCustomerAndItsActions() {
		MainActivity main = login();
		CustomViewActivity view = openCustomer(main, 0);
		// The fields are read in a fixed order so that the assertion below compares them as one
		// list against the first seeded customer.
		int[] fields = { R.id.custom_view_custom_no_text, R.id.custom_view_business_text, R.id.custom_view_public_text,
				R.id.custom_view_state_text, R.id.custom_view_price_text, R.id.custom_view_house_type_text,
				R.id.custom_view_area_text, R.id.custom_view_usages_text, R.id.custom_view_city_text,
				R.id.custom_view_remark_text, R.id.custom_view_import_broker_text };
		List<String> shown = new ArrayList<>();
		for (int id : fields) {
			shown.add(text(view, id));
		}
		assertEquals(List.of("KY30001", "求购", "公客", "有效", "200 - 400万元", "2室", "50 - 130平米", "标准住宅", "福田区",
				"急需入住", "张伟"), shown);
		// ll_content holds one child view per follow-up record.
		ViewGroup records = view.findViewById(R.id.ll_content);
		assertEquals(1, records.getChildCount());
		assertEquals("带看 [通过]", ((TextView) records.getChildAt(0).findViewById(R.id.tv_title_text)).getText().toString());

		click(view, R.id.custom_view_title_fav_image);
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));

		// The first tap fetches the number from the server and reveals the SMS button. A second
		// tap on the same button then dials that number.
		click(view, R.id.custom_view_get_phone_number_bt);
		waitFor(() -> view.findViewById(R.id.custom_view_send_message_bt).getVisibility() == View.VISIBLE);
		assertEquals("13655500011", text(view, R.id.custom_view_phone_number_text));
		click(view, R.id.custom_view_get_phone_number_bt);
		// Read straight after the click without waiting, so the dial intent has to be started
		// inside the click handler itself.
		Intent call = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13655500011", call.getDataString());
		click(view, R.id.custom_view_send_message_bt);
		Intent sms = shadowOf(view).getNextStartedActivity();
		assertEquals("smsto:13655500011", sms.getDataString());
		assertEquals("王先生，您好，", sms.getStringExtra("sms_body"));

		click(view, R.id.custom_view_title_edit_image);
		// The edit screen receives the customer's id, and the broker row opens EmployeeActivity
		// with empId 1001 from the customer data.
		assertEquals(1, next(view, CustomEditActivity.class).getIntent().getIntExtra("id", 0));
		click(view, R.id.custom_view_import_broker_layout);
		assertEquals(1001, next(view, EmployeeActivity.class).getIntent().getIntExtra("empId", 0));
		click(view, R.id.custom_view_matching_bt);
		// Matching receives the whole Customer as a Serializable extra rather than an id.
		assertEquals("王先生", ((Customer) started(view).getSerializableExtra("custom")).getCustomer());
	}

	@Test
	public void addThenEditACustomerAndTheListShowsIt() {
		MainActivity main = login();
		CustomListFragment tab = customersTab(main);
		ListView list = tab.getView().findViewById(R.id.custom_list);
		waitFor(() -> rows(list).size() == 20);
		list.getAdapter().getView(20, null, list).performClick(); // the footer: page 2
		waitFor(() -> rows(list).size() == 24);
		tab.getView().findViewById(R.id.fragment_custom_top_title_add).performClick();
		Intent add = started(main);
		// Built by hand from the captured intent, because Robolectric only records which
		// activities were started.
		CustomEditActivity edit = Robolectric.buildActivity(CustomEditActivity.class, add).setup().get();
		assertEquals("添加客源", text(edit, R.id.custom_edit_title_text));
		fillNew(edit, "陈小姐");
		save(edit);
		// Finishing marks a successful save, and the toast is checked only after that.
		waitFor(edit::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// Handing the edit's result back to MainActivity triggers the reload of page 1. That is
		// why the wait below expects 20 rows, not 25, with the new customer first.
		shadowOf(main).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> rows(list).size() == 20 && rows(list).get(0).equals("陈小姐")); // page 1 again
		assertEquals("当前 20 条，点击这里加载更多...", footer(list));
		assertEquals("陈小姐 [求购]", rowText(list, 0, R.id.list_custom_item_name));

		CustomViewActivity view = openCustomer(main, 0);
		click(view, R.id.custom_view_title_edit_image);
		CustomEditActivity change = next(view, CustomEditActivity.class);
		// The edit screen loads the customer and its spinner lists asynchronously, so all three
		// must be shown before the other fields are checked.
		waitFor(() -> text(change, R.id.activity_custom_edit_name_text).equals("陈小姐") && selected(change,
				R.id.custom_purpose_spinner).equals("标准住宅") && selected(change, R.id.custom_limits_spinner).equals("公客"));
		assertTrue(((RadioButton) change.findViewById(R.id.custom_trade_way_radio_1)).isChecked());
		assertEquals("13912345678", text(change, R.id.activity_custom_edit_mobile_text));
		type(change, R.id.activity_custom_edit_name_text, "陈女士");
		save(change);
		waitFor(change::isFinishing);
		// This edit was started from the detail, not from the list, so the list is refreshed by
		// hand.
		tab.onRefresh();
		waitFor(() -> rows(list).size() == 20 && rows(list).get(0).equals("陈女士"));
	}

	@Test
	public void refusedSaves() {
		MainActivity main = login();
		CustomListFragment tab = customersTab(main);
		tab.getView().findViewById(R.id.fragment_custom_top_title_add).performClick();
		CustomEditActivity edit = next(main, CustomEditActivity.class);
		// Each refusal leaves the activity open and shows a toast. The first one fires because the
		// name is empty.
		fillNew(edit, "");
		assertEquals("必须输入姓名！", saveRefused(edit));
		type(edit, R.id.activity_custom_edit_name_text, "陈小姐");
		// Ten digits are one short of a mobile number, so the mobile check refuses it.
		type(edit, R.id.activity_custom_edit_mobile_text, "1391234567");
		assertEquals("手机号码不正确！", saveRefused(edit));
		type(edit, R.id.activity_custom_edit_mobile_text, "13912345678");
		// A minimum of 130 against the 120 maximum typed by fillNew triggers the area range check.
		type(edit, R.id.custom_proportion_edit_min, "130");
		assertEquals("最小面积不能大于最大面积！", saveRefused(edit));
	}

	@Test
	public void followUpWithAViewingIsSavedAndShown() {
		MainActivity main = login();
		CustomViewActivity view = openCustomer(main, 0);
		click(view, R.id.tv_title_right);
		Intent toFollow = started(view);
		AddFollowRecordActivity follow = Robolectric.buildActivity(AddFollowRecordActivity.class, toFollow).setup().get();
		// Choosing this follow-up type reveals the row for the house number.
		select(follow, R.id.follow_add_type_spinner, "带看");
		assertEquals(View.VISIBLE, follow.findViewById(R.id.follow_add_no_layout).getVisibility());

		// This tap chains MatchingActivity and then HouseFindListActivity. Each is built from its
		// captured intent, and the results travel back in reverse order.
		click(follow, R.id.follow_add_no_layout);
		Intent toMatching = started(follow);
		MatchingActivity matching = Robolectric.buildActivity(MatchingActivity.class, toMatching).setup().get();
		assertEquals(View.VISIBLE, matching.findViewById(R.id.matching_find_keyword_layout).getVisibility());
		waitFor(() -> ((Spinner) matching.findViewById(R.id.matching_find_bus2_spinner)).getAdapter() != null);
		type(matching, R.id.matching_find_keyword_edit, "FY10003");
		click(matching, R.id.matching_find_submit_bt);
		Intent toHouses = started(matching);
		HouseFindListActivity houses = Robolectric.buildActivity(HouseFindListActivity.class, toHouses).setup().get();
		ListView houseList = houses.findViewById(R.id.house_find_list);
		waitFor(() -> houseList.getAdapter().getCount() == 2); // one row and the footer
		tap(houseList, 0);
		// Tapping a house finishes the list with its result. Receiving that result finishes
		// MatchingActivity, whose result then fills the number field.
		assertTrue(houses.isFinishing());
		shadowOf(matching).receiveResult(toHouses, shadowOf(houses).getResultCode(), shadowOf(houses).getResultIntent());
		assertTrue(matching.isFinishing());
		shadowOf(follow).receiveResult(toMatching, shadowOf(matching).getResultCode(), shadowOf(matching).getResultIntent());
		assertEquals("FY10003", text(follow, R.id.follow_add_no_text));

		type(follow, R.id.follow_add_content_text, "带客户看了华强花园");
		click(follow, R.id.follow_add_submit_bt);
		waitFor(follow::isFinishing);
		shadowOf(view).receiveResult(toFollow, shadowOf(follow).getResultCode(), shadowOf(follow).getResultIntent());
		ViewGroup records = view.findViewById(R.id.ll_content);
		assertEquals(2, records.getChildCount());
		// The new record is appended as the second child, with the current user shown as its
		// poster.
		assertEquals("我自己", ((TextView) records.getChildAt(1).findViewById(R.id.tv_title_sub_text)).getText().toString());

		// A second detail built from the same intent reloads from the server. The saved record is
		// its first child, so the server lists records newest first.
		CustomViewActivity again = Robolectric.buildActivity(CustomViewActivity.class, view.getIntent()).setup().get();
		ViewGroup kept = again.findViewById(R.id.ll_content);
		waitFor(() -> kept.getChildCount() == 2);
		assertEquals("带客户看了华强花园", ((TextView) kept.getChildAt(0).findViewById(R.id.tv_content_text)).getText().toString());
	}

	@Test
	public void refusedFollowUpsFromAHouse() {
		MainActivity main = login();
		HouseViewActivity house = openHouse(main, 0);
		click(house, R.id.tv_title_right);
		AddFollowRecordActivity follow = next(house, AddFollowRecordActivity.class);
		select(follow, R.id.follow_add_type_spinner, "电话跟进");
		// This content is three characters long, below the minimum of six named in the toast.
		type(follow, R.id.follow_add_content_text, "太短了");
		click(follow, R.id.follow_add_submit_bt);
		assertEquals("跟进内容长度必须在6-200个字符之内！", ShadowToast.getTextOfLatestToast());
		// The bargaining type also requires a price; once 6000 is typed, the save goes through.
		select(follow, R.id.follow_add_type_spinner, "议价");
		type(follow, R.id.follow_add_content_text, "业主同意再谈谈价格");
		click(follow, R.id.follow_add_submit_bt);
		assertEquals("请输入议价价格！", ShadowToast.getTextOfLatestToast());
		type(follow, R.id.follow_add_price_text, "6000");
		click(follow, R.id.follow_add_submit_bt);
		waitFor(follow::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedPhoneOtherBrokersCustomerAndEmptyResults() {
		MainActivity main = login();
		CustomViewActivity view = openCustomer(main, 3); // 李女士: a 私客 of 1002
		click(view, R.id.custom_view_get_phone_number_bt);
		// The phone lookup for this private customer is refused through the server, so the SMS
		// button stays hidden.
		waitFor(() -> "该客户为私客，只有录入人才能查看电话！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, view.findViewById(R.id.custom_view_send_message_bt).getVisibility());
		// The edit is refused in the click handler itself, so the toast is read without waiting.
		click(view, R.id.custom_view_title_edit_image);
		assertEquals("不是您的客源不能修改！", ShadowToast.getTextOfLatestToast());

		CustomFindActivity find = openSearch(main);
		select(find, R.id.custom_find_bus1_spinner, "福田区");
		settle(); // the first level's initial selection loads the second level too
		// No customer matches this area. The footer shows the empty text, and rows() returns
		// nothing because only the footer remains.
		select(find, R.id.custom_find_bus2_spinner, "车公庙");
		((RadioButton) find.findViewById(R.id.custom_find_trade_way_radio_1)).setChecked(true);
		select(find, R.id.custom_find_purpose_spinner, "标准住宅");
		click(find, R.id.custom_find_submit_bt);
		ListView list = next(find, CustomFindListActivity.class).findViewById(R.id.custom_find_list);
		waitFor(() -> footer(list).equals("当前暂无数据！"));
		assertEquals(0, rows(list).size());
	}

	@Test
	public void matchingHousesForACustomer() {
		MainActivity main = login();
		CustomViewActivity view = openCustomer(main, 0); // 王先生 求购 标准住宅 福田区 2房
		click(view, R.id.custom_view_matching_bt);
		MatchingCustomActivity matching = next(view, MatchingCustomActivity.class);
		Spinner tradeWay = matching.findViewById(R.id.matching_custom_tradeway_spinner);
		// Waits until the matching form has been filled from the customer: trade way by its code
		// id, first-level area, purpose and rooms.
		waitFor(() -> tradeWay.getSelectedItem() != null && ((Code) tradeWay.getSelectedItem()).getId() == 1098
				&& selected(matching, R.id.matching_custom_bus1_spinner).equals("福田区")
				&& selected(matching, R.id.matching_custom_purpose_spinner).equals("标准住宅")
				&& selected(matching, R.id.matching_custom_room_spinner).equals("2"));
		// The price floor is prefilled from the lower bound of the customer's range shown in the
		// detail.
		assertEquals("200", text(matching, R.id.matching_custom_price1_edit));
		// Setting rooms to no limit widens the search, and one house row plus the footer is
		// expected.
		select(matching, R.id.matching_custom_room_spinner, "不限");
		click(matching, R.id.matching_custom_submit_bt);
		HouseFindListActivity houses = next(matching, HouseFindListActivity.class);
		ListView list = houses.findViewById(R.id.house_find_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("FY10001", ((House) list.getAdapter().getItem(0)).getSerialNumber());
		tap(list, 0);
		// Tapping the house opens its detail with id 1.
		assertEquals(1, next(houses, HouseViewActivity.class).getIntent().getIntExtra("id", 0));
	}

	@Test
	public void matchingCustomersForAHouse() {
		MainActivity main = login();
		HouseViewActivity house = openHouse(main, 3); // FY10006 出售 福田区 香蜜湖 2房 145平米 797.5万
		click(house, R.id.house_view_matching_bt);
		MatchingHouseActivity matching = next(house, MatchingHouseActivity.class);
		// Waits until the form has been filled from the house: trade way, second-level area and
		// rooms.
		waitFor(() -> selected(matching, R.id.matching_house_tradeway_spinner).equals("出售")
				&& selected(matching, R.id.matching_house_find_bus2_spinner).equals("香蜜湖")
				&& selected(matching, R.id.matching_house_find_room_spinner).equals("2"));
		// The price field is prefilled with the house's total price as decimal text.
		assertEquals("797.5", text(matching, R.id.matching_house_find_price_edit));
		click(matching, R.id.matching_house_find_submit_bt);
		CustomFindListActivity found = next(matching, CustomFindListActivity.class);
		ListView list = found.findViewById(R.id.custom_find_list);
		loaded(list);
		assertEquals(List.of("秦先生"), rows(list));
		tap(list, 0);
		assertEquals(19, next(found, CustomViewActivity.class).getIntent().getIntExtra("id", 0));
	}

	@Test
	public void busAreaPickerReturnsTwoLevels() {
		login();
		// login() runs first so that the picker's requests are made as a logged-in user, and pid 1
		// starts it at the top level.
		Intent start = new Intent(app, BusAreaActivity.class).putExtra("pid", "1");
		BusAreaActivity picker = Robolectric.buildActivity(BusAreaActivity.class, start).setup().get();
		ListView list = picker.findViewById(R.id.select_list);
		// Four top-level rows appear. Tapping row 1 replaces them with that area's two sub-areas.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("罗湖区", list.getAdapter().getItem(1).toString());
		tap(list, 1);
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(0).toString().equals("东门"));
		// Tapping a second-level row ends the picker with RESULT_OK and selectList holding both
		// chosen Codes, parent first, then child.
		tap(list, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		@SuppressWarnings("unchecked")
		List<Code> chosen = (List<Code>) shadowOf(picker).getResultIntent().getSerializableExtra("selectList");
		assertEquals(2, chosen.size());
		assertEquals(102, chosen.get(0).getId().intValue());
		assertEquals("国贸", chosen.get(1).getName());
	}

	// ------------------------------------------------------------------ helpers

	private static CustomListFragment customersTab(MainActivity main) {
		// The third indicator selects pager page 3, and instantiateItem is used to reach the
		// fragment shown on that page.
		return (CustomListFragment) page(main, R.id.id_indicator_three, 3);
	}

	private static Fragment page(MainActivity main, int indicator, int page) {
		click(main, indicator);
		ViewPager pager = main.findViewById(R.id.id_viewpager);
		return (Fragment) pager.getAdapter().instantiateItem(pager, page);
	}

	/** Opens the detail of the customer in row {@code row} of the customers tab. */
	private static CustomViewActivity openCustomer(MainActivity main, int row) {
		ListView list = customersTab(main).getView().findViewById(R.id.custom_list);
		// Waits for enough rows and records the name at that row. After opening the detail it
		// waits until that name is shown, so callers get a loaded detail.
		waitFor(() -> rows(list).size() > row);
		String name = rows(list).get(row);
		tap(list, row);
		CustomViewActivity view = next(main, CustomViewActivity.class);
		waitFor(() -> text(view, R.id.custom_view_name_text).equals(name));
		return view;
	}

	private static HouseViewActivity openHouse(MainActivity main, int row) {
		ListView list = page(main, R.id.id_indicator_two, 2).getView().findViewById(R.id.house_list);
		// row + 1 because the adapter also counts the footer.
		waitFor(() -> list.getAdapter().getCount() > row + 1);
		tap(list, row);
		HouseViewActivity house = next(main, HouseViewActivity.class);
		// The serial-number field shows an FY value only once the house detail has loaded.
		waitFor(() -> text(house, R.id.house_view_no_text).contains("FY"));
		return house;
	}

	private static CustomFindActivity openSearch(MainActivity main) {
		customersTab(main).getView().findViewById(R.id.fragment_custom_top_title_search).performClick();
		CustomFindActivity find = next(main, CustomFindActivity.class);
		Spinner bus2 = find.findViewById(R.id.custom_find_bus2_spinner);
		waitFor(() -> bus2.getAdapter() != null); // loaded for the first area: a later choice's list can't be overtaken
		return find;
	}

	/** Fills in a new 求购 customer; the company requires the area and price ranges. */
	private static void fillNew(CustomEditActivity edit, String name) {
		type(edit, R.id.activity_custom_edit_name_text, name);
		type(edit, R.id.activity_custom_edit_mobile_text, "13912345678");
		select(edit, R.id.custom_purpose_spinner, "标准住宅");
		select(edit, R.id.custom_location_spinner, "2");
		select(edit, R.id.custom_limits_spinner, "公客");
		type(edit, R.id.custom_proportion_edit_min, "80");
		type(edit, R.id.custom_proportion_edit_max, "120");
		type(edit, R.id.custom_price_min_1, "150");
		type(edit, R.id.custom_price_max_1, "300");
		waitFor(() -> ReflectionHelpers.getField(edit, "required") != null); // the company's settings arrived
	}

	private static void save(CustomEditActivity edit) {
		click(edit, R.id.custom_edit_save_button);
	}

	private static String saveRefused(CustomEditActivity edit) {
		// Old toasts are cleared first so that the returned text belongs to this attempt. A save
		// that shows no toast returns null.
		ShadowToast.reset();
		save(edit);
		assertFalse(edit.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	private static Intent started(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String selected(Activity a, int id) {
		// String.valueOf gives "null" when nothing is selected yet, so the comparisons simply fail
		// until a selection exists.
		return String.valueOf(((Spinner) a.findViewById(id)).getSelectedItem());
	}

	/** The customer names of a list's rows (its footer left out). */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		// Stops one short of the count to leave out the footer. Items are cast to Customer, so
		// only customer lists may be passed.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			names.add(((Customer) list.getAdapter().getItem(i)).getCustomer());
		}
		return names;
	}

	private static String rowText(ListView list, int row, int id) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for the footer's final count: the list's last page has arrived. */
	private static void loaded(ListView list) {
		// Only the final-count footer text shows that the last page has arrived. The empty-list
		// text does not match, so an empty result would time out here.
		waitFor(() -> footer(list).startsWith("已经没有咯"));
	}

	private static void tap(ListView list, int row) {
		// Builds the row's view fresh and passes its position and id, then flushes so that the
		// click's effects run.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		waitFor(() -> true);
	}
}
