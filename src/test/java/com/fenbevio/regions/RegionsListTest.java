/*
 * Drives the regions list activity against a local server, and in one test against a fixed
 * two-region reply. open() builds the activity with FEED as its url extra plus any key-value
 * extras, then waits until either loading layout is gone. Tests check the sort order and
 * distances, the cached copy used when the server is gone, the map's pins, camera and zoom, what
 * tapping a row or pin starts, favourites saved to a file, the nearby-list rows, the header image,
 * and metric formatting under a German locale. button() and map() are public because the cover and
 * screenshot code reuse them.
 */
package com.fenbevio.regions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevio.Device;
import com.fenbevio.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegionsListTest {
	/**
	 * Every open() passes this as the url extra. Adding a query string makes it a different url,
	 * which the cache test relies on.
	 */
	static final String FEED = "https://radar.example/apk/regions/regions.js";
	/**
	 * The list order expected at location 47.2692, 11.4041.
	 */
	static final List<String> NEAREST_FIRST = Arrays.asList("Alpenblick", "Birkenalm", "Kristallspitze", "Gletscherhorn", "Lärchenwald", "Zirbenkogel");
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = Device.server();
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("server");
	}

	/**
	 * Extras are given as key, value pairs; an odd count fails at the last key. Each layout has
	 * only one of the two loading views, so each is checked for null. The result of until is
	 * ignored, so a timeout surfaces in the test's own asserts.
	 */
	private static ActivitySimpleISKIFreerideRegionsList open(String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySimpleISKIFreerideRegionsList.class).putExtra("url", FEED);
		for(int i = 0; i < extras.length; i += 2)
			Device.putExtra(intent, extras[i], extras[i + 1]);
		ActivitySimpleISKIFreerideRegionsList activity = Robolectric.buildActivity(ActivitySimpleISKIFreerideRegionsList.class, intent).setup().get();
		Device.until(() -> activity.findViewById(R.id.linearLayoutLoading) != null && activity.findViewById(R.id.linearLayoutLoading).getVisibility() == View.GONE
			|| activity.findViewById(R.id.frameLayoutLoading) != null && activity.findViewById(R.id.frameLayoutLoading).getVisibility() == View.GONE, 10000);
		return activity;
	}

	static List<String> names(ListView listView) {
		List<String> names = new ArrayList<String>();
		for(int i = 0; i < listView.getAdapter().getCount(); i++)
			names.add(((WinterRegionsListItem) listView.getAdapter().getItem(i)).getName());
		return names;
	}

	/**
	 * i-th child of the sort and map button row. The tests use 0, 1 and 2 to re-sort and 3 to open
	 * the map.
	 */
	public static View button(ViewGroup root, int i) {
		return ((ViewGroup) root.findViewById(R.id.linearLayoutButtons)).getChildAt(i);
	}

	/**
	 * The map from the attached map fragment; the cast fails if no map fragment is attached.
	 */
	public static GoogleMap map(android.support.v4.app.FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static ViewGroup root(ActivitySimpleISKIFreerideRegionsList activity) {
		return (ViewGroup) activity.findViewById(R.id.frameLayoutContent);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the favourites file as UTF-8 text, in the form "#id#" joined by ";".
	 */
	private static String favourites() throws Exception {
		FileInputStream inputStream = RuntimeEnvironment.getApplication().openFileInput("simpleISKIFreerideRegionsListFavorites");
		String favourites = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
		inputStream.close();
		return favourites;
	}

	@Test
	public void listsNearestFirstAndSortButtonsResort() throws Exception {
		Device.location(47.2692, 11.4041);
		ActivitySimpleISKIFreerideRegionsList activity = open();
		ListView listView = (ListView) activity.findViewById(R.id.listView);

		assertEquals(NEAREST_FIRST, names(listView));
		// The row's distance in miles. Under de-DE the same row shows "4,6 km".
		assertEquals("↔ 2.8 mi", text(listView.getChildAt(0), R.id.textViewDistance));

		button(root(activity), 0).performClick();
		assertEquals(Arrays.asList("Alpenblick", "Birkenalm", "Gletscherhorn", "Kristallspitze", "Lärchenwald", "Zirbenkogel"), names(listView));
		// The indicator shows only on the active sort button.
		assertEquals(View.VISIBLE, button(root(activity), 0).findViewById(R.id.frameLayoutIndicator).getVisibility());
		assertEquals(View.GONE, button(root(activity), 1).findViewById(R.id.frameLayoutIndicator).getVisibility());
		button(root(activity), 2).performClick();
		// After button 2 the order differs from both the by-name sort and the nearest-first sort.
		assertEquals(Arrays.asList("Gletscherhorn", "Zirbenkogel", "Alpenblick", "Birkenalm", "Kristallspitze", "Lärchenwald"), names(listView));
		button(root(activity), 1).performClick();
		assertEquals(NEAREST_FIRST, names(listView));
	}

	@Test
	public void withoutServerListsCachedCopyElseTheFailureMessage() throws Exception {
		Device.location(47.2692, 11.4041);
		// The first open stores a copy of the feed. With the server stopped, the second open lists
		// that copy. The third open uses a url that was never loaded, so it shows the message and
		// keeps its loading frame.
		open();
		server.stop(0);

		ActivitySimpleISKIFreerideRegionsList activity = open();
		assertEquals(NEAREST_FIRST, names((ListView) activity.findViewById(R.id.listView)));

		activity = open("url", FEED + "?other");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutMessage).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayoutLoading).getVisibility());
	}

	@Test
	public void mapShowsPinsZoomsAndOpensRegions() throws Exception {
		Device.location(47.2692, 11.4041);
		ActivitySimpleISKIFreerideRegionsList activity = open();
		GoogleMap map = map(activity);
		button(root(activity), 3).performClick();
		// Seven markers: six regions plus one extra. The camera is centred on the midpoint of the
		// pins' extremes, here (46.02 + 47.307) / 2 = 46.6635 and (7.75 + 11.84) / 2 = 9.795.
		assertTrue(Device.until(() -> map.getMarkers().size() == 7 && activity.findViewById(R.id.frameLayoutLoadingMap).getVisibility() == View.GONE, 5000));
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutList).getVisibility());
		assertEquals((46.02 + 47.307) / 2, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals((7.75 + 11.84) / 2, map.getCameraPosition().target.longitude, 1e-9);

		float zoom = map.getCameraPosition().zoom;
		View zoomIn = activity.findViewById(R.id.frameLayoutZoomIn);
		// One tap zooms in by exactly 1. Thirty more taps stop at the map's maximum, where zoom-in
		// has no foreground; one zoom-out gives it one back. Thirty zoom-outs then leave zoom-out
		// without a foreground.
		zoomIn.performClick();
		assertEquals(zoom + 1, map.getCameraPosition().zoom, 0);
		for(int i = 0; i < 30; i++)
			zoomIn.performClick();
		assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 0);
		assertNull(((android.widget.FrameLayout) zoomIn).getForeground());
		activity.findViewById(R.id.frameLayoutZoomOut).performClick();
		assertNotNull(((android.widget.FrameLayout) zoomIn).getForeground());
		for(int i = 0; i < 30; i++)
			activity.findViewById(R.id.frameLayoutZoomOut).performClick();
		assertNull(((android.widget.FrameLayout) activity.findViewById(R.id.frameLayoutZoomOut)).getForeground());

		// The location button centres the map back on the user's latitude.
		activity.findViewById(R.id.frameLayoutUserLocation).performClick();
		assertEquals(47.2692, map.getCameraPosition().target.latitude, 1e-9);

		// Birkenalm's info window opens the nearby list as a new regions list. Alpenblick's opens
		// its page with ACTION_VIEW.
		for(Marker marker : map.getMarkers())
			if("Birkenalm".equals(marker.getTitle()))
				map.clickInfoWindow(marker);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivitySimpleISKIFreerideRegionsList.class.getName(), intent.getComponent().getClassName());
		assertEquals("simpleWinterRegionsList", intent.getStringExtra("type"));

		for(Marker marker : map.getMarkers())
			if("Alpenblick".equals(marker.getTitle()))
				map.clickInfoWindow(marker);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://radar.example/regions/alpenblick.html", intent.getDataString());
	}

	@Test
	public void tapOpensTheRegionsTarget() throws Exception {
		Device.location(47.2692, 11.4041);
		ActivitySimpleISKIFreerideRegionsList activity = open();
		ListView listView = (ListView) activity.findViewById(R.id.listView);

		// Alpenblick, at position 0, opens its web page with ignoreOnRestartForCount set.
		// Birkenalm, at 1, opens the nearby list for the same feed. Gletscherhorn, at 3, opens a
		// regions list for the feed with no type.
		shadowOf(listView).performItemClick(0);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://radar.example/regions/alpenblick.html", web.getDataString());
		assertTrue(web.getBooleanExtra("ignoreOnRestartForCount", false));

		shadowOf(listView).performItemClick(1);
		Intent nearby = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivitySimpleISKIFreerideRegionsList.class.getName(), nearby.getComponent().getClassName());
		assertEquals(FEED, nearby.getStringExtra("url"));
		assertEquals("simpleWinterRegionsList", nearby.getStringExtra("type"));

		shadowOf(listView).performItemClick(3);
		Intent withMap = shadowOf(activity).getNextStartedActivity();
		assertEquals(FEED, withMap.getStringExtra("url"));
		assertNull(withMap.getStringExtra("type"));
	}

	@Test
	public void regionWithoutPositionOrKnownTypeOpensNothingAndOtherPinsOpenTheirOwn() throws Exception {
		// The default server is replaced by one reply with two regions. String.format fills in id,
		// name, latitude, longitude, type and the id in the url.
		server.stop(0);
		String region = "{\"id\": %d, \"name\": \"%s\", \"keywords\": \"\", \"location\": {\"latitude\": %s, \"longitude\": %s},"
			+ " \"temperatureMin\": 0, \"temperatureMax\": 0, \"fineWeatherValue\": 0, \"type\": \"%s\", \"url\": \"https://radar.example/%d.html\"}";
		server = Device.answer(200, "{\"items\": [" + String.format(region, 1, "Nowhere", "-1", "-1", "unknown", 1) + ", "
			+ String.format(region, 2, "Somewhere", "47.3", "11.4", "web", 2) + "]}");
		// No location is known, so the list keeps the feed's order; -1/-1 is a region without a position.
		ActivitySimpleISKIFreerideRegionsList activity = open();
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		assertEquals(Arrays.asList("Nowhere", "Somewhere"), names(listView));
		// Tapping "Nowhere" starts nothing.
		shadowOf(listView).performItemClick(0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		GoogleMap map = map(activity);
		button(root(activity), 3).performClick();
		// A single marker: "Nowhere" gets no pin, and with no location known there is no extra
		// marker.
		assertTrue(Device.until(() -> map.getMarkers().size() == 1, 5000));
		map.clickInfoWindow(map.getMarkers().get(0));
		assertEquals("https://radar.example/2.html", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Calls the long-click listener directly, with the position as the id as well, and then taps
	 * the given button in the dialog that opens.
	 */
	private static void longPress(ListView listView, int position, int button) {
		listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(position), position, position);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void favouritesAreAddedOnceListedAndRemoved() throws Exception {
		Device.location(47.2692, 11.4041);
		ActivitySimpleISKIFreerideRegionsList activity = open();
		ListView listView = (ListView) activity.findViewById(R.id.listView);

		// Alpenblick, with id 1, becomes the only favourite, and a favourites-changed broadcast is
		// sent.
		longPress(listView, 0, R.id.button1);
		assertEquals("#1#", favourites());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent -> intent.getAction().endsWith(".FAVORITES_CHANGED_ACTION_SIMPLE_ISKI_FREERIDE_REGIONS_LIST")));
		// A second add for Alpenblick leaves a single "#1#". button2 on row 1 saves nothing, and
		// row 2 adds "#4#", giving "#1#;#4#".
		longPress(listView, 0, R.id.button1);
		longPress(listView, 1, R.id.button2);
		longPress(listView, 2, R.id.button1);
		assertEquals("#1#;#4#", favourites());

		// With favorites=true, only the two favourites are listed, in nearest-first order.
		// Removing both empties the list, and the empty-list text shows.
		activity = open("favorites", "true");
		listView = (ListView) activity.findViewById(R.id.listView);
		assertEquals(Arrays.asList("Alpenblick", "Kristallspitze"), names(listView));
		longPress(listView, 0, R.id.button1);
		assertEquals("#4#", favourites());
		assertEquals(Arrays.asList("Kristallspitze"), names(listView));
		assertEquals(View.GONE, activity.findViewById(R.id.textView).getVisibility());
		longPress(listView, 0, R.id.button1);
		assertEquals(0, listView.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView).getVisibility());
	}

	@Test
	public void nearbyListShowsRowsOfRegionsAroundTheUser() throws Exception {
		Device.location(47.2692, 11.4041);
		// The nearby list holds the four regions around the user and hides the sort and map
		// buttons. Its rows show lifts, snow, new snow, forecast, temperature and a weather icon
		// in place of a distance.
		ActivitySimpleISKIFreerideRegionsList activity = open("type", "simpleWinterRegionsList");
		ListView listView = (ListView) activity.findViewById(R.id.listView);

		assertEquals(Arrays.asList("Alpenblick", "Birkenalm", "Gletscherhorn", "Kristallspitze"), names(listView));
		assertEquals(View.GONE, activity.findViewById(R.id.frameLayoutButtons).getVisibility());
		View row = listView.getChildAt(0);
		assertEquals("5/8", text(row, R.id.textViewLifts));
		assertEquals("47 in", text(row, R.id.textViewSnow));
		assertEquals("6 in, 12/16/26", text(row, R.id.textViewNewSnow));
		assertEquals("8 in", text(row, R.id.textViewSnowForecast));
		assertEquals("18/28 °F", text(row, R.id.textViewTemperature));
		assertEquals(R.drawable.weather_sun, shadowOf(((ImageView) row.findViewById(R.id.imageViewWeather)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row.findViewById(R.id.textViewDistance).getVisibility());
		row = listView.getChildAt(1);
		assertEquals("6", text(row, R.id.textViewLifts));
		assertEquals("16-35 in", text(row, R.id.textViewSnow));
		assertEquals("2 in", text(row, R.id.textViewNewSnow));
		// A region without a forecast value hides that line.
		assertEquals(View.GONE, row.findViewById(R.id.textViewSnowForecast).getVisibility());
		assertEquals("12/14/26", text(listView.getChildAt(2), R.id.textViewNewSnow));
	}

	@Test
	public void nearbyListWithoutResortsOrLocation() throws Exception {
		// At 0, 0 no resort is near, so the no-resorts message shows.
		Device.location(0, 0);
		ActivitySimpleISKIFreerideRegionsList activity = open("type", "simpleWinterRegionsList");
		ViewGroup message = (ViewGroup) activity.findViewById(R.id.linearLayoutMessage);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(activity.getString(R.string.no_resorts_nearby), ((TextView) message.getChildAt(0)).getText().toString());

		// With no known GPS location, both the loading layout and the message end up hidden.
		shadowOf((android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
		activity = open("type", "simpleWinterRegionsList");
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutLoading).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutMessage).getVisibility());
	}

	@Test
	public void headerImageShowsAboveListAndOpensItsTarget() throws Exception {
		Device.location(47.2692, 11.4041);
		// Header extras: the image is scaled to a width of 640 per 160 of height. For example, a
		// 720 px wide display gives round(720 / 640 × 160) = 180.
		ActivitySimpleISKIFreerideRegionsList activity = open("headerBackgroundImage", "https://radar.example/apk/regions/header.jpg", "headerHeight", "160",
			"headerType", "web", "headerUrl", "https://radar.example/regions/");
		View header = activity.findViewById(R.id.frameLayoutHeader);
		assertTrue(Device.until(() -> ((ImageView) activity.findViewById(R.id.imageViewHeader)).getDrawable() != null, 5000));
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.frameLayoutLoadingHeader).getVisibility());
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(Math.round(width / 640f * 160), header.getLayoutParams().height);

		header.performClick();
		assertEquals("https://radar.example/regions/", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void metricUnitsOutsideTheUs() throws Exception {
		Device.location(47.2692, 11.4041);
		ListView listView = (ListView) open().findViewById(R.id.listView);
		View row = listView.getChildAt(0);
		assertEquals("↔ 4,6 km", text(row, R.id.textViewDistance));
		assertEquals("120 cm", text(row, R.id.textViewSnow));
		assertEquals("-8/-2 °C", text(row, R.id.textViewTemperature));
	}
}
