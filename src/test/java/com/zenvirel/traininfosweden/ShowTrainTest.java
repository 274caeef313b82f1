/*
 * Tests ShowTrain. A train number in the "train" extra loads that train's stops in travel order,
 * each row giving station, arrival and departure texts with minutes late. A new intent or the
 * refresh menu reloads the train. An unknown number gives an error dialog whose OK finishes the
 * activity.
 */
package com.zenvirel.traininfosweden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShowTrainTest extends AppTestCase {

	static Intent train(String nr) {
		return new Intent().putExtra("train", nr);
	}

	@Test
	public void showsEachStopOfTheTrain() throws Exception {
		ShowTrain activity = start(ShowTrain.class, train("425"));

		assertEquals("Train 425 - Train Info Sweden Lite", activity.getTitle().toString());
		// The first stop has no arrival and the last has no departure, so those texts are empty.
		// Passed times read "Arrived"/"Departed" and coming ones "Arriving"/"Departing".
		assertEquals(Arrays.asList("Göteborg C |  | Departed 06:02 (2 minutes late)",
				"Alingsås | Arrived 06:28 (3 minutes late) | Departed 06:31 (4 minutes late)",
				"Örebro C | Arriving 07:56 (6 minutes late) | Departing 07:58 (6 minutes late)",
				"Södertälje Syd | Arriving 08:46 (6 minutes late) | Departing 08:48 (6 minutes late)",
				"Stockholm C | Arriving 09:11 (6 minutes late) | "),
				rows((ListView) activity.findViewById(R.id.stations)));

		// The same link as on ShowStation must also open from the train screen.
		activity.findViewById(R.id.tagInfoLink).performClick();
		assertEquals("http://xn--tg-yia.info/", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void newIntentLoadsTheNewTrain() throws Exception {
		ActivityController<ShowTrain> controller = Robolectric.buildActivity(ShowTrain.class, train("425")).setup();
		settle();

		// Settling after newIntent lets the new train's load finish before the title and rows are
		// checked.
		controller.newIntent(train("2234"));
		settle();

		assertEquals("Train 2234 - Train Info Sweden Lite", controller.get().getTitle().toString());
		assertEquals(Arrays.asList("Södertälje Syd |  | Departed 08:15 (on time)",
				"Stockholm C | Arrived 08:52 (on time) | Departing 08:54 (on time)",
				"Märsta | Arriving 09:30 (on time) | "),
				rows((ListView) controller.get().findViewById(R.id.stations)));

		// Android relaunches a recreated activity with the intent that the old one last held.
		ShowTrain recreated = start(ShowTrain.class, controller.get().getIntent());
		assertEquals("Train 2234 - Train Info Sweden Lite", recreated.getTitle().toString());
	}

	@Test
	public void unknownTrainShowsErrorAndOkFinishes() throws Exception {
		// The service has no train 99, so the load fails.
		ShowTrain activity = start(ShowTrain.class, train("99"));

		AlertDialog dialog = latestDialog();
		assertEquals(activity.getString(R.string.failed_to_load_train), title(dialog));
		press(dialog);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refreshReloadsTheTrain() throws Exception {
		ShowTrain activity = start(ShowTrain.class, train("7014"));
		// On this screen R.id.main is the view hidden while loading, where ShowStation hides
		// R.id.tabs.
		View content = activity.findViewById(R.id.main);

		shadowOf(activity).clickMenuItem(ShowTrain.OPTIONS_MENU_REFRESH);
		// Checked before settle: the content hides as soon as refresh is chosen.
		assertEquals(View.INVISIBLE, content.getVisibility());
		settle();

		assertEquals(View.VISIBLE, content.getVisibility());
		// Train 7014 has two stops, so the first row has no arrival and the second has no
		// departure.
		assertEquals(Arrays.asList("Stockholm C |  | Departing 09:20 (on time)", "Arlanda C | Arriving 09:40 (on time) | "),
				rows((ListView) activity.findViewById(R.id.stations)));
	}
}
