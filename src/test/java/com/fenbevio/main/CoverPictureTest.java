/*
 * Drives the cover screen's first pager page, which holds a regions list with search, sort buttons
 * and a map. page() finds the fragment by the pager's tag and waits until all 6 regions are
 * listed. The tests then search, switch to the map, toggle the lock that moves gestures between
 * the pager and the map, and check Back handling. The second test checks that a search started
 * while pins are still being drawn leaves only the new pins. Every test runs at location 47.2692,
 * 11.4041, against a server started in setUp and stopped in tearDown.
 */
package com.fenbevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbevio.Device;
import com.fenbevio.R;
import com.fenbevio.regions.RegionsListTest;
import com.google.android.gms.maps.GoogleMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoverPictureTest {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = Device.server();
		Device.location(47.2692, 11.4041);
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("server");
	}

	/**
	 * The pager takes the ACTION_DOWN (returns true) only while swiping is allowed, so the result
	 * shows whether the lock has given gestures to the map.
	 */
	private static boolean swipeable(SwipeableViewPager viewPager) {
		long now = SystemClock.uptimeMillis();
		return viewPager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** The page's view, once its list is loaded. */
	private static ViewGroup page(CoverPicture activity) throws Exception {
		// "android:switcher:<pager id>:0" is the tag a FragmentPagerAdapter gives the fragment at
		// position 0.
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
		ViewGroup root = (ViewGroup) page.getView();
		ListView listView = (ListView) root.findViewById(R.id.listView);
		// Fails the test unless all 6 regions are listed within 10000.
		assertTrue(Device.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 6, 10000));
		return root;
	}

	@Test
	public void searchFiltersListsAndMapBackLeavesFieldThenSearch() throws Exception {
		CoverPicture activity = Robolectric.buildActivity(CoverPicture.class).setup().get();
		ViewGroup root = page(activity);
		ListView listView = (ListView) root.findViewById(R.id.listView);

		EditText search = (EditText) root.findViewById(R.id.editTextSearch);
		View delete = root.findViewById(R.id.frameLayoutDelete);
		// The text is typed in two edits. The delete control shows as soon as the field is
		// non-empty, and the list is filtered only when the search action fires.
		search.setText("a");
		search.append("lpen");
		assertEquals(View.VISIBLE, delete.getVisibility());
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Device.until(() -> listView.getAdapter().getCount() == 1, 5000));
		// Sorting by the first button keeps the filtered single entry.
		RegionsListTest.button(root, 0).performClick();
		assertEquals(1, listView.getAdapter().getCount());

		// The map shows the one pin left, centred at the default zoom; the lock hands the gestures to the map.
		RegionsListTest.button(root, 3).performClick();
		GoogleMap map = RegionsListTest.map(activity);
		// Two markers: the one matching region and one more, as with the seven markers for six
		// regions in the regions map test.
		assertTrue(Device.until(() -> map.getMarkers().size() == 2, 5000));
		assertEquals(activity.getResources().getInteger(R.integer.default_zoom), map.getCameraPosition().zoom, 0);
		// The lock is the first child of the second button row.
		View lock = ((ViewGroup) root.findViewById(R.id.linearLayoutButtons2)).getChildAt(0);
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertTrue(swipeable(activity.getViewPager()));
		lock.performClick();
		assertFalse(swipeable(activity.getViewPager()));
		assertEquals(View.GONE, root.findViewById(R.id.frameLayoutLockOverlay).getVisibility());
		lock.performClick();
		assertTrue(swipeable(activity.getViewPager()));
		assertEquals(View.VISIBLE, root.findViewById(R.id.frameLayoutLockOverlay).getVisibility());

		// Delete empties the field and opens the keyboard; Back in the field leaves it and puts the search back.
		delete.performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, delete.getVisibility());
		// Back inside the field brings back "alpen", the text from before delete was tapped.
		search.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("alpen", search.getText().toString());

		// Back on the screen clears the search, then closes the screen.
		RegionsListTest.button(root, 1).performClick();
		// The first Back clears the search and the full list of 6 comes back; only the second Back
		// finishes the screen.
		activity.onBackPressed();
		assertEquals("", search.getText().toString());
		assertTrue(Device.until(() -> listView.getAdapter().getCount() == 6, 5000));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchOnTheMapWhilePinsAreDrawnShowsOnlyTheNewPins() throws Exception {
		CoverPicture activity = Robolectric.buildActivity(CoverPicture.class).setup().get();
		ViewGroup root = page(activity);
		// The map is opened, so the first pass of pins starts with all six regions.
		RegionsListTest.button(root, 3).performClick();
		// The pins' background pass ends; its result waits for the main thread.
		Thread.sleep(500);

		EditText search = (EditText) root.findViewById(R.id.editTextSearch);
		search.setText("alpen");
		// The search starts while the first pass's result is still waiting for the main thread.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		GoogleMap map = RegionsListTest.map(activity);
		assertTrue(Device.until(() -> root.findViewById(R.id.frameLayoutLoadingMap).getVisibility() == View.GONE, 5000));
		// Any late result of the first pass would land now.
		Device.until(() -> false, 300);
		// Only the new pass's pins remain. Index 1 is the region, and index 0 is the extra marker.
		assertEquals(2, map.getMarkers().size());
		assertEquals("Alpenblick", map.getMarkers().get(1).getTitle());
	}
}
