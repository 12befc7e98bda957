/*
 * Exercises the houses tab, the search with its history, the detail, the calculator and the share
 * page end to end against the shared ERP server. Most tests log in and open the tab through
 * housesTab, which remembers the main activity in the main field; fragment() then reaches the
 * tab's fragment whenever one of its views is needed. List state is read from adapter views. The
 * last of these is a footer whose text tells the paging state, and loaded waits until that text
 * stops starting with 正在. Started screens are taken from their intents with next, and a detail is
 * used only once its serial has arrived.
 */
package com.sf.scanhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sf.scanhouse.activity.CalculatorActivity;
import com.sf.scanhouse.activity.EmployeeActivity;
import com.sf.scanhouse.activity.HouseEditActivity;
import com.sf.scanhouse.activity.HouseFindActivity;
import com.sf.scanhouse.activity.HouseFindListActivity;
import com.sf.scanhouse.activity.HouseShareActivity;
import com.sf.scanhouse.activity.HouseViewActivity;
import com.sf.scanhouse.activity.MainActivity;
import com.sf.scanhouse.entity.House;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import erpstub.ErpServer;

/** The houses: the tab's lists, the search with its history, the detail, the calculator and the share page. */
public class HouseTest extends AppTestBase {

	/**
	 * Set by housesTab and read by fragment, openRow and openSearch; it stays null until a test
	 * opens the tab.
	 */
	private MainActivity main;


	@Test
	public void tabListsRecentViewsAndFavouritesAndARowOpensTheDetail() {
		ListView list = housesTab(login());
		assertEquals("已经没有哟，共 6 条！", footer(list));
		// the most recently viewed first: house 2, rented, 聚焦, 私盘
		assertEquals("华强花园 [出租] |华强北 - 华强花园|标准住宅|77|有效|私盘|聚|6160|元/月", row(list, 0,
				R.id.house_list_item_title, R.id.house_list_itme_district, R.id.house_list_item_house_type1,
				R.id.house_list_item_acre, R.id.house_list_item_state, R.id.list_house_item_public,
				R.id.list_house_item_public1, R.id.house_list_item_price, R.id.house_list_item_price_area));
		assertEquals("急|123", row(list, 4, R.id.list_house_item_public1, R.id.house_list_item_acre));
		ImageView cover = list.getAdapter().getView(0, null, list).findViewById(R.id.list_house_item_default_image_view);
		// The cover's tag is the house's first upload under the server URL saved in preferences.
		assertEquals(prefs().getString("serverUrl", null) + "/upload/house/2/1.png", cover.getTag());

		// The favourites tab loads the same list view again, this time with the six favourite
		// houses.
		tap(list, R.id.fragment_house_collection);
		assertEquals("已经没有哟，共 6 条！", footer(list));
		assertEquals("国贸中心 [出售] |1551|万元", row(list, 0, R.id.house_list_item_title,
				R.id.house_list_item_price, R.id.house_list_item_price_area));
		assertEquals("急", row(list, 4, R.id.list_house_item_public1));

		HouseViewActivity detail = openRow(list, 0);
		// The first favourite row opens the detail of house 19.
		assertEquals(19, detail.getIntent().getIntExtra("id", 0));
	}

	@Test
	public void tabPagesByFooterAndBottomScrollAndPullToRefreshStartsAgain() throws Exception {
		ListView list = housesTab(loginAs("13800000003", "wq2024")); // 27 recently viewed houses
		assertEquals("当前 20 条，点击这里加载更多...", footer(list));
		// 20 of the 27 houses are shown; clicking the footer asks for the second page, which
		// brings the remaining 7.
		footerView(list).performClick();
		loaded(list);
		assertEquals("已经没有哟，共 27 条！", footer(list));
		assertEquals("华强花园 [出售] ", row(list, 26, R.id.house_list_item_title)); // house 1, viewed first

		// SwipeRefreshLayout keeps its listener in a private field, and calling onRefresh on it
		// does what a pull would: paging starts again from the first page, back to 20 rows.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment().getView()
				.findViewById(R.id.fragment_house_list_swipe_refresh))).onRefresh();
		loaded(list);
		assertEquals("当前 20 条，点击这里加载更多...", footer(list));

		// Scrolls to the footer so that the scroll listener sees the last row visible.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // arms
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // loads
		loaded(list);
		assertEquals("已经没有哟，共 27 条！", footer(list));
	}

	@Test
	public void sortPopupOrdersTheRowsAsItsItemsSay() {
		ListView list = housesTab(login());
		tap(list, R.id.fragment_house_collection);
		// the favourites 1, 3, 5, 8, 13, 19 told apart by their area
		String[][] sorts = { { "价格由低到高", "60,89,94,282,344,128" }, { "价格由高到低", "128,344,282,94,89,60" },
				{ "面积由小到大", "60,89,94,128,282,344" }, { "面积由大到小", "344,282,128,94,89,60" },
				{ "录入时间倒序", "89,282,128,94,344,60" }, { "录入时间正序", "60,344,94,128,282,89" } };
		// Each pass opens the popup again and picks item i, so the popup's item order must match
		// the sorts array.
		for (int i = 0; i < sorts.length; i++) {
			fragment().getView().findViewById(R.id.house_sort_btn).performClick();
			ListView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
			assertEquals(sorts[i][0], items.getAdapter().getItem(i).toString());
			items.performItemClick(null, i, i);
			loaded(list);
			// The message names the sort that failed; the six areas tell the favourite houses
			// apart.
			assertEquals(sorts[i][0], sorts[i][1], IntStream.range(0, 6)
					.mapToObj(r -> row(list, r, R.id.house_list_item_acre)).collect(Collectors.joining(",")));
		}
	}

	/** A failed request: its toast, and the page number goes back so that the same page is asked again. */
	@Test
	public void failedPageRequestToastsAndAsksTheSamePageAgain() {
		ListView list = housesTab(loginAs("13800000003", "wq2024"));
		ErpServer.reset(); // the server forgets the session: the next request is refused
		footerView(list).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("错误：203,", ShadowToast.getTextOfLatestToast());
		waitFor(() -> prefs().getBoolean("online", false)); // the main screen logged in again
		footerView(list).performClick();
		loaded(list);
		assertEquals("已经没有哟，共 27 条！", footer(list));
	}


	@Test
	public void searchAppliesEveryFilterAndSuggestsEstates() {
		HouseFindActivity find = openSearch();
		select(find, R.id.house_find_bus1_spinner, "福田区");
		// The second level only fills after a district is chosen.
		waitFor(() -> spinner(find, R.id.house_find_bus2_spinner).getCount() > 1);
		settle(); // the first level's initial selection loads the second level too
		select(find, R.id.house_find_bus2_spinner, "香蜜湖");
		select(find, R.id.house_find_purpose_spinner, "标准住宅");
		select(find, R.id.huose_find_fitment_spinner, "中装");
		select(find, R.id.house_find_room_spinner, "3");
		((RadioButton) find.findViewById(R.id.house_find_trade_way_radio_2)).setChecked(true);
		// Checking the sale radio button turns the price labels to a sale price in 万元.
		assertEquals("售价：万元", text(find, R.id.house_find_price_lable_text) + text(find, R.id.house_find_price_unit_lable_text));
		type(find, R.id.house_find_price1_edit, "500");
		type(find, R.id.house_find_price2_edit, "600");
		type(find, R.id.house_find_area1_edit, "90");
		type(find, R.id.house_find_area2_edit, "100");
		AutoCompleteTextView keyword = find.findViewById(R.id.find_search_edit_text);
		keyword.setText("香蜜");
		// Typing 香蜜 fetches estate suggestions, and the first one becomes the keyword.
		waitFor(() -> keyword.getAdapter() != null);
		assertTrue(keyword.isPopupShowing());
		assertEquals("香蜜湖阳光花园", keyword.getAdapter().getItem(0).toString());
		keyword.setText(keyword.getAdapter().getItem(0).toString());
		find.findViewById(R.id.house_find_submit_bt).performClick();

		ListView list = resultList(find);
		assertEquals("已经没有哟，共 1 条！", footer(list));
		assertEquals("香蜜湖阳光花园 [出售] |94|517", row(list, 0, R.id.house_list_item_title,
				R.id.house_list_item_acre, R.id.house_list_item_price));
		// and the serial number alone
		HouseFindActivity again = openSearch();
		type(again, R.id.house_find_no_edit, "FY10019");
		again.findViewById(R.id.house_find_submit_bt).performClick();
		assertEquals("国贸中心 [出售] ", row(resultList(again), 0, R.id.house_list_item_title));
	}

	@Test
	public void searchResultsPageAndSort() {
		HouseFindActivity find = openSearch();
		find.findViewById(R.id.house_find_submit_bt).performClick(); // no filter: all 27 houses
		HouseFindListActivity results = next(find, HouseFindListActivity.class);
		ListView list = results.findViewById(R.id.house_find_list);
		loaded(list);
		assertEquals("当前 20 条，点击这里加载更多...", footer(list));
		footerView(list).performClick();
		loaded(list);
		assertEquals("已经没有哟，共 27 条！", footer(list));

		// Choosing a sort starts again from the first page, so the footer drops back to 20 of 27
		// and the largest area comes first.
		results.findViewById(R.id.house_find_sort_btn).performClick();
		ListView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		items.performItemClick(null, 3, 3); // 面积由大到小
		loaded(list);
		assertEquals("当前 20 条，点击这里加载更多...", footer(list));
		assertEquals("东门酒店公寓 [出售] |2220", row(list, 0, R.id.house_list_item_title, R.id.house_list_item_acre));
	}

	@Test
	public void historyKeepsNamedSearchesAndATagReopensItAndTheBinClearsIt() {
		HouseFindActivity find = openSearch();
		// The history block stays hidden while there is no kept search.
		assertEquals(View.GONE, find.findViewById(R.id.find_query_layout).getVisibility());
		((AutoCompleteTextView) find.findViewById(R.id.find_search_edit_text)).setText("华强"); // no name: not kept
		find.findViewById(R.id.house_find_submit_bt).performClick();
		resultList(find);

		HouseFindActivity second = openSearch();
		assertEquals(View.GONE, second.findViewById(R.id.find_query_layout).getVisibility());
		((RadioButton) second.findViewById(R.id.house_find_trade_way_radio_1)).setChecked(true);
		second.findViewById(R.id.house_find_submit_bt).performClick();
		assertEquals("已经没有哟，共 15 条！", footer(resultList(second))); // 出租 and 租售

		HouseFindActivity third = openSearch();
		ViewGroup tags = third.findViewById(R.id.house_find_flow_layout);
		assertEquals(1, tags.getChildCount());
		assertEquals("出租 ", ((TextView) tags.getChildAt(0)).getText().toString());
		// Tapping the tag runs its search again and goes straight to the result list.
		tags.getChildAt(0).performClick();
		assertEquals("已经没有哟，共 15 条！", footer(resultList(third)));

		HouseFindActivity fourth = openSearch();
		fourth.findViewById(R.id.find_clear_bt).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the dialog is confirmed the tags empty; a fresh search screen also stays without
		// history, so the clearing outlasts this screen.
		waitFor(() -> ((ViewGroup) fourth.findViewById(R.id.house_find_flow_layout)).getChildCount() == 0);
		assertEquals(View.GONE, fourth.findViewById(R.id.find_query_layout).getVisibility());
		assertEquals(View.GONE, openSearch().findViewById(R.id.find_query_layout).getVisibility());
	}

	/** Empty results: an estate name that matches nothing, a search and a tab without rows. */
	@Test
	public void emptyResultsSayThereIsNoData() {
		ListView tab = housesTab(loginAs("13800000003", "wq2024"));
		tap(tab, R.id.fragment_house_collection); // 王强 has no favourites
		assertEquals("当前暂无数据！", footer(tab));
		// Only the footer row is left.
		assertEquals(1, tab.getAdapter().getCount());

		HouseFindActivity find = openSearch();
		((AutoCompleteTextView) find.findViewById(R.id.find_search_edit_text)).setText("没有这个小区");
		// A name that matches no estate gives this toast instead of suggestions.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("对不起，没有找到您要的小区！", ShadowToast.getTextOfLatestToast());
		find.findViewById(R.id.house_find_submit_bt).performClick();
		ListView list = resultList(find);
		assertEquals("当前暂无数据！", footer(list));
		assertEquals(1, list.getAdapter().getCount());
	}


	@Test
	public void detailShowsTheHouseItsTagsPicturesAndFollowUps() {
		HouseViewActivity detail = openRow(housesTab(login()), 2); // house 4
		assertEquals("香蜜湖阳光花园  标准住宅  租售", text(detail, R.id.house_view_name_text));
		// 610.5万 over 111㎡ is 55000 元/㎡, and 183万 is 30% of 610.5万 cut to a whole number.
		assertEquals("FY10004|有效|610.5万|55000.0元/㎡|183万元|标准住宅|111㎡|10层/共18层|北|精装|多层|2栋1单元|王强|2024-04-16|王强",
				texts(detail.getWindow().getDecorView(), R.id.house_view_no_text, R.id.house_view_state_text, R.id.house_view_price_text,
						R.id.house_view_price_unit_text, R.id.house_view_first_money_text, R.id.house_view_huxing_text,
						R.id.house_view_area_text, R.id.house_view_floor_text, R.id.house_view_toward_text,
						R.id.house_view_decorate_text, R.id.house_view_type_text, R.id.house_view_location_text,
						R.id.house_view_import_broker_text, R.id.house_view_import_date_text,
						R.id.house_view_entrust_broker_text));
		ViewGroup tags = detail.findViewById(R.id.house_view_tese_layout);
		assertEquals(" 独家 | 学 | 降价 | 淘 ", children(tags, v -> ((TextView) v).getText().toString()));

		ViewGroup slides = detail.findViewById(R.id.huose_view_sliding_drawer_content);
		waitFor(() -> slides.getChildCount() == 1);
		assertEquals(prefs().getString("serverUrl", null) + "/upload/house/4/1.png",
				slides.getChildAt(0).findViewById(R.id.huose_view_image).getTag());

		ViewGroup follows = detail.findViewById(R.id.ll_content);
		assertEquals(6, follows.getChildCount());
		assertEquals("业主回访 [通过]", ((TextView) follows.getChildAt(0).findViewById(R.id.tv_title_text)).getText().toString());
		// 0 is View.VISIBLE and 8 is View.GONE: five follow-ups show, the sixth is hidden until
		// the more row is tapped, and that row's label then turns to 收起.
		assertEquals("5 shown", "0|0|0|0|0|8", children(follows, v -> "" + v.getVisibility()));
		detail.findViewById(R.id.rl_more_or_hdie).performClick();
		assertEquals("0|0|0|0|0|0", children(follows, v -> "" + v.getVisibility()));
		assertEquals("收起", text(detail, R.id.tv_more_or_hide));
	}

	@Test
	public void starAddsAndRemovesTheFavouriteAndTheIconFollows() {
		HouseViewActivity detail = openRow(housesTab(login()), 2); // house 4, not a favourite
		ImageView star = detail.findViewById(R.id.iv_fav_image);
		assertEquals(R.drawable.list_custom_item_not_focus_icon, shadowOf(star.getDrawable()).getCreatedFromResId());
		// The star toggles from the house's current state, and the favourites tab then shows this
		// house first, seven in all.
		star.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.list_custom_item_focus_icon, shadowOf(star.getDrawable()).getCreatedFromResId());

		ListView list = fragment().getView().findViewById(R.id.house_list);
		tap(list, R.id.fragment_house_collection);
		assertEquals("已经没有哟，共 7 条！", footer(list));
		assertEquals("香蜜湖阳光花园 [租售] ", row(list, 0, R.id.house_list_item_title));

		// Clears toasts so that the wait below sees only the removal's answer.
		ShadowToast.reset();
		star.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.list_custom_item_not_focus_icon, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tapsBeforeTheHouseHasArrivedDoNothing() throws Exception {
		ListView list = housesTab(login());
		// Every button is clicked before the house has loaded, and none of them may start a
		// screen.
		beforeTheServerAnswers(() -> {
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			HouseViewActivity detail = next(main, HouseViewActivity.class);
			for (int id : new int[] { R.id.iv_fav_image, R.id.huose_view_title_man_image, R.id.house_view_matching_bt,
					R.id.house_view_import_layout, R.id.house_view_entrust_layout, R.id.house_view_get_phone_number_bt,
					R.id.tv_title_right })
				detail.findViewById(id).performClick();
			assertNull(shadowOf(detail).getNextStartedActivity());
		});
	}

	@Test
	public void phoneButtonRevealsTheOwnersNumberThenDialsAndTheSmsButtonWrites() {
		HouseViewActivity detail = openRow(housesTab(login()), 1); // house 1, the employee's own 私盘
		View phone = detail.findViewById(R.id.house_view_get_phone_number_bt);
		View sms = detail.findViewById(R.id.house_view_send_message_bt);
		// The first click fetches the number and shows the SMS button; the second click dials that
		// same number.
		phone.performClick();
		waitFor(() -> sms.getVisibility() == View.VISIBLE);
		assertEquals("刘先生   13912345007", text(detail, R.id.house_view_phone_number_text));
		assertEquals("101号", text(detail, R.id.house_view_house_no_text));
		phone.performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345007", call.getDataString());
		sms.performClick();
		Intent write = shadowOf(detail).getNextStartedActivity();
		assertEquals("smsto:13912345007", write.getDataString());
		assertEquals("刘先生，您好，", write.getStringExtra("sms_body"));
	}

	@Test
	public void refusedPhoneNumberShowsTheServersMessageAndDialsNothing() {
		HouseViewActivity detail = openRow(housesTab(login()), 3); // house 6, another employee's 私盘
		View phone = detail.findViewById(R.id.house_view_get_phone_number_bt);
		phone.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该房源为私盘，只有归属经纪人才能查看业主电话！", ShadowToast.getTextOfLatestToast());
		// Nothing is revealed and the SMS button stays hidden.
		assertEquals("", text(detail, R.id.house_view_phone_number_text));
		assertTrue(detail.findViewById(R.id.house_view_send_message_bt).getVisibility() != View.VISIBLE);
		phone.performClick(); // asks again instead of dialling
		// A second toast shows that the click asked the server again.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void onlyTheOwnerEditsAndTheBrokerRowsOpenTheEmployees() {
		ListView list = housesTab(login());
		HouseViewActivity own = openRow(list, 1); // house 1 of 张伟
		own.findViewById(R.id.huose_view_title_man_image).performClick();
		Intent edit = shadowOf(own).getNextStartedActivity();
		assertEquals(HouseEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("id", 0));

		HouseViewActivity other = openRow(list, 2); // house 4 of 王强
		other.findViewById(R.id.huose_view_title_man_image).performClick();
		assertEquals("不是您的房源不能修改！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(other).getNextStartedActivity());
		// Both broker rows open the employee 1003 named on them.
		other.findViewById(R.id.house_view_import_layout).performClick();
		assertEquals(1003, next(other, EmployeeActivity.class).getIntent().getIntExtra("empId", 0));
		other.findViewById(R.id.house_view_entrust_layout).performClick();
		assertEquals(1003, next(other, EmployeeActivity.class).getIntent().getIntExtra("empId", 0));
	}


	@Test
	public void calculatorLoadsTheMortgagePageWithSeventyPercentOfThePrice() {
		HouseViewActivity detail = openRow(housesTab(login()), 2); // house 4: 610.5 万
		detail.findViewById(R.id.house_view_price_jsq_bt).performClick();
		CalculatorActivity calculator = next(detail, CalculatorActivity.class);
		// p is seventy percent of 610.5万, which is 427.35, given as the whole number 427.
		assertEquals(prefs().getString("serverUrl", null) + "/res/calculator/index.html?p=427",
				shadowOf((WebView) calculator.findViewById(R.id.calculator_webview)).getLastLoadedUrl());
	}

	@Test
	public void sharePageStartedWithAHouseLoadsThatHousesPage() {
		HouseViewActivity detail = openRow(housesTab(login()), 1); // house 1
		// The calculator intent carries the loaded House as a serializable extra, and that object
		// feeds the share screen below.
		detail.findViewById(R.id.house_view_price_jsq_bt).performClick(); // hands the loaded House on
		House house = (House) shadowOf(detail).getNextStartedActivity().getSerializableExtra("house");
		HouseShareActivity share = Robolectric.buildActivity(HouseShareActivity.class,
				new Intent(app, HouseShareActivity.class).putExtra("house", house)).setup().get();
		assertEquals(prefs().getString("serverUrl", null) + "/houseInfo?id=1",
				shadowOf((WebView) share.findViewById(R.id.house_share_webview)).getLastLoadedUrl());
	}


	private MainActivity loginAs(String phone, String password) {
		// Logs in as the given employee through the base class's company binding.
		LoginActivity login = bindCompany();
		typeLogin(login, phone, password);
		return next(login, MainActivity.class);
	}

	/** Opens the houses tab and waits for its first page. */
	private ListView housesTab(MainActivity main) {
		// Remembered first, because fragment() reads it.
		this.main = main;
		main.findViewById(R.id.id_indicator_two).performClick();
		ListView list = fragment().getView().findViewById(R.id.house_list);
		loaded(list);
		return list;
	}

	private Fragment fragment() {
		// Asks the pager's adapter for page 2, the houses fragment whose view holds the list and
		// its buttons.
		ViewPager pager = main.findViewById(R.id.id_viewpager);
		return (Fragment) pager.getAdapter().instantiateItem(pager, 2);
	}

	private void tap(ListView list, int tabId) {
		// Clicks a button in the fragment and waits for the list that the click loads.
		fragment().getView().findViewById(tabId).performClick();
		loaded(list);
	}

	private HouseViewActivity openRow(ListView list, int position) {
		// The position doubles as the row id; the wait ends once the detail's serial has arrived.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		HouseViewActivity detail = next(main, HouseViewActivity.class);
		waitFor(() -> !text(detail, R.id.house_view_no_text).isEmpty());
		return detail;
	}

	private HouseFindActivity openSearch() {
		// A search test may call this first, so it logs in and opens the tab when no main screen
		// is known yet.
		if (main == null) {
			housesTab(login());
		}
		fragment().getView().findViewById(R.id.house_list_top_title_search).performClick();
		HouseFindActivity find = next(main, HouseFindActivity.class);
		int[] spinners = { R.id.house_find_bus1_spinner, R.id.house_find_bus2_spinner, R.id.house_find_purpose_spinner,
				R.id.huose_find_fitment_spinner, R.id.house_find_room_spinner };
		// An adapter on each of the five spinners means the search's lists have arrived.
		waitFor(() -> Arrays.stream(spinners).allMatch(id -> spinner(find, id).getAdapter() != null));
		return find;
	}

	private static ListView resultList(Activity find) {
		ListView list = next(find, HouseFindListActivity.class).findViewById(R.id.house_find_list);
		loaded(list);
		return list;
	}

	private static Spinner spinner(Activity a, int id) {
		return a.findViewById(id);
	}

	private static TextView footerView(ListView list) {
		// The footer is the adapter's last item: a TextView that also takes the click that loads
		// more.
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Lets the request just started begin, then waits for its answer in the footer. */
	private static void loaded(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		// An empty footer, or one starting with 正在, means the answer is not in yet.
		waitFor(() -> !footer(list).isEmpty() && !footer(list).startsWith("正在"));
	}

	/** The texts of views of one row, joined by "|". */
	private static String row(ListView list, int position, int... ids) {
		return texts(list.getAdapter().getView(position, null, list), ids);
	}

	/**
	 * An id missing from the view ends in a NullPointerException on getText.
	 */
	private static String texts(View in, int... ids) {
		return Arrays.stream(ids).mapToObj(id -> ((TextView) in.findViewById(id)).getText().toString())
				.collect(Collectors.joining("|"));
	}

	private static String children(ViewGroup g, Function<View, String> f) {
		// The children in order, each mapped by f and joined by "|".
		return IntStream.range(0, g.getChildCount()).mapToObj(i -> f.apply(g.getChildAt(i))).collect(Collectors.joining("|"));
	}
}
