/*
 * Reads a train document with SAX and keeps only two values: the text of nr elements in
 * trainNumber and the text of foretag elements in company. startElement sets the matching flag,
 * characters appends text while it is set, and endElement clears it. Every other element and its
 * text are ignored. The results are read through getTrainNumber and getCompany after parsing ends.
 */
package com.zenvirel.traininfosweden;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TrainHandler extends DefaultHandler 
{
    private boolean                     in_tag = false;
    private boolean                     in_nr = false;
    private boolean                     in_foretag = false;
    private boolean                     in_datum = false;
    private boolean                     in_url = false;
    private boolean                     in_uppdaterad = false;
    private boolean                     in_status = false;
    private boolean                     in_stationer = false;
    private boolean                     in_station = false;
    private boolean						in_namn = false;
    private boolean						in_spar = false;
    private boolean						in_ordAnkomst = false;
    private boolean						in_ordAnkomstDatum = false;
    private boolean						in_ordAvgang = false;
    private boolean						in_ordAvgangDatum = false;
    private boolean						in_berAnkomst = false;
    private boolean						in_berAvgang = false;
    private boolean						in_minSenAnkomst = false;
    private boolean						in_minSenAvgang = false;
    private boolean						in_ankom = false;
    private boolean						in_avgick = false;
    private boolean						in_info = false;
    
    /**
     * Both start empty and are never cleared. Text from every nr or foretag element, and from any
     * earlier parse with the same handler, is joined together.
     */
    private String trainNumber = "";
    private String company = "";
    
    
    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
    	if (localName.equals("nr"))
    	{
    		in_nr = true;
    	}
    	else if (localName.equals("foretag"))
    	{
    		in_foretag = true;
    	}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

    	if (localName.equals("nr"))
    	{
    		in_nr = false;
    	}
    	else if (localName.equals("foretag"))
    	{
    		in_foretag = false;
    	}
    }

    /**
     * Text can arrive in several pieces, so each piece is appended to the field whose flag is set,
     * with in_nr checked first.
     */
    @Override
    public void characters(char ch[], int start, int length) {
	        // Note: ch is NOT a string, it must be handled like an array
    	if (in_nr)
    		trainNumber += new String(ch, start, length);
    	else if (in_foretag)
    		company += new String(ch, start, length);
    }
    
    /**
     * Returns an empty string when no nr element was seen.
     */
    public String getTrainNumber()
    {
    	return this.trainNumber;
    }
    public String getCompany()
    {
    	return this.company;
    }
}
