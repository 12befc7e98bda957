/*
 * Logs in, then checks that the main screen's pager holds five pages and opens on the welcome page
 * at index 0. It then clicks each of the four tab indicators in turn and checks three things each
 * time: the pager moved to the next index, the page there is the expected fragment type, and that
 * fragment is resumed and its view is on screen.
 */
package com.sf.scanhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.sf.scanhouse.activity.CustomListFragment;
import com.sf.scanhouse.activity.HouseListFragment;
import com.sf.scanhouse.activity.MainActivity;
import com.sf.scanhouse.activity.MessageListFragment;
import com.sf.scanhouse.activity.MyFragment;
import com.sf.scanhouse.activity.WelcomeFragment;

import org.junit.Test;

/** The main screen: the welcome page first, then the four tab pages that the indicators switch to. */
public class MainScreenTest extends AppTestBase {

	@Test
	public void showsFivePagesAndTheTabsSwitchThem() {
		MainActivity main = login();
		ViewPager pager = main.findViewById(R.id.id_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(page(pager, 0) instanceof WelcomeFragment);

		int[] tabs = { R.id.id_indicator_one, R.id.id_indicator_two, R.id.id_indicator_three, R.id.id_indicator_four };
		Class<?>[] pages = { MessageListFragment.class, HouseListFragment.class, CustomListFragment.class, MyFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// A wait whose condition is already true is used only to let pending UI work run, so
			// the page change has settled before the checks.
			waitFor(() -> true);
			// Tab i selects pager item i + 1 because item 0 is the welcome page, so the first
			// indicator lands on item 1.
			assertEquals(i + 1, pager.getCurrentItem());
			Fragment shown = page(pager, i + 1);
			assertTrue(pages[i].isInstance(shown));
			assertTrue(shown.isResumed() && shown.getView().isShown());
		}
	}

	/**
	 * Gets the page object for a position through the adapter's instantiateItem, cast to Fragment,
	 * so the checks look at what the pager holds there.
	 */
	private static Fragment page(ViewPager pager, int position) {
		return (Fragment) pager.getAdapter().instantiateItem(pager, position);
	}
}
