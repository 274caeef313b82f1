/*
 * Holds one station's name, url and coordinates as strings, a float distance, and lists of
 * departing and arriving TrainData. StationHandler fills a no-argument instance by appending
 * parsed text to the public fields and adding each train as its element closes.
 */
package com.zenvirel.traininfosweden;

import java.util.ArrayList;

public class StationData
{
		// The name, url and location are set when the station was loaded
		public String name = "";
		public String url = "";
		public String lat = "";
		public String lon = "";
		public float distance = 0;
		
		/**
		 * The getters return these lists themselves, so changes made through them alter this
		 * object.
		 */
		private ArrayList<TrainData> departingTrains = new ArrayList<TrainData>();
		private ArrayList<TrainData> arrivingTrains = new ArrayList<TrainData>();
		
		public StationData(String n, String u, String la, String lo)
		{
			this.name = n;
			this.url = u;
			this.lat = la;
			this.lon = lo;
			this.distance = 0;
		}
		
		/**
		 * Leaves every string field empty rather than null, which lets StationHandler append text
		 * with +=.
		 */
		public StationData()
		{
			
		}

		public String getName()
		{
			return this.name;
		}
		
		public String getUrl()
		{
			return this.url;
		}
		
		public String getLat()
		{
			return this.lat;
		}
		
		public String getLon()
		{
			return this.lon;
		}
		
		public void addDepartingTrain(TrainData t)
		{
			this.departingTrains.add(t);
		}
		
		public void addArrivingTrain(TrainData t)
		{
			this.arrivingTrains.add(t);
		}
		
		public ArrayList<TrainData> getDepartingTrains()
		{
			return this.departingTrains;
		}
		
		public ArrayList<TrainData> getArrivingTrains()
		{
			return this.arrivingTrains;
		}
		
		public void setDistance(float distVal)
		{
			this.distance = distVal;
		}
		
		public float getDistance()
		{
			return this.distance;
		}
		
		@Override
		public String toString() {
			return this.name;
		}
}
