/*
 * Lets a user register nearby beacons under a name and manage the registered list, which is stored
 * as preferences keyed by major and minor. On create, LoadJsonTask checks Bluetooth LE support and
 * downloads a beacon list, and its result code picks the screen: the list built from preferences,
 * a login activity, or an unsupported-device message. The register button starts ScanBeaconsTask,
 * which binds the beacon manager; the service-connect callback ranges for a fixed time, keeps the
 * strongest beacon in shared fields, then opens a naming dialog. Dialog choices come back through
 * dialogResult, which writes or removes preference entries and updates the adapter.
 */
package com.fenbevio.beaconadministration;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbevio.R;
import com.branofen.BaseActivity;
import com.branofen.dialog.DialogCustom;
import com.branofen.dialog.DialogList;
import com.branofen.dialog.DialogResult;
import com.branofen.login.Login;
import com.branofen.manager.CacheManager;
import com.branofen.manager.HttpManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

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

public class BeaconAdministration extends BaseActivity implements BeaconConsumer, DialogResult{
	
	/**
	 * Strongest RSSI seen in the current scan; -1000 sits below any realistic reading, so the
	 * first reported beacon replaces it. It is reset before each scan.
	 */
	private int rssi = -1000;
	/**
	 * Request codes handed to the dialogs and compared in dialogResult to tell the item-action
	 * list from the register dialog.
	 */
	private static int DIALOG_LIST_ITEM = 1;
	private static int DIALOG_BUTTON = 2;
	
	private ArrayList<BeaconAdministrationItem> beaconAdministrationItems;
	private BeaconAdministrationAdapter beaconAdministrationAdapter;
	private BeaconAdministrationItem activeBeaconAdministrationItem;
	
	private Region region;
	private LoadJsonTask loadJsonTask;
	private ScanBeaconsTask scanBeaconsTask;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	private BeaconManager beaconManager;
	private DialogCustom dialogCustom;
	private DialogList dialogList;
	
	/**
	 * Set by the scan timer; once true the range notifier ignores further callbacks.
	 */
	private boolean stopRanging;
	
	private View layoutToast;
	
	/**
	 * Identifiers of the strongest beacon from the latest scan, written by the range notifier and
	 * read when registering; a null uuid after a scan means nothing was found.
	 */
	private String major, minor, uuid;
	
	private FrameLayout frameLayoutLoading, frameLayoutLoadingRefresh;
	private ListView listView;
	private TextView textViewMessage;
	private Button buttonRegisterBeacon;
	private ProgressBar progressBar;

	/**
	 * Actions offered for a tapped list item; dialogResult treats position 0 as delete, so the
	 * order of these entries matters.
	 */
	private String[] dialogListArray;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beacon_administration);
		
		loadJsonTask = new LoadJsonTask();
		loadJsonTask.execute();
	}
	
	private void findViewsById(){
		frameLayoutLoading = (FrameLayout)findViewById(R.id.frameLayoutLoading);
		listView = (ListView)findViewById(R.id.listView);
		buttonRegisterBeacon = (Button)findViewById(R.id.buttonRegisterBeacon);
		frameLayoutLoadingRefresh = (FrameLayout)findViewById(R.id.frameLayoutLoadingRefresh);
		textViewMessage = (TextView)findViewById(R.id.textViewMessage);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		// The custom toast layout is inflated once here, and showToast reuses this view for every
		// message.
		layoutToast = getLayoutInflater().inflate(R.layout.it_layout_toast, (ViewGroup)findViewById(R.id.frameLayoutRoot));
	}
	
	/**
	 * Returns a status code that LoadJsonTask.onPostExecute maps to a screen: 0 parsed, 1 no
	 * response, 2 the body was "401", 3 not a JSON object or a parse error. Missing or null fields
	 * become empty strings.
	 */
	private int generateContent(){
	
		dialogListArray = new String[]{getResources().getString(R.string.delete_beacon), getResources().getString(R.string.report_as_stolen), getResources().getString(R.string.report_as_returned)};
		String url = "http://beacons.example/apk/beaconTest/registered_beacons.js";
		String jsonString = HttpManager.getInstance(getApplicationContext()).httpGet(url, true);
		
		if (jsonString == null)
			return 1;
		if (jsonString.compareToIgnoreCase("401") == 0)
			return 2;
		
		try{
			// The string is tokenized twice, once to test the top-level type and again to read it,
			// because nextValue consumes the tokener.
			if (new JSONTokener(jsonString).nextValue() instanceof JSONObject){	
				JSONArray jsonArray = ((JSONObject)new JSONTokener(jsonString).nextValue()).getJSONArray("beacons");
				beaconAdministrationItems = new ArrayList<BeaconAdministrationItem>();
				JSONObject jsonObject;
				
				String name, uuid, major, minor;
				for (int i=0;i<jsonArray.length();i++){
					name = ""; uuid = ""; major = ""; minor = "";
					jsonObject = jsonArray.getJSONObject(i);			
					if (!jsonObject.isNull("name"))
						name = jsonObject.getString("name");
					if (!jsonObject.isNull("uuid"))
						uuid = jsonObject.getString("uuid");
					if (!jsonObject.isNull("major"))
						major = jsonObject.getString("major");
					if (!jsonObject.isNull("minor"))
						minor = jsonObject.getString("minor");			
					
					beaconAdministrationItems.add(new BeaconAdministrationItem(name, uuid, major, minor));
				}
				
				// The adapter is only built for a non-empty list; createView later replaces both
				// the list and the adapter with entries from preferences.
				if (beaconAdministrationItems.size() > 0){
					beaconAdministrationAdapter = new BeaconAdministrationAdapter(getApplicationContext(), beaconAdministrationItems);
				}
			}
			else
				return 3;

			return 0;
		}
		catch (JSONException ex){
			ex.printStackTrace();
			return 3;
		}

	}
	
	/**
	 * Builds the visible list from the "beacons" preferences, not from the downloaded data.
	 */
	private void createView(){
		beaconAdministrationItems = new ArrayList<BeaconAdministrationItem>();
		Map<String, ?> hashMap =  sharedPreferences.getAll();
		if (!hashMap.isEmpty()){
			Set<String> set = hashMap.keySet();
			for (String key : set){
				// Each key has the form major;minor and its value is the name, so key "100;7"
				// gives major "100" and minor "7"; the uuid comes from the beacon_uuid resource
				// because only that uuid is scanned.
				beaconAdministrationItems.add(new BeaconAdministrationItem(sharedPreferences.getString(key, null), getResources().getString(R.string.beacon_uuid), key.split(";")[0] ,key.split(";")[1]));
			}
		}
		
		beaconAdministrationAdapter = new BeaconAdministrationAdapter(getApplicationContext(), beaconAdministrationItems);
		if (beaconAdministrationAdapter != null){
			listView.setAdapter(beaconAdministrationAdapter);
		}
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembered so dialogResult knows which item the chosen action applies to.
				activeBeaconAdministrationItem = (BeaconAdministrationItem)parent.getItemAtPosition(position);
				dialogList = new DialogList(BeaconAdministration.this, DIALOG_LIST_ITEM, BeaconAdministration.this, null, dialogListArray);
				dialogList.show();
			}
		});

		buttonRegisterBeacon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// While the refresh overlay is visible a scan is running, so taps are ignored
				// until the timer hides it.
				if (frameLayoutLoadingRefresh.getVisibility() == View.GONE){
					//	beaconManager abfangen
					if (beaconManager != null)
						beaconManager.unbind(BeaconAdministration.this);
					// Clears the previous scan's result so the notifier starts fresh and a null
					// uuid after the timer means no beacon was seen.
					rssi = -1000;
					uuid = null;
					stopRanging = false;
					frameLayoutLoadingRefresh.setVisibility(View.VISIBLE);
					scanBeaconsTask = new ScanBeaconsTask();
					scanBeaconsTask.execute();
				}
			}
		});
		
		frameLayoutLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Returning from the login screen restarts this activity, so the download and list loading run
	 * again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		finish();
		Intent intent = new Intent(getApplicationContext(), BeaconAdministration.class);
		startActivity(intent);
	}
	
	/**
	 * Needs API level 18 or higher and the Bluetooth LE system feature; any reflection failure
	 * leaves the result false, which LoadJsonTask turns into the unsupported message.
	 */
	private boolean areRequirementsMet(){
		if (Build.VERSION.SDK_INT < 18)
			return false;
		else{
			boolean areRequirementsMet = false;
			Class<?> pmClass;
			try {
				//	FEATURE_BLUETOOTH_LE is looked up by reflection
				pmClass = Class.forName("android.content.pm.PackageManager");
				Field field = pmClass.getField("FEATURE_BLUETOOTH_LE");
				areRequirementsMet = getPackageManager().hasSystemFeature((String)field.get(getPackageManager()));
			}
			catch (SecurityException e) {e.printStackTrace();}
			catch (IllegalArgumentException e) {e.printStackTrace();}
			catch (ClassNotFoundException e) {e.printStackTrace();}
			catch (NoSuchFieldException e) {e.printStackTrace();}
			catch (IllegalAccessException e) {e.printStackTrace();}
			
			return areRequirementsMet;
		}
	}
	
	/**
	 * Called after bind in ScanBeaconsTask once the beacon service is ready; installs the
	 * notifier, starts ranging and schedules the end of the scan.
	 */
	@Override
	public void onBeaconServiceConnect(){
		beaconManager.setRangeNotifier(new RangeNotifier(){
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region){
				// Keeps the strongest-signal beacon seen across all ranging callbacks until the
				// timer sets stopRanging. A higher RSSI, meaning closer to zero, is stronger.
				// For example, -60 replaces -75.
				if (beacons.size() > 0 && stopRanging == false){
					Iterator <Beacon>beaconIterator = beacons.iterator();
					Beacon beacon;
					while (beaconIterator.hasNext() && !stopRanging){
						beacon = beaconIterator.next();
						if (!stopRanging && beacon.getRssi() > rssi ){
							uuid = String.valueOf(beacon.getId1());
							major = String.valueOf(beacon.getId2());
							minor = String.valueOf(beacon.getId3());				
							rssi = beacon.getRssi();
						}
					}
				}
			}
		});
	    try {
			beaconManager.startRangingBeaconsInRegion(region);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	    
	    // Ends the scan after beacon_scan_duration milliseconds. From then on, stopRanging
	    // makes the notifier ignore further results, so major and minor stay fixed while the
	    // dialog is open.
	    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					beaconManager.stopRangingBeaconsInRegion(region);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				// Ranging is stopped in every case; only the UI updates depend on backPressed.
				if (backPressed == false){
					stopRanging = true;
					frameLayoutLoadingRefresh.setVisibility(View.GONE);
					// The register dialog uses DIALOG_BUTTON so its answer reaches the
					// registration branch of dialogResult; the not-found dialog uses code 0, which
					// dialogResult ignores.
					if (uuid != null){
						dialogCustom = new DialogCustom(BeaconAdministration.this, DIALOG_BUTTON, BeaconAdministration.this, getResources().getString(R.string.register), getResources().getString(R.string.cancel), getResources().getString(R.string.beacon_found), getResources().getString(R.string.name));
						dialogCustom.setMessageRequired(getResources().getString(R.string.a_name_is_required));
						dialogCustom.show();
					}
					else{
						dialogCustom = new DialogCustom(BeaconAdministration.this, 0, BeaconAdministration.this, getResources().getString(R.string.ok), null, getResources().getString(R.string.no_beacons_found), null);				
						dialogCustom.show();
					}
				}
			}
		}, getResources().getInteger(R.integer.beacon_scan_duration));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the service connection made by bind in ScanBeaconsTask; the manager is null if
		// no scan was ever started.
		if (beaconManager != null)
			beaconManager.unbind(this);
	}
	
	@Override
	public void dialogResult(int requestCode, int position) {
		if (requestCode == DIALOG_LIST_ITEM){
			// Position 0 is delete; the preference key is rebuilt from major and minor the same
			// way it was stored, then the item is dropped from the adapter.
			if (position == 0){
				editor.remove(activeBeaconAdministrationItem.getMajor() + ";" + activeBeaconAdministrationItem.getMinor());
				editor.commit();
				beaconAdministrationAdapter.remove(activeBeaconAdministrationItem);
			}
		}
		else if (requestCode == DIALOG_BUTTON){
			// Position 1 is taken as the register choice. The key uses major and minor from the
			// last scan, so registering the same beacon twice shows a toast instead of overwriting
			// its name.
			if (position == 1){
				if (sharedPreferences.contains(major + ";" + minor) == true){
					showToast("Beacon ist bereits registriert.");
				}
				else{
					if (beaconAdministrationItems == null){
						beaconAdministrationItems = new ArrayList<BeaconAdministrationItem>();
					}
					
					// The name is the message held by CacheManager and is stored as the preference
					// value, matching how createView reads it back.
					editor.putString(major + ";" + minor, CacheManager.getInstance(getApplicationContext()).getMessage());
					editor.commit();
					beaconAdministrationItems.add(new BeaconAdministrationItem(CacheManager.getInstance(getApplicationContext()).getMessage(), uuid, major, minor));
					
					// If no adapter exists yet, one is created around the list and attached before
					// notifying.
					if (beaconAdministrationAdapter == null){
						beaconAdministrationAdapter = new BeaconAdministrationAdapter(getApplicationContext(), beaconAdministrationItems);
						listView.setAdapter(beaconAdministrationAdapter);
					}
					beaconAdministrationAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Uses the single inflated toast view, so only its text changes between calls.
	 */
	private void showToast(String message){
		((TextView)layoutToast.findViewById(R.id.textView)).setText(message);
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layoutToast);
		toast.show();
	}
	
	/**
	 * Checks Bluetooth and sets up ranging off the main thread; the scan itself continues in
	 * onBeaconServiceConnect.
	 */
	private class ScanBeaconsTask extends AsyncTask<Void, Void, Integer>{		
		@Override
		protected Integer doInBackground(Void... params){
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Code 2 makes onPostExecute hide the overlay and ask the user to turn Bluetooth on.
			if (!bluetoothAdapter.isEnabled())
				return 2;
			
			// The region matches the configured uuid with null major and minor, so beacons with
			// any major and minor under that uuid are ranged.
			region = new Region("com.fenbevio.beaconadministration", Identifier.parse(getResources().getString(R.string.beacon_uuid)), null, null);
			beaconManager = BeaconManager.getInstanceForApplication(getApplicationContext());
			beaconManager.getBeaconParsers().add(new
			BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
			// Binding leads to onBeaconServiceConnect once the service is connected.
			beaconManager.bind(BeaconAdministration.this);
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			if (backPressed == false){
				if (result == 2){
					frameLayoutLoadingRefresh.setVisibility(View.GONE);
					dialogCustom = new DialogCustom(BeaconAdministration.this, 0, BeaconAdministration.this, getResources().getString(R.string.ok), null, getResources().getString(R.string.please_turn_on_bluetooth), null);
					dialogCustom.show();
				}
			}
		}
	}
	
	/**
	 * Opens preferences, checks device support and downloads the remote list before the screen is
	 * built.
	 */
	private class LoadJsonTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			findViewsById();
			
			// Preferences named "beacons" hold one entry per registered beacon; the editor is kept
			// for the writes and removals in dialogResult.
			sharedPreferences = getSharedPreferences("beacons", MODE_PRIVATE);
			editor = sharedPreferences.edit();				
			
			if (areRequirementsMet() == false){
				return 4;
			}
			return generateContent();
		}
		
		@Override
		protected void onPostExecute(Integer result){
			if (backPressed == false){
				// Codes 0, 1 and 3 all show the list from preferences, so a failed download still
				// shows locally registered beacons.
				if (result == 0){
					createView();
				}
				else if (result == 1){
					createView();
				}
				else if (result == 2){
					// Code 2 opens the login screen for a result; onActivityResult then restarts
					// this activity.
					Intent intent = new Intent(getApplicationContext(), Login.class);
					intent.putExtra("cookie", "doesn't work");
					startActivityForResult(intent, 0);
				}
				else if (result == 3){
					createView();
				}
				else if (result == 4){
					textViewMessage.setText(getResources().getString(R.string.we_are_sorry_the_beacon_technology_is_not_supported_by_your_device));
					progressBar.setVisibility(View.GONE);
					textViewMessage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
}
