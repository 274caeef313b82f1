/*
 * Base class for the Robolectric tests that start the app's activities. Before each test,
 * AsyncTask work is routed to one shared background thread. settle waits for that thread and then
 * drains the main looper, so a test sees the screen after loading. A test asserting before start
 * or settle returns sees the screen mid-load. The other helpers build a station intent, read list
 * rows as text, open a row's context menu and reach the latest alert dialog.
 */
package com.zenvirel.traininfosweden;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's activities under Robolectric against the train service stand-in, with the
 * loading tasks on one real background thread so that a test can wait for them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static final String STATIONS = "http://trains.example/stationer/";
	/**
	 * A single thread shared by all tests, so queued tasks run one at a time in submission order.
	 */
	static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

	@Before
	public void loadInBackground() {
		// Runs before each test, so every AsyncTask an activity starts runs on BACKGROUND, where
		// settle can wait for it.
		ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
	}

	/** Waits for the loading under way, then runs what it left for the main thread. */
	static void settle() throws Exception {
		// An empty task finishes only after every task queued before it, because the one thread
		// runs them in order.
		BACKGROUND.submit(() -> {}).get();
		// A finished AsyncTask posts its result to the main looper; idle runs it, and that is
		// where the screen gets updated.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) throws Exception {
		// setup runs create, start, postCreate, resume and visible, so any load begun in those
		// steps is already queued when settle runs.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		settle();
		return started;
	}

	static Intent station(String name) {
		// For example, station("Arlanda C") gives STATIONS + "Arlanda C.xml", with the space left
		// unencoded.
		return new Intent().putExtra("station_url", STATIONS + name + ".xml");
	}

	/** The context menu of a long press on a list row, as the window builds it. */
	static ContextMenu longPress(Activity activity, ListView list, int position) {
		// A list that was never laid out has no child views, so it is measured and laid out at 480
		// by 4000 pixels first. A row that doesn't fit in that height has no child, and getChildAt
		// gives null for it.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Records this row as the list's context-menu target, so the menu built next refers to it.
		list.showContextMenuForChild(list.getChildAt(position));
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		list.createContextMenu(menu);
		return menu;
	}

	/** The text of a list row, its text views' texts joined with " | ". */
	static String row(ListView list, int position) {
		// Builds a fresh view from the adapter instead of reading a laid-out child, so any
		// position works.
		View view = list.getAdapter().getView(position, null, list);
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		// Any other row must be a ViewGroup whose direct children are all TextViews, or the casts
		// throw. Texts "A", "" and "B" read "A |  | B".
		ViewGroup row = (ViewGroup) view;
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			texts.append(i == 0 ? "" : " | ").append(((TextView) row.getChildAt(i)).getText());
		}
		return texts.toString();
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(row(list, i));
		}
		return rows;
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the dialog's button; the dialog hands the press on through the main loop. */
	static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(AlertDialog dialog) {
		// String.valueOf turns a missing title into "null" instead of throwing.
		return String.valueOf(shadowOf(dialog).getTitle());
	}
}
