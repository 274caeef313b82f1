/*
 * Fills one StationData from a station XML document through SAX callbacks. startElement raises a
 * flag for the element being entered, endElement lowers it, and characters appends text to the
 * field of the first raised flag in its chain. Each tag element starts a new TrainData, which on
 * close is added to the departing or arriving list according to the enclosing avgaende or
 * ankommande element. Text accumulates in the single station object, so an instance suits one
 * document, and getParsedData is read after parsing ends.
 */
package com.zenvirel.traininfosweden;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StationHandler extends DefaultHandler
{ 
		// ===========================================================
		// Fields
		// ===========================================================
		TrainData trainData;
		private boolean in_station = false;
		private boolean in_namn = false;
		private boolean in_url = false;
		private boolean in_lat = false;
		private boolean in_lon = false;
		private boolean in_avgaende = false;
		private boolean in_ankommande = false;
		private boolean in_tag = false;
		private boolean in_foretag = false;
		private boolean in_nr = false;
		private boolean in_datum = false;
		private boolean in_fran = false;
		private boolean in_till = false;
		private boolean in_trainurl = false;
		private boolean in_avgDatum = false;
		private boolean in_ankDatum = false;
		private boolean in_tid = false;
		private boolean in_spar = false;
		private boolean in_berTid = false;
		private boolean in_info = false;
		
		/**
		 * Created once with the handler; every parsed value is appended onto it rather than
		 * replacing it.
		 */
		StationData station = new StationData();

		// ===========================================================
		// Methods
		// ===========================================================

		public StationData getParsedData()
		{
			return this.station;
		}

		@Override
		public void startElement(String namespaceURI, String localName,
                String qName, Attributes atts) throws SAXException {
			
			// Only the first matching branch runs. A url element outside a tag sets in_url for the
			// station; inside a tag the first url test fails and the later one sets in_trainurl
			// for the train.
			if (localName.equals("station"))
				this.in_station = true;
			else if(localName.equals("namn"))
				this.in_namn = true;
			else if(localName.equals("url") && !this.in_tag)
				this.in_url = true;
			else if(localName.equals("lat"))
				this.in_lat = true;
			else if(localName.equals("lon"))
				this.in_lon = true;
			else if(localName.equals("avgaende"))
				this.in_avgaende = true;
			else if(localName.equals("ankommande"))
				this.in_ankommande = true;
			else if(localName.equals("tag"))
			{
				this.in_tag = true;
				// Each train gets a fresh object, so its appended texts do not mix with the
				// previous train's.
				trainData = new TrainData();
			}
			else if(localName.equals("foretag"))
				this.in_foretag = true;
			else if(localName.equals("nr"))
				this.in_nr = true;
			else if(localName.equals("datum"))
				this.in_datum = true;
			else if(localName.equals("fran"))
				this.in_fran = true;
			else if(localName.equals("till"))
				this.in_till = true;
			else if(localName.equals("url"))
				this.in_trainurl = true;
			else if(localName.equals("avgDatum"))
				this.in_avgDatum = true;
			else if(localName.equals("ankDatum"))
				this.in_ankDatum = true;
			else if(localName.equals("tid"))
				this.in_tid = true;
			else if(localName.equals("spar"))
				this.in_spar = true;
			else if(localName.equals("berTid"))
				this.in_berTid = true;
			else if(localName.equals("info"))
				this.in_info = true;
		}


		@Override
		public void endElement(String namespaceURI, String localName, String qName)
		        throws SAXException {
			
			// Mirrors startElement, so in_tag still decides whether a closing url clears in_url or
			// in_trainurl.
			if (localName.equals("station"))
				this.in_station = false;
			else if(localName.equals("namn"))
				this.in_namn = false;
			else if(localName.equals("url") && !this.in_tag)
				this.in_url = false;
			else if(localName.equals("lat"))
				this.in_lat = false;
			else if(localName.equals("lon"))
				this.in_lon = false;
			else if(localName.equals("avgaende"))
				this.in_avgaende = false;
			else if(localName.equals("ankommande"))
				this.in_ankommande = false;
			else if(localName.equals("tag")) {
				this.in_tag = false;
				
				// in_avgaende is tested first, and a tag inside neither avgaende nor ankommande is
				// dropped; for example a tag under avgaende ends up in getDepartingTrains.
				if(this.in_avgaende) {
					station.addDepartingTrain(trainData);
				}
				else if (this.in_ankommande) {
					station.addArrivingTrain(trainData);
				}
			}
			else if(localName.equals("foretag"))
				this.in_foretag = false;
			else if(localName.equals("nr"))
				this.in_nr = false;
			else if(localName.equals("datum"))
				this.in_datum = false;
			else if(localName.equals("fran"))
				this.in_fran = false;
			else if(localName.equals("till"))
				this.in_till = false;
			else if(localName.equals("url"))
				this.in_trainurl = false;
			else if(localName.equals("avgDatum"))
				this.in_avgDatum = false;
			else if(localName.equals("ankDatum"))
				this.in_ankDatum = false;
			else if(localName.equals("tid"))
				this.in_tid = false;
			else if(localName.equals("spar"))
				this.in_spar = false;
			else if(localName.equals("berTid"))
				this.in_berTid = false;
			else if(localName.equals("info"))
				this.in_info = false;			
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// A parser may deliver one text node in several chunks, so values are appended: chunks
			// "ab" and "cd" inside namn give "abcd". Text between elements is skipped, because
			// every flag is lowered when its element closes.
			if(this.in_namn)
				this.station.name += new String(ch, start, length);
			else if(this.in_url)
				this.station.url += new String(ch, start, length);
			else if(this.in_lat)
				this.station.lat += new String(ch, start, length);
			else if(this.in_lon)
				this.station.lon += new String(ch, start, length);
			else if(this.in_trainurl)
				this.trainData.url += new String(ch, start, length);
			else if(this.in_foretag)
				this.trainData.foretag += new String(ch, start, length);
			else if(this.in_nr)
				this.trainData.nr += new String(ch, start, length);
			else if(this.in_datum)
				this.trainData.datum += new String(ch, start, length);
			else if(this.in_fran)
				this.trainData.fran += new String(ch, start, length);
			else if(this.in_till)
				this.trainData.till += new String(ch, start, length);
			else if(this.in_avgDatum)
				this.trainData.avgDatum += new String(ch, start, length);
			else if(this.in_ankDatum)
				this.trainData.ankDatum += new String(ch, start, length);
			else if(this.in_tid) {
				this.trainData.tid += new String(ch, start, length);
				// Prints the value built so far after each chunk, so a text split in two prints
				// twice.
				System.out.println("TID: " + this.trainData.tid);
			}
			else if(this.in_spar)
				this.trainData.spar += new String(ch, start, length);
			else if(this.in_berTid)
				this.trainData.berTid += new String(ch, start, length);
			else if(this.in_info)
				this.trainData.info += new String(ch, start, length);
		}
}
