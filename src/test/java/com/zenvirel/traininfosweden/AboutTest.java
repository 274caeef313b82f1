/*
 * Checks the About screen end to end. TrainInfo's About item must start About. Its email button
 * must start a chooser that wraps a send intent, its social page button must start a view intent,
 * and its close button must finish the activity.
 */
package com.zenvirel.traininfosweden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class AboutTest extends AppTestCase {

	@Test
	public void menuOpensAboutAndItsButtonsWork() throws Exception {
		TrainInfo trainInfo = start(TrainInfo.class, new Intent(Intent.ACTION_MAIN));
		shadowOf(trainInfo).clickMenuItem(TrainInfo.OPTIONS_MENU_ABOUT);
		Intent aboutIntent = shadowOf(trainInfo).getNextStartedActivity();
		assertEquals(About.class.getName(), aboutIntent.getComponent().getClassName());
		// The captured intent is started by hand, because Robolectric records started activities
		// rather than launching them.
		About about = start(About.class, aboutIntent);

		about.findViewById(R.id.SendEmailButton).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real email intent in EXTRA_INTENT, so its fields are checked on
		// that unwrapped intent.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] {"contact@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Train Info Sweden", email.getStringExtra(Intent.EXTRA_SUBJECT));

		about.findViewById(R.id.FacebookButton).performClick();
		Intent facebook = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("http://social.example/pages/app-page", facebook.getDataString());

		about.findViewById(R.id.CloseButton).performClick();
		// isFinishing turns true as soon as finish() is called, without the activity being
		// destroyed.
		assertTrue(about.isFinishing());
	}
}
