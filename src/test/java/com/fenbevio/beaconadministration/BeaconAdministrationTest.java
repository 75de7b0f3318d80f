/*
 * Drives the beacon administration screen against a local server and a controllable radio. Each
 * test opens the activity through open(), which returns once loading ends, a message shows or
 * another activity has been started. The tests then tap buttons, dialogs and list rows and check
 * the "beacons" preferences, where a beacon is stored under "major;minor" with its name as value.
 * setUp gives every test a working radio and a fresh server. tearDown stops the server and clears
 * the "server" property so no setting leaks into the next test.
 */
package com.fenbevio.beaconadministration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branofen.login.Login;
import com.fenbevio.Device;
import com.fenbevio.R;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeaconAdministrationTest {
	/**
	 * Replaced inside withoutBleSaysSoAndUnauthorizedOpensLogin, so tearDown stops whichever
	 * server is current.
	 */
	private HttpServer server;
	private SharedPreferences preferences;
	/**
	 * The app's own beacon uuid, taken from resources so that the beacons built in the tests match
	 * what the screen accepts.
	 */
	private String uuid;

	@Before
	public void setUp() throws Exception {
		uuid = RuntimeEnvironment.getApplication().getString(R.string.beacon_uuid);
		preferences = RuntimeEnvironment.getApplication().getSharedPreferences("beacons", 0);
		Device.radio(true, true);
		server = Device.server();
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("server");
	}

	private BeaconAdministration open() throws Exception {
		final BeaconAdministration activity = Robolectric.buildActivity(BeaconAdministration.class).setup().get();
		// Any of three states ends the wait: loading done, a message shown, or an activity started
		// (for example Login). The result of until is not checked here, so on a timeout the test's
		// own asserts report the failure.
		Device.until(() -> activity.findViewById(R.id.frameLayoutLoading).getVisibility() == View.GONE
			|| activity.findViewById(R.id.textViewMessage).getVisibility() == View.VISIBLE
			|| shadowOf(activity).peekNextStartedActivity() != null, 5000);
		return activity;
	}

	/** Taps Register beacon and lets the radio report the beacons until the scan's dialog shows. */
	private Dialog register(BeaconAdministration activity, List<Beacon> beacons) throws Exception {
		// The dialog that was latest before the tap is remembered, so a dialog left over from an
		// earlier registration cannot satisfy the wait. Only a new dialog that is showing ends it.
		final Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.buttonRegisterBeacon).performClick();
		// Fails the test if no new dialog appears within 10000.
		assertTrue(Device.scan(beacons, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Both the scan result and the Bluetooth prompt show their text in the same textViewText.
	 */
	private static String text(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.textViewText)).getText().toString();
	}

	private static ListView list(BeaconAdministration activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	@Test
	public void listsBeaconsRegisteredOnThisDevice() throws Exception {
		// Key "1;1" means major 1 and minor 1. The item's uuid comes from the app's resource, not
		// from the stored value.
		preferences.edit().putString("1;1", "Reception").commit();
		BeaconAdministration activity = open();

		assertEquals(View.GONE, activity.findViewById(R.id.frameLayoutLoading).getVisibility());
		assertEquals(1, list(activity).getAdapter().getCount());
		BeaconAdministrationItem item = (BeaconAdministrationItem) list(activity).getAdapter().getItem(0);
		assertEquals("Reception", item.getName());
		assertEquals("1", item.getMajor());
		assertEquals(uuid, item.getUuid());
	}

	@Test
	public void registersStrongestBeaconUnderItsName() throws Exception {
		BeaconAdministration activity = open();
		// Of the two beacons, -60 is stronger than -80, so the one with major 5 and minor 6 is the
		// one registered.
		Dialog dialog = register(activity, Arrays.asList(Device.beacon(uuid, 3, 4, -80), Device.beacon(uuid, 5, 6, -60)));
		assertEquals(activity.getString(R.string.beacon_found), text(dialog));

		// An empty name is refused: a toast, and the dialog stays.
		dialog.findViewById(R.id.button1).performClick();
		// Tapping save with the name field still empty counts as the first toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(dialog.isShowing());
		assertFalse(preferences.contains("5;6"));

		((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Lobby");
		dialog.findViewById(R.id.button1).performClick();
		// Once saved under "5;6", the beacon is also added to the list at once.
		assertEquals("Lobby", preferences.getString("5;6", null));
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("Lobby", ((BeaconAdministrationItem) list(activity).getAdapter().getItem(0)).getName());

		// The same beacon again: a toast, and nothing is added.
		dialog = register(activity, Collections.singletonList(Device.beacon(uuid, 5, 6, -60)));
		((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Again");
		dialog.findViewById(R.id.button1).performClick();
		// The second toast comes from registering a beacon that is already stored; the stored name
		// stays "Lobby".
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Lobby", preferences.getString("5;6", null));
		assertEquals(1, list(activity).getAdapter().getCount());
	}

	@Test
	public void registerWithoutBeaconsOrBluetoothSaysSo() throws Exception {
		BeaconAdministration activity = open();
		// An empty beacon list gives the no-beacons-found text in the scan's dialog.
		assertEquals(activity.getString(R.string.no_beacons_found), text(register(activity, Collections.<Beacon>emptyList())));
		// The scan's end stops the ranging that it started.
		assertTrue(BeaconManager.getInstanceForApplication(activity).getRangedRegions().isEmpty());

		// Bluetooth off with BLE supported: tapping register gives the turn-on-Bluetooth dialog,
		// and the refresh overlay is left hidden.
		Device.radio(true, false);
		activity.findViewById(R.id.buttonRegisterBeacon).performClick();
		assertTrue(Device.until(() -> activity.getString(R.string.please_turn_on_bluetooth).equals(text(ShadowDialog.getLatestDialog())), 5000));
		assertEquals(View.GONE, activity.findViewById(R.id.frameLayoutLoadingRefresh).getVisibility());
	}

	@Test
	public void deleteRemovesBeaconFromDeviceAndList() throws Exception {
		// Two registered beacons; the test does not rely on the order the adapter shows them in.
		preferences.edit().putString("1;1", "Reception").putString("2;7", "Spa").commit();
		BeaconAdministration activity = open();
		ListView listView = list(activity);
		// populateItems() creates the row views, which performItemClick needs.
		shadowOf(listView).populateItems();
		// Spa's position is found by name: 0 if it is first, otherwise 1.
		int spa = "Spa".equals(((BeaconAdministrationItem) listView.getAdapter().getItem(0)).getName()) ? 0 : 1;

		shadowOf(listView).performItemClick(spa);
		// A row click opens a dialog with a list of choices, where the first choice is the delete
		// entry.
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(choices).populateItems();
		assertEquals(activity.getString(R.string.delete_beacon), choices.getAdapter().getItem(0));
		shadowOf(choices).performItemClick(0);

		assertFalse(preferences.contains("2;7"));
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("Reception", ((BeaconAdministrationItem) listView.getAdapter().getItem(0)).getName());
	}

	@Test
	public void withoutBleSaysSoAndUnauthorizedOpensLogin() throws Exception {
		// BLE unsupported: the page message says so and no scan is made.
		Device.radio(false, true);
		BeaconAdministration activity = open();
		assertEquals(activity.getString(R.string.we_are_sorry_the_beacon_technology_is_not_supported_by_your_device), ((TextView) activity.findViewById(R.id.textViewMessage)).getText().toString());

		// The new server answers 401 with an empty body. Once the radio is working again, the
		// screen reacts by starting Login.
		server.stop(0);
		server = Device.answer(401, "");
		Device.radio(true, true);
		activity = open();
		assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
