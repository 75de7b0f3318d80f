/*
 * Robolectric tests for the branofen dialogs and for the search bar's Back handling. Each test
 * builds its dialog on a bare Activity, drives it with clicks or back presses, and records every
 * callback as "requestCode:position", so a single assertion checks both how many callbacks came
 * and in what order. The tests pin button1 as 1, button2 as 2 and any other close as -1, along
 * with the required-text refusal, the tapped list index and which listener the search bar tells.
 */
package com.branofen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branofen.manager.CacheManager;
import com.fenbevio.filter.Filter;
import com.fenbevio.main.EditTextSearchBar;
import com.fenbevio.regions.FragmentSimpleISKIFreerideRegionsList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fenbevio.branofen.R;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	private Activity activity;
	private final List<String> results = new ArrayList<String>();
	/**
	 * results starts empty in each test, because JUnit creates a new instance for every test
	 * method.
	 */
	private final DialogResult recorder = (requestCode, position) -> results.add(requestCode + ":" + position);

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void dialogCustomReportsEachCloseOnce() {
		DialogCustom dialog = new DialogCustom(activity, 7, recorder, "OK", "Cancel", "Text", null);
		dialog.show();
		dialog.findViewById(R.id.button1).performClick();
		// A button click closes the dialog as well as reporting.
		assertFalse(dialog.isShowing());

		dialog = new DialogCustom(activity, 8, recorder, "OK", "Cancel", "Text", null);
		dialog.show();
		dialog.findViewById(R.id.button2).performClick();

		// This dialog has no second button text, yet a back press still reports -1.
		dialog = new DialogCustom(activity, 9, recorder, "OK", null, "Text", null);
		dialog.show();
		dialog.onBackPressed();

		// One entry per dialog shows that a button close is not reported a second time when the
		// dialog is then dismissed.
		assertEquals(Arrays.asList("7:1", "8:2", "9:-1"), results);
	}

	@Test
	public void requiredInputRefusesEmptyTextAndHandsOnTypedText() {
		DialogCustom dialog = new DialogCustom(activity, 3, recorder, "Register", "Cancel", "Beacon found", "Name");
		dialog.setMessageRequired("A name is required.");
		dialog.show();

		// With the field empty, button1 keeps the dialog open, reports nothing and shows the
		// required-text toast.
		dialog.findViewById(R.id.button1).performClick();
		assertTrue(dialog.isShowing());
		assertTrue(results.isEmpty());
		assertEquals("A name is required.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView)).getText().toString());

		((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Lobby");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(Arrays.asList("3:1"), results);
		// The typed text is handed on through the CacheManager singleton, not through the
		// callback.
		assertEquals("Lobby", CacheManager.getInstance(activity).getMessage());
	}

	@Test
	public void dialogListReportsTappedPositionOrMinusOne() {
		DialogList dialog = new DialogList(activity, 5, recorder, null, new String[] {"a", "b", "c"});
		dialog.show();
		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		// populateItems lays out the rows so that performItemClick can tap index 2, the row "c".
		shadowOf(listView).populateItems();
		shadowOf(listView).performItemClick(2);
		assertFalse(dialog.isShowing());

		dialog = new DialogList(activity, 6, recorder, "Title", new String[] {"a"});
		dialog.show();
		// Dismissing without a choice reports -1.
		dialog.dismiss();

		assertEquals(Arrays.asList("5:2", "6:-1"), results);
	}

	public static class FilterActivity extends Activity implements Filter {
		int cleared;

		@Override
		public void clearFocus() {
			cleared++;
		}
	}

	@Test
	public void searchBarBackNotifiesFirstTargetOnly() {
		FilterActivity filterActivity = Robolectric.buildActivity(FilterActivity.class).setup().get();
		final int[] fragmentCleared = {0};
		EditTextSearchBar searchBar = new EditTextSearchBar(filterActivity);
		searchBar.setFragment(new FragmentSimpleISKIFreerideRegionsList() {
			@Override
			public void clearFocus() {
				fragmentCleared[0]++;
			}
		});
		searchBar.setActivity(filterActivity);
		// Back is sent down and then up. The fragment is told once and the activity not at all, so
		// only one event of the pair notifies, and the fragment comes before the activity.
		searchBar.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		searchBar.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, fragmentCleared[0]);
		assertEquals(0, filterActivity.cleared);

		EditTextSearchBar activityOnly = new EditTextSearchBar(filterActivity);
		activityOnly.setActivity(filterActivity);
		// With no fragment set, the activity's clearFocus is called instead.
		activityOnly.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, filterActivity.cleared);
	}
}
