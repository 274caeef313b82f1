/*
 * Parses a station list with SAX, building one StationData per station element from the text of
 * its namn, url, lat and lon children. startElement raises the flag for the child being read,
 * characters appends text while that flag is set, and endElement clears it. Closing a station adds
 * the gathered values to the list.
 */
package com.zenvirel.traininfosweden;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StationsHandler extends DefaultHandler 
{
    private boolean                     in_namn = false;
    private boolean                     in_url = false;
    private boolean						in_lat = false;
    private boolean						in_lon = false;
    
    String namn = "";
    String url = "";
    String lat = "";
    String lon = "";

    ArrayList<StationData> stations = new ArrayList<StationData>();
    
    /**
     * Returns the handler's own list, not a copy.
     */
    public ArrayList<StationData> getParsedData() 
    {
    	return this.stations;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException 
    {
    	if (localName.equals("station"))
    	{
    		// Clearing here keeps one station's text from leaking into the next.
    		namn = "";
    		url = "";
    		lat = "";
    		lon = "";
    	}
    	else if (localName.equals("namn"))
    	{
    		in_namn = true;
    	}
    	else if (localName.equals("url"))
    	{
    		in_url = true;
    	}
    	else if (localName.equals("lat"))
    	{
    		in_lat = true;
    	}
    	else if (localName.equals("lon"))
    	{
    		in_lon = true;
    	}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException 
    {
    	if (localName.equals("station"))
    	{
    		// A station missing a child is still added, with an empty string for that value.
    		stations.add(new StationData(namn, url, lat, lon));
    	}
    	else if (localName.equals("namn"))
    	{
    		in_namn = false;
    	}
    	else if (localName.equals("url"))
    	{
    		in_url = false;
    	}
    	else if (localName.equals("lat"))
    	{
    		in_lat = false;
    	}
    	else if (localName.equals("lon"))
    	{
    		in_lon = false;
    	}
    }

    @Override
    public void characters(char ch[], int start, int length) 
    {
    	// One element's text may arrive in several calls, so the pieces are appended. Text outside
    	// the four elements, such as whitespace between tags, is dropped.
    	if (in_namn)
    		namn += new String(ch, start, length);
    	else if (in_url)
    		url += new String(ch, start, length);
    	else if (in_lat)
    		lat += new String(ch, start, length);
    	else if (in_lon)
    		lon += new String(ch, start, length);
    }
}
