/*
 * Drives the house editor through the real activities against the shared ERP server. Each test
 * logs in, opens the editor from the house list or from a house's detail, fills fields through the
 * base class helpers, and then checks what the list or detail shows. Robolectric never delivers an
 * activity result by itself, so tests hand the editor's result to the calling screen, and they
 * pause and resume a detail so that it loads again. The helpers wait for spinners to load before
 * picking from them. They treat spinner position 0 and a list's last row, its footer, as no real
 * entry.
 */
package com.sf.scanhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sf.scanhouse.activity.CropImageActivity;
import com.sf.scanhouse.activity.HouseEditActivity;
import com.sf.scanhouse.activity.HouseViewActivity;
import com.sf.scanhouse.activity.MainActivity;
import com.sf.scanhouse.entity.House;
import com.sf.scanhouse.entity.HouseImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import erpstub.ErpServer;

/** Adding and editing houses: estates, buildings and rooms, required fields, photos. */
@Config(qualifiers = "zh-rCN") // CustomerDatePickerDialog keeps the year by the Chinese picker order
public class HouseEditTest extends AppTestBase {

	/**
	 * Adds room 601 to the estate and expects it at the top of the list, with a serial of five or
	 * more characters that no other listed house shares, and with the year taken from the date
	 * dialog.
	 */
	@Test
	public void addedHouseAppearsInTheListWithItsSerialNumber() {
		MainActivity main = login();
		ListView list = houseList(main);
		main.findViewById(R.id.house_list_top_title_add).performClick();
		HouseEditActivity edit = next(main, HouseEditActivity.class);
		fillNewHouse(edit);
		type(edit, R.id.house_edit_houseNo_text, "601");
		pick(edit, R.id.huose_fitment_spinner, 1);

		edit.findViewById(R.id.house_year).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date picker's first child holds the row of year, month and day fields; with the
		// zh-rCN order from the class Config the year is child 0, and the dialog hides the other
		// two.
		ViewGroup row = (ViewGroup) ((ViewGroup) dialog.getDatePicker().getChildAt(0)).getChildAt(0);
		assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
		assertEquals(View.GONE, row.getChildAt(1).getVisibility());
		assertEquals(View.GONE, row.getChildAt(2).getVisibility());
		// The picker is accepted without being turned, so it keeps its starting date and the field
		// must hold the current year.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		String year = Calendar.getInstance().get(Calendar.YEAR) + "";
		assertEquals(year, text(edit, R.id.house_year));

		save(edit);
		// The editor's result code and intent are handed to the main screen by hand; the wait
		// below relies on that to see the new row.
		shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The adapter's last item is the footer, so a count above 1 means at least one house; the
		// new house is expected first.
		waitFor(() -> list.getAdapter().getCount() > 1 && "601".equals(((House) list.getItemAtPosition(0)).getHouseNo()));
		House added = (House) list.getItemAtPosition(0);
		assertEquals("华强花园", added.getHouseName());
		assertTrue(added.getSerialNumber(), added.getSerialNumber().length() >= 5);
		// Starts at 1 to skip the new house itself and stops before the footer row.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
			assertFalse(added.getSerialNumber().equals(((House) list.getItemAtPosition(i)).getSerialNumber()));
		assertEquals(year, added.getHousingYear());
		HouseViewActivity detail = openRow(main, list, 0).get();
		// The detail fills its serial from its own request, so the check polls instead of reading
		// once.
		waitFor(() -> added.getSerialNumber().equals(text(detail, R.id.house_view_no_text)));
	}

	/**
	 * Edits house 1, located by id because its row depends on the list order, and changes only the
	 * sale price; every other field must survive the save.
	 */
	@Test
	public void editingKeepsAChangedFieldAndTheRest() {
		MainActivity main = login();
		ListView list = houseList(main);
		ActivityController<HouseViewActivity> detail = openRow(main, list, rowOf(list, 1));
		waitFor(() -> "FY10001".equals(text(detail.get(), R.id.house_view_no_text)));
		detail.get().findViewById(R.id.huose_view_title_man_image).performClick();
		HouseEditActivity edit = next(detail.get(), HouseEditActivity.class);
		waitFor(() -> "101".equals(text(edit, R.id.house_edit_houseNo_text)));
		assertEquals("编辑房源 FY10001", text(edit, R.id.house_edit_title_text));
		assertEquals("1栋1单元", text(edit, R.id.house_edit_ridgepole_text));
		assertEquals("刘先生", text(edit, R.id.house_edit_name_text));
		// The estate spinner's selection, and not only its list, must follow the loaded house.
		assertEquals("华强花园", String.valueOf(((Spinner) edit.findViewById(R.id.house_dict_spinner)).getSelectedItem()));
		type(edit, R.id.house_edit_price1_text, "350");
		save(edit);

		// The detail loads on resume, so a pause and resume makes it show the save; 350 typed
		// comes back formatted as 350.0万.
		detail.pause().resume();
		waitFor(() -> "350.0万".equals(text(detail.get(), R.id.house_view_price_text)));
		assertEquals("1栋1单元", text(detail.get(), R.id.house_view_location_text));
		assertEquals("FY10001", text(detail.get(), R.id.house_view_no_text));
	}

	@Test
	public void saveIsRefusedWithoutARequiredField() {
		MainActivity main = login();
		houseList(main);
		main.findViewById(R.id.house_list_top_title_add).performClick();
		HouseEditActivity edit = next(main, HouseEditActivity.class);
		fillNewHouse(edit);
		type(edit, R.id.house_edit_houseNo_text, "601");
		// 安家地产 requires the decoration (getHouseRequired) and the total floors
		refused(edit, "必须指定装修！");
		pick(edit, R.id.huose_fitment_spinner, 1);
		// Empties the total floors that fillNewHouse set to 6.
		type(edit, R.id.house_edit_floor1_text, "");
		refused(edit, "必须输入总楼层！");
		type(edit, R.id.house_edit_floor1_text, "6");
		// the code's own rules
		type(edit, R.id.house_edit_area2_text, "90");
		refused(edit, "套内面积必须小于建筑面积！");
		type(edit, R.id.house_edit_area2_text, "");
		// Ten digits, one fewer than the number fillNewHouse typed.
		type(edit, R.id.house_edit_mobile_text, "1371234567");
		refused(edit, "手机号码不正确！");
		// None of the refused clicks started a save.
		assertFalse(ShadowToast.showedToast("正在保存"));
	}

	@Test
	public void aFactoryShowsItsTypeInPlaceOfTheRoomsAndSaves() {
		LoginActivity login = bindCompany("100002");
		typeLogin(login, "13900000001", "654321");
		MainActivity main = next(login, MainActivity.class);
		main.findViewById(R.id.id_indicator_two).performClick();
		ListView list = main.findViewById(R.id.house_list);
		main.findViewById(R.id.house_list_top_title_add).performClick();
		HouseEditActivity edit = next(main, HouseEditActivity.class);
		// Every spinner the test picks from fills on its own, so all of them are awaited before
		// any pick.
		waitFor(() -> loaded(edit, R.id.house_hall_spinner) && loaded(edit, R.id.house_type_spinner)
				&& loaded(edit, R.id.huose_fitment_spinner) && loaded(edit, R.id.huose_source_spinner)
				&& loaded(edit, R.id.huose_limits_spinner));
		assertTrue(edit.findViewById(R.id.house_location_spinner).isShown()); // 标准住宅: 户型 and 类型
		assertTrue(edit.findViewById(R.id.house_type_spinner).isShown());
		select(edit, R.id.house_purpose_spinner, "厂房");
		Spinner kind = edit.findViewById(R.id.house_type_spinner);
		// The type list is refilled for the new purpose; an index above 0 means 单层厂房 is a real
		// entry there.
		waitFor(() -> indexOf(kind, "单层厂房") > 0);
		assertTrue(kind.isShown());
		assertFalse(edit.findViewById(R.id.house_location_spinner).isShown());
		assertFalse(edit.findViewById(R.id.house_hall_spinner).isShown());
		assertTrue(edit.findViewById(R.id.house_storage_para3).isShown());

		// 乐居置业 requires the type, toward (层数 here), source, decoration, year and inner area
		fillOwnerAndEstate(edit, "黄先生", "13712345679", "天河区", "珠江新城花园", "1栋");
		type(edit, R.id.house_edit_houseNo_text, "C01");
		type(edit, R.id.house_edit_floor_text, "1");
		type(edit, R.id.house_edit_floor1_text, "2");
		type(edit, R.id.house_edit_area1_text, "800");
		type(edit, R.id.house_edit_area2_text, "700");
		type(edit, R.id.house_edit_price1_text, "900");
		type(edit, R.id.house_year, "2010");
		type(edit, R.id.house_storage_para3, "40.5"); // a decimal length
		type(edit, R.id.house_storage_para4, "20");
		type(edit, R.id.house_storage_para5, "6");
		type(edit, R.id.house_storage_para6, "800");
		// For this purpose the toward spinner holds floor counts, so 一层 is picked by its text.
		select(edit, R.id.house_toward_spinner, "一层");
		for (int id : new int[] { R.id.huose_fitment_spinner, R.id.huose_source_spinner, R.id.huose_limits_spinner })
			pick(edit, id, 1);
		// Every other required field is filled by now, so the missing type is the only rule left
		// to fail.
		refused(edit, "必须指定类型！");
		pickText(edit, R.id.house_type_spinner, "单层厂房");
		save(edit);
		// As in the first test, the list only sees the save once the result is passed to the main
		// screen.
		shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
				&& "C01".equals(((House) list.getItemAtPosition(0)).getHouseNo()));
		assertEquals("厂房", ((House) list.getItemAtPosition(0)).getPurpose());
	}

	@Test
	public void estateBuildingAndRoomFillTheFloors() {
		MainActivity main = login();
		houseList(main);
		main.findViewById(R.id.house_list_top_title_add).performClick();
		HouseEditActivity edit = next(main, HouseEditActivity.class);
		waitFor(() -> loaded(edit, R.id.house_bus1_spinner));
		pickText(edit, R.id.house_bus1_spinner, "福田区");
		waitFor(() -> indexOf(edit.findViewById(R.id.house_dict_spinner), "华强花园") > 0);
		settle(); // the district's own selection loads the estates again
		pickText(edit, R.id.house_dict_spinner, "华强花园");
		AutoCompleteTextView ridgepole = edit.findViewById(R.id.house_edit_ridgepole_text);
		AutoCompleteTextView houseNo = edit.findViewById(R.id.house_edit_houseNo_text);
		// Clicking the empty field is what brings up the first drop-down that choose waits for.
		ridgepole.performClick();
		choose(ridgepole, "1栋", 3);
		// The unit is appended to the building already in the field, which gives 1栋1单元.
		choose(ridgepole, "1单元", 2);
		assertEquals("1栋1单元", ridgepole.getText().toString());
		// Choosing room 502 fills both floor fields, with floor 5 and the building's 8 floors in
		// total.
		choose(houseNo, "502", 16);
		assertEquals("5", text(edit, R.id.house_edit_floor_text));
		assertEquals("8", text(edit, R.id.house_edit_floor1_text));
	}

	@Test
	public void uploadedPhotosShowInTheDetail() throws Exception {
		MainActivity main = login();
		ListView list = houseList(main);
		ActivityController<HouseViewActivity> detail = openRow(main, list, rowOf(list, 1));
		waitFor(() -> "FY10001".equals(text(detail.get(), R.id.house_view_no_text)));
		detail.get().findViewById(R.id.huose_view_title_man_image).performClick();
		HouseEditActivity edit = next(detail.get(), HouseEditActivity.class);
		AdapterView<?> grid = edit.findViewById(R.id.dragGridView);
		waitFor(() -> grid.getAdapter().getCount() == 2); // the seeded photo and the add button

		// 相册选择: the gallery answers the media store uri of a real JPEG file
		ContentValues values = new ContentValues();
		// A media store row gives the gallery answer a content uri and, through its DATA column, a
		// file path that the editor later hands to the crop screen.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File jpeg;
		try (Cursor row = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			row.moveToFirst();
			jpeg = new File(row.getString(0));
		}
		// The DATA path can point into a directory that does not exist yet.
		jpeg.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Makes opening the content uri return the JPEG's bytes.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(jpeg));
		// Request code 1000 belongs to the gallery and 1004 to the camera, as addPhoto checks.
		Intent pick = addPhoto(edit, grid, 1, 1000);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The seeded photo, the picked photo and the add button.
		assertEquals(3, grid.getAdapter().getCount());
		// 拍照: the camera answers a bitmap in "data"; five photos in all
		for (int n = 4; n <= 6; n++) {
			Intent shot = addPhoto(edit, grid, 0, 1004);
			shadowOf(edit).receiveResult(shot, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
			// Each shot adds one photo ahead of the add button, giving counts 4, 5 and 6, that is
			// five photos.
			assertEquals(n, grid.getAdapter().getCount());
		}
		// Kept so that the check below can show the next tap opened no new choice dialog.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Position 5 is the add button (6 items minus 1).
		tap(grid, 5);
		assertEquals("每个房源最多只能上传5张图片！", ShadowToast.getTextOfLatestToast());
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog()); // no 拍照 / 相册选择 offered

		// the delete mark removes the seeded photo after asking
		View first = grid.getAdapter().getView(0, null, (ViewGroup) grid);
		first.findViewById(R.id.huose_edit_del_photo_bt).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// Four photos and the add button remain.
		assertEquals(5, grid.getAdapter().getCount());

		// tapping the picked photo crops it; the crop replaces it
		tap(grid, 0);
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(jpeg.getAbsolutePath(), crop.getStringExtra("PATH"));
		// The crop screen is built from the started intent, and its OK result is handed back to
		// the editor by hand.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.okBtn).performClick();
		shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		HouseImage cropped = (HouseImage) grid.getAdapter().getItem(0);
		// The grid item now points at the cropped file named in the crop result.
		assertEquals(shadowOf(cropper).getResultIntent().getStringExtra("PATH"), cropped.getLoca());

		save(edit); // uploads the four photos, then removes the seeded one
		assertEquals(1, shadowOf(edit).getResultCode()); // changed, as a save without new photos says
		waitFor(() -> status(ErpServer.baseUrl() + "/upload/house/1/1.png") == 404); // removePhoto is not waited for
		detail.pause().resume();
		// The detail loads again on resume; the wait ends once four slides exist and each of them
		// has its drawable.
		ViewGroup slider = detail.get().findViewById(R.id.huose_view_sliding_drawer_content);
		waitFor(() -> {
			for (int i = 0; i < slider.getChildCount(); i++)
				if (((ImageView) slider.getChildAt(i)).getDrawable() == null) return false;
			return slider.getChildCount() == 4;
		});
		for (int i = 0; i < 4; i++) {
			String url = (String) slider.getChildAt(i).getTag();
			assertTrue(url, url.matches(".*/upload/house/1/\\d+\\.jpg"));
			// The slide URL's host is whatever the app was given, so it is swapped for the
			// loopback address and the server's port to prove each file is really stored.
			assertEquals(200, status(url.replaceFirst("^http://[^/]+", "http://127.0.0.1:" + ErpServer.port())));
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Taps list row {@code position}: the house detail, with its controller (it reloads on resume). */
	private static ActivityController<HouseViewActivity> openRow(MainActivity main, ListView list, int position) {
		// The row is clicked with a freshly built view; Robolectric only records the started
		// intent, so the detail is built from that intent and set up through resume.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HouseViewActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HouseViewActivity.class, intent).setup();
	}

	/**
	 * Searches the rows before the footer for the house with that id and returns its position for
	 * openRow.
	 */
	private static int rowOf(ListView list, int houseId) {
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			if (((House) list.getItemAtPosition(i)).getId() == houseId) return i;
		throw new AssertionError("house " + houseId + " not listed");
	}

	/** Waits for the suggestions (count of them), taps {@code name} in the drop-down. */
	private static void choose(AutoCompleteTextView field, String name, int count) {
		// Waits until the drop-down shows exactly count suggestions, so a half-loaded list is
		// never picked from.
		waitFor(() -> field.isPopupShowing() && field.getAdapter() != null && field.getAdapter().getCount() == count);
		int position = -1;
		for (int i = 0; i < count; i++)
			if (name.equals(String.valueOf(field.getAdapter().getItem(i)))) position = i;
		assertTrue(name, position >= 0);
		// The popup sits in a private field of AutoCompleteTextView; clicking through its list
		// view runs the same item listener that a real tap would.
		ListView drop = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
		drop.performItemClick(field.getAdapter().getView(position, null, drop), position, position);
		waitFor(() -> true);
	}

	/** Taps the grid's add button, chooses item {@code which} (拍照, 相册选择): the intent started for a result. */
	private static Intent addPhoto(HouseEditActivity edit, AdapterView<?> grid, int which, int requestCode) {
		// The add button is always the grid's last item.
		tap(grid, grid.getAdapter().getCount() - 1);
		// In the choice dialog, item 0 is 拍照 and item 1 is 相册选择.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		waitFor(() -> true);
		IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	private static void tap(AdapterView<?> grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, (ViewGroup) grid), position, position);
		waitFor(() -> true);
	}

	/**
	 * HttpURLConnection returns error codes such as 404 without throwing, so only a failed
	 * connection becomes an AssertionError.
	 */
	private static int status(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			try {
				return c.getResponseCode();
			} finally {
				c.disconnect();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void refused(HouseEditActivity edit, String message) {
		edit.findViewById(R.id.house_edit_detail_submit_button).performClick();
		waitFor(() -> true);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// The editor stays open when a rule refuses the save.
		assertFalse(edit.isFinishing());
	}

	/** Opens the houses tab and waits for its list. */
	private static ListView houseList(MainActivity main) {
		main.findViewById(R.id.id_indicator_two).performClick();
		ListView list = main.findViewById(R.id.house_list);
		// The footer row is always present, so a count above 1 means rows have arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/** The required fields of a new 标准住宅 for sale in 华强花园, except the room number and decoration. */
	private static void fillNewHouse(HouseEditActivity edit) {
		// Waits for the spinners that this helper and fillOwnerAndEstate pick from.
		waitFor(() -> loaded(edit, R.id.house_bus1_spinner) && loaded(edit, R.id.house_hall_spinner)
				&& loaded(edit, R.id.huose_limits_spinner) && loaded(edit, R.id.house_trade_way_spinner));
		fillOwnerAndEstate(edit, "林先生", "13712345678", "福田区", "华强花园", "3栋");
		type(edit, R.id.house_edit_floor_text, "6");
		type(edit, R.id.house_edit_floor1_text, "6");
		type(edit, R.id.house_edit_area1_text, "88");
		type(edit, R.id.house_edit_price1_text, "300");
		// Position 1 is the first real entry of each spinner.
		for (int id : new int[] { R.id.house_location_spinner, R.id.house_hall_spinner, R.id.house_defend_spinner,
				R.id.house_balcony_spinner, R.id.huose_limits_spinner })
			pick(edit, id, 1);
	}

	/** The owner of a house for sale, its district, estate and building. */
	private static void fillOwnerAndEstate(HouseEditActivity edit, String owner, String phone, String district,
			String estate, String building) {
		type(edit, R.id.house_edit_name_text, owner);
		type(edit, R.id.house_edit_mobile_text, phone);
		select(edit, R.id.house_trade_way_spinner, "出售");
		select(edit, R.id.house_bus1_spinner, district);
		// The estate list only fills after the district is chosen.
		waitFor(() -> indexOf(edit.findViewById(R.id.house_dict_spinner), estate) > 0);
		settle(); // the district's own selection loads the estates again
		pickText(edit, R.id.house_dict_spinner, estate);
		type(edit, R.id.house_edit_ridgepole_text, building);
	}

	/** Saves and waits for the screen to close. */
	private static void save(HouseEditActivity edit) {
		edit.findViewById(R.id.house_edit_detail_submit_button).performClick();
		try {
			// A timeout here means the editor refused, and the latest toast names the rule that
			// did it.
			waitFor(edit::isFinishing);
		} catch (AssertionError e) {
			throw new AssertionError("not saved: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static boolean loaded(Activity a, int spinner) {
		Adapter ad = ((Spinner) a.findViewById(spinner)).getAdapter();
		// A single entry counts as not yet loaded, which matches pickText never accepting position
		// 0.
		return ad != null && ad.getCount() > 1;
	}

	private static void pickText(Activity a, int spinner, String name) {
		int i = indexOf(a.findViewById(spinner), name);
		// Position 0 is never accepted, so a name found only as the first entry fails.
		assertTrue(name, i > 0);
		pick(a, spinner, i);
	}

	private static void pick(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		waitFor(() -> true);
	}
}
