/*
 * Tests TrainHandler on a train document parsed by a namespace-aware SAX reader. The handler must
 * return the train number and the company name with its entity unescaped.
 */
package com.zenvirel.traininfosweden;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TrainHandlerTest {

	/** Parses the document as the app does, with namespace-aware local names. */
	static void parse(ContentHandler handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespace awareness on, handlers get element names in localName; without it,
		// localName may be empty.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void readsTheTrainsNumberAndCompany() throws Exception {
		TrainHandler handler = new TrainHandler();

		// SAX may deliver text around &amp; in several characters calls, so the expected company
		// text checks that the handler joins the pieces.
		parse(handler, "<tag><nr>425</nr><foretag>Tåg &amp; SJ</foretag><stationer>"
				+ "<station><namn>Göteborg C</namn><spar>4</spar></station></stationer></tag>");

		assertEquals("425", handler.getTrainNumber());
		assertEquals("Tåg & SJ", handler.getCompany());
	}
}
