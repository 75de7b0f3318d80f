/*
 * Drives the beacon radar screen with three simulated beacons and a local server or a fixed reply.
 * open() builds the activity and scan() hands the beacons to the radio until the loading overlay
 * goes, a message shows or another activity starts. Tests then read the list items, switch between
 * the list and radar views, tap radar items, refresh, and check the messages for bad replies, a
 * 401 and missing radio support. imaged() waits for the single item whose image has loaded.
 * Because server can be null, tearDown checks for null before stopping it and always clears the
 * "server" property.
 */
package com.fenbevio.beaconradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branofen.login.Login;
import com.fenbevio.Device;
import com.fenbevio.R;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BeaconRadarTest {
	private HttpServer server;
	/**
	 * Rebuilt before every test; the same three beacons are used by every scan in the test.
	 */
	private List<Beacon> beacons;

	@Before
	public void setUp() throws Exception {
		String uuid = RuntimeEnvironment.getApplication().getString(R.string.beacon_uuid);
		// Sorted strongest first, these come out as 1;1 at -58, then 1;2 at -71, then 2;7 at -84,
		// which is the order the first test checks.
		beacons = Arrays.asList(Device.beacon(uuid, 2, 7, -84), Device.beacon(uuid, 1, 1, -58), Device.beacon(uuid, 1, 2, -71));
		Device.radio(true, true);
	}

	@After
	public void tearDown() {
		if(server != null)
			server.stop(0);
		System.clearProperty("server");
	}

	/** Opens the radar, hands the beacons over during the scan window, and waits for the result. */
	private BeaconRadar open() throws Exception {
		final BeaconRadar activity = Robolectric.buildActivity(BeaconRadar.class).setup().get();
		scan(activity, activity.findViewById(R.id.frameLayoutLoading));
		return activity;
	}

	/** Hands the beacons over during the scan window, then waits until the overlay goes or a message shows. */
	private void scan(final BeaconRadar activity, final View overlay) throws Exception {
		// The result of scan is ignored. A test that times out here fails later at its own
		// assertions.
		Device.scan(beacons, () -> overlay.getVisibility() == View.GONE || message(activity) != null
			|| shadowOf(activity).peekNextStartedActivity() != null, 10000);
	}

	/** Waits for the images and gives the one item with an image_url. */
	private static BeaconRadarItem imaged(final ListView listView) throws Exception {
		// One-element array so the lambda can keep the item it found. The condition holds only
		// when exactly one item has image data, and the item kept is the last one counted, which
		// is then that single one.
		final BeaconRadarItem[] imaged = new BeaconRadarItem[1];
		assertTrue(Device.until(() -> {
			int images = 0;
			for(int i = 0; i < listView.getAdapter().getCount(); i++) {
				BeaconRadarItem item = (BeaconRadarItem) listView.getAdapter().getItem(i);
				if(item.getImageData() != null) {
					imaged[0] = item;
					images++;
				}
			}
			return images == 1;
		}, 5000));
		return imaged[0];
	}

	/**
	 * Compares by identity with the adapter's own objects; returns -1 if the item is not listed.
	 */
	private static int positionOf(ListView listView, BeaconRadarItem item) {
		for(int i = 0; i < listView.getAdapter().getCount(); i++)
			if(listView.getAdapter().getItem(i) == item)
				return i;
		return -1;
	}

	/**
	 * Returns null while the message view is not visible, so tests can tell "no message" apart
	 * from an empty text.
	 */
	private static String message(Activity activity) {
		TextView textView = (TextView) activity.findViewById(R.id.textViewMessage);
		return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
	}

	@Test
	public void showsBeaconsStrongestFirstWithRegisteredName() throws Exception {
		// Registering 1;1 as "Reception" makes that name its title and moves "major, minor, rssi"
		// into its subtitle. Unnamed beacons get "major: x, minor: y" as their title and only
		// "rssi: n" as their subtitle.
		RuntimeEnvironment.getApplication().getSharedPreferences("beacons", 0).edit().putString("1;1", "Reception").commit();
		server = Device.server();
		final BeaconRadar activity = open();

		assertEquals(View.GONE, activity.findViewById(R.id.frameLayoutLoading).getVisibility());
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		assertEquals(3, listView.getAdapter().getCount());
		BeaconRadarItem first = (BeaconRadarItem) listView.getAdapter().getItem(0);
		assertEquals("Reception", first.getTitle());
		assertEquals("major: 1, minor: 1, rssi: -58", first.getSubtitle());
		assertEquals(Color.rgb(0, 127, 14), first.getColor());
		assertEquals("major: 1, minor: 2", ((BeaconRadarItem) listView.getAdapter().getItem(1)).getTitle());
		assertEquals("rssi: -84", ((BeaconRadarItem) listView.getAdapter().getItem(2)).getSubtitle());

		// The one entry with an image_url among the three used gets its image, shown in its row.
		BeaconRadarItem item = imaged(listView);
		// The list view is shown, and the main looper is idled so its rows are laid out before a
		// row is picked by position.
		activity.findViewById(R.id.buttonList).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = listView.getChildAt(positionOf(listView, item));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buttonsSwitchViewsAndRadarTapOpensOverlay() throws Exception {
		// This test has NATIVE graphics so that drawing the radar produces real pixels.
		server = Device.server();
		BeaconRadar activity = open();
		View radar = activity.findViewById(R.id.beaconRadarView);
		View list = activity.findViewById(R.id.listView);
		View overlay = activity.findViewById(R.id.frameLayoutDialog);

		activity.findViewById(R.id.buttonList).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, radar.getVisibility());
		activity.findViewById(R.id.buttonRadar).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, radar.getVisibility());

		// The radar places its items when it draws; a tap on one opens the overlay.
		Bitmap bitmap = Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing gives every item its x and y on the radar, and the tap below uses those
		// coordinates.
		radar.draw(new Canvas(bitmap));
		// The radar's disc, just inside its left edge, has the radar colour.
		assertEquals(activity.getResources().getColor(R.color.radar), bitmap.getPixel(radar.getWidth() / 2 - Math.min(radar.getWidth(), radar.getHeight()) / 2 + 4, radar.getHeight() / 2));
		// Waiting for the image means the overlay can show it when it opens.
		BeaconRadarItem item = imaged((ListView) list);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP at the item's point counts as a tap on it.
		radar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, item.getX(), item.getY(), 0));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(item.getTitle(), ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals(item.getSubtitle(), ((TextView) activity.findViewById(R.id.textViewSubtitle)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());

		// A tap on the overlay closes it. The radar is then tapped again, so the first Back only
		// closes the overlay and the second Back finishes the screen.
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		radar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, item.getX(), item.getY(), 0));
		activity.onBackPressed();
		assertEquals(View.GONE, overlay.getVisibility());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refreshScansAgainAndShowsFailureInDialog() throws Exception {
		server = Device.server();
		BeaconRadar activity = open();
		// Stopped and set to null so tearDown skips it; the refresh below then has no server to
		// reach.
		server.stop(0);
		server = null;

		activity.findViewById(R.id.imageButtonRefresh).performClick();
		// The refresh overlay shows as soon as the button is tapped, before the scan runs.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayoutLoadingRefresh).getVisibility());
		scan(activity, activity.findViewById(R.id.frameLayoutLoadingRefresh));

		assertEquals(View.GONE, activity.findViewById(R.id.frameLayoutLoadingRefresh).getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A refresh failure is shown in a dialog, while the page message stays hidden.
		assertEquals(activity.getString(R.string.it_no_internet_connection_available), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewText)).getText().toString());
		assertNull(message(activity));
	}

	@Test
	public void failuresShowTheirMessages() throws Exception {
		// With no server, the no-internet text is shown. A body that is not an object, a "beacons"
		// value that is not an array, and an empty or unparsable colour each give the
		// unknown-error text.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.it_no_internet_connection_available), message(openWith(null)));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.it_an_unknown_error_has_occurred), message(openWith("[1, 2]")));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.it_an_unknown_error_has_occurred), message(openWith("{\"beacons\": 5}")));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.it_an_unknown_error_has_occurred), message(openWith("{\"beacons\": [{\"color\": \"\"}]}")));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.it_an_unknown_error_has_occurred), message(openWith("{\"beacons\": [{\"color\": \"bluish\"}]}")));
	}

	private BeaconRadar openWith(String body) throws Exception {
		tearDown();
		server = body == null ? null : Device.answer(200, body);
		if(body == null)
			System.setProperty("server", "http://127.0.0.1:9");
		Device.radio(true, true);
		return open();
	}

	@Test
	public void unauthorizedOpensLoginThenStartsOver() throws Exception {
		// On a 401, Login is started with a cookie extra. A cancelled result finishes the radar
		// and starts a new radar, which is what makes it start over.
		server = Device.answer(401, "");
		BeaconRadar activity = open();

		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertNotNull(login.getStringExtra("cookie"));

		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		assertEquals(BeaconRadar.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutBleOrBluetoothSaysSo() throws Exception {
		Device.radio(false, true);
		// Built without scan(): with BLE or Bluetooth missing, only the message is waited for.
		BeaconRadar activity = Robolectric.buildActivity(BeaconRadar.class).setup().get();
		assertTrue(Device.until(() -> message(activity) != null, 5000));
		assertEquals(activity.getString(R.string.we_are_sorry_the_beacon_technology_is_not_supported_by_your_device), message(activity));

		Device.radio(true, false);
		BeaconRadar other = Robolectric.buildActivity(BeaconRadar.class).setup().get();
		assertTrue(Device.until(() -> message(other) != null, 5000));
		assertEquals(other.getString(R.string.please_turn_on_bluetooth), message(other));
	}
}
