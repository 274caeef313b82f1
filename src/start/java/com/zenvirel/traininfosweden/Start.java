/*
 * Prints what TrainInfo shows once fully started at a Stockholm position: the title, the three tab
 * labels with the current one in brackets, the rows of the current tab's list, and any dialog
 * still showing.
 */
package com.zenvirel.traininfosweden;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start: plays the device that runs the app. With the train service stand-in up, it gives
 * the device a position in Stockholm, starts TrainInfo as the launcher would, lets the loading
 * finish and prints what the screen shows. Run it with: mvn -q test -Dtest=Start
 */
public class Start extends AppTestCase {

	@Test
	public void launch() throws Exception {
		TrainInfo activity = TrainInfoTest.startInStockholm();
		TabHost tabHost = (TabHost) activity.findViewById(R.id.tabs);
		ShadowTabHost tabs = shadowOf(tabHost);
		System.out.println("Title: " + activity.getTitle());
		StringBuilder labels = new StringBuilder("Tabs:");
		for (String tag : new String[] {"TAB_TAG_NEARBY", "TAB_TAG_FAVORITES", "TAB_TAG_ALL"}) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(tag));
			// Only the current tab's label gets brackets. With the nearby tab current, the line
			// reads "Tabs: [nearby] favorites all", using each tab's own label.
			labels.append(tag.equals(tabHost.getCurrentTabTag()) ? " [" : " ").append(spec.getIndicatorLabel())
					.append(tag.equals(tabHost.getCurrentTabTag()) ? "]" : "");
		}
		System.out.println(labels);
		// The cast holds only while the current tab's content is a ListView; any other view throws
		// ClassCastException.
		ListView shown = (ListView) tabHost.getCurrentView();
		for (String row : rows(shown)) {
			System.out.println("  " + row);
		}
		AlertDialog dialog = latestDialog();
		// latestDialog gives null when no dialog was ever built, and isShowing skips one that was
		// already dismissed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + title(dialog) + ": " + shadowOf(dialog).getMessage());
		}
	}
}
