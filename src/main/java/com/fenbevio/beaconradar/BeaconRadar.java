/*
 * Scans for nearby beacons for a fixed time, then turns the collected major/minor and
 * signal-strength readings into items shown either on a radar view or in a list. Control runs as a
 * chain: onCreate starts ScanBeaconsTask, which binds the beacon manager. The service callback
 * ranges for the configured scan duration, then stops and starts LoadJsonTask. Its generateContent
 * fetches a JSON file and builds the items; on success createView wires the UI and LoadImagesTask
 * fetches item images. The fields hashMapBeacons, beaconRadarItems and beaconRadarAdapter carry
 * the data between stages, and the refresh button restarts the chain.
 */
package com.fenbevio.beaconradar;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbevio.R;
import com.branofen.BaseActivity;
import com.branofen.dialog.DialogCustom;
import com.branofen.dialog.DialogResult;
import com.branofen.login.Login;
import com.branofen.manager.HttpManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BeaconRadar extends BaseActivity implements BeaconConsumer, DialogResult {
	private ArrayList <BeaconRadarItem> beaconRadarItems;
	private BeaconManager beaconManager;
	private BeaconRadarAdapter beaconRadarAdapter;
	/**
	 * Item last passed to showDialog; LoadImagesTask reads it when it finishes so an open item
	 * overlay can show the image.
	 */
	private BeaconRadarItem item;
	private BeaconRadarView beaconRadarView;
	private Button buttonList;
	private Button buttonRadar;
	private DialogCustom dialogCustom;
	private FrameLayout frameLayoutDialog;
	private FrameLayout frameLayoutLoading;
	private FrameLayout frameLayoutLoadingRefresh;
	private HashMap <String, Integer> hashMapBeacons; // key => majorMinor (String), value => RSSI (Integer)
	private ImageButton imageButtonRefresh;
	private ImageView imageView;
	private ListView listView;
	private LoadImagesTask loadImagesTask;
	/**
	 * Also acts as a flag: while it is null the range notifier keeps recording beacons, and once
	 * it is set after the scan period new readings are ignored; the refresh button sets it back to
	 * null.
	 */
	private LoadJsonTask loadJsonTask;
	private ProgressBar progressBar;
	private Region region;
	private ScanBeaconsTask scanBeaconsTask;
	private SharedPreferences sharedPreferences;
	private TextView textViewMessage;
	private TextView textViewSubtitle;
	private TextView textViewTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beacon_radar);
		
		scanBeaconsTask = new ScanBeaconsTask();
		scanBeaconsTask.execute(); // calls doInBackground
	}
	
	private class ScanBeaconsTask extends AsyncTask<Void, Void, Integer> {
	    @Override
	    protected Integer doInBackground(Void... params) {
	    	// Holds names keyed by "major;minor"; generateContent uses a stored name as an item's
	    	// title.
	    	sharedPreferences = getSharedPreferences("beacons", MODE_PRIVATE);
	    	
	    	findViewsById();
	    	
	    	// Result codes: 0 continues (the scan results arrive later through the service
	    	// callback), 1 means unsupported and 2 means Bluetooth is off; onPostExecute turns
	    	// them into messages.
	    	if (!areRequirementsMet()) {
	    		return 1; // device doesn't support the beacon technology
	    	}
	    	
	    	if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
	    		return 2; // please turn on bluetooth
	    	}
	    	
	    	// Matches only beacons whose first identifier equals the beacon_uuid resource; major
	    	// and minor are null, so any values match.
	    	region = new Region("com.fenbevio.beaconradar", Identifier.parse(getResources().getString(R.string.beacon_uuid)), null, null);
	    	
	    	// A fresh map on each run, so a refresh drops the readings of the previous scan.
	    	hashMapBeacons = new HashMap <String, Integer>();
	    	
	    	beaconManager = BeaconManager.getInstanceForApplication(getApplicationContext());
	    	// The second and third identifiers produced by this parser are what the range notifier
	    	// stores as major and minor.
	    	beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
	    	beaconManager.bind(BeaconRadar.this); // calls onBeaconServiceConnect
	    	
	    	return 0;
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) {
	    	// Nothing is shown once backPressed is set, because the activity is leaving.
	    	if (!backPressed) {
		    	if (result == 1) {
		    		textViewMessage.setText(getResources().getString(R.string.we_are_sorry_the_beacon_technology_is_not_supported_by_your_device));
		    		
		    		progressBar.setVisibility(View.GONE);
		    		textViewMessage.setVisibility(View.VISIBLE);
		    	} else if (result == 2) {
		    		// The refresh button makes this overlay visible before restarting the scan, so
		    		// a visible overlay marks a refresh; then the overlay is hidden and a dialog
		    		// reports the problem over the existing results instead of replacing the
		    		// spinner.
		    		if (frameLayoutLoadingRefresh.getVisibility() == View.GONE) { // first bluetooth check
		    			textViewMessage.setText(getResources().getString(R.string.please_turn_on_bluetooth));
		    			
		    			progressBar.setVisibility(View.GONE);
		    			textViewMessage.setVisibility(View.VISIBLE);
		    		} else { // consecutive bluetooth check
			    		frameLayoutLoadingRefresh.setVisibility(View.GONE);
		    			
		    			dialogCustom = new DialogCustom(BeaconRadar.this, 0, BeaconRadar.this, getResources().getString(R.string.ok), null, getResources().getString(R.string.please_turn_on_bluetooth), null);
			    		dialogCustom.show();
		    		}
		    	}
	    	}
	    }
	}
	
	/**
	 * Looks up every view the activity uses and caches it in a field; it runs before any other
	 * code reads these fields.
	 */
	private void findViewsById() {
		frameLayoutLoading = (FrameLayout) findViewById(R.id.frameLayoutLoading);
		textViewMessage = (TextView) findViewById(R.id.textViewMessage);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		beaconRadarView = (BeaconRadarView) findViewById(R.id.beaconRadarView);
		listView = (ListView) findViewById(R.id.listView);
		imageButtonRefresh = (ImageButton) findViewById(R.id.imageButtonRefresh);
		buttonRadar = (Button) findViewById(R.id.buttonRadar);
		buttonList = (Button) findViewById(R.id.buttonList);
		frameLayoutLoadingRefresh = (FrameLayout) findViewById(R.id.frameLayoutLoadingRefresh);
		frameLayoutDialog = (FrameLayout) findViewById(R.id.frameLayoutDialog);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewSubtitle = (TextView) findViewById(R.id.textViewSubtitle);
		imageView = (ImageView) findViewById(R.id.imageView);
	}
	
	/**
	 * Returns true only when the API level is at least 18 and the package manager reports the
	 * Bluetooth LE feature; each reflection failure is caught, logged and counted as unsupported.
	 */
	private boolean areRequirementsMet() {
		if (android.os.Build.VERSION.SDK_INT < 18) {
			return false;
		}
		
		try {
			// devices < 18 don't have PackageManager.FEATURE_BLUETOOTH_LE
			Field field = Class.forName("android.content.pm.PackageManager").getField("FEATURE_BLUETOOTH_LE");
			
			// The receiver passed to field.get is ignored because the field is static.
			if (!getPackageManager().hasSystemFeature((String) field.get(getPackageManager()))) {
				return false;
			}
		} catch (SecurityException exception) {
			exception.printStackTrace();
			return false;
		} catch (IllegalArgumentException exception) {
			exception.printStackTrace();
			return false;
		} catch (ClassNotFoundException exception) {
			exception.printStackTrace();
			return false;
		} catch (NoSuchFieldException exception) {
			exception.printStackTrace();
			return false;
		} catch (IllegalAccessException exception) {
			exception.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onBeaconServiceConnect() {
		beaconManager.setRangeNotifier(new RangeNotifier() {
			@Override
			public void didRangeBeaconsInRegion(Collection <Beacon> beacons, Region region) {
				// Each callback overwrites the RSSI stored for a "major;minor" key, so a beacon
				// seen several times keeps its latest reading; e.g. readings -70 then -65 for key
				// "1;2" leave "1;2" mapped to -65.
				if (beacons.size() > 0) { // the collection holds at least one element
					if (loadJsonTask == null) { // loadJsonTask shall be executed once
						for (Beacon beacon : beacons) {
							if (loadJsonTask == null) { // useful if a lot of beacons are recognized
								hashMapBeacons.put(beacon.getId2() + ";" + beacon.getId3(), beacon.getRssi()); // "major;minor"
							}
						}
					}
				}
			}
		});
		
		try {
			// A failure here is only logged; the delayed step below still runs, so generateContent
			// then works with whatever the map holds, possibly nothing.
			beaconManager.startRangingBeaconsInRegion(region);
		} catch (RemoteException exception) {
			exception.printStackTrace();
		}
		
		// Posted to the main looper because AsyncTask.execute must be called on the UI thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					beaconManager.stopRangingBeaconsInRegion(region);
				} catch (RemoteException exception) {
					exception.printStackTrace();
				}
				
				// Setting loadJsonTask also stops the range notifier from adding further beacons.
				loadJsonTask = new LoadJsonTask();
				loadJsonTask.execute(); // calls doInBackground
			}
		}, getResources().getInteger(R.integer.beacon_scan_duration)); // beacons will be scanned for "beacon_scan_duration" milliseconds
	}
	
	/**
	 * Returns 0 on success, 1 when there is no response, 2 on a "401" body and 3 on JSON that
	 * cannot be parsed or names an invalid colour. With no beacons it makes no request and
	 * returns 0 with an empty adapter.
	 */
	private int generateContent() {
		// Converts 48 dp to pixels, rounding to the nearest; e.g. at density 2.0, 48 × 2.0 + 0.5 =
		// 96.5, cast to 96; at density 1.5, 72.5 becomes 72.
		int pixels = (int) (48.0f * getResources().getDisplayMetrics().density + 0.5f);
		
		// Both statics must be set before any BeaconRadarItem is constructed, because its
		// constructor reads them to decode and scale the icon.
		BeaconRadarItem.setBitmapBeaconRadarItemSizePx(pixels);
		BeaconRadarItem.setResources(getResources());
		beaconRadarItems = new ArrayList <BeaconRadarItem>();
		
		if (hashMapBeacons.size() == 0) {
			// no beacons found
			beaconRadarAdapter = new BeaconRadarAdapter(getApplicationContext(), beaconRadarItems); // empty list
		} else {
	    	HttpManager httpManager = HttpManager.getInstance(getApplicationContext());
			
			String string = httpManager.httpGet("https://radar.example/apk/beaconTest/beacon_radar.js", true);
			
			if (string == null) {
				return 1; // no Internet connection available
			} else if (string.compareToIgnoreCase("401") == 0) {
				return 2; // an unauthorized response has returned
			}
			
			try {
				// Parses the text once to check that the top-level value is an object, then again
				// to read its "beacons" array; a top-level array or plain value returns 3.
				if (new JSONTokener(string).nextValue() instanceof JSONObject) {
					JSONArray jsonArray = ((JSONObject) new JSONTokener(string).nextValue()).getJSONArray("beacons");
					// JSON entries and recorded beacons are paired by position: entry i supplies
					// colour, icon and image URL for the i-th key in HashMap iteration order, and
					// the loop stops at the shorter of the two; e.g. 3 beacons and 5 entries give
					// 3 items, 4 beacons and 2 entries give 2.
					Iterator <String> iterator = hashMapBeacons.keySet().iterator();
					int length = Math.min(hashMapBeacons.size(), jsonArray.length()); // ensure that the program will not terminate due to JSONException
					
					for (int i = 0; i < length; i++) {
						// Defaults used when a key is absent or JSON null, since isNull is true in
						// both cases.
						int color = Color.WHITE;
						int icon = -1;
						String imageUrl = new String();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						if (!(jsonObject.isNull("color"))) {
							color = Color.parseColor(jsonObject.getString("color"));
						}
						
						if (!(jsonObject.isNull("icon"))) {
							try {
								// Drops everything from the first dot, so "radar.png" looks up the
								// drawable "radar"; getIdentifier returns 0 when no such drawable
								// exists.
								icon = getResources().getIdentifier(jsonObject.getString("icon").split("\\.")[0], "drawable", getPackageName());
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						}
						
						if (!(jsonObject.isNull("image_url"))) {
							imageUrl = jsonObject.getString("image_url");
						}
						
						if (!(jsonObject.isNull("subtitle"))) {
							jsonObject.getString("subtitle");
						}
						
						if (!(jsonObject.isNull("title"))) {
							jsonObject.getString("title");
						}
						
						String majorMinor = iterator.next();
						
						int rssi = hashMapBeacons.get(majorMinor);
						// Title and subtitle are built from the key and RSSI; e.g. key "5;12" with
						// RSSI -67 gives title "major: 5, minor: 12" and subtitle "rssi: -67".
						String title = "major: " + majorMinor.split(";")[0] + ", minor: " + majorMinor.split(";")[1];
						String subtitle = "rssi: " + rssi;
						
						// With a stored name the name becomes the title, the old title is prefixed
						// to the subtitle and the colour becomes a fixed green; e.g. "Lobby" gives
						// title "Lobby" and subtitle "major: 5, minor: 12, rssi: -67".
						if (sharedPreferences.contains(majorMinor.split(";")[0] + ";" + majorMinor.split(";")[1])) { // sharedPreferences contains "major;minor"
							subtitle = title + ", " + subtitle;
							title = sharedPreferences.getString(majorMinor.split(";")[0] + ";" + majorMinor.split(";")[1], null);
							color = Color.rgb(0, 127, 14);
						}
						
						beaconRadarItems.add(new BeaconRadarItem(color, icon, imageUrl, subtitle, title, rssi));
					}
				} else {
					return 3; // invalid JSON string
				}
			} catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException exception) { // invalid JSON string, or an invalid or empty colour string
				exception.printStackTrace();
				
				return 3;
			}
			
			// Items are ordered by ComparatorRssi before the adapter is built, so the list shows
			// that order.
			Collections.sort(beaconRadarItems, ComparatorRssi.getInstance());
			
			beaconRadarAdapter = new BeaconRadarAdapter(getApplicationContext(), beaconRadarItems);
		}
		
		return 0;
	}
	
	/**
	 * Runs generateContent off the UI thread and maps its code to the screen: 0 builds the views,
	 * 1 and 3 show a message or dialog, and 2 opens Login.
	 */
	private class LoadJsonTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			return generateContent();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (!backPressed) {
				if (result == 0) {
					createView();
				} else if (result == 1) {
					if (frameLayoutLoadingRefresh.getVisibility() == View.GONE) { // first generateContent call
						textViewMessage.setText(getResources().getString(R.string.it_no_internet_connection_available));
						
						progressBar.setVisibility(View.GONE);
						textViewMessage.setVisibility(View.VISIBLE);
					} else { // consecutive generateContent calls
						frameLayoutLoadingRefresh.setVisibility(View.GONE);
						
						dialogCustom = new DialogCustom(BeaconRadar.this, 0, BeaconRadar.this, getResources().getString(R.string.ok), null, getResources().getString(R.string.it_no_internet_connection_available), null);
						dialogCustom.show();
					}
				} else if (result == 2) {
					Intent intent = new Intent(getApplicationContext(), Login.class);
					
					intent.putExtra("cookie", "doesn't work"); // force application to re-generate new cookie
					
					// Whatever Login returns, onActivityResult then restarts this activity.
					startActivityForResult(intent, 0);
				} else {
					if (frameLayoutLoadingRefresh.getVisibility() == View.GONE) { // first generateContent call
						textViewMessage.setText(getResources().getString(R.string.it_an_unknown_error_has_occurred));
						
						progressBar.setVisibility(View.GONE);
						textViewMessage.setVisibility(View.VISIBLE);
					} else { // consecutive generateContent calls
						frameLayoutLoadingRefresh.setVisibility(View.GONE);
						
						dialogCustom = new DialogCustom(BeaconRadar.this, 0, BeaconRadar.this, getResources().getString(R.string.ok), null, getResources().getString(R.string.it_an_unknown_error_has_occurred), null);
						dialogCustom.show();
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// note that onActivityResult is called before onResume
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// force application to create all views
		finish();
		
		// Finishing and starting a new instance reruns the whole flow from onCreate, including a
		// new scan.
		Intent intent = new Intent(getApplicationContext(), BeaconRadar.class);
		
		startActivity(intent);
	}
	
	/**
	 * Downloads each item's image in adapter order and stops early once back is pressed. Every
	 * item is marked as attempted whether or not a download happened or succeeded, so views can
	 * tell "still loading" (INVISIBLE) from "no image" (GONE).
	 */
	private class LoadImagesTask extends AsyncTask<Void, Void, Integer> {
	    @Override
	    protected Integer doInBackground(Void... params) {
	    	for (int i = 0; i < beaconRadarAdapter.getCount(); i++) {
	    		if (backPressed) {
	    			return -1;
	    		}
	    		
	    		BeaconRadarItem beaconRadarItem = beaconRadarAdapter.getItem(i);
	    		byte [] byteArray = null;
	    		
	    		if (beaconRadarItem.getImageUrl().length() != 0) {
	    	    	HttpManager httpManager = HttpManager.getInstance(getApplicationContext());
	    			
	    			byteArray = httpManager.httpGetImage(beaconRadarItem.getImageUrl());
	    		}
	    		
	    		if (byteArray != null) {
	    			beaconRadarItem.setImageData(byteArray);
	    		}
	    		
	    		beaconRadarItem.setImageDataLoaded();
	    		
	    		// Refreshes the list after items 0, 3, 6 and so on; onPostExecute does the final
	    		// refresh for the rest.
	    		if ((i % 3) == 0) {
	    			publishProgress();
	    		}
	    	}
	    	
	    	return 0;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Void... values) {
    		beaconRadarAdapter.notifyDataSetChanged();
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) {
	    	beaconRadarAdapter.notifyDataSetChanged();
	    	
	    	if (frameLayoutDialog.getVisibility() == View.VISIBLE) { // the user has clicked on an item but the image was not loaded yet
    	    	if (item.isImageLoaded()) {
    				if (item.getImageData() != null) {
	    				imageView.setImageBitmap(BitmapFactory.decodeByteArray(item.getImageData(), 0, item.getImageData().length));
	    				imageView.setVisibility(View.VISIBLE);
    				} else {
    					imageView.setVisibility(View.GONE);
    				}
    			} else {
    				imageView.setVisibility(View.INVISIBLE); // retain dialog size
    			}
	    	}
	    }
	}
	
	/**
	 * Runs only after generateContent returned 0, so the items and adapter exist; it starts image
	 * loading, hands the items to the radar view, sets the listeners and hides every loading and
	 * dialog overlay.
	 */
	private void createView() {
		// we are using a dedicated Asynch task for loading the images since the first loadJsonTask is intended to load the JSON file
		loadImagesTask = new LoadImagesTask();
		loadImagesTask.execute();
		
		beaconRadarView.setBeaconRadar(this);
		beaconRadarView.setBeaconRadarItems(beaconRadarItems);
		listView.setAdapter(beaconRadarAdapter);
		
		buttonRadar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonList.setBackgroundResource(R.drawable.button_sort_right_selector);
				buttonRadar.setBackgroundResource(R.drawable.button_sort_left_inverse_selector);
				
				listView.setVisibility(View.GONE);
				beaconRadarView.setVisibility(View.VISIBLE);
			}
		});
		
		buttonList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buttonRadar.setBackgroundResource(R.drawable.button_sort_left_selector);
				buttonList.setBackgroundResource(R.drawable.button_sort_right_inverse_selector);
				
				// Switching to the list also closes an open item overlay.
				if (frameLayoutDialog.getVisibility() == View.VISIBLE) {
					frameLayoutDialog.setVisibility(View.GONE);
				}
				
				beaconRadarView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		});
		
		imageButtonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (frameLayoutLoadingRefresh.getVisibility() == View.GONE) { // avoid that the user clicks twice on the refresh button
					// Clearing loadJsonTask lets the range notifier record beacons again;
					// unbinding first means the new ScanBeaconsTask binds to a fresh service
					// connection.
					loadJsonTask = null;
					
					beaconManager.unbind(BeaconRadar.this);
					
					// A visible overlay marks this run as a refresh for the error handling in both
					// tasks' onPostExecute.
					frameLayoutLoadingRefresh.setVisibility(View.VISIBLE);
					
					scanBeaconsTask = new ScanBeaconsTask();
					scanBeaconsTask.execute(); // calls doInBackground
				}
			}
		});
		
		frameLayoutDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				frameLayoutDialog.setVisibility(View.GONE);
			}
		});

		frameLayoutDialog.setVisibility(View.GONE);
		// Hiding this overlay here ends a refresh that succeeded.
		frameLayoutLoadingRefresh.setVisibility(View.GONE);
		frameLayoutLoading.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    // beaconManager stays null when ScanBeaconsTask returned before binding (unsupported
	    // device or Bluetooth off), so unbind is skipped then.
	    if (beaconManager != null) {
	    	beaconManager.unbind(this);
	    }
	}
	
	@Override
	public void dialogResult(int requestCode, int position) {	
	}
	
	/**
	 * Fills and shows the item overlay and remembers the item, so LoadImagesTask can update the
	 * image if it finishes while the overlay is open; the image uses the same three visibility
	 * states as the list rows.
	 */
	public void showDialog(BeaconRadarItem item) {
		this.item = item;
		
		textViewTitle.setText(item.getTitle());
		textViewSubtitle.setText(item.getSubtitle());
		
		if (item.isImageLoaded()) {
			if (item.getImageData() != null) {
				imageView.setImageBitmap(BitmapFactory.decodeByteArray(item.getImageData(), 0, item.getImageData().length));
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		} else {
			imageView.setVisibility(View.INVISIBLE); // retain dialog size
		}
		
		frameLayoutDialog.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open item overlay; only when none is open does it reach the base
		// class.
		if (frameLayoutDialog.getVisibility() == View.VISIBLE) {
			frameLayoutDialog.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
