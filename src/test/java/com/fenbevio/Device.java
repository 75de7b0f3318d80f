package com.fenbevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.robolectric.RuntimeEnvironment;

/**
 * The device and server stand-ins as the tests and the launcher set them: the server from stubs/,
 * Bluetooth, BLE, the last known location and the beacons in range.
 */
public class Device {

	/** Starts the server stand-in on a free port and points the "server" setting at it. */
	public static HttpServer server() throws Exception {
		HttpServer server = stubs.Server.start(0, new File("stubs/www"));
		System.setProperty("server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	/** A server that gives every request the same answer, pointed at like server(). */
	public static HttpServer answer(final int status, final String body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty("server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	/** Puts a text value as an extra: true or false as a boolean, a whole number as an int, else as text. */
	public static void putExtra(Intent intent, String key, String value) {
		if(value.equals("true") || value.equals("false"))
			intent.putExtra(key, Boolean.parseBoolean(value));
		else if(value.matches("-?\\d+"))
			intent.putExtra(key, Integer.parseInt(value));
		else
			intent.putExtra(key, value);
	}

	public static void radio(boolean ble, boolean bluetooth) throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
		// AltBeacon's singleton outlives a test; a new one belongs to this test's application.
		Field field = BeaconManager.class.getDeclaredField("sInstance");
		field.setAccessible(true);
		field.set(null, null);
	}

	public static void location(double latitude, double longitude) {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	public static Beacon beacon(String uuid, int major, int minor, int rssi) {
		return new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3(String.valueOf(minor)).setRssi(rssi).build();
	}

	/** Hands the beacons to the ranging notifiers, as a scan would; false while none listens. */
	public static boolean range(List<Beacon> beacons) {
		BeaconManager beaconManager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
		if(beaconManager.getRangingNotifiers().isEmpty())
			return false;
		for(RangeNotifier rangeNotifier : new ArrayList<RangeNotifier>(beaconManager.getRangingNotifiers()))
			rangeNotifier.didRangeBeaconsInRegion(beacons, null);
		return true;
	}

	/**
	 * Runs the main looper in steps of 100 ms of device time, handing the beacons to the ranging
	 * notifiers at each step as the radio would, until the condition holds; false at the deadline.
	 */
	public static boolean scan(List<Beacon> beacons, BooleanSupplier condition, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while(System.currentTimeMillis() < deadline) {
			range(beacons);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if(condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper until the condition holds; false at the deadline. */
	public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while(System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}
}
