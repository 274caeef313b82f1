/*
 * Tests TrainInfo, whose three tabs are nearby (0), favorites (1) and all stations (2). Helpers
 * set a last-known network location and start the activity. The tests check distance order in the
 * nearby list and the error dialogs for no position or no service. They also cover favorites
 * through the context menu, shortcut-creation mode and refresh. Two tests cover the support and
 * alarm dialogs that lead to the market, and one checks the page views the tracker logs.
 */
package com.zenvirel.traininfosweden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TabHost;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class TrainInfoTest extends AppTestCase {
	/**
	 * The market link that both the support and the alarm dialogs must open.
	 */
	static final String MARKET = "market://details?id=com.zenvirel.tis";

	/**
	 * Sets the last known location of the network provider on the app's LocationManager shadow; it
	 * stays set for the rest of the test.
	 */
	static void deviceAt(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	static TrainInfo startInStockholm() throws Exception {
		// Latitude comes first, then longitude.
		deviceAt(59.3293, 18.0686);
		return start(TrainInfo.class, new Intent(Intent.ACTION_MAIN));
	}

	static void showTab(TrainInfo activity, int tab) {
		((TabHost) activity.findViewById(R.id.tabs)).setCurrentTab(tab);
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void withoutPositionAllStationsStillListSortedByName() throws Exception {
		// No location was set, so the app must show the failed-to-get-position dialog and leave
		// the nearby list empty. The all-stations tab still lists every station sorted by name,
		// with Ö last.
		TrainInfo activity = start(TrainInfo.class, new Intent(Intent.ACTION_MAIN));

		assertEquals("Stations - Train Info Sweden Lite", activity.getTitle().toString());
		assertEquals(string(R.string.failed_to_get_pos), title(latestDialog()));
		assertEquals(0, activity.mNearbyListView.getAdapter().getCount());
		showTab(activity, 2);
		assertEquals(Arrays.asList("Alingsås", "Arlanda C", "Göteborg C", "Märsta", "Stockholm C",
				"Södertälje Syd", "Uppsala C", "Örebro C"), rows(activity.mAllListView));
	}

	@Test
	public void unreachableServiceShowsErrorAndOkClosesTheApp() throws Exception {
		// Opening and at once closing a server socket gives a local port that nothing listens on.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Pointing Java's HTTP proxy at that closed port makes HTTP requests that use these
		// settings fail to connect.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		TrainInfo activity;
		try {
			activity = startInStockholm();
		} finally {
			// Cleared in finally, so later tests reach the service even if starting throws. start
			// has already settled, so the failed load has run by then.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}

		AlertDialog dialog = latestDialog();
		assertEquals(string(R.string.failed_to_load_stations), title(dialog));
		press(dialog);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nearbyListsStationsWithin40kmNearestFirst() throws Exception {
		// Seen from Stockholm, only these four stations count as nearby, nearest first; Uppsala C
		// and the farther stations are left out.
		TrainInfo activity = startInStockholm();

		assertEquals(Arrays.asList("Stockholm C", "Södertälje Syd", "Märsta", "Arlanda C"),
				rows(activity.mNearbyListView));
	}

	@Test
	public void favoritesAreAddedAndRemovedThroughTheContextMenu() throws Exception {
		TrainInfo activity = startInStockholm();
		showTab(activity, 1);
		// The hint shown while the favorites list is empty.
		View hint = activity.favoritesView.findViewById(R.id.empty_favorites_list);
		assertEquals(View.VISIBLE, hint.getVisibility());

		showTab(activity, 0);
		// Row 3 of nearby is Arlanda C. Adding it and row 0 of all stations (Alingsås) gives two
		// favorites listed by name.
		ContextMenu menu = longPress(activity, activity.mNearbyListView, 3);
		assertEquals(string(R.string.add_to_favorites), menu.getItem(0).getTitle());
		activity.onContextItemSelected(menu.getItem(0));
		showTab(activity, 2);
		activity.onContextItemSelected(longPress(activity, activity.mAllListView, 0).getItem(0));
		showTab(activity, 1);
		assertEquals(Arrays.asList("Alingsås", "Arlanda C"), rows(activity.mFavoritesListView));
		assertEquals(View.GONE, hint.getVisibility());

		// The database id of the row is passed, as a real tap would, and the started ShowStation
		// must get Arlanda C's url.
		activity.mFavoritesListView.performItemClick(null, 1, activity.mFavoritesListView.getItemIdAtPosition(1));
		assertEquals(STATIONS + "Arlanda C.xml",
				shadowOf(activity).getNextStartedActivity().getStringExtra("station_url"));

		// Removing row 0 twice clears both favorites, and each time the menu must offer removal
		// instead of adding.
		for (int i = 0; i < 2; i++) {
			menu = longPress(activity, activity.mFavoritesListView, 0);
			assertEquals(string(R.string.remove_from_favorites), menu.getItem(0).getTitle());
			activity.onContextItemSelected(menu.getItem(0));
		}
		assertEquals(0, activity.mFavoritesListView.getAdapter().getCount());
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	@Test
	public void shortcutModeReturnsTheTappedStationAsShortcut() throws Exception {
		deviceAt(59.3293, 18.0686);
		// ACTION_CREATE_SHORTCUT puts TrainInfo in shortcut mode. The shortcut info and the
		// shortcut-mode empty view show, and a long press gives an empty context menu.
		TrainInfo activity = start(TrainInfo.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shortcut_info).getVisibility());
		assertEquals(View.VISIBLE, activity.noFavoritesViewInShortcutMode.getVisibility());
		assertEquals(View.GONE, activity.noFavoritesView.getVisibility());
		assertEquals(0, longPress(activity, activity.mNearbyListView, 0).size());

		// From Stockholm, nearby position 1 is Södertälje Syd. Tapping it must finish with
		// RESULT_OK and a result naming the station, its icon and a ShowStation intent.
		activity.mNearbyListView.performItemClick(null, 1, 1);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Södertälje Syd", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.zenvirel.traininfosweden:drawable/icon4", icon.resourceName);
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ShowStation.class.getName(), shortcut.getComponent().getClassName());

		// Starting ShowStation with only the returned intent checks that the shortcut carries
		// enough to load the station.
		ShowStation station = start(ShowStation.class, shortcut);
		assertEquals("Södertälje Syd - Train Info Sweden Lite", station.getTitle().toString());
	}

	@Test
	public void refreshReloadsTheStations() throws Exception {
		TrainInfo activity = start(TrainInfo.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(0, activity.mNearbyListView.getAdapter().getCount());

		// Moving the device to Uppsala C before refreshing makes nearby list Uppsala C, Arlanda C
		// and Märsta.
		deviceAt(59.8586, 17.6389);
		shadowOf(activity).clickMenuItem(TrainInfo.OPTIONS_MENU_REFRESH);
		settle();

		assertEquals(Arrays.asList("Uppsala C", "Arlanda C", "Märsta"), rows(activity.mNearbyListView));
	}

	@Test
	public void refreshWithoutPositionEmptiesTheShownNearbyListOnTheUiThread() throws Exception {
		TrainInfo activity = startInStockholm();
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Removes the position after a good start, so the refresh finds none.
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);

		shadowOf(activity).clickMenuItem(TrainInfo.OPTIONS_MENU_REFRESH);
		// Waits only for the background thread. The four old rows must still show, because
		// emptying the list must happen on the main thread, which hasn't run yet.
		BACKGROUND.submit(() -> {}).get();
		assertEquals(4, activity.mNearbyListView.getAdapter().getCount());
		settle();

		assertEquals(string(R.string.failed_to_get_pos), title(latestDialog()));
		// Only after the main looper runs does the list count reach 0.
		assertEquals(0, activity.mNearbyListView.getCount());
	}

	@Test
	public void supportDialogLeadsToTheMarket() throws Exception {
		TrainInfo activity = startInStockholm();

		// The support item's dialog must show the support text, and its positive button must open
		// the market link.
		shadowOf(activity).clickMenuItem(TrainInfo.OPTIONS_MENU_SUPPORT);
		AlertDialog dialog = latestDialog();
		assertEquals(string(R.string.dialog_support_message_text), shadowOf(dialog).getMessage().toString());
		press(dialog);

		assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void destinationAlarmTellsOfTheFullVersion() throws Exception {
		TrainInfo activity = startInStockholm();

		ContextMenu menu = longPress(activity, activity.mNearbyListView, 0);
		// The alarm item is looked up by id rather than by position in the menu.
		activity.onContextItemSelected(menu.findItem(TrainInfo.CONTEXT_MENU_SET_DESTINATION_ALARM));
		AlertDialog dialog = latestDialog();
		assertEquals(string(R.string.destination_alarm), title(dialog));
		press(dialog);

		assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void pageViewsGoToTheTracker() throws Exception {
		TrainInfo activity = startInStockholm();
		showTab(activity, 2);
		// Row 1 of all stations is Arlanda C.
		activity.mAllListView.performItemClick(null, 1, 1);

		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowStation.class.getName(), shown.getComponent().getClassName());
		assertEquals(STATIONS + "Arlanda C.xml", shown.getStringExtra("station_url"));
		// One page view for the start page and one for the opened station, in that order. Exactly
		// two means each view was dispatched once.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GoogleAnalyticsTracker");
		assertEquals(2, logs.size());
		assertTrue(logs.get(0).msg.endsWith(" page view /index"));
		assertTrue(logs.get(1).msg.endsWith(" page view /Arlanda C"));
	}
}
