/*
 * Loads a JSON list of winter regions from the network, or from the cache when the network fails,
 * and shows it in a ListView that can be sorted by distance, A–Z or snow, filtered by a search
 * text, or swapped for map pins. onCreate chooses the argument bundle, and onCreateView inflates a
 * layout and starts LoadJsonTask. On a background thread that task calls generateList to parse the
 * items, fill the shared item lists and build the adapters; its onPostExecute then calls
 * findViewsByID and createView, in that order, to bind views and listeners. Bottom-bar buttons
 * swap the list's adapter or hide the list and run DrawPinsTask, which pins the distance adapter's
 * current, possibly filtered, items. Long presses open a dialog whose answer returns through
 * dialogResult and rewrites a private favorites file of "#id#" entries joined by ";".
 */
package com.fenbevio.regions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenbevio.R;
import com.fenbevio.bestof.FragmentInterfaceBestOfList;
import com.fenbevio.bestof.NiceSupportMapFragment;
import com.fenbevio.dialog.DialogCustom;
import com.fenbevio.dialog.DialogResult;
import com.fenbevio.grid.ActivityGrid;
import com.fenbevio.infowindow.InfoWindowAdapterCustom;
import com.fenbevio.main.CoverPicture;
import com.fenbevio.main.EditTextSearchBar;
import com.fenbevio.main.FragmentInterface;
import com.fenbevio.manager.CacheManager;
import com.fenbevio.manager.HttpManager;
import com.fenbevio.manager.TypeManager;
import com.fenbevio.manager.UnitsManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FragmentSimpleISKIFreerideRegionsList extends Fragment implements DialogResult, FragmentInterface, FragmentInterfaceBestOfList {
	/**
	 * Starts as the application context and is replaced by the activity when the fragment is tab
	 * content; the casts of context to CoverPicture in the search and keyboard code depend on that
	 * replacement.
	 */
	private Context context;
	/**
	 * Source of every argument: the activity intent extras, or the fragment arguments when the
	 * intent has no "url".
	 */
	private Bundle extras;
	private Resources resources;
	private LayoutInflater layoutInflater;
	private ListView listView;
	private LinearLayout linearLayoutList;
	private FrameLayout frameLayoutLoadingMap;
	private GoogleMap googleMap;
	private FrameLayout frameLayoutAz;
	private FrameLayout frameLayoutDistance;
	private FrameLayout frameLayoutSnow;
	private FrameLayout frameLayoutMap;
	private FrameLayout frameLayoutIndicatorAz;
	private FrameLayout frameLayoutIndicatorDistance;
	private FrameLayout frameLayoutIndicatorSnow;
	private FrameLayout frameLayoutIndicatorMap;
	private ImageView imageViewAz;
	private ImageView imageViewDistance;
	private ImageView imageViewSnow;
	private ImageView imageViewMap;
	private FrameLayout frameLayoutLoading;
	/**
	 * Created and started in onCreateView; all list building happens inside it.
	 */
	private LoadJsonTask loadJsonTask;
	private LoadHeaderTask loadHeaderTask;
	private FrameLayout frameLayoutHeader;
	private FrameLayout frameLayoutLoadingHeader;
	private ImageView imageViewHeader;
	private EditText editTextSearch;
	private FrameLayout frameLayoutDelete;
	/**
	 * The three adapters wrap separately sorted lists that hold the same item objects; in
	 * "simpleWinterRegionsList" mode adapterDistanceSimpleWinterRegionsList is built instead of
	 * adapterDistance, which then stays null.
	 */
	private SimpleISKIFreerideRegionsListAdapter adapterAz;
	private SimpleISKIFreerideRegionsListAdapter adapterDistance;
	private SimpleISKIFreerideRegionsListAdapter adapterSnow;
	private WinterRegionsListAdapter adapterDistanceSimpleWinterRegionsList;
	private FrameLayout frameLayoutBorderLeft;
	private FrameLayout frameLayoutBorderBottom;
	private FrameLayout frameLayoutBorderRight;
	private View rootView;
	private InputMethodManager inputMethodManager;
	private TextWatcher textWatcher;
	private FrameLayout frameLayoutSearchBar;
	/**
	 * The latest pin task, kept so a newer map request can cancel it before starting another.
	 */
	private DrawPinsTask drawPinsTask = null;
	private LinearLayout.LayoutParams layoutParamsButton;
	private LinearLayout linearLayoutButtons;
	private LinearLayout linearLayoutButtons2;
	private FrameLayout frameLayoutZoomIn;
	private ImageView imageViewZoomIn;
	private FrameLayout frameLayoutZoomOut;
	private ImageView imageViewZoomOut;
	private FrameLayout frameLayoutUserLocation;
	private MarkerOptions markerOptionsUserLocation;
	/**
	 * Parallel lists filled by DrawPinsTask: marker i belongs to adapter position
	 * listMarkerPositions.get(i). hashMapMarkerMapping turns a marker id into that position once
	 * the marker is on the map.
	 */
	private List<MarkerOptions> listMarkerOptions;
	private List<Integer> listMarkerPositions;
	private HashMap<String,Integer> hashMapMarkerMapping;
	/**
	 * Set in onDestroy and polled by LoadJsonTask and DrawPinsTask, which then return -1 instead
	 * of finishing their work.
	 */
	private boolean onDestroy = false;
	/**
	 * One decimal place, used for distances of 5 units or less.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * In normal mode all three region lists hold the same items in different orders;
     * listFavoritesDistance holds the subset whose ids appear in the favorites file.
     */
    private List<WinterRegionsListItem> listRegionsDistance = new ArrayList<WinterRegionsListItem>();
    private List<WinterRegionsListItem> listRegionsAz = new ArrayList<WinterRegionsListItem>();
    private List<WinterRegionsListItem> listRegionsSnow = new ArrayList<WinterRegionsListItem>();
    private List<WinterRegionsListItem> listFavoritesDistance = new ArrayList<WinterRegionsListItem>();
    private Intent broadcastIntent;
    /**
     * The item that was long-pressed last; dialogResult reads it when the dialog answers.
     */
    private WinterRegionsListItem item;
    private TextView textView;
    /**
     * True shows only favorites: the no-map layout is used, only listRegionsDistance is filled,
     * and the sort buttons are hidden.
     */
    private boolean favorites;
    /**
     * Tab index from the fragment arguments, passed to addBestOfList; it is read only when the
     * fragment is tab content.
     */
    private int position;
    /**
     * Raw JSON text from the network or the cache, parsed by generateList.
     */
    private String data;
    private String url;
    private String type;
    /**
     * Header height measured against a 640-wide reference; createView scales it to the display
     * width.
     */
    private int headerHeight = -1;
    private String headerBackgroundImage = null;
    private String headerType = null;
    private String headerUrl = null;
    /**
     * Guards the focus, click and delete handlers so the keyboard is shown, and CoverPicture
     * notified, once per focus; clearFocus resets it.
     */
    private boolean keyboardVisible = false;
    private FrameLayout frameLayoutButtons;
    /**
     * The filter text last applied; the search action compares new input against it ignoring case.
     */
    protected String lastSearch = "";
    /**
     * Record whether each zoom button currently shows its active drawables, so the camera listener
     * changes them only when a zoom limit is crossed. Both start false, so the first camera change
     * away from a limit activates them.
     */
    private boolean zoomInActive;
    private boolean zoomOutActive;
    private Location userLocation;
    /**
     * Bounding box of the pinned items, rebuilt by each DrawPinsTask run.
     */
    private double minLat;
    private double maxLat;
    private double minLon;
    private double maxLon;
	private LatLngBounds latLngBounds;
	private Bitmap bitmap;
	private boolean usedAsTabContent = false;
	/**
	 * currentFilterText is the filter last applied, previousFilterText the one pins were last
	 * drawn for; checkIfDataChanged compares them.
	 */
	private String currentFilterText = "";
	private String previousFilterText = "";
	private boolean mapClickedForFirstTime = true;
	/**
	 * True from DrawPinsTask.onPreExecute until its onPostExecute runs on an added fragment.
	 */
	private boolean drawPinsTaskIsRunning = false;
	private boolean maxMinLatitudeSet = false;
	private boolean maxMinLongitudeSet = false;
	private FrameLayout frameLayoutLock;
	private ImageView imageViewLock;
	private FrameLayout frameLayoutLockOverlay;
	/**
	 * True means the lock overlay is shown and the pager may swipe; the lock button toggles it
	 * while the map is visible in tab mode.
	 */
	private boolean locked = true;
	
	/**
	 * Picks the argument source: intent extras when they carry a "url", otherwise the fragment
	 * arguments, which also mark the fragment as tab content.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		extras = getActivity().getIntent().getExtras();
		resources = getResources();
		layoutInflater = getActivity().getLayoutInflater();
		
		//used as inner fragment (at least in coverPicture)
		if(extras == null || extras.getString("url") == null) {
			// Tab content reads its position and switches context to the activity, since later
			// code casts context to CoverPicture.
			extras = getArguments();
			position = extras.getInt("position");
			context = getActivity();
			usedAsTabContent = true;
		}
		
		// Read from whichever bundle was chosen; a missing key gives false.
		favorites = extras.getBoolean("favorites");
	}
	
	/**
	 * Inflates the layout and starts loading; no views are looked up here, because findViewsByID
	 * runs only after the data has arrived.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map layout is used only when no type is given; favorites mode then inflates the
		// no-map layout a second time, overriding the first choice.
		if(extras.getString("type") == null)
			rootView = inflater.inflate(R.layout.fragment_simple_iski_freeride_regions_list, container, false);
		else
			rootView = inflater.inflate(R.layout.fragment_simple_iski_freeride_regions_list_no_map, container, false);
		
		if(favorites)
			rootView = inflater.inflate(R.layout.fragment_simple_iski_freeride_regions_list_no_map, container, false);
			
		// googleMap stays null when the layout has no map fragment, and generateList and
		// createView skip their map setup in that case.
		if(getActivity().getSupportFragmentManager().findFragmentById(R.id.map)!=null) //null, if there is no map because type != null
			googleMap = ((NiceSupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();      
		
		// Started once the map is known: generateList reads googleMap to decide on the location.
		loadJsonTask = new LoadJsonTask();
		loadJsonTask.execute();
		
		return rootView;
	}
	
	/**
	 * Runs on LoadJsonTask's background thread. It returns false when data is not a JSON object,
	 * has no "items" array, or the fragment is no longer added; otherwise true. A JSONException in
	 * a single item skips only that item. It also prepares broadcastIntent, which dialogResult
	 * sends later.
	 */
	private boolean generateList() {
		// userLocation is set only here, inside this branch, so without a map no distances are
		// computed.
		if(googleMap != null) {
			markerOptionsUserLocation = new MarkerOptions();
	        markerOptionsUserLocation.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location));
	        markerOptionsUserLocation.anchor(0.5f,0.5f);
	        
	        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        // Either provider may return null. The branches below keep the fix with the larger
	        // getTime, and a tie goes to the network fix: both at time 1000 gives networkLocation.
	        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        
	        //use the most recent of the last known locations
	        if(gpsLocation != null) {
	        	if(networkLocation != null) {
	        		if(gpsLocation.getTime() > networkLocation.getTime()) {
	        			markerOptionsUserLocation.position(new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude()));
	        			userLocation = gpsLocation;
	        		}
	        		else {
	        			markerOptionsUserLocation.position(new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude()));
	        			userLocation = networkLocation;
	        		}
	        	}
	        	else {
	        		markerOptionsUserLocation.position(new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude()));
	        		userLocation = gpsLocation;
	        	}
	        }
	        else if(networkLocation != null) {
	        	markerOptionsUserLocation.position(new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude()));
	        	userLocation = networkLocation;
	        }
		}

		try {
			// The text is tokenized twice, once to test that the top-level value is an object and
			// once to take it; a top-level array returns false.
			if(new JSONTokener(data).nextValue() instanceof JSONObject) {
				JSONObject root = (JSONObject) new JSONTokener(data).nextValue();
				JSONArray jsonArray = root.getJSONArray("items");
				
				JSONObject jsonObject;
				String id, name;
				int liftsOpen, liftsTotal;
				String liftsFormatted, keywords;
				JSONObject location;
				double latitude, longitude;
				// distance and distanceText change only when userLocation exists, and userLocation
				// is fixed for the whole loop; so either every item gets a computed distance or
				// every item keeps this default and a null distanceText.
				float distanceInKm, distance = 40075; //set giant value as default value so that items without user location are sorted to the bottom of list
				String distanceText = null;
				int temperatureMin = 0;
				int temperatureMax = 0;
				String type, url;
				int weatherIcon = 0;
				int fineWeatherValue = 0;
				int newSnowHeight;
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String newSnowDate = "";
				String newSnowDateFormatted = null;
				int newSnowHighlight;
				int status;
				int order;
				int snowHeight;
				int snowHeightMin;
				int snowHeightMax;
				String snowCondition;
				int snowHeightForecast;
				int avalancheWarningLevel = 0;
				// distanceBetween writes the distance in meters to index 0.
				float[] results = new float[3];
				UnitsManager unitsManager = UnitsManager.getInstance(context);
								
				// Read once before the loop. Ids are matched as "#id#", so "#12#" does not match
				// inside "#123#". This local string shadows the boolean field, which is why the
				// mode test below uses this.favorites.
				String favorites = openFileFavorites();
				for(int i=0; i<jsonArray.length(); i++) {
					try {
						jsonObject = jsonArray.getJSONObject(i);
						
						// The numeric id is turned into a string to match the favorites file
						// entries.
						id = String.valueOf(jsonObject.getInt("id"));
						
						name= jsonObject.getString("name");
						
						// Lift text: "open/total" when both are positive (3 and 10 give "3/10"),
						// only the total when just the total is positive ("10"), else empty with
						// both counts 0.
						if(!jsonObject.isNull("liftsOpen") && jsonObject.getInt("liftsOpen") > 0 && !jsonObject.isNull("liftsTotal") && jsonObject.getInt("liftsTotal") > 0) {
							liftsOpen = jsonObject.getInt("liftsOpen");
							liftsTotal = jsonObject.getInt("liftsTotal");
							liftsFormatted = liftsOpen + "/" + liftsTotal;
						}else if(!jsonObject.isNull("liftsTotal") && jsonObject.getInt("liftsTotal") > 0) {
							liftsOpen = 0;
							liftsTotal = jsonObject.getInt("liftsTotal");
							liftsFormatted = String.valueOf(liftsTotal);
						}else {
							liftsOpen = 0;
							liftsTotal = 0;
							liftsFormatted = "";
						}
						
						// keywords, location, temperatures, type, url and fineWeatherValue use
						// throwing getters, so an item missing any of them is skipped by the inner
						// catch.
						keywords = jsonObject.getString("keywords");
					
						location = jsonObject.getJSONObject("location");
														
						latitude = location.getDouble("latitude");
						longitude = location.getDouble("longitude");
						
						if(userLocation != null) {
							Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), latitude, longitude, results);
							// Meters to kilometers, then to the chosen unit. In kilometers, 12,340
							// m gives 12.34, which is above 5 and shown as "12"; 3,210 m gives
							// 3.21, shown as "3.2".
							distanceInKm = results[0]/1000;
							//convert km to the selected distance unit
							distance = unitsManager.getDistance(distanceInKm);
							if(distance > 5) {
								distanceText =  String.valueOf(Math.round(distance));
							}
							else{
								distanceText =  decimalFormat.format(distance);
							}
						}
						
						
						
						temperatureMin = jsonObject.getInt("temperatureMin");
						temperatureMin = unitsManager.getTemperature(temperatureMin);
						
						temperatureMax = jsonObject.getInt("temperatureMax");
						temperatureMax = unitsManager.getTemperature(temperatureMax);
						
						type = jsonObject.getString("type");
						url = jsonObject.getString("url");
						
						try {
							// The icon is found by reflection: the part of weatherIcon before its
							// first dot, prefixed with "weather_", names a drawable field, so
							// "sun.png" would look up R.drawable.weather_sun. Any failure,
							// including a missing key, yields -1.
							weatherIcon = R.drawable.class.getField("weather_" + jsonObject.getString("weatherIcon").split("\\.")[0]).getInt(null);
						} catch (Exception e) {
							weatherIcon = -1;
							e.printStackTrace();
						}
						
						fineWeatherValue = jsonObject.getInt("fineWeatherValue");
						
						// -1 marks an absent value for this and every snow height below; present
						// values are converted to the chosen unit.
						if(!jsonObject.isNull("newSnowHeight")) {
							newSnowHeight = jsonObject.getInt("newSnowHeight");
							newSnowHeight = unitsManager.getSnowHeight(newSnowHeight);
						}
						else {
							newSnowHeight = -1;
						}
						if(!jsonObject.isNull("newSnowDate")) {
							try {
								newSnowDate = jsonObject.getString("newSnowDate");
								//Parse string to date
								Date date = simpleDateFormat.parse(newSnowDate);
								//Create formatted date string in the locale's short format
								DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
								// The raw "yyyy-MM-dd" string stays in newSnowDate while the
								// locale's short form goes to newSnowDateFormatted; an unparseable
								// date clears both.
								newSnowDateFormatted = df.format(date);
								newSnowDate = jsonObject.getString("newSnowDate");
							} catch (ParseException e) {
								newSnowDate = "";
								newSnowDateFormatted = null;
								e.printStackTrace();
							}
						}
						else {
							newSnowDate = "";
							newSnowDateFormatted = null;
						}	
						// A true flag takes the highlight resource color; false or absent use the
						// same fixed color.
						if(!jsonObject.isNull("newSnowHighlight")) {
							if(jsonObject.getBoolean("newSnowHighlight"))
								newSnowHighlight = resources.getColor(R.color.new_snow_highlight);
							else
								newSnowHighlight = Color.parseColor("#17cafe");
						}
						else
							newSnowHighlight = Color.parseColor("#17cafe");
						
						// isClosed sets the status color and an order rank: open 1, closed 2,
						// unknown 3.
						if(!jsonObject.isNull("isClosed")) {
							if(jsonObject.getBoolean("isClosed")) { 
								status = resources.getColor(R.color.resort_closed);
								order = 2;
							}
							else {
								status = resources.getColor(R.color.resort_open);
								order = 1;
							}
						}
						else {
							status = Color.parseColor("#808080");
							order = 3;
						}
						
						// A single snowHeight wins and leaves min and max at -1; otherwise the
						// range is read, and a present snowHeightMin without snowHeightMax throws
						// and skips the item.
						if(!jsonObject.isNull("snowHeight")) {
							snowHeight = jsonObject.getInt("snowHeight");
							snowHeight = unitsManager.getSnowHeight(snowHeight);
							
							snowHeightMin = -1;
							snowHeightMax = -1;
						}
						else {
							snowHeight = -1;
							
							if(!jsonObject.isNull("snowHeightMin")) {
								snowHeightMin = jsonObject.getInt("snowHeightMin");
								snowHeightMin = unitsManager.getSnowHeight(snowHeightMin);
								
								snowHeightMax = jsonObject.getInt("snowHeightMax");
								snowHeightMax = unitsManager.getSnowHeight(snowHeightMax);
							}
							else {
								snowHeightMin = -1;
								snowHeightMax = -1;
							}
						}
						
						// Stored with a leading comma and space when present, otherwise as an
						// empty string.
						if(!jsonObject.isNull("snowCondition"))
							snowCondition = ", " + jsonObject.getString("snowCondition");
						else
							snowCondition = "";
						
						if(!jsonObject.isNull("snowHeightForecast")) {
							snowHeightForecast = jsonObject.getInt("snowHeightForecast");
							snowHeightForecast = unitsManager.getSnowHeight(snowHeightForecast);
						}
						else
							snowHeightForecast = -1;
						
						try {
							// Resolved by reflection from "warning_level_" plus the integer; a
							// missing key or drawable gives -1.
							avalancheWarningLevel = R.drawable.class.getField("warning_level_" + jsonObject.getInt("avalancheWarningLevel")).getInt(null);
						} catch (Exception e) {
							avalancheWarningLevel = -1;
							e.printStackTrace();
						}
						
						// One object per region. In normal mode it is added to all three lists, so
						// an item changed through one list is changed in the others.
						WinterRegionsListItem item = new WinterRegionsListItem(id, name, liftsOpen, liftsTotal, liftsFormatted, keywords, latitude, longitude, distance, distanceText, status, order, snowHeight, snowHeightMin, snowHeightMax, temperatureMin, temperatureMax, weatherIcon, newSnowHeight, newSnowDate, newSnowDateFormatted ,newSnowHighlight, fineWeatherValue, snowHeightForecast, type, url, avalancheWarningLevel, snowCondition);
						
						if(!this.favorites) {
							listRegionsDistance.add(item);
							listRegionsAz.add(item);
							listRegionsSnow.add(item);
							// In normal mode favorites go to listFavoritesDistance in addition to
							// the three lists; in favorites mode only favorites are kept at all,
							// in listRegionsDistance.
							if(favorites != null && favorites.contains("#" + id + "#")) {
								listFavoritesDistance.add(item);
							}
						}
						else {
							if(favorites != null && favorites.contains("#" + id + "#"))
								listRegionsDistance.add(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else
				return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		//*************************** list distance *******************************
		
		//sort
		Collections.sort(listRegionsDistance,WinterRegionsListComparatorDistance.getInstance());
		
		// Only one distance adapter is created; adapterAz and adapterSnow are built in both cases.
		if(type != null && type.compareToIgnoreCase("simpleWinterRegionsList") == 0)
			adapterDistanceSimpleWinterRegionsList = new WinterRegionsListAdapter(context, listRegionsDistance);
		else
			adapterDistance = new SimpleISKIFreerideRegionsListAdapter(context, listRegionsDistance);
		
		//*************************** list az *******************************
		
		//sort
		Collections.sort(listRegionsAz,WinterRegionsListComparatorAz.getInstance());
		
		//create adapter
		adapterAz = new SimpleISKIFreerideRegionsListAdapter(context, listRegionsAz);
				
		//*************************** list snow *******************************
		
		//sort
		Collections.sort(listRegionsSnow,WinterRegionsListComparatorSnowSimpleISKIFreerideRegionsList.getInstance());
		
		//create adapter
		adapterSnow = new SimpleISKIFreerideRegionsListAdapter(context, listRegionsSnow);
		
		//******************* list favorites **********************************************
		
		//sort
		Collections.sort(listFavoritesDistance,WinterRegionsListComparatorDistance.getInstance());
				
		// The fragment can be detached while this runs in the background; false here makes
		// LoadJsonTask report result 1.
		boolean returnValue = true;
		
		if(!isAdded())
			returnValue = false;
		else {
			// Without a type, the "loaded" broadcast is sent at once, and the same Intent is then
			// switched to the "changed" action and kept for dialogResult. With a type,
			// broadcastIntent stays null.
			if(type==null){
				broadcastIntent = new Intent();
				broadcastIntent.setAction(context.getPackageName() + ".FAVORITES_LOADED_ACTION_SIMPLE_ISKI_FREERIDE_REGIONS_LIST");
				context.sendBroadcast(broadcastIntent);
				broadcastIntent.setAction(context.getPackageName() + ".FAVORITES_CHANGED_ACTION_SIMPLE_ISKI_FREERIDE_REGIONS_LIST");
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Needs rootView and must run before createView, which uses every field set here.
	 */
	private void findViewsByID() {
		listView = (ListView) rootView.findViewById(R.id.listView);
		linearLayoutList = (LinearLayout) rootView.findViewById(R.id.linearLayoutList);
		frameLayoutLoadingMap = (FrameLayout) rootView.findViewById(R.id.frameLayoutLoadingMap);
		frameLayoutLoading = (FrameLayout) rootView.findViewById(R.id.frameLayoutLoading);
		frameLayoutHeader = (FrameLayout) rootView.findViewById(R.id.frameLayoutHeader);
		frameLayoutLoadingHeader = (FrameLayout) rootView.findViewById(R.id.frameLayoutLoadingHeader);
		imageViewHeader = (ImageView) rootView.findViewById(R.id.imageViewHeader);
		
		// One LayoutParams object, shared by all the bottom-bar buttons.
		layoutParamsButton = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.bottom_bar_button_width_icon), LinearLayout.LayoutParams.MATCH_PARENT);
		
		linearLayoutButtons = (LinearLayout) rootView.findViewById(R.id.linearLayoutButtons);
		
		// The four buttons are inflated from one layout without a parent, and each child lookup
		// below searches its own copy; createView adds them to linearLayoutButtons.
		frameLayoutAz = (FrameLayout) layoutInflater.inflate(R.layout.frame_layout_bottom_bar_button_icon, null);
		frameLayoutDistance = (FrameLayout) layoutInflater.inflate(R.layout.frame_layout_bottom_bar_button_icon, null);
		frameLayoutSnow = (FrameLayout) layoutInflater.inflate(R.layout.frame_layout_bottom_bar_button_icon, null);
		frameLayoutMap = (FrameLayout) layoutInflater.inflate(R.layout.frame_layout_bottom_bar_button_icon, null);
		
		imageViewAz = (ImageView) frameLayoutAz.findViewById(R.id.imageViewIcon);
		imageViewDistance = (ImageView) frameLayoutDistance.findViewById(R.id.imageViewIcon);
		imageViewSnow = (ImageView) frameLayoutSnow.findViewById(R.id.imageViewIcon);
		imageViewMap = (ImageView) frameLayoutMap.findViewById(R.id.imageViewIcon);
		
		frameLayoutIndicatorAz = (FrameLayout) frameLayoutAz.findViewById(R.id.frameLayoutIndicator);
		frameLayoutIndicatorDistance = (FrameLayout) frameLayoutDistance.findViewById(R.id.frameLayoutIndicator);
		frameLayoutIndicatorSnow = (FrameLayout) frameLayoutSnow.findViewById(R.id.frameLayoutIndicator);
		frameLayoutIndicatorMap = (FrameLayout) frameLayoutMap.findViewById(R.id.frameLayoutIndicator);
		
		editTextSearch = (EditText) rootView.findViewById(R.id.editTextSearch);
		frameLayoutBorderLeft = (FrameLayout) rootView.findViewById(R.id.frameLayoutBorderLeft);
		frameLayoutBorderBottom = (FrameLayout) rootView.findViewById(R.id.frameLayoutBorderBottom);
		frameLayoutBorderRight = (FrameLayout) rootView.findViewById(R.id.frameLayoutBorderRight);
		frameLayoutDelete = (FrameLayout) rootView.findViewById(R.id.frameLayoutDelete);
		frameLayoutSearchBar = (FrameLayout) rootView.findViewById(R.id.frameLayoutSearchBar);
		
		frameLayoutZoomIn = (FrameLayout) rootView.findViewById(R.id.frameLayoutZoomIn);
		imageViewZoomIn = (ImageView) rootView.findViewById(R.id.ImageViewZoomIn);
		frameLayoutZoomOut = (FrameLayout) rootView.findViewById(R.id.frameLayoutZoomOut);
		imageViewZoomOut = (ImageView) rootView.findViewById(R.id.imageViewZoomOut);
		frameLayoutUserLocation = (FrameLayout) rootView.findViewById(R.id.frameLayoutUserLocation);
		
		linearLayoutButtons2 = (LinearLayout) rootView.findViewById(R.id.linearLayoutButtons2);
		
		// The lock button is added to the second bar but stays hidden until the map is shown in
		// tab mode.
		frameLayoutLock = (FrameLayout) layoutInflater.inflate(R.layout.frame_layout_bottom_bar_button_icon, null);
		imageViewLock = (ImageView) frameLayoutLock.findViewById(R.id.imageViewIcon);
		imageViewLock.setImageResource(R.drawable.icon_lock);
		frameLayoutLock.setLayoutParams(layoutParamsButton);
		linearLayoutButtons2.addView(frameLayoutLock);
		frameLayoutLock.setVisibility(View.GONE);
		frameLayoutLockOverlay = (FrameLayout) rootView.findViewById(R.id.frameLayoutLockOverlay);
		
		frameLayoutButtons = (FrameLayout) rootView.findViewById(R.id.frameLayoutButtons);
		
		// textView is looked up only in favorites mode, the only mode that shows it, for an empty
		// list.
		if(favorites)
			textView = (TextView) rootView.findViewById(R.id.textView);
	}
	
	/**
	 * Called once, after a successful load. It sets up the header, the tab-mode search and lock,
	 * the map controls, the list and its listeners and the bottom bar, then shows distance order
	 * and hides the loading view.
	 */
	private void createView() {		
		if(headerBackgroundImage != null) {
			//scale the header height relative to a reference width of 640
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			int displayWidth = display.getWidth();
			// Width 1080 and headerHeight 200 give 1080/640 × 200 = 337.5, rounded to 338 pixels.
			int scaledHeaderHeight = Math.round(((float) displayWidth/640)*headerHeight);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth, scaledHeaderHeight);
			frameLayoutHeader.setLayoutParams(layoutParams);
			frameLayoutHeader.setVisibility(View.VISIBLE);
			
			// The header's size is set before the download starts, so its space is reserved while
			// the image loads.
			loadHeaderTask = new LoadHeaderTask();
			loadHeaderTask.execute();
		}
		
		// Search, keyboard handling and the lock work only for tab content without a type; in
		// every other case the search bar and the lock are hidden.
		if(usedAsTabContent && type==null) {
			((EditTextSearchBar)editTextSearch).setFragment(this);			
	
			inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			editTextSearch.setOnEditorActionListener(new OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            // Empty input is consumed without action, and text equal to lastSearch
		            // ignoring case does nothing. Otherwise focus is cleared first, then
		            // lastSearch is stored and applied. Returning false lets the IME handle the
		            // action as well.
		            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            	if(editTextSearch.length() == 0)
		            		return true;
		            	
		            	if(editTextSearch.getText().toString().compareToIgnoreCase(lastSearch) != 0) {
		            		clearFocus();
		            		
		            		lastSearch = editTextSearch.getText().toString();
		            		
		            		performSearch();
		            	}
		            }
		            return false;
		        }
		    });
			
			editTextSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click, focus and delete handlers share one sequence: make the box
					// focusable, color the borders, show the keyboard, register with CoverPicture.
					// keyboardVisible keeps it from running twice.
					if(!keyboardVisible) {
						editTextSearch.setFocusable(true);
						editTextSearch.setFocusableInTouchMode(true);
						editTextSearch.requestFocus();
						
						setColor(resources.getColor(R.color.active));
				
						inputMethodManager.showSoftInput(editTextSearch, 0);
						keyboardVisible = true;
						((CoverPicture) context).addKeyboard(FragmentSimpleISKIFreerideRegionsList.this);
					}
				}
			});
			
			editTextSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus && !keyboardVisible) {
						editTextSearch.setFocusable(true);
						editTextSearch.setFocusableInTouchMode(true);
						editTextSearch.requestFocus();
						
						setColor(resources.getColor(R.color.active));
						
						inputMethodManager.showSoftInput(editTextSearch, 0);
						keyboardVisible = true;
						((CoverPicture) context).addKeyboard(FragmentSimpleISKIFreerideRegionsList.this);
					}											
				}
			});
			
			textWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The delete button appears when the text goes from empty to one character and
					// hides when the text is emptied; the active element is removed only if no
					// filter has been applied, since lastSearch still holds one otherwise.
					if(s.length() == 1 && frameLayoutDelete.getVisibility() == View.GONE) {
						frameLayoutDelete.setVisibility(View.VISIBLE);
						
						((CoverPicture) context).addActiveElement(FragmentSimpleISKIFreerideRegionsList.this);
					}
					else if(s.length() == 0 && frameLayoutDelete.getVisibility() == View.VISIBLE) {
						frameLayoutDelete.setVisibility(View.GONE);
						
						if(lastSearch.length() == 0)
							((CoverPicture) context).removeActiveElement();
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			editTextSearch.addTextChangedListener(textWatcher);
			
			frameLayoutDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Emptying the text fires the watcher, which hides this button; lastSearch is
					// left unchanged, so clearFocus can restore it.
					editTextSearch.setText("");
					
					if(!keyboardVisible) {
						editTextSearch.setFocusable(true);
						editTextSearch.setFocusableInTouchMode(true);
						editTextSearch.requestFocus();
						
						setColor(resources.getColor(R.color.active));
						
						inputMethodManager.showSoftInput(editTextSearch, 0);
						keyboardVisible = true;
						((CoverPicture) context).addKeyboard(FragmentSimpleISKIFreerideRegionsList.this);
					}
				}
			});
			
			frameLayoutLock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlocking hides the overlay and turns pager swiping off; locking restores
					// both.
					if(locked) {
						frameLayoutLockOverlay.setVisibility(View.GONE);
						((CoverPicture)getActivity()).getViewPager().setSwipeable(false);
						imageViewLock.setImageResource(R.drawable.icon_unlock);
						locked = false;
					}
					else {
						frameLayoutLockOverlay.setVisibility(View.VISIBLE);
						((CoverPicture)getActivity()).getViewPager().setSwipeable(true);
						imageViewLock.setImageResource(R.drawable.icon_lock);
						locked = true;
					}
				}
			});
			
			((CoverPicture) getActivity()).addBestOfList(position, this);
		}
		else {
			// Outside tab mode, or with a type, the search bar and the lock are hidden and no
			// search listeners are attached.
			frameLayoutSearchBar.setVisibility(View.GONE);
			frameLayoutLock.setVisibility(View.GONE);
		}
		
		// The built-in zoom controls are turned off in favor of the layout's own buttons, each of
		// which animates one zoom step.
		if(googleMap != null) {
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			googleMap.setInfoWindowAdapter(new InfoWindowAdapterCustom(getActivity(), true));
			frameLayoutZoomIn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					googleMap.animateCamera(CameraUpdateFactory.zoomIn());
				}
			});
			frameLayoutZoomOut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					googleMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			});
			frameLayoutUserLocation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user location button moves the camera only when generateList found a
					// location.
					if(markerOptionsUserLocation.getPosition() != null)
						googleMap.animateCamera(CameraUpdateFactory.newLatLng(markerOptionsUserLocation.getPosition()));
				}
			});
			// On each camera change, a button at its zoom limit loses its foreground and gets the
			// inactive background; it is re-enabled once, when the camera leaves the limit.
			googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
					//disable the zoom buttons at the zoom limits
					  if (googleMap.getCameraPosition().zoom >= googleMap.getMaxZoomLevel()){
						  frameLayoutZoomIn.setForeground(null);
						  imageViewZoomIn.setBackgroundResource(R.drawable.background_map_button_inactive);
						  zoomInActive = false;
					  }
					  else if(zoomInActive == false){
						  frameLayoutZoomIn.setForeground(getResources().getDrawable(R.drawable.foreground_button_selector));
						  imageViewZoomIn.setBackgroundResource(R.drawable.background_map_button);
						  zoomInActive = true;
					  }
					  if (googleMap.getCameraPosition().zoom <= googleMap.getMinZoomLevel()){
						  frameLayoutZoomOut.setForeground(null);
						  imageViewZoomOut.setBackgroundResource(R.drawable.background_map_button_inactive);
						  zoomOutActive = false;
					  }
					  else if(zoomOutActive == false){
						  frameLayoutZoomOut.setForeground(getResources().getDrawable(R.drawable.foreground_button_selector));
						  imageViewZoomOut.setBackgroundResource(R.drawable.background_map_button);
						  zoomOutActive = true;
					  }
				}
			});
			googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// The marker id maps to the region's position in adapterDistance.
					WinterRegionsListItem item = adapterDistance.getItem(hashMapMarkerMapping.get(marker.getId()));
								    								    				
	    			// A null intent means the type has no target, and nothing opens. When the
	    			// intent's extras flag ignoreOnRestartForCount, the host, cast to
	    			// ActivityGrid, is told before the activity starts.
	    			Intent intent = TypeManager.getInstance(getActivity()).getIntent(item.getType(), item.getUrl(), "", -1, -1, null);
	    			if(intent != null) {
	    				if(intent.getExtras() != null && intent.getExtras().getBoolean("ignoreOnRestartForCount")) {
	    					((ActivityGrid) getActivity()).setIgnoreOnRestartForCount();
	    					startActivity(intent);
	    				}
	    				else{
	    					startActivity(intent);
	    				}
	    			}
				}
			});
		}
		
		// In "simpleWinterRegionsList" mode the list shows its own adapter and the bottom bar is
		// hidden, so other orders and the map are unreachable; favorites mode hides the bar as
		// well.
		if(type != null && type.compareToIgnoreCase("simpleWinterRegionsList") == 0)
		{
			listView.setAdapter(adapterDistanceSimpleWinterRegionsList);
			
			frameLayoutButtons.setVisibility(View.GONE);
		}
		else
			listView.setAdapter(adapterDistance);
		if(favorites)
		{
			frameLayoutButtons.setVisibility(View.GONE);
		}
		
		listView.setOnItemClickListener(new OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	            // The item comes from the adapter currently bound, so it follows the chosen order
	            // and filter.
	            WinterRegionsListItem item = (WinterRegionsListItem) parent.getItemAtPosition(position);
    			
    			Intent intent = TypeManager.getInstance(getActivity()).getIntent(item.getType(), item.getUrl(), "", -1, -1, null);			    			
	    														
				// Marks the host so its next restart is not counted. The host is either
				// ActivitySimpleISKIFreerideRegionsList or CoverPicture. A type with no target
				// opens nothing.
				if(intent != null) {
					if(getActivity() instanceof ActivitySimpleISKIFreerideRegionsList)
						((ActivitySimpleISKIFreerideRegionsList) getActivity()).setIgnoreOnRestartForCount();
					else
						((CoverPicture) getActivity()).setIgnoreOnRestartForCount();
					
					startActivity(intent);
				}
	        }
	    });
		
		// Favorites editing is offered only without a type. The request code, 2000 to add or 2001
		// to remove, follows the mode, and the pressed item is kept in a field for dialogResult.
		if(type == null) {
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					item = (WinterRegionsListItem) parent.getItemAtPosition(position);					
										
					DialogCustom dialogCustom;
					
					if(!favorites)
						dialogCustom = new DialogCustom(getActivity(), R.style.dialog, 2000, FragmentSimpleISKIFreerideRegionsList.this, null, resources.getString(R.string.add_to_favorites), null, resources.getString(R.string.ok), resources.getString(R.string.cancel));
					else
						dialogCustom = new DialogCustom(getActivity(), R.style.dialog, 2001, FragmentSimpleISKIFreerideRegionsList.this, null, resources.getString(R.string.remove_from_favorites), null, resources.getString(R.string.ok), resources.getString(R.string.cancel));
							
					dialogCustom.show();
					
					return true;
				}
			});
		}
		
		frameLayoutAz.setLayoutParams(layoutParamsButton);
		linearLayoutButtons.addView(frameLayoutAz);
		imageViewAz.setImageResource(R.drawable.icon_az);
		// Each sort button hides the other indicators, shows its own, binds its adapter and shows
		// the list. If the map had shown the lock button, it is hidden again and, when unlocked,
		// swiping is given back to the pager. The distance and snow buttons below follow the same
		// steps.
		frameLayoutAz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frameLayoutIndicatorDistance.setVisibility(View.GONE);
				frameLayoutIndicatorSnow.setVisibility(View.GONE);
				frameLayoutIndicatorMap.setVisibility(View.GONE);
				
				frameLayoutIndicatorAz.setVisibility(View.VISIBLE);
				listView.setAdapter(adapterAz);
				
				linearLayoutList.setVisibility(View.VISIBLE);
				if(usedAsTabContent && frameLayoutLock.getVisibility() == View.VISIBLE) {
					frameLayoutLock.setVisibility(View.GONE);
					if(!locked)
						((CoverPicture)getActivity()).getViewPager().setSwipeable(true);
				}
			}
		});
	
		frameLayoutDistance.setLayoutParams(layoutParamsButton);
		linearLayoutButtons.addView(frameLayoutDistance);
		imageViewDistance.setImageResource(R.drawable.icon_crosshair);
		frameLayoutDistance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frameLayoutIndicatorAz.setVisibility(View.GONE);
				frameLayoutIndicatorSnow.setVisibility(View.GONE);
				frameLayoutIndicatorMap.setVisibility(View.GONE);
								
				frameLayoutIndicatorDistance.setVisibility(View.VISIBLE);
				listView.setAdapter(adapterDistance);
				
				linearLayoutList.setVisibility(View.VISIBLE);
				if(usedAsTabContent && frameLayoutLock.getVisibility() == View.VISIBLE) {
					frameLayoutLock.setVisibility(View.GONE);
					if(!locked)
						((CoverPicture)getActivity()).getViewPager().setSwipeable(true);
				}
			}
		});
	
		frameLayoutSnow.setLayoutParams(layoutParamsButton);
		linearLayoutButtons.addView(frameLayoutSnow);
		imageViewSnow.setImageResource(R.drawable.icon_snow);
		frameLayoutSnow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frameLayoutIndicatorAz.setVisibility(View.GONE);
				frameLayoutIndicatorDistance.setVisibility(View.GONE);
				frameLayoutIndicatorMap.setVisibility(View.GONE);
				
				frameLayoutIndicatorSnow.setVisibility(View.VISIBLE);
				listView.setAdapter(adapterSnow);
				
				linearLayoutList.setVisibility(View.VISIBLE);
				if(usedAsTabContent && frameLayoutLock.getVisibility() == View.VISIBLE) {
					frameLayoutLock.setVisibility(View.GONE);
					if(!locked)
						((CoverPicture)getActivity()).getViewPager().setSwipeable(true);
				}
			}
		});
		
		frameLayoutMap.setLayoutParams(layoutParamsButton);
		linearLayoutButtons.addView(frameLayoutMap);
		imageViewMap.setImageResource(R.drawable.icon_map);
		// Pins are redrawn only when checkIfDataChanged reports a first opening or a new filter.
		// cancel(false) does not interrupt a running task; the old task stops at its next
		// isCancelled check while a new one starts.
		frameLayoutMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	        	frameLayoutIndicatorAz.setVisibility(View.GONE);
				frameLayoutIndicatorDistance.setVisibility(View.GONE);
				frameLayoutIndicatorSnow.setVisibility(View.GONE);
				
				frameLayoutIndicatorMap.setVisibility(View.VISIBLE);
				if(checkIfDataChanged()) {
					if(!drawPinsTaskIsRunning) {
						drawPinsTask = new DrawPinsTask();
						drawPinsTask.execute();
					}
					else {
						drawPinsTask.cancel(false);
						drawPinsTask = new DrawPinsTask();
						drawPinsTask.execute();
					}
				}
				
				// Showing the map hides the list and shows the lock; when unlocked, pager swiping
				// is turned off so the map keeps it.
				linearLayoutList.setVisibility(View.GONE);
				if(usedAsTabContent && frameLayoutLock.getVisibility() == View.GONE) {
					frameLayoutLock.setVisibility(View.VISIBLE);
					if(!locked)
						((CoverPicture)getActivity()).getViewPager().setSwipeable(false);
				}
			}
		});
					
		// The distance indicator starts active because the distance adapter was bound above.
		frameLayoutIndicatorDistance.setVisibility(View.VISIBLE);
		
		// An empty favorites list shows the message view instead.
		if(favorites && listRegionsDistance.size() == 0)
			textView.setVisibility(View.VISIBLE);
		
		frameLayoutLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the field itself, so callers see the items dialogResult adds later.
	 */
	public List<WinterRegionsListItem> getListFavoritesDistance() {
		return listFavoritesDistance;
	}

	/**
	 * Rewrites the whole file as the old content plus ";#id#". For example, "#12#" plus id 40
	 * becomes "#12#;#40#"; a null or empty file gives just "#40#". Errors are only printed.
	 */
	private void addToFavorites(String favorites, String id) {
		if(favorites != null && favorites.length() > 0) {			
			try {
				FileOutputStream fileOutputStream = context.openFileOutput("simpleISKIFreerideRegionsListFavorites", Context.MODE_PRIVATE);
				fileOutputStream.write((favorites + ";#" + id + "#").getBytes());
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				FileOutputStream fileOutputStream = context.openFileOutput("simpleISKIFreerideRegionsListFavorites", Context.MODE_PRIVATE);
				fileOutputStream.write(("#" + id + "#").getBytes());
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes "#id#" and then repairs one separator. From "#12#;#40#;#7#", removing 40 leaves
	 * "#12#;;#7#", which becomes "#12#;#7#"; removing 12 strips the leading ";", and removing 7
	 * the trailing one. Only one of the three repairs runs per call, and nothing is written when
	 * the file cannot be read.
	 */
	public void removeFromFavorites(String id) {
		String favorites = openFileFavorites();
		
		if(favorites != null) {
			favorites = favorites.replaceAll("#" + id + "#", "");
			
			if(favorites.startsWith(";"))
				favorites = favorites.substring(1);
			else if(favorites.endsWith(";"))
				favorites = favorites.substring(0, favorites.length()-1);
			else if(favorites.contains(";;"))
			{
				favorites = favorites.replaceAll(";;",";");
			}
			
			try {
				FileOutputStream fileOutputStream = context.openFileOutput("simpleISKIFreerideRegionsListFavorites", Context.MODE_PRIVATE);
				fileOutputStream.write(favorites.getBytes());
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the whole file in 1000-byte chunks and decodes it with the default charset; it returns
	 * null when the file is missing or reading fails, which callers treat as no favorites.
	 */
	private String openFileFavorites() {
		try {
			FileInputStream fileInputStream = context.openFileInput("simpleISKIFreerideRegionsListFavorites");
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1000];
			int length;
			while((length = fileInputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, length);
				buffer = new byte[1000];
			}
			fileInputStream.close();
			byteArrayOutputStream.close();
			return new String(byteArrayOutputStream.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Background tasks poll this flag and stop with -1.
		onDestroy = true;
	}
	
	/**
	 * Only answer 0 is acted on. Code 2000 adds the stored item if its id is not yet in the file,
	 * re-sorts the favorites list and sends the "changed" broadcast prepared in generateList. Code
	 * 2001 removes it from the file and from listRegionsDistance, refreshes adapterDistance and
	 * shows the empty message when nothing is left.
	 */
	@Override
	public void dialogResult(int requestCode, int position) {
		if(requestCode == 2000) {
			if(position == 0) {
				String favorites = openFileFavorites();
				
				if(favorites == null || !favorites.contains("#" + item.getId() + "#")) {
					addToFavorites(favorites, item.getId());
					
					listFavoritesDistance.add(item);
					Collections.sort(listFavoritesDistance,WinterRegionsListComparatorDistance.getInstance());
					
					context.sendBroadcast(broadcastIntent);
				}
			}
		}
		else if(requestCode == 2001) {
			if(position == 0) {
				removeFromFavorites(item.getId());
				
				listRegionsDistance.remove(item);
				adapterDistance.notifyDataSetChanged();
				
				if(listRegionsDistance.size() == 0)
					textView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Appends the last known position as lat and lng, using "&" when the URL already has a query:
	 * "list?a=1" gives "list?a=1&lat=…&lng=…". With no location it returns null, which makes
	 * LoadJsonTask return 2.
	 */
	private String getUrlWithParameters(String url) {
		Location location = getUserLocation();

		if(location == null)
			return null;

		if(url.contains("?"))
			return url + "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude();

		return url + "?lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
	}

	/**
	 * Same newest-fix choice as in generateList, without touching the user marker or the
	 * userLocation field.
	 */
	private Location getUserLocation() {
		Location userLocation = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if(gpsLocation != null) {
			if(networkLocation != null) {
				if(gpsLocation.getTime() > networkLocation.getTime())
					userLocation = gpsLocation;
				else
					userLocation = networkLocation;
			}
			else
				userLocation = gpsLocation;
		}
		else {
			if(networkLocation != null)
				userLocation = networkLocation;
		}

		return userLocation;
	}
	
	/**
	 * Downloads the header image in the background; result 0 leaves the decoded image in bitmap,
	 * and result 1 hides the header.
	 */
	private class LoadHeaderTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			//get data
			byte[] data = HttpManager.getInstance(context).httpGetByteArray(headerBackgroundImage);
			
			if(data == null)
				return 1;
			else {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if(bitmap == null) {
					//probably not enough data --> add EOI (end of image marker)
					byte[] dataEOI = new byte[data.length + 1];
					byte[] dataEOIMarker = {(byte)0xD9};
					//copy data and EOI marker
					System.arraycopy(data,0,dataEOI,0,data.length);
					// The copy is one byte longer than data, and the marker byte goes into its
					// last slot.
					System.arraycopy(dataEOIMarker,0,dataEOI,dataEOI.length - 1,dataEOIMarker.length);
					//try again to decode
					bitmap = BitmapFactory.decodeByteArray(dataEOI, 0, dataEOI.length);
					if(bitmap == null) //if it is still null even with the EOI added, then it is probably not a jpeg anyway
						return 1;
				}
			}
		
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// No view is touched once the fragment has been detached.
			if(isAdded()) {
				if(result == 0) {
					imageViewHeader.setImageBitmap(bitmap);
					
					// The header becomes clickable only when a headerType was given; the host is
					// cast to ActivityGrid when it is one, otherwise to CoverPicture.
					if(headerType != null) {
						frameLayoutHeader.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = TypeManager.getInstance(getActivity()).getIntent(headerType, headerUrl, "", -1, -1, null);
								if(intent != null) {
									if(intent.getExtras() != null && intent.getExtras().getBoolean("ignoreOnRestartForCount")) {
										if(getActivity() instanceof ActivityGrid)
											((ActivityGrid) getActivity()).setIgnoreOnRestartForCount();
										else
											((CoverPicture) getActivity()).setIgnoreOnRestartForCount();
										
										startActivity(intent);
									}
									else{
										startActivity(intent);
									}
								}
							}
						});
						frameLayoutHeader.setForeground(resources.getDrawable(R.drawable.foreground_selector));
					}
					
					frameLayoutLoadingHeader.setVisibility(View.GONE);
				}
				else if(result == 1){
					frameLayoutHeader.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Result codes: 0 success, 1 load or parse failure (message shown), 2 no location for the
	 * nearby query (loading hidden, no message), 3 no nearby regions (custom message), -1 fragment
	 * destroyed, which onPostExecute ignores. The extras are read into fields here, before
	 * createView uses them.
	 */
	private class LoadJsonTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			headerBackgroundImage = extras.getString("headerBackgroundImage");
			if(headerBackgroundImage != null) {
				headerHeight = extras.getInt("headerHeight");
				
				if(extras.getString("headerType") != null) {
					headerType = extras.getString("headerType");				
					headerUrl = extras.getString("headerUrl");
				}
			}
			
			url = extras.getString("url");
			type = extras.getString("type");
			
			//add parameters to url for simpleWinterRegionsList
			if(type != null && type.compareToIgnoreCase("simpleWinterRegionsList") == 0) {
				url = getUrlWithParameters(url);
				
				if(url == null)
					return 2;
			}
			
			// The network comes first and a fresh response is cached under the same URL; when the
			// network fails, the cached copy is parsed instead.
			data = HttpManager.getInstance(context).httpGet(url);
			
			if(data != null) {
				CacheManager.getInstance(context).save(url, data);
				if(!generateList())
					return 1;
			}
			else {
				data = CacheManager.getInstance(context).retrieve(url);
				if(data == null)
					return 1;
				else {
					if(!generateList())
						return 1;
				}
			}
			
			// Checked after parsing, so a destroyed fragment gets no views built.
			if(onDestroy)
				return -1;
			
			//simpleWinterRegionsList: if there are no resorts nearby
			if(type != null && type.compareToIgnoreCase("simpleWinterRegionsList") == 0 && listRegionsDistance.size() == 0)
				return 3;
		
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(isAdded()) {
				// findViewsByID must come first, since createView uses the fields it sets.
				if(result == 0) {
					findViewsByID();
					createView();
				}
				else if(result == 1){
					LinearLayout linearLayoutLoading = (LinearLayout) rootView.findViewById(R.id.linearLayoutLoading);
					LinearLayout linearLayoutMessage = (LinearLayout) rootView.findViewById(R.id.linearLayoutMessage);
					linearLayoutLoading.setVisibility(View.GONE);
					linearLayoutMessage.setVisibility(View.VISIBLE);
				}
				else if(result == 2){
					LinearLayout linearLayoutLoading = (LinearLayout) rootView.findViewById(R.id.linearLayoutLoading);
					linearLayoutLoading.setVisibility(View.GONE);
				}
				else if(result == 3){
					LinearLayout linearLayoutLoading = (LinearLayout) rootView.findViewById(R.id.linearLayoutLoading);
					LinearLayout linearLayoutMessage = (LinearLayout) rootView.findViewById(R.id.linearLayoutMessage);
					((TextView) linearLayoutMessage.getChildAt(0)).setText(resources.getString(R.string.no_resorts_nearby));
					// The first child of the message layout is cast to TextView and given the "no
					// resorts nearby" text.
					linearLayoutLoading.setVisibility(View.GONE);
					linearLayoutMessage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Colors the three search-bar borders, active while typing and inactive after clearFocus.
	 */
	private void setColor(int color) {
		frameLayoutBorderLeft.setBackgroundColor(color);
		frameLayoutBorderBottom.setBackgroundColor(color);
		frameLayoutBorderRight.setBackgroundColor(color);
	}

	/**
	 * Hides the keyboard only if this fragment showed it. If a filter is applied but the box was
	 * emptied, the filter text is put back, so after "alp" is searched and the box cleared with
	 * delete, leaving focus shows "alp" again.
	 */
	@Override
	public void clearFocus() {
		editTextSearch.clearFocus();
		
		setColor(resources.getColor(R.color.inactive));
		
		if(keyboardVisible) {
			inputMethodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
			keyboardVisible = false;
			((CoverPicture) context).removeKeyboard();
		}
		
		if(lastSearch.length() > 0 && editTextSearch.getText().length() == 0)
			editTextSearch.setText(lastSearch);
	}
	
	/**
	 * Search is wired only when type is null, so all three adapters exist here. Setting the same
	 * adapter again re-binds the list, and pins are redrawn only while the map is showing and the
	 * filter has changed.
	 */
	private void performSearch() {		
		currentFilterText = lastSearch;
		
		adapterAz.getFilter().filter(currentFilterText);
		adapterDistance.getFilter().filter(currentFilterText);
		adapterSnow.getFilter().filter(currentFilterText);
				
		listView.setAdapter(listView.getAdapter());
		
		if(linearLayoutList.getVisibility() == View.GONE && checkIfDataChanged()) {
			if(!drawPinsTaskIsRunning) {
				drawPinsTask = new DrawPinsTask();
				drawPinsTask.execute();
			}
			else {
				drawPinsTask.cancel(false);
				drawPinsTask = new DrawPinsTask();
				drawPinsTask.execute();
			}
		}
	}
	
	/**
	 * Clears the box and the applied filter, shows all items again and unregisters this fragment's
	 * active element.
	 */
	@Override
	public void onBackPressed() {
		editTextSearch.setText("");
		
		lastSearch = editTextSearch.getText().toString();
		
		performSearch();
		
		((CoverPicture) context).removeActiveElement();
	}

	@Override
	public void mapIsVisible() {
		//intentionally left empty
	}
	
	@Override
	public void showMap() {
		//intentionally left empty
	}

	@Override
	public void hideMap() {
		//intentionally left empty
	}
	
	/**
	 * Pins the distance adapter's current items. onPreExecute clears the map on the UI thread,
	 * doInBackground collects markers and bounds, and onPostExecute adds the markers and moves the
	 * camera.
	 */
	private class DrawPinsTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
				drawPinsTaskIsRunning = true;
				frameLayoutLoadingMap.setVisibility(View.VISIBLE);
				// clear removes every marker, so the user marker is added again when a location is
				// known.
				googleMap.clear();
				if(markerOptionsUserLocation.getPosition() != null)
					googleMap.addMarker(markerOptionsUserLocation);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Fresh collections each run, because onPostExecute reads them after the background
			// work.
			listMarkerOptions = new ArrayList<MarkerOptions>();
			listMarkerPositions = new ArrayList<Integer>();
			hashMapMarkerMapping = new HashMap<String, Integer>();
			maxMinLatitudeSet = false;
			maxMinLongitudeSet = false;

			// Spins until adapterDistance.isFinished() returns true, then reads the adapter's
			// items.
			while(!adapterDistance.isFinished()){}
			
			for(int i=0; i<adapterDistance.getCount(); i++) {
				if(onDestroy)
					return -1;
				else if(isCancelled())
					return -1;
				
				WinterRegionsListItem item = adapterDistance.getItem(i);
				
				// Items whose latitude or longitude equals -1 get no pin, which is why marker
				// index and adapter position are recorded separately.
				if(item.getLatitude() != -1 && item.getLongitude() != -1) {
					//calculate min and max lat and lon
					double latitude = item.getLatitude();
					double longitude = item.getLongitude();
					
					listMarkerOptions.add(new MarkerOptions()
						.position(new LatLng(item.getLatitude(), item.getLongitude()))
							.title(item.getName())
								.snippet("")
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_blue_small)));
					listMarkerPositions.add(i);
					
					// The first pinned item seeds both bounds. Latitudes 47.2, 46.8 and 47.5 give
					// min = max = 47.2, then min 46.8, then max 47.5.
					if(maxMinLatitudeSet) {
						if(latitude > maxLat)
							maxLat = latitude;
						else if(latitude < minLat)
							minLat = latitude;
					}
					else {
						maxLat = latitude;
						minLat = latitude;
						maxMinLatitudeSet = true;
					}
					if(maxMinLongitudeSet) {
						if(longitude > maxLon)
							maxLon = longitude;
						else if(longitude < minLon)
							minLon = longitude;
					}
					else {
						maxLon = longitude;
						minLon = longitude;
						maxMinLongitudeSet = true;
					}
				}
			}
			
			// With no pinned item, the bounds keep earlier values; onPostExecute moves the camera
			// only when at least one marker exists.
			latLngBounds = new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
		
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {			
			if(isAdded()) {

				for(int i=0; i<listMarkerOptions.size(); i++) {
					// Marker ids are known only after addMarker, so the mapping is filled here on
					// the UI thread. It maps to the region's adapter position, as regions without a
					// position get no pin.
					hashMapMarkerMapping.put(googleMap.addMarker(listMarkerOptions.get(i)).getId(), listMarkerPositions.get(i));
				}
				// Several pins fit the bounds with 24 dp padding, so density 2.0 gives (int) 48.5
				// = 48 px. One pin is centered at the default zoom, and with no pins the camera
				// stays where it is.
				if(listMarkerOptions.size() > 0) {
					if(listMarkerOptions.size() > 1) {
						final float density = context.getResources().getDisplayMetrics().density;
						googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, (int) (24*density + 0.5f)));
					}
					else
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(listMarkerOptions.get(0).getPosition()).zoom(getResources().getInteger(R.integer.default_zoom)).bearing(0).tilt(0).build()));
				}
				
				frameLayoutLoadingMap.setVisibility(View.GONE);
				if(frameLayoutLoading.getVisibility() == View.VISIBLE)
					frameLayoutLoading.setVisibility(View.GONE);
				// Reset only here; when the fragment is no longer added, the flag stays true.
				drawPinsTaskIsRunning = false;
			}
		}
	}
	
	/**
	 * True on the first call and whenever the filter differs, ignoring case, from the one pins
	 * were last drawn for; a true result records the new filter. Calls with "", "", "Alp" and
	 * "alp" give true, false, true, false.
	 */
	private boolean checkIfDataChanged() {
		boolean changed;
		
		if(currentFilterText.compareToIgnoreCase(previousFilterText) == 0 && !mapClickedForFirstTime)
			changed = false;
		else
			changed = true;
		
		if(mapClickedForFirstTime)
			mapClickedForFirstTime = false;
		
		if(changed)
			previousFilterText = currentFilterText;
		
		return changed;
	}

	/**
	 * Turns pager swiping off again while the map is showing and the lock is open; otherwise the
	 * pager is left as it is.
	 */
	@Override
	public void setSwipeable() {
		if(!locked && frameLayoutIndicatorMap.getVisibility() == View.VISIBLE)
			((CoverPicture)getActivity()).getViewPager().setSwipeable(false);
	}
}
