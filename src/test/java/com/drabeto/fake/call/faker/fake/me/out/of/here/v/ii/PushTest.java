/*
 * Robolectric tests of push handling. Each test gives GCMIntentService an Intent with the RECEIVE
 * action, waits for the notification tagged with the package name plus "c2dmMsg" and id 2, and
 * checks its title, text and auto-cancel flag. Sending that notification's content intent shows
 * where each message type leads: type 2 opens Main with a dialog, type 1 opens a link, and type 3
 * opens nothing. Fields arrive either as separate extras or as one urb string.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import static com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** The push client hands the message to the app's service; returns the notification it posts. */
	private static Notification deliver(Intent message, String title, String text) throws Exception {
		message.setAction("com.google.android.c2dm.intent.RECEIVE");
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		String tag = app().getPackageName() + "c2dmMsg";
		// Allows up to 2.5 s (50 waits of 50 ms) for the notification to appear before its fields
		// are read.
		for (int i = 0; i < 50 && notifications().getNotification(tag, 2) == null; i++) {
			Thread.sleep(50);
		}
		Notification notification = notifications().getNotification(tag, 2);
		assertEquals(title, shadowOf(notification).getContentTitle());
		assertEquals(text, shadowOf(notification).getContentText());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		return notification;
	}

	/** The message delivered, its notification tapped; returns what that opened. */
	private static Intent deliverAndTap(Intent message, String title, String text) throws Exception {
		deliver(message, title, text).contentIntent.send();
		return nextStarted();
	}

	@Test
	public void typeTwoMessageOpensMainWithItsDialog() throws Exception {
		prefs().edit().putBoolean("ftds", true).commit();
		// The urb string splits on ** into type 2, title, text and a dialog part. Within that
		// part, ,,, separates the dialog title Hello from its message World.
		Intent opened = deliverAndTap(new Intent().putExtra("urb", "2**Title**Text**Hello,,,World"), "Title", "Text");
		assertEquals(Main.class.getName(), opened.getComponent().getClassName());
		Robolectric.buildActivity(Main.class, opened).setup();
		AlertDialog dialog = latestDialog();
		assertEquals("Hello", title(dialog));
		assertEquals("World", shadowOf(dialog).getMessage());
	}

	@Test
	public void typeOneMessageOpensItsLink() throws Exception {
		Intent message = new Intent().putExtra("type", "1").putExtra("title", "News").putExtra("message", "Read this")
				.putExtra("extra.data", "http://localhost/news");
		Intent opened = deliverAndTap(message, "News", "Read this");
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://localhost/news", opened.getDataString());
	}

	@Test
	public void combinedPayloadKeepsSingleAsterisksAndEmptyFields() throws Exception {
		// Splitting on ** gives 1, "5 * 5", an empty text, and the link. A single asterisk stays
		// inside its field, and the empty field between two separators is kept in place.
		Intent opened = deliverAndTap(new Intent().putExtra("urb", "1**5 * 5****http://localhost/news"), "5 * 5", "");
		assertEquals("http://localhost/news", opened.getDataString());
	}

	@Test
	public void messageOfAnotherTypeStillNotifies_openingNothing() throws Exception {
		Intent message = new Intent().putExtra("type", "3").putExtra("title", "Hi").putExtra("message", "Just saying");
		// A type-3 message still posts its notification, but contentIntent stays null.
		assertNull(deliver(message, "Hi", "Just saying").contentIntent);
	}
}
