/*
 * Shows train stations in three tabs (nearby, favorites, all) and opens a selected station in
 * ShowStation, or returns it as a home-screen shortcut when started with ACTION_CREATE_SHORTCUT.
 * onCreate builds the tabs and starts a LoadStations task, which downloads and parses the station
 * list off the UI thread, sorts it by name and picks stations within 40 km of the last known
 * network position. onPostExecute then copies the results into the lists the adapters wrap.
 * Favorites live in a FavoritesDBAdapter database and are shown through a cursor that is replaced
 * whenever the favorites tab is shown or an entry is removed. Tab indices 0, 1 and 2 mean nearby,
 * favorites and all throughout, so the order of addTab must stay in step with every index check.
 */
package com.zenvirel.traininfosweden;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Acts as its own listener for tab changes, list item clicks and context menus for all three
 * lists.
 */
public class TrainInfo extends Activity implements
		TabHost.OnTabChangeListener, AdapterView.OnItemClickListener {
	static final String LOG_TAG = "TrainInfo";
	
	
	static final boolean ADMOB_TEST_MODE = false;
	
	
	/**
	 * Compile-time switch; every use of tracker is guarded by it, and tracker is only assigned
	 * when it is true.
	 */
	static final boolean TRACKING_ON = true;
	GoogleAnalyticsTracker tracker;
	
	// Menu item ids
	static final int CONTEXT_MENU_ADD_TO_FAVORITES = 0;
	/**
	 * Context menu ids must differ from each other only; they are matched in
	 * onContextItemSelected.
	 */
	static final int CONTEXT_MENU_REMOVE_FROM_FAVORITES = 1;
	static final int CONTEXT_MENU_SET_DESTINATION_ALARM = 2;

	/**
	 * Options menu ids, matched in onOptionsItemSelected.
	 */
	static final int OPTIONS_MENU_REFRESH = 0;
	static final int OPTIONS_MENU_SUPPORT = 1;
	static final int OPTIONS_MENU_ABOUT = 2;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DIALOG_SUPPORT = 0;
	static final int DIALOG_DESTINATION_ALARM = 1;

	/*
	 * mAllStationsAdapter is the ArrayAdapter that is used to show all stations in the
	 * list under the all stations tab.
	 */
	ArrayAdapter<StationData> mAllStationsAdapter;
	/*
	 * mNearbyStationsAdapter is the ArrayAdapter that is used to show the stations that
	 * are close to user in the list under the nearby stations tab.
	 */
	ArrayAdapter<StationData> mNearbyStationsAdapter;
	
	/* mFavoritesCursor is the Cursor that connects the favorites database with the adapter
	 * that is used by the Favorites tab.
	 */
	Cursor mFavoritesCursor;
	/*
	 * mFavoritesCursorAdapter is the SimpleCursorAdapter that is used to show stations in the
	 * list under the favorites tab.
	 */
	SimpleCursorAdapter mFavoritesCursorAdapter;
	
	ListView mAllListView;
	ListView mFavoritesListView;
	ListView mNearbyListView;
	
	/*
	 * mDBAdapter is the FavoritesDBAdapter that is used all over this class.
	 */
	FavoritesDBAdapter mDBAdapter;
	
	/*
	 * allStations is the ArrayList that is used to store all the stations read from
	 * the service.
	 * Each StationData object consists of a name, an url and a position.
	 */
	private ArrayList<StationData> allStations;
	
	/*
	 * Strings that are used for displaying favorites in the SimpleCursorAdapter
	 */
	String[] columns = new String[] { "station" };
	/**
	 * Paired with columns by position, so the "station" column of each favorites row is written
	 * into text1.
	 */
	int[] to = new int[] { android.R.id.text1 };
	
	/**
	 * Shared between the UI thread and LoadStations, and replaced by each new load.
	 */
	private ProgressDialog pd;
	private AlertDialog alertDialog;
	private AlertDialog noPosAlertDialog;
	 
	/**
	 * Tab 0 is nearby, 1 is favorites and 2 is all stations, set by the order of addTab in
	 * onCreate.
	 */
	private TabHost mTabHost;
	
	/*
	 * latitude and longitude for latest known position. Used for finding nearby stations.
	 */
	private double mLat;
	/**
	 * Written by LoadStations in the background before the nearby distances are computed.
	 */
	private double mLon;
	
	/*
	 * Return values when we try to load stations.
	 */
	static final int RETURN_VALUE_OK = 0;
	/**
	 * Results of LoadStations.doInBackground, acted on in onPostExecute.
	 */
	static final int RETURN_VALUE_NO_CONNECTION = 1;
	static final int RETURN_VALUE_NO_POS = 2;
	
	/*
	 * ArrayList of all stations near user.
	 */
	private ArrayList<StationData> nearbyStations = new ArrayList<StationData>(); 

	/*
	 * Boolean that is set to true if TrainInfo has been invoked from intent
	 * ACTION_CREATE_SHORTCUT. In this case instead of going to ShowStation 
	 * when a station is selected, the url is returned to the application that 
	 * requested shortcut.
	 */
	private boolean returnShortcut = false;
	
	/**
	 * Inflated once in onCreate, so both empty-state views can be looked up before the favorites
	 * tab content is created.
	 */
	View favoritesView = null;
	View noFavoritesView = null;
	View noFavoritesViewInShortcutMode = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_info);
        // The title is the localized stations label followed by the app name.
        setTitle(getString(R.string.stations) + " - Train Info Sweden Lite");
		
		// Records an "/index" page view on each creation and sends it at once with dispatch.
		if (TRACKING_ON) {
			log("Logging: index");
	        tracker = GoogleAnalyticsTracker.getInstance();
	        tracker.start("UA-XXXXXXX-X", this);
	        tracker.trackPageView("/index");
	        tracker.dispatch();
		}

        /*
         * When invoked with ACTION_CREATE_SHORTCUT, a selected station is returned
         * to the caller as a shortcut instead of being shown.
         */
        Intent intent = getIntent();
        String action = intent.getAction();
        
        // Only this action turns shortcut mode on here; onNewIntent can also turn it off again.
        if(Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
        	returnShortcut = true;
        }
		
		
		mDBAdapter = new FavoritesDBAdapter(this);
		// The database must be opened before getAllFavorites; both the cursor and the adapter are
		// closed in onDestroy.
		mDBAdapter.open();
		mFavoritesCursor = mDBAdapter.getAllFavorites();
		
		// Created before any adapter, because the adapters wrap this list and onPostExecute
		// refills it in place rather than replacing it.
		allStations = new ArrayList<StationData>();
		
		// Created here so the nearby tab factory only has to attach an adapter; the all-stations
		// list is replaced by the one inflated from its layout.
		mNearbyListView = new ListView(TrainInfo.this);
		mAllListView = new ListView(TrainInfo.this);
		
		mNearbyListView.setOnCreateContextMenuListener(TrainInfo.this);
		
		mTabHost = (TabHost) findViewById(R.id.tabs);
		mTabHost.setup();

		favoritesView = View.inflate(TrainInfo.this, R.layout.tab_favorite_stations, null);
		noFavoritesView = favoritesView.findViewById(R.id.empty_favorites_list);
		noFavoritesViewInShortcutMode = favoritesView.findViewById(R.id.no_favorites_in_create_shortcut_mode);
		
		TabHost.TabSpec nearbyTab = mTabHost.newTabSpec("TAB_TAG_NEARBY");
		nearbyTab.setIndicator(getString(R.string.tab_header_nearby_stations));
		
		// The factory builds the adapter over nearbyStations itself, so mNearbyStationsAdapter is
		// only set once this tab's content has been created.
		nearbyTab.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				mNearbyStationsAdapter = new ArrayAdapter<StationData>(
						TrainInfo.this, android.R.layout.simple_list_item_1,
						nearbyStations);
				mNearbyListView.setAdapter(mNearbyStationsAdapter);
				mNearbyListView.setOnItemClickListener(TrainInfo.this);
				return mNearbyListView;
			}
		});
		
		
		TabHost.TabSpec allTab = mTabHost.newTabSpec("TAB_TAG_ALL");

		allTab.setIndicator(getString(R.string.tab_header_all_stations));
		allTab.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				View view = View.inflate(TrainInfo.this, R.layout.tab_all_stations, null);

				mAllStationsAdapter = new ArrayAdapter<StationData>(
						TrainInfo.this, android.R.layout.simple_list_item_1,
						allStations);
				// Replaces the ListView created above with the one from the tab layout, which is
				// the one actually shown.
				mAllListView = (ListView) view.findViewById(R.id.allStationsList);
				mAllListView.setAdapter(mAllStationsAdapter);
				mAllListView.setOnItemClickListener(TrainInfo.this);
				mAllListView.setOnCreateContextMenuListener(TrainInfo.this);
				return view;
			}
		});

		TabHost.TabSpec favoritesTab = mTabHost.newTabSpec("TAB_TAG_FAVORITES");
		favoritesTab.setIndicator(getString(R.string.tab_header_favorite_stations));
		favoritesTab.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				mFavoritesCursorAdapter = new SimpleCursorAdapter(
						TrainInfo.this, android.R.layout.simple_list_item_1,
						mFavoritesCursor, columns, to);
				
				mFavoritesListView = (ListView) favoritesView.findViewById(R.id.list_favorites);
				
				mFavoritesListView.setAdapter(mFavoritesCursorAdapter);
				mFavoritesListView.setOnItemClickListener(TrainInfo.this);
				
				mFavoritesListView.setOnCreateContextMenuListener(TrainInfo.this);
				
				// Picks which empty-state message the favorites list shows and hides the other,
				// since both sit in the same inflated layout.
				if(returnShortcut) {
					mFavoritesListView.setEmptyView(noFavoritesViewInShortcutMode);
					noFavoritesView.setVisibility(View.GONE);
				} else {
					mFavoritesListView.setEmptyView(noFavoritesView);
					noFavoritesViewInShortcutMode.setVisibility(View.GONE);
				}
		
				return favoritesView;
			}
		});
		
		// The order of addTab fixes the tab indices that every handler checks: nearby 0, favorites
		// 1, all 2.
		mTabHost.addTab(nearbyTab);
		mTabHost.addTab(favoritesTab);
		mTabHost.addTab(allTab);
		
		// The listener is attached after the first tab is selected, so this selection does not
		// call onTabChanged.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(this);
		
		// Indeterminate and not cancelable, so it stays until LoadStations dismisses it.
		pd = ProgressDialog.show(this, "", getString(R.string.loading_stations), true,
				false);
		new LoadStations().execute();
	}

	/*
	 * When we get a new intent, we update returnShortcut and reload all stations. 
	 */
	@Override
    public void onNewIntent(Intent intent)
    {
        // Stores the new intent so getIntent returns it rather than the one that first created the
        // activity.
        setIntent(intent);
        String action = intent.getAction();
        if(Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
        	returnShortcut = true;
        } else {
        	returnShortcut = false;
        }
        
        // Closes any progress dialog still showing before opening a new one for the reload.
        if (pd != null) {
        	pd.dismiss();
        }
        pd = ProgressDialog.show(this, "", getString(R.string.loading_stations), true,
				false);
        new LoadStations().execute();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Shows the shortcut hint only in shortcut mode; this runs on each resume, so it follows
		// changes made by onNewIntent.
		TextView shortcutInfoTextView = (TextView) findViewById(R.id.shortcut_info);
		if(returnShortcut) {
			shortcutInfoTextView.setVisibility(View.VISIBLE);
		} else {
			shortcutInfoTextView.setVisibility(View.GONE);
		}
	}
	
	/*
	 * When we close the application we need to close the favorites cursor and the dbadapter or we
	 * will get a leak.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // The cursor is closed before the adapter that produced it.
	    mFavoritesCursor.close();
	    mDBAdapter.close();
	    if(TRACKING_ON)
	    	tracker.stop();
	}

	/*
	 * Make the options menu while pressing menu button.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, OPTIONS_MENU_REFRESH, Menu.NONE,
				getString(R.string.options_menu_refresh));
		menu.add(Menu.NONE, OPTIONS_MENU_SUPPORT, Menu.NONE,
				getString(R.string.options_menu_support));
		menu.add(Menu.NONE, OPTIONS_MENU_ABOUT, Menu.NONE,
				getString(R.string.options_menu_about));
		
		return true;
	}

	/*
	 * Handle the options menu item pressings
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for unknown ids so the platform handles them.
		boolean ret = false;
		switch (item.getItemId()) {
		case OPTIONS_MENU_REFRESH:
			// Starts a full reload; the new dialog is assigned to pd, which the task dismisses.
			pd = ProgressDialog.show(this, "", getString(R.string.loading_stations), true,
					false);
			new LoadStations().execute();
			ret = true;
			break;
		case OPTIONS_MENU_SUPPORT:
			showDialog(DIALOG_SUPPORT);
			ret = true;
			break;
		case OPTIONS_MENU_ABOUT:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(TrainInfo.this, About.class);
			startActivity(aboutIntent);
			
			ret = true;
			break;
		}
		return ret;
	}
	
	/*
	 * Shows an error dialog and exits the application
	 */
	private void showErrorDialogAndExit() {
		// Pressing OK finishes the activity, so a failed download always ends here.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.failed_to_load_stations));
		alertDialog.setMessage(getString(R.string.error_description));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Only informs the user; the OK button has an empty handler, so the dialog just closes and the
	 * activity keeps running with the all-stations list.
	 */
	private void showFailedToGetPos() {
		noPosAlertDialog = new AlertDialog.Builder(this).create();
		noPosAlertDialog.setTitle(getString(R.string.failed_to_get_pos));
		noPosAlertDialog.setMessage(getString(R.string.no_pos_error_description));
		noPosAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		noPosAlertDialog.show();
	}
	
	
	/*
	 * Here we need to do the actual work.
	 * 1. Load all the stations into the allStations array
	 * 2. Load all the stations that are close to user into the nearbyStations array
	 */
	public class LoadStations extends AsyncTask<Object, Object, Integer> {
		/*
		 * Filled off the UI thread. onPostExecute copies them into the lists that the
		 * adapters show.
		 */
		private ArrayList<StationData> loadedStations = new ArrayList<StationData>();
		private ArrayList<StationData> loadedNearbyStations = new ArrayList<StationData>();
		
		/**
		 * Runs off the UI thread and touches only the task's own lists, mLat and mLon; the shared
		 * lists are changed later in onPostExecute.
		 */
		protected Integer doInBackground(Object... params) {

			int retval = RETURN_VALUE_OK; // Everything ok as default
			
			// A null result means the download or the parse failed.
			ArrayList<StationData> result = loadAllStations();

			if (result != null) {					
				for (int i = 0; i < result.size(); i++) {
					loadedStations.add(result.get(i));
				}
				
				// Sorted here, once per load, so the all-stations tab and the nearby scan both see
				// name order.
				Collections.sort(loadedStations, nameComparator);
				
				LocationManager mgr = (LocationManager) getSystemService(LOCATION_SERVICE);

				// Uses only the last cached network position and never asks for a fresh fix; null
				// here gives NO_POS, but the all-stations list is still delivered.
				Location location = mgr
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				
				if(location != null) {
				
					mLon = location.getLongitude();
					mLat = location.getLatitude();
					
					for (int i = 0; i < loadedStations.size(); i++) {
						StationData station = loadedStations.get(i);
		
						// If a station's coordinates do not parse, it is measured as if it were at
						// latitude 0, longitude 0.
						double lon = 0;
						double lat = 0;
		
						try {
							lon = Double.valueOf(station.getLon());
							lat = Double.valueOf(station.getLat());
						} catch (NumberFormatException nfe) {
						}
						
						// distanceBetween writes the distance in meters into element 0; the larger
						// array leaves room for the bearings it may also write.
						float[] distArray = new float[3];
						Location.distanceBetween(mLat, mLon, lat, lon, distArray);
						// Stations within 40 km count as nearby
						if (distArray[0] < 40000) {
							// A copy is made so setting the distance does not change the object
							// held in the all-stations list.
							StationData nearbyStation = new StationData(station.getName(), station.getUrl(), station.getLon(), station.getLat());
							nearbyStation.setDistance(distArray[0]);
							loadedNearbyStations.add(nearbyStation);
						}
					}
					
					// Example: stations at 12,300 m and 3,800 m end up as 3,800 then 12,300; a
					// station at exactly 40,000 m was not added.
					Collections.sort(loadedNearbyStations, distanceComparator);
				} else {
					retval = RETURN_VALUE_NO_POS;
				}
					
				
			} else {
				retval = RETURN_VALUE_NO_CONNECTION;
			}
				
			// Dismissed before returning, on every result path.
			pd.dismiss();
			return retval;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The lists change whatever the result, so the shown tab's adapter is told each time.
			allStations.clear();
			allStations.addAll(loadedStations);
			nearbyStations.clear();
			nearbyStations.addAll(loadedNearbyStations);
			// Only the adapter of the tab on screen is told now; the other tabs call
			// notifyDataSetChanged when they are shown, in onTabChanged.
			if (mTabHost.getCurrentTab() == 0) {
				mNearbyStationsAdapter.notifyDataSetChanged();
			} else if (mTabHost.getCurrentTab() == 2) {
				mAllStationsAdapter.notifyDataSetChanged();
			}
			// No connection ends the activity through the error dialog; no position just shows a
			// notice over an empty nearby tab.
			if(result == RETURN_VALUE_NO_CONNECTION) {
				showErrorDialogAndExit();
			} else if(result == RETURN_VALUE_NO_POS) {
				showFailedToGetPos();
			}
		}
	}
	
	/*
	 * Downloads and parses the station list. Returns null if loading fails.
	 */
	public ArrayList<StationData> loadAllStations() {
		// Stays null unless every step, parsing included, succeeds.
		URL url = null;
		ArrayList<StationData> stations = null;
		try {
			url = new URL("http://trains.example/stationer.xml");
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness is turned on before the parser is created, so the reader uses
			// it.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			// Do not resolve external entities where the parser allows turning them off
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException se) {
			}
			
			StationsHandler stationsHandler = new StationsHandler();
			// StationsHandler collects stations while parse runs; its result is read only after
			// parse returns.
			xr.setContentHandler(stationsHandler);
			
			InputStream stream = url.openStream();
			InputSource input = new InputSource(stream);
			// The stream is closed even when parse throws; the exception still reaches the outer
			// catch and null is returned.
			try {
				xr.parse(input);
			} finally {
				stream.close();
			}
			
			stations = stationsHandler.getParsedData();
	
		} catch(Exception e){}

		return stations;
	}
	
	/*
	 * The onTabChanged is responsible for updating the data in the 
	 * list views when data changes. 
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Favorites are re-queried each time their tab is shown, so entries added from the other
		// tabs appear.
		int tab = mTabHost.getCurrentTab();
		if (tab == 0) {
			mNearbyStationsAdapter.notifyDataSetChanged();
		} else if (tab == 1) {
			// The old cursor is closed before being replaced, then a new adapter is built over the
			// new cursor and set on the list.
			mFavoritesCursor.close();
			mFavoritesCursor = mDBAdapter.getAllFavorites();
			mFavoritesCursorAdapter = new SimpleCursorAdapter(this,
	                android.R.layout.simple_list_item_1, mFavoritesCursor, columns, to);
			mFavoritesListView.setAdapter(mFavoritesCursorAdapter);
			
			mFavoritesCursorAdapter.notifyDataSetChanged();
		} else if (tab == 2) {
			mAllStationsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Works out the station from the current tab: list position for the two array-backed tabs,
	 * database row id for favorites.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int tab = mTabHost.getCurrentTab();
		String url = "";
		String name = "";
		if (tab == 0) {
			url = nearbyStations.get(position).getUrl();
			name = nearbyStations.get(position).getName();
		} else if (tab == 1) {
			name = mDBAdapter.getName(id);
			url = mDBAdapter.getUrl(id);
		} else if(tab == 2) {
			url = allStations.get(position).getUrl();
			name = allStations.get(position).getName();
		}
		
		// Normally opens the station view; in shortcut mode it builds the shortcut result for the
		// caller and closes.
		if(!returnShortcut) {
			Intent intent = new Intent(TrainInfo.this, ShowStation.class);
			intent.putExtra("station_url", url);
			startActivity(intent);
		} else {
	        // Create the shortcut intent.
	        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
	        shortcutIntent.setClassName(this, ShowStation.class.getName());
	        shortcutIntent.putExtra("station_url", url);
	        // The shortcut starts ShowStation in a new task with the station URL as its only
	        // extra.
	        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        
	        // Then, set up the container intent (the response to the caller).
	        Intent intent = new Intent();
	        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
	        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
	        		this, R.drawable.icon4);
	        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

	        // Now, return the result to the launcher.
	        setResult(RESULT_OK, intent);
	        // Ends the activity so the caller receives the RESULT_OK shortcut set just above.
	        finish();
		}
		
		// Records a page view named after the station; this also runs in shortcut mode after
		// finish has been called.
		if(TRACKING_ON) {
			log("Logging: " + name);
			tracker.trackPageView("/" + name);
			tracker.dispatch();
		}
	}
	
	private void log(String log) {
		Log.d(LOG_TAG, log);
	}
	
	/*
	 * Comparator for allStations.
	 */
	Comparator<StationData> nameComparator = new Comparator<StationData>() {
		@Override
		public int compare(StationData object1,
				StationData object2) {
			// Case is ignored, so "alby" sorts before "Borås".
			return object1.name.compareToIgnoreCase(object2.name);
		}
	};
	
	/*
	 * Comparator for nearbyStations.
	 */
	Comparator<StationData> distanceComparator = new Comparator<StationData> () {
		@Override
		public int compare(StationData object1,
				StationData object2) {
			// Float.compare sorts nearest first.
			return Float.compare(object1.getDistance(), object2.getDistance());
		}
	};
	
	/*
	 * Create context menu when a list item is long pressed.
	 * You are able to mark or unmark a favorite here.
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// No context menu entries in shortcut mode; the array-backed tabs offer adding and the
		// favorites tab offers removal, and the destination alarm entry is added on every tab.
		if(!returnShortcut) {
			int tab = mTabHost.getCurrentTab();
			if (tab == 0 || tab == 2) {
				menu.add(Menu.NONE, CONTEXT_MENU_ADD_TO_FAVORITES, Menu.NONE, getString(R.string.add_to_favorites));
			} else if (tab == 1) {
				menu.add(Menu.NONE, CONTEXT_MENU_REMOVE_FROM_FAVORITES, Menu.NONE,
						getString(R.string.remove_from_favorites));
			}
			
			menu.add(Menu.NONE, CONTEXT_MENU_SET_DESTINATION_ALARM, Menu.NONE,
					getString(R.string.set_destination_alarm));
		}
	}
	
	/*
	 * Handle the context menu item presses.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		// Holds the pressed item's position and row id; position is used for array lists, id for
		// the favorites database.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		boolean ret = false;
		
		int tab = mTabHost.getCurrentTab();
		switch (item.getItemId()) {
		case CONTEXT_MENU_ADD_TO_FAVORITES:
			String name;
			String url;
			// Any tab other than nearby is read as the all-stations tab, since adding is never
			// offered on favorites.
			if(tab == 0) {
				name = nearbyStations.get(menuInfo.position).name;
				url = nearbyStations.get(menuInfo.position).url;
			} else {
				name = allStations.get(menuInfo.position).name;
				url = allStations.get(menuInfo.position).url;
			}
			mDBAdapter.addFavorite(name, url);
			ret = true;
			break;
		case CONTEXT_MENU_REMOVE_FROM_FAVORITES:
			// menuInfo.id is the favorites row id; the list is then refreshed the same way
			// onTabChanged does it.
			mDBAdapter.deleteFavorite(menuInfo.id);
			mFavoritesCursor.close();
			mFavoritesCursor = mDBAdapter.getAllFavorites();
			mFavoritesCursorAdapter = new SimpleCursorAdapter(this,
	                android.R.layout.simple_list_item_1, mFavoritesCursor, columns, to);
			mFavoritesListView.setAdapter(mFavoritesCursorAdapter);
			
			mFavoritesCursorAdapter.notifyDataSetChanged();
			ret = true;
			break;
		case CONTEXT_MENU_SET_DESTINATION_ALARM:
			// Only shows the dialog; the alarm itself is not set here.
			showDialog(DIALOG_DESTINATION_ALARM);
			ret = true;
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		
		return ret;
	}
	
	/*
	 * There are two dialogs that are shown in the Train Info Sweden Lite application 
	 * (DIALOG_DESTINATION ALARM and DIALOG_SUPPORT).
	 * 1. DIALOG_DESTINATION_ALARM is shown if user wants to set a destination alarm and 
	 *    informs that this feature is only available in the full version
	 *    of the application.
	 * 2. DIALOG_SUPPORT. This dialog lets users support the development by buying
	 *    the full version.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        // The platform calls this once per id on the first showDialog and reuses the dialog
        // afterwards; unknown ids give null.
        Dialog dialog;
        AlertDialog.Builder builder;
        switch(id) {
        case DIALOG_DESTINATION_ALARM:
        	builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.destination_alarm_descr))
                   .setTitle(getString(R.string.destination_alarm))
                   .setCancelable(true)
                   .setPositiveButton(getString(R.string.destination_alarm_buy),
                		   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   // Both dialogs' buy buttons open the same store listing.
                    	   Intent goToMarket = new Intent(Intent.ACTION_VIEW, 
            	                       Uri.parse("market://details?id=com.zenvirel.tis"));
            	           startActivity(goToMarket);
            	           return;
                       }
                   });
            dialog = builder.create();
            break;
            case DIALOG_SUPPORT:
            builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_support_message_text))
                   .setCancelable(true)
                   .setPositiveButton(getString(R.string.destination_alarm_buy),
                		   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   Intent goToMarket = new Intent(Intent.ACTION_VIEW, 
            	                       Uri.parse("market://details?id=com.zenvirel.tis"));
            	           startActivity(goToMarket);
            	           return;
                       }
               	});
            dialog = builder.create();
            break;
        default:
            // An unknown id returns null, so no dialog is created for it.
            dialog = null;
        }
        return dialog;
    }
	
}
