/*
 * Shows the stop list of one train, fetched as JSON over HTTP and drawn in a ListView. onCreate,
 * onNewIntent and the refresh item each hide the main view, show a progress dialog and start a new
 * LoadTrainStations task. Its worker step calls loadTrainStations, which reads trainURL and uses
 * getText for the body. Its UI-thread step then either shows an error dialog that finishes the
 * activity or fills a new array bound to StationsListAdapter. The progress dialog must exist
 * before a task starts, because onPostExecute dismisses pd without checking it.
 */
package com.zenvirel.traininfosweden;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowTrain extends Activity {
	
	/** Dialog boxes **/
	private AlertDialog alertDialog;
	/** Menu item IDs **/
	static final int OPTIONS_MENU_REFRESH = 0;
	static final int OPTIONS_MENU_SUPPORT = 1;
	static final int OPTIONS_MENU_ABOUT = 2;
	static final int DIALOG_SUPPORT = 0;
	/** Progressdialog shown when loading stations **/
	private ProgressDialog pd = null;
	/** List of stations **/
	private JSONArray stationsArray = new JSONArray();
	private ListView mListView;
	private StationsListAdapter mStationsListAdapter;
	/**
	 * Written on the UI thread before each task starts and read by loadTrainStations on the worker
	 * thread; for train 123 it is the site base followed by 123.json.
	 */
	private String trainURL;
	/** The main view that will be hidden during loading **/
	private View mMainView;
	/** The view that will open a browser if it is touched **/
	private View mLinkView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train);
		
		// Get the listview
		mListView = (ListView)findViewById(R.id.stations);
        mListView.setClickable(false);
        
        // When the train info view is clicked we should go to http://xn--tg-yia.info/
        mLinkView = findViewById(R.id.tagInfoLink);
        mLinkView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowTrain.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://xn--tg-yia.info/")));				
			}
		});
        mMainView = findViewById(R.id.main);
        // Stays invisible until onPostExecute has filled the list, so the table only appears once
        // a load succeeds.
        mMainView.setVisibility(View.INVISIBLE);
		
		// The starting intent must carry a String extra named train; its text goes into both the
		// URL and the title as it is.
		String train = (String)getIntent().getExtras().get("train");
		
        
		this.trainURL = "http://xn--tg-yia.info/" + train + ".json";
		this.setTitle(this.getString(R.string.train) + " " + train + " - Train Info Sweden Lite");
		showLoadingTrainProgress();
		// A new task object is needed for each load, since an AsyncTask instance can be executed
		// only once.
		new LoadTrainStations().execute();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// This reuses the running activity for a new train, so it repeats the loading steps of
		// onCreate. The new intent is kept so that a recreated activity shows the same train.
		setIntent(intent);
		String train = (String)intent.getExtras().get("train");
		this.trainURL = "http://xn--tg-yia.info/" + train + ".json";
		this.setTitle(this.getString(R.string.train) + " " + train + " - Train Info Sweden Lite");
		mMainView.setVisibility(View.INVISIBLE);
		showLoadingTrainProgress();
		new LoadTrainStations().execute();
	}
	
	/**
	 * Builds a new dialog on each call; its single OK button finishes this activity through
	 * finishApp.
	 */
	private void showErrorDialogAndExit()
	{
  		alertDialog = new AlertDialog.Builder(ShowTrain.this).create();
    	alertDialog.setTitle(getString(R.string.failed_to_load_train));
    	alertDialog.setMessage(getString(R.string.error_description));
    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
    	  public void onClick(DialogInterface dialog, int which) {
    		  // Stop this application
    		  ShowTrain.this.finishApp();
    	  }
    	});
    	alertDialog.show();
	}
	
	private void finishApp() {
		this.finish();
	}
	
	/**
	 * The item ids are the OPTIONS_MENU constants that onOptionsItemSelected switches on;
	 * returning true lets the menu be shown.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, OPTIONS_MENU_REFRESH, Menu.NONE, getString(R.string.options_menu_refresh));
        menu.add(Menu.NONE, OPTIONS_MENU_SUPPORT, Menu.NONE, getString(R.string.options_menu_support));
        menu.add(Menu.NONE, OPTIONS_MENU_ABOUT, Menu.NONE, getString(R.string.options_menu_about));
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	    // Refresh reuses the current trainURL and repeats the loading steps of onCreate.
	    case OPTIONS_MENU_REFRESH:
	    	// Refresh
	    	mMainView.setVisibility(View.INVISIBLE);
	    	showLoadingTrainProgress();
			new LoadTrainStations().execute();
			return true;
	    case OPTIONS_MENU_SUPPORT:
	    	// Support
	    	showDialog(DIALOG_SUPPORT);
	        return true;
	    case OPTIONS_MENU_ABOUT:
	    	// About
	    	Intent i = new Intent();
	    	i.setClass(this, About.class);
	    	startActivity(i);
	    	return true;
	    default:
	        return false;
	    }
	}
	
	/**
	 * Dismisses any earlier dialog first, so two loads in a row do not stack spinners; the new one
	 * is indeterminate and not cancelable, so it stays until onPostExecute dismisses it.
	 */
	private void showLoadingTrainProgress() {
		if(pd != null)
			pd.dismiss();
  	  	pd = ProgressDialog.show(this, "", this.getString(R.string.loading_train), true, false/*cancelable*/);
	}
	
	/**
	 * Runs on the worker thread and returns the array at stationer.station, as in
	 * {"stationer":{"station":[...]}}. A status other than 200, or any network or parse exception,
	 * including a missing key, ends with null, which onPostExecute turns into the error dialog.
	 */
	private JSONArray loadTrainStations() {
		JSONArray stationsArray = null;
	    try
	    {
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpGet request = new HttpGet(this.trainURL);
	        HttpResponse getResponse = httpClient.execute(request);
	        final int statusCode = getResponse.getStatusLine().getStatusCode();
	        String response = getText(getResponse);	        
	        
	        if (statusCode == HttpStatus.SC_OK) {
	            JSONObject trainObject = new JSONObject(response);
	            JSONObject stationsObject = trainObject.getJSONObject("stationer");
	            stationsArray = stationsObject.getJSONArray("station");
	        }
	        else
	        	stationsArray = null;
	    }
	    catch (Exception e)
	    {
	    	
	    }
	    return stationsArray;
	}
	
	/**
	 * Returns the empty string when the entity cannot be read; an empty body then fails the
	 * JSONObject parse in loadTrainStations, which gives null.
	 */
	public static String getText(HttpResponse response)
    {
        String text = "";
        try
        {
            text = getText(response.getEntity().getContent());
        }
        catch (Exception ex)
        {
        }

        return text;
    }
	
	/**
	 * Reads the stream line by line through a 1024-character buffer and ends every line with a
	 * newline, so "a\r\nb" becomes "a\nb\n". text is set only after the loop ends, so a read error
	 * partway returns the empty string, not a partial body.
	 */
	public static String getText(InputStream in)
    {
		String text = "";
		BufferedReader r = new BufferedReader(new InputStreamReader(in),1024);
		StringBuilder sb = new StringBuilder();
		
		try {
		    String line=null;
		    while((line = r.readLine()) != null){
		        sb.append(line + "\n");
		    }
		    text = sb.toString();
		} catch (Exception e) {
		} finally {
		    try{in.close();}catch(Exception e){}
		}
		
		return text;
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case DIALOG_SUPPORT:
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(this.getString(R.string.dialog_support_message_text))
	    	       .setCancelable(true)
	    	       .setPositiveButton("Go to Android Market", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenvirel.tis"));
						   ShowTrain.this.startActivity(goToMarket);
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
	 * doInBackground does the network work off the UI thread and passes its array, or null, to
	 * onPostExecute, which runs on the UI thread and may touch views.
	 */
	public class LoadTrainStations extends AsyncTask<Object, Object, JSONArray> {

		@Override
		protected JSONArray doInBackground(Object... params) {
			return loadTrainStations();
		}
		
		@Override
		protected void onPostExecute(JSONArray  stationsObjects) {
			// showLoadingTrainProgress runs before every execute, so pd is non-null here.
			pd.dismiss();
			
			JSONObject station;
			// A null result leaves the previous list and adapter as they were and shows the error
			// dialog.
			if(stationsObjects == null)
				showErrorDialogAndExit();
			else {
				// We will now populate the array again
				stationsArray = new JSONArray();
				mStationsListAdapter = new StationsListAdapter(ShowTrain.this, stationsArray);
				mListView.setAdapter(mStationsListAdapter);
				
				
				for(int i = 0; i < stationsObjects.length(); i++)
				{
					try {
						station = stationsObjects.getJSONObject(i);
						
						stationsArray.put(station);
					} catch (JSONException e) {
						showErrorDialogAndExit();
					}
				}
				mMainView.setVisibility(View.VISIBLE);
				mStationsListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Static, so it holds no hidden reference to the activity; it keeps the JSONArray it is given,
	 * not a copy, and getCount reads its live length.
	 */
	private static class StationsListAdapter extends BaseAdapter {
		private JSONArray stationsArray = new JSONArray();
		private Context mContext;
		
	    public StationsListAdapter(Context context, JSONArray stations) {
	        mContext = context;
	        stationsArray = stations;
	    }
	    
	    /**
	     * Inflates a row only when no recycled view is given and caches its three TextViews in a
	     * ViewHolder tag; a recycled row keeps its old colors and texts, so every field is set
	     * again below.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	try {
	    		JSONObject stationObject = stationsArray.getJSONObject(position);
	    		
	    		if(convertView == null)
	    		{
	    			convertView = View.inflate(mContext, R.layout.train_list_item, null);
	    			holder = new ViewHolder();
	    			holder.station = (TextView)convertView.findViewById(R.id.station);
	    			holder.arrivalView = (TextView)convertView.findViewById(R.id.arrivalInfo);
	    			holder.departureView = (TextView)convertView.findViewById(R.id.departureInfo);
	    			convertView.setTag(holder);
	    		}
	    		else
	    			holder = (ViewHolder)convertView.getTag();
	    		
	    		
	            // getString throws when a key is missing, so all nine keys must be present for the
	            // row to be filled.
	            String station = stationObject.getString("namn");
	            String avgick = stationObject.getString("avgick");
	            String ordAvgang = stationObject.getString("ordAvgang");
	            String berAvgang = stationObject.getString("berAvgang");
	            String minSenAvgang = stationObject.getString("minSenAvgang");
	            String ankom = stationObject.getString("ankom");
	            String ordAnkomst = stationObject.getString("ordAnkomst");
	            String berAnkomst = stationObject.getString("berAnkomst");
	            String minSenAnkomst = stationObject.getString("minSenAnkomst");
	            // A minute field that is empty or not a plain integer counts as no delay.
	            int lateDeparture = stationObject.optInt("minSenAvgang");
	            int lateArrival = stationObject.optInt("minSenAnkomst");    
	            
	            // Departure text prefers avgick, then berAvgang, then ordAvgang, and a value
	            // counts only with more than four characters, so "12:34" passes and "" does not.
	            // With avgick "", berAvgang "12:40" and minSenAvgang "5", the row shows the
	            // departing string, 12:40 and 5 with the minutes-late string.
	            holder.station.setTextColor(Color.WHITE);
	            holder.departureView.setTextColor(Color.WHITE);
	            holder.arrivalView.setTextColor(Color.WHITE);
	            
	            // Check for different stages
	            if(avgick.length() > 4)
	            {
	            	// We have a departure time so we have departed
	            	if(lateDeparture > 0)
	            		holder.departureView.setText(mContext.getString(R.string.departed) + " " + avgick + " (" + lateDeparture + " " + mContext.getString(R.string.minutes_late) + ")");
	            	else
	            		holder.departureView.setText(mContext.getString(R.string.departed) + " " + avgick + " (" + mContext.getString(R.string.on_time) + ")");
	            }
	            else if(berAvgang.length() > 4)
	            {
	            	
	            	// Expected departure time
	            	if(lateDeparture > 0)
	            		holder.departureView.setText(mContext.getString(R.string.departing) + " " + berAvgang + " (" + lateDeparture + " " + mContext.getString(R.string.minutes_late) + ")");
	            	else
	            		holder.departureView.setText(mContext.getString(R.string.departing) + " " + berAvgang + " (" + mContext.getString(R.string.on_time) + ")");
	            }
	            else if(ordAvgang.length() > 4)
	            {
	            	// Departing on time
	            	holder.departureView.setText(mContext.getString(R.string.departing) + " " + ordAvgang + " (" + mContext.getString(R.string.on_time) + ")");
	            }
	            else
	            	holder.departureView.setText("");
	            
	            
	            
	            // Now arrival
	            if(ankom.length() > 4)
	            {
	            	// A time in ankom wins and is labelled arrived; a delay of zero or less shows
	            	// the on-time string instead of minutes.
	            	if(lateArrival > 0)
	            		holder.arrivalView.setText(mContext.getString(R.string.arrived) + " " + ankom + " (" + lateArrival + " " + mContext.getString(R.string.minutes_late) + ")");
	            	else
	            		holder.arrivalView.setText(mContext.getString(R.string.arrived) + " " + ankom + " (" + mContext.getString(R.string.on_time) + ")");
	            }
	            else if(berAnkomst.length() > 4)
	            {
	            	// Without ankom, berAnkomst is shown as arriving under the same delay rule.
	            	if(lateArrival > 0)
	            		holder.arrivalView.setText(mContext.getString(R.string.arriving) + " " + berAnkomst + " (" + lateArrival + " " + mContext.getString(R.string.minutes_late) + ")");
	            	else
	            		holder.arrivalView.setText(mContext.getString(R.string.arriving) + " " + berAnkomst + " (" + mContext.getString(R.string.on_time) + ")");
	            }
	            else if(ordAnkomst.length() > 4)
	            {
	            	// The last choice, ordAnkomst, is always labelled on time whatever
	            	// minSenAnkomst holds; if all three are too short the arrival text is cleared.
	            	holder.arrivalView.setText(mContext.getString(R.string.arriving) + " " + ordAnkomst + " (" + mContext.getString(R.string.on_time) + ")");	            	
	            }
	            else
	            	holder.arrivalView.setText("");
	            	
	            
	            holder.station.setText(station);
			}
			catch (JSONException e) {}
	    	
	        return convertView;
	    }
	    
	    @Override
	    public int getCount() {
	        return stationsArray.length();
	    }
	
	
	    @Override
	    public Object getItem(int position) {
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * Holds a row's three TextViews so findViewById runs only when the row is first inflated.
	     */
	    static class ViewHolder {
	    	TextView station;
	    	TextView departureView;
	    	TextView arrivalView;
	    }
	}
}
