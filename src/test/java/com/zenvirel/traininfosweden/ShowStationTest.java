/*
 * Tests ShowStation against the train service. A started station shows departures on tab 0 and
 * arrivals on tab 1, and tapping a departure opens ShowTrain. An unknown station gives an error
 * dialog whose OK finishes the activity. A new intent or the refresh menu reloads the screen.
 * StationHandler must keep a train's url apart from its station's url.
 */
package com.zenvirel.traininfosweden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShowStationTest extends AppTestCase {

	/**
	 * The tab is switched first, because getCurrentView only gives the current tab's content.
	 */
	static ListView shownList(ShowStation activity, int tab) {
		TabHost tabs = (TabHost) activity.findViewById(R.id.tabs);
		tabs.setCurrentTab(tab);
		return (ListView) tabs.getCurrentView();
	}

	@Test
	public void showsTheStationsDeparturesAndArrivals() throws Exception {
		ShowStation activity = start(ShowStation.class, station("Stockholm C"));

		assertEquals("Stockholm C - Train Info Sweden Lite", activity.getTitle().toString());
		ListView departures = shownList(activity, 0);
		// Each row joins three texts: time and place, then the changed time (empty when
		// unchanged), then train, company and track. An empty middle text gives the double space.
		assertEquals(Arrays.asList("08:54 Märsta |  | Train 2234 (SL) on track 15",
				"09:20 Arlanda C |  | Train 7014 (Arlanda Express) on track 1",
				"09:35 Uppsala C | 09:40 | Train 540 (SJ) on track 7"), rows(departures));
		assertEquals(Arrays.asList("08:52 Södertälje Syd |  | Train 2234 (SL) on track 15",
				"09:05 Göteborg C | 09:11 | Train 425 (SJ) on track 12"), rows(shownList(activity, 1)));

		// Position 2 is the third departure, so the started ShowTrain must carry that train's
		// number, 540.
		shownList(activity, 0).performItemClick(null, 2, 2);
		Intent train = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowTrain.class.getName(), train.getComponent().getClassName());
		assertEquals("540", train.getStringExtra("train"));

		// The exact data string is compared, so any change to the link's target fails this test.
		activity.findViewById(R.id.tagInfoLink).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://xn--tg-yia.info/", link.getDataString());
	}

	@Test
	public void unknownStationShowsErrorAndOkFinishes() throws Exception {
		// The service has no station by this name, so the load fails and must show the
		// failed-to-load dialog.
		ShowStation activity = start(ShowStation.class, station("Kiruna C"));

		AlertDialog dialog = latestDialog();
		assertEquals(activity.getString(R.string.failed_to_load_station), title(dialog));
		press(dialog);
		// Pressing OK must finish the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newIntentLoadsTheNewStation() throws Exception {
		ActivityController<ShowStation> controller = Robolectric.buildActivity(ShowStation.class,
				station("Stockholm C")).setup();
		settle();

		// Right after newIntent, before settling, the title must fall back to the plain app name
		// while the new station loads.
		controller.newIntent(station("Södertälje Syd"));
		assertEquals("Train Info Sweden", controller.get().getTitle().toString());
		settle();

		assertEquals("Södertälje Syd - Train Info Sweden Lite", controller.get().getTitle().toString());
		assertEquals(Arrays.asList("08:15 Märsta |  | Train 2234 (SL) on track 2",
				"08:42 Stockholm C | 08:48 | Train 425 (SJ) on track 1"), rows(shownList(controller.get(), 0)));

		// A fresh ShowStation started with the controller's current intent shows whether newIntent
		// stored the new intent. A recreated activity is given that stored intent.
		ShowStation recreated = start(ShowStation.class, controller.get().getIntent());
		assertEquals("Södertälje Syd - Train Info Sweden Lite", recreated.getTitle().toString());
	}

	@Test
	public void aTrainsUrlIsKeptApartFromTheStationsUrl() throws Exception {
		StationHandler handler = new StationHandler();

		// The station and its train each have a url element, and the train's url must not
		// overwrite the station's.
		TrainHandlerTest.parse(handler, "<station><namn>Märsta</namn><url>http://s/Märsta.xml</url>"
				+ "<avgaende><tag><nr>2234</nr><url>http://t/2234.json</url></tag></avgaende></station>");

		StationData station = handler.getParsedData();
		assertEquals("http://s/Märsta.xml", station.url);
		assertEquals("http://t/2234.json", station.getDepartingTrains().get(0).url);
	}

	@Test
	public void refreshReloadsTheStation() throws Exception {
		ShowStation activity = start(ShowStation.class, station("Arlanda C"));
		View content = activity.findViewById(R.id.tabs);

		shadowOf(activity).clickMenuItem(ShowStation.OPTIONS_MENU_REFRESH);
		// Checked before settle: as soon as refresh is chosen, the content hides and the
		// departures list empties.
		assertEquals(View.INVISIBLE, content.getVisibility());
		assertEquals(0, shownList(activity, 0).getAdapter().getCount());
		settle();

		// After the reload finishes, the content is visible again and Arlanda C's single departure
		// is back.
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(Arrays.asList("09:55 Uppsala C | 10:00 | Train 540 (SJ) on track 4"), rows(shownList(activity, 0)));
	}
}
