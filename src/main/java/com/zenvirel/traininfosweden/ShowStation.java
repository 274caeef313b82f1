/*
 * Shows one station's departing and arriving trains in two tabs, loading them over the network
 * from a station URL passed in the intent. update() clears both lists, shows a progress dialog and
 * runs LoadStation, whose background step downloads and SAX-parses the XML into a StationData.
 * Back on the UI thread it fills the departures and arrivals lists, which are the same list
 * objects the two tab adapters display, then refreshes the visible tab's adapter. Switching tabs
 * refreshes the newly shown tab, tapping a row opens ShowTrain for that train, and a failed load
 * shows an error dialog whose OK closes the screen.
 */
package com.zenvirel.traininfosweden;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ShowStation extends Activity implements TabHost.OnTabChangeListener, AdapterView.OnItemClickListener {
	static final int OPTIONS_MENU_REFRESH = 0;
	static final int OPTIONS_MENU_SUPPORT = 1;
	static final int OPTIONS_MENU_ABOUT = 2;
	
	static final int DIALOG_SUPPORT = 0;
	
	/**
	 * Kept so a new load can dismiss a still-showing progress dialog before opening another.
	 */
	private ProgressDialog pd = null;
	
	/**
	 * These two lists are handed to the adapters by reference, so they are cleared and refilled in
	 * place, never replaced.
	 */
	private ArrayList<TrainData> departures = new ArrayList<TrainData>();
	private TrainListAdapter mDeparturesListAdapter;
	private ListView mDeparturesListView;
	private ArrayList<TrainData> arrivals = new ArrayList<TrainData>();
	private TrainListAdapter mArrivalsListAdapter;
	private ListView mArrivalsListView;

	private StationData station = new StationData();
	private String stationURL;
	private TabHost mTabHost;
	private AlertDialog alertDialog;
	private View mMainView;
	private View mLinkView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station);

		mMainView = findViewById(R.id.tabs);
		// Hidden until a load succeeds so empty tabs do not show behind the progress dialog.
		mMainView.setVisibility(View.INVISIBLE);

	     mLinkView = findViewById(R.id.tagInfoLink);
	     mLinkView.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://xn--tg-yia.info/")));
	          }
	      });

		// Must be set before update() below, since the background load reads stationURL.
		stationURL = getURL(getIntent());
		
		mDeparturesListView = new ListView(this);
		mArrivalsListView = new ListView(this);
		
		mTabHost = (TabHost)findViewById(R.id.tabs);
		mTabHost.setup();

		TabHost.TabSpec ts = mTabHost.newTabSpec("TAB_TAG_1");
	        ts.setIndicator(getString(R.string.departures_header));
	        ts.setContent(new TabHost.TabContentFactory() {
		    public View createTabContent(String tag) {
		    	// The adapters are created inside these factory callbacks, so each exists only
		    	// once TabHost has asked for that tab's content.
		    	mDeparturesListAdapter = new TrainListAdapter(ShowStation.this, departures, 0);
	    		mDeparturesListView.setAdapter(mDeparturesListAdapter);
	    		mDeparturesListView.setOnItemClickListener(ShowStation.this);
		    	return mDeparturesListView;
		    }
	    });
	    mTabHost.addTab(ts);
	    
	    TabHost.TabSpec ts2 = mTabHost.newTabSpec("TAB_TAG_2");
	        ts2.setIndicator(getString(R.string.arrivals_header));
	        ts2.setContent(new TabHost.TabContentFactory() {
		    public View createTabContent(String tag) {
		    	mArrivalsListAdapter = new TrainListAdapter(ShowStation.this, arrivals, 1);
    			mArrivalsListView.setAdapter(mArrivalsListAdapter);
    			mArrivalsListView.setOnItemClickListener(ShowStation.this);
			return mArrivalsListView;
		    }
	    });
	    mTabHost.addTab(ts2);

	    mTabHost.setCurrentTab(0);
	    mTabHost.setOnTabChangedListener(this);

	    // false keeps the current title; the first load starts as soon as the tabs are built.
	    update(false);
 	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// setIntent makes later getIntent() calls see the new station rather than the one that
		// first started this activity, and update(true) resets the title while it reloads.
		setIntent(intent);
		stationURL = getURL(intent);
		update(true);
	}
	
	private String getURL(Intent intent) {
		// Expects a station_url extra, and also writes the result into stationURL as it goes.
		// Spaces become + and each of the six listed letters becomes its percent-escaped form, so
		// "Gävle C" becomes "G%C3%A4vle+C".
		Bundle b = intent.getExtras();
		stationURL = (String) b.get("station_url");
		stationURL = stationURL.replace(" ", "+");
		stationURL = stationURL.replace("å", "%C3%A5");
		stationURL = stationURL.replace("ä", "%C3%A4");
		stationURL = stationURL.replace("ö", "%C3%B6");
		stationURL = stationURL.replace("Å", "%C3%85");
		stationURL = stationURL.replace("Ä", "%C3%84");
		stationURL = stationURL.replace("Ö", "%C3%96");
		
		return stationURL;
	}
	
	private void updateTitle(String statusMessage) {
		setTitle(statusMessage);
	}
	
	private void showErrorDialogAndExit() {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.failed_to_load_station));
		alertDialog.setMessage(getString(R.string.error_description));
		// Pressing OK finishes the activity, so the user leaves this screen instead of staying on
		// empty tabs.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		      finishApp();	
		   }
		});
		alertDialog.show();
	}
	
	private void finishApp() {
		finish();
	}
	
	/**
	 * Runs on the LoadStation background thread, so it touches no views; any failure in opening,
	 * reading or parsing the document returns null, which onPostExecute reports with the error
	 * dialog.
	 */
	public StationData loadStationData() {
		StationData parsedData;
		try { 
			URL url = new URL(stationURL); 
          		SAXParserFactory spf = SAXParserFactory.newInstance();
          		spf.setNamespaceAware(true);
          		SAXParser sp = spf.newSAXParser();
          		XMLReader xr = sp.getXMLReader();
          		// Never resolve external entities from the downloaded document
          		xr.setEntityResolver(new EntityResolver() {
          			public InputSource resolveEntity(String publicId, String systemId) {
          				return new InputSource(new StringReader(""));
          			}
          		});

          		StationHandler stationHandler = new StationHandler();
          		xr.setContentHandler(stationHandler);
			// The stream is opened only after the handler is in place, and the inner finally
			// closes it even when parsing throws.
			InputStream stream = url.openStream();
			InputSource input = new InputSource(stream);
			String encoding = input.getEncoding();
			System.out.println("ENCODING: " + encoding);
          		try {
          			xr.parse(input);
          		} finally {
          			stream.close();
          		}
          		parsedData = stationHandler.getParsedData();
        	 } catch (Exception e) {
          		System.out.println("Failed to connect to tag.info.");
			parsedData = null;
		}
		return parsedData;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids are the OPTIONS_MENU constants that onOptionsItemSelected matches below.
		menu.add(Menu.NONE, OPTIONS_MENU_REFRESH, Menu.NONE, getString(R.string.options_menu_refresh));
        	menu.add(Menu.NONE, OPTIONS_MENU_SUPPORT, Menu.NONE, getString(R.string.options_menu_support));
        	menu.add(Menu.NONE, OPTIONS_MENU_ABOUT, Menu.NONE, getString(R.string.options_menu_about));
        	return true;
    	}
        
    	@Override
    	public boolean onOptionsItemSelected(MenuItem item) {
    		switch (item.getItemId()) {
    		case OPTIONS_MENU_REFRESH:
			update(false);
    			return true;
    		case OPTIONS_MENU_SUPPORT:
    			showDialog(DIALOG_SUPPORT);
    			return true;
    		case OPTIONS_MENU_ABOUT:
    	        	Intent i = new Intent();
    	        	i.setClass(ShowStation.this, About.class);
    	        	startActivity(i);
    	        	return true;
    		}
    		// Unknown ids return false so the framework can handle them.
    		return false;
    	}
    	
	/**
	 * Order matters: the view is hidden and tab 0 selected before the lists are emptied, and the
	 * progress dialog is showing before the task starts, since onPostExecute dismisses pd.
	 */
	private void update(boolean clearTitle) {
		if (clearTitle) updateTitle("Train Info Sweden");
		
		mMainView.setVisibility(View.INVISIBLE);
		// Tab 0 is selected so that onPostExecute, which refreshes only the visible tab, refreshes
		// departures.
		mTabHost.setCurrentTab(0);
		
		departures.clear();
    		arrivals.clear();
    		showProgress();
    		new LoadStation().execute();
	}
	
	private void showProgress() {
		if (pd != null) pd.dismiss();
	        // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
	        // it.
	        pd = ProgressDialog.show(ShowStation.this, "", getString(R.string.loading_station), true, false);
	}
        
    	@Override
    	public void onTabChanged(String tabId) {
    		// onPostExecute refreshes only the tab visible when data arrives, so the other tab's
    		// list is refreshed here once it is shown.
    		int tab = mTabHost.getCurrentTab();
    		if (tab == 0) {
    			mDeparturesListAdapter.notifyDataSetChanged();
    		} else {
    			if (tab == 1) {
    				mArrivalsListAdapter.notifyDataSetChanged();
    			}
    		}
	}
    	
    	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		// position indexes the list of the visible tab; only the train's nr is passed to
    		// ShowTrain as the train extra, and it stays empty if the tab is neither 0 nor 1.
    		int tab = mTabHost.getCurrentTab();
    		String train = "";
    		if (tab == 0) {
    			train = departures.get(position).nr;
    		} else {
    			if (tab == 1) {
    				train = arrivals.get(position).nr;
    			}
    		}
    		
    		Intent myIntent = new Intent(ShowStation.this, ShowTrain.class);
    		myIntent.putExtra("train", train);
    		startActivity(myIntent);
	}
    	
    	/**
    	 * Called by showDialog the first time an id is requested; ids other than DIALOG_SUPPORT
    	 * yield null.
    	 */
    	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
    		switch(id) {
    		case DIALOG_SUPPORT:
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage(getString(R.string.dialog_support_message_text))
				   .setCancelable(true)
				   .setPositiveButton("Go to Android Market", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				   	    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenvirel.tis"));
				       		startActivity(goToMarket);
				   }
			    });
			dialog = builder.create();
    		break;
    		default:
    			dialog = null;
    		}
    		return dialog;
	}
    	
    	/**
    	 * doInBackground runs off the UI thread and onPostExecute runs on it, which is why list
    	 * changes and view updates happen only in onPostExecute.
    	 */
    	public class LoadStation extends AsyncTask<Object, Object, StationData> {
    		@Override
	        protected StationData doInBackground(Object... params) {
		        return loadStationData();
		    }
	
	        @Override
	        protected void onPostExecute(StationData result) {
	        	pd.dismiss();
	        	if (result != null) {
	        		station = result;
	        		mMainView.setVisibility(View.VISIBLE);
	        		updateTitle(station.name + " - " + "Train Info Sweden Lite");
	        		ArrayList<TrainData> trains = station.getDepartingTrains();
	        		// Copied element by element into the shared lists rather than assigned, so the
	        		// adapters keep seeing the same list objects.
	        		for (int i = 0; i < trains.size(); ++i) departures.add(trains.get(i));
	        		trains = station.getArrivingTrains();
	        		for (int i = 0; i < trains.size(); ++i) arrivals.add(trains.get(i));
	        		int tab = mTabHost.getCurrentTab();
	        		if (tab == 0) {
	        			mDeparturesListAdapter.notifyDataSetChanged();
	        		} else {
	        			if (tab == 1) {
	        				mArrivalsListAdapter.notifyDataSetChanged();
	        			}
	        		}
	        	} else {
	        		showErrorDialogAndExit();
	        	}
	        }
    	}

    	/**
    	 * Static, so it holds no reference to the activity beyond the Context passed in; direction
    	 * 0 puts till on the first line, any other value puts fran there.
    	 */
    	private static class TrainListAdapter extends BaseAdapter {
	    DefaultHttpClient mHttpClient;
	    Context mContext;
	    ArrayList<TrainData> trains;
	    int direction = 0; // 0 = departures, 1 = arrivals
	
	    public TrainListAdapter(Context context, ArrayList<TrainData> trains, int direction) {
	        mContext = context;
	        this.trains = trains;
	        this.direction = direction;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        TrainData data = trains.get(position);
	        ViewHolder holder;
	        // Rows are reused: a fresh row is inflated and its three TextViews cached in a
	        // ViewHolder tag only when convertView is null, and recycled rows read that holder
	        // back.
	        if (convertView == null) {
	            convertView = View.inflate(mContext, R.layout.station_list_item, null);
	            holder = new ViewHolder();
	            holder.to = (TextView) convertView.findViewById(R.id.to);
	            holder.delayed = (TextView) convertView.findViewById(R.id.delayed);
	            holder.track = (TextView) convertView.findViewById(R.id.track);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        	        
	        String firstLine;
	        if (direction == 0) {
	        	// The first line is tid, a space, then till for departures or fran otherwise.
	        	firstLine = data.tid + " " + data.till;
	        } else {
	        	firstLine = data.tid + " " + data.fran;
	        }
	        // The train and on_track string resources are placed around nr, foretag in
	        // parentheses, and spar.
	        String track = mContext.getString(R.string.train) + " " + data.nr + " (" + data.foretag + ") " + mContext.getString(R.string.on_track) + " " + data.spar;
	        
	        holder.to.setText(firstLine);
	        holder.track.setText(track);
	        holder.delayed.setText(data.berTid);
	        
	        return convertView;
	    }

	    public int getCount() {
	        return trains.size();
	    }

	    /**
	     * Returns the position itself, not the TrainData; onItemClick reads the lists directly
	     * instead.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    static class ViewHolder {
	        TextView to;
	        TextView delayed;
	        TextView track;
	    }
    	}

}
