/*
 * Renders one chosen screen under Robolectric so it can be looked at by hand. start() first sets
 * up the device state from stubs/device/device.json and a local server, then launches the activity
 * named by -Dscreen with the extras from -Dextras. It waits until the screen settles, prints every
 * shown text plus any open dialog and the map's pins and camera, and saves a PNG of the window.
 * quiet() does the waiting, and spinning() and texts() walk the view tree recursively. The server
 * runs from before the activity starts until after the screenshot is written.
 */
package com.fenbevio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts one screen with the stand-ins from stubs/, runs it until it is quiet, prints its texts
 * and writes target/screens/NAME.png. Not part of the test run:
 * mvn test -Dtest=Start -Dscreen=BeaconRadar [-Dextras=key=value,...] [-Dmap=true] [-Dname=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	/**
	 * Activities that -Dscreen can pick. The match is on the part after a dot, so -Dscreen=Login
	 * selects com.branofen.login.Login.
	 */
	private static final String[] SCREENS = {"com.fenbevio.main.CoverPicture", "com.fenbevio.beaconradar.BeaconRadar",
		"com.fenbevio.beaconadministration.BeaconAdministration", "com.fenbevio.regions.ActivitySimpleISKIFreerideRegionsList",
		"com.branofen.login.Login"};

	@Test
	public void start() throws Exception {
		// With no -Dscreen given, the cover screen is opened.
		String screen = System.getProperty("screen", "CoverPicture");
		// The server is started before anything else, so the activity can reach it as soon as it
		// launches.
		HttpServer server = Device.server();
		// Read as UTF-8. The keys used below are location, registered, favorites and beacons; a
		// missing key throws and ends the run before any screen opens.
		JSONObject device = new JSONObject(new String(Files.readAllBytes(new File("stubs/device/device.json").toPath()), "UTF-8"));
		// Both flags on. In the tests, a false first flag gives the not-supported message and a
		// false second flag gives the turn-on-Bluetooth message.
		Device.radio(true, true);
		Device.location(device.getJSONObject("location").getDouble("latitude"), device.getJSONObject("location").getDouble("longitude"));
		// Registered beacons go into the "beacons" preferences, keyed "major;minor" with the name
		// as value, as in the tests' "1;1" → "Reception". commit() writes synchronously, so the
		// activity sees them when it launches.
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("beacons", 0).edit();
		JSONObject registered = device.getJSONObject("registered");
		for(java.util.Iterator<String> keys = registered.keys(); keys.hasNext(); ) {
			String key = keys.next();
			editor.putString(key, registered.getString(key));
		}
		editor.commit();
		// The favourites string is written unchanged to the file the regions list reads; in the
		// tests its form is like "#1#;#4#".
		FileOutputStream favorites = RuntimeEnvironment.getApplication().openFileOutput("simpleISKIFreerideRegionsListFavorites", 0);
		favorites.write(device.getString("favorites").getBytes("UTF-8"));
		favorites.close();
		// These beacons are only collected here. quiet() hands them to the radio, and only when
		// the screen is a beacon consumer.
		List<Beacon> beacons = new ArrayList<Beacon>();
		JSONArray array = device.getJSONArray("beacons");
		for(int i = 0; i < array.length(); i++)
			beacons.add(Device.beacon(array.getJSONObject(i).getString("uuid"), array.getJSONObject(i).getInt("major"), array.getJSONObject(i).getInt("minor"), array.getJSONObject(i).getInt("rssi")));

		// The loop does not break, so if two entries ended in the same name the later one would
		// win.
		Class<?> activityClass = null;
		for(String name : SCREENS)
			if(name.endsWith("." + screen))
				activityClass = Class.forName(name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
		// Each comma-separated entry is split at its first '=', so a value may itself contain '='.
		// For example, "type=simpleWinterRegionsList,favorites=true" adds two extras. Entries
		// without '=' are skipped, including the single "" that an empty property yields.
		for(String extra : System.getProperty("extras", "").split(",")) {
			if(!extra.contains("="))
				continue;
			Device.putExtra(intent, extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
		}
		// setup() takes the activity through create, start and resume, so its views exist before
		// quiet() looks at them.
		Activity activity = Robolectric.buildActivity((Class<Activity>) activityClass, intent).setup().get();

		quiet(activity, beacons);
		// With -Dmap=true, the last button in the button row is tapped and the screen is given a
		// second chance to settle.
		if("true".equals(System.getProperty("map"))) {
			ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.linearLayoutButtons);
			buttons.getChildAt(buttons.getChildCount() - 1).performClick();
			quiet(activity, beacons);
		}

		StringBuilder texts = new StringBuilder();
		texts(activity.getWindow().getDecorView(), texts);
		// Only the most recent dialog is printed, and only if it is still showing, under a
		// "[dialog]" marker.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if(dialog != null && dialog.isShowing())
			texts(dialog.getWindow().getDecorView(), texts.append("[dialog]\n"));
		// The map section is printed only when a map fragment is attached; otherwise the map
		// helper would have nothing to look up.
		if(activity instanceof FragmentActivity && ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map) != null) {
			GoogleMap map = com.fenbevio.regions.RegionsListTest.map((FragmentActivity) activity);
			for(Marker marker : map.getMarkers())
				texts.append("[pin] ").append(marker.getTitle() == null ? "(your location)" : marker.getTitle()).append('\n');
			texts.append("[camera] ").append(map.getCameraPosition().target.latitude).append(", ").append(map.getCameraPosition().target.longitude).append(" zoom ").append(map.getCameraPosition().zoom).append('\n');
		}
		System.out.println("==== " + screen + " ====\n" + texts);

		// The decor view is drawn at its laid-out size. The class-level NATIVE graphics mode is
		// what makes the pixels real.
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// -Dname replaces the file's base name. mkdirs() creates target/screens on the first run.
		File file = new File("target/screens/" + System.getProperty("name", screen) + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream outputStream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		outputStream.close();
		System.out.println("Screenshot: " + file);
		// The server is stopped last, after the texts and the image no longer need it.
		server.stop(0);
	}

	/** Runs the screen until no spinner shows for a second; a beacon screen's radio reports the beacons all along. */
	private static void quiet(final Activity activity, List<Beacon> beacons) throws InterruptedException {
		// still[0] counts consecutive checks that found no shown ProgressBar; a one-element array
		// lets the lambda change it. Any spinner resets it to 0, and the supplier reports quiet at
		// 50. For example, if a spinner is last seen on check 10, quiet is reached on check 60.
		final int[] still = {0};
		BooleanSupplier quiet = () -> (still[0] = spinning(activity.getWindow().getDecorView()) ? 0 : still[0] + 1) >= 50;
		// A BeaconConsumer gets the beacons while the wait runs; any other screen only waits. Both
		// waits have a 20000 limit, and the result is ignored, so running out of time still goes
		// on to print and capture.
		if(activity instanceof BeaconConsumer)
			Device.scan(beacons, quiet, 20000);
		else
			Device.until(quiet, 20000);
	}

	/**
	 * Depth-first search that stops at the first ProgressBar for which isShown() is true.
	 * isShown() also requires every ancestor to be visible, so a spinner inside a hidden overlay
	 * does not count.
	 */
	private static boolean spinning(View view) {
		if(view instanceof ProgressBar && view.isShown())
			return true;
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if(spinning(((ViewGroup) view).getChildAt(i)))
					return true;
		return false;
	}

	/**
	 * A hidden view ends the walk for its whole subtree. Non-empty texts are appended in tree
	 * order, one per line. Buttons and edit fields are TextViews too, so their labels and contents
	 * are included.
	 */
	private static void texts(View view, StringBuilder texts) {
		if(!view.isShown())
			return;
		if(view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(((TextView) view).getText()).append('\n');
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
	}
}
