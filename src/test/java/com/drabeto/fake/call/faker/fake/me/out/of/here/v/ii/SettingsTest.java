/*
 * Robolectric tests of settings and the upgrade path, each from a fresh process with the ftds flag
 * set. They check that Preferences holds every listed key, that turning notifications off
 * suppresses the delayed-call notification, and which entries launch other screens. They check
 * that ManageCallScreen steps through call-screen styles with wrapping arrows and saves the choice
 * to custom_call_ui for InCallActivity. They also check that a purchase callback moves
 * MainApplication to the full version, changing push tags, hiding the ad view and menu item 1, and
 * allowing a playback recording to be chosen.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import static com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.drabeto.fake.call.library.InCallActivity;
import com.drabeto.fake.call.library.MainApplication;
import com.drabeto.fake.call.library.ManageCallScreen;
import com.drabeto.fake.call.library.ManagePlaybacks;
import com.drabeto.fake.call.library.RecordingDbObject;
import com.urbanairship.push.PushManager;

import net.robotmedia.billing.model.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		freshProcess();
		prefs().edit().putBoolean("ftds", true).commit();
	}

	@Test
	public void everySettingIsThere_aSwitchedOffNotificationIsNotPosted_entriesOpenTheirScreens() {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		for (String key : new String[] { "pref_vibrate", "pref_call_log", "pref_playback_recording", "pref_playback_speaker", "pref_proximity_on",
				"pref_notification_on", "pref_notification_text", "pref_del_img_on_ch", "pref_start_on_boot" }) {
			assertNotNull(key, settings.findPreference(key));
		}
		((CheckBoxPreference) settings.findPreference("pref_notification_on")).setChecked(false);
		Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.fake_5sec_button).performClick();
		assertNotNull(alarms().peekNextScheduledAlarm());
		assertNull(notifications().getNotification(Main.LOG_TAG, 2));

		PreferenceScreen screen = settings.getPreferenceScreen();
		StringBuilder opened = new StringBuilder();
		// Clicks each root entry in order and records the class name of any activity it starts.
		// Entries that start nothing add nothing. getShortClassName returns full names here
		// because these classes sit outside the app's package.
		for (int position = 0; position < screen.getRootAdapter().getCount(); position++) {
			screen.onItemClick(null, null, position, 0);
			android.content.Intent started = nextStarted();
			if (started != null) {
				opened.append(started.getComponent().getShortClassName()).append(' ');
			}
		}
		assertEquals("com.drabeto.fake.call.library.ManageCallScreen com.drabeto.fake.call.library.ManagePlaybacks "
				+ "com.drabeto.fake.call.library.SetWidgetDelay ", opened.toString());
	}

	private static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void callScreenChoiceWrapsAround_savedOneIsUsedByTheCall() {
		prefs().edit().putBoolean("is_samsung", true).commit();
		ManageCallScreen chooser = Robolectric.buildActivity(ManageCallScreen.class).setup().get();
		// With the flag from the line above, the chooser opens on samsung_inc. Two right arrows
		// reach native_inc, and one left arrow steps back. Cancel finishes without writing
		// custom_call_ui.
		assertTrue(visible(chooser, R.id.samsung_inc) && !visible(chooser, R.id.native_inc));
		chooser.findViewById(R.id.right_arrow).performClick();
		assertTrue(visible(chooser, R.id.samsung_inc2) && visible(chooser, R.id.samsung_inc_2_tv));
		chooser.findViewById(R.id.right_arrow).performClick();
		assertTrue(visible(chooser, R.id.native_inc) && !visible(chooser, R.id.samsung_inc2));
		chooser.findViewById(R.id.left_arrow).performClick();
		assertTrue(visible(chooser, R.id.samsung_inc2));
		chooser.findViewById(R.id.cancel_button).performClick();
		assertTrue(chooser.isFinishing());
		assertFalse(prefs().contains("custom_call_ui"));

		chooser = Robolectric.buildActivity(ManageCallScreen.class).setup().get();
		chooser.findViewById(R.id.left_arrow).performClick();
		// A fresh chooser starts on the first style again, and one left arrow wraps around to
		// htc_inc. Saving stores 1, and InCallActivity then shows the 0xFF1B5E20 background used
		// for 1.
		assertTrue(visible(chooser, R.id.htc_inc) && visible(chooser, R.id.htc_inc_tv));
		chooser.findViewById(R.id.save_button).performClick();
		assertEquals(1, prefs().getInt("custom_call_ui", -1));
		InCallActivity inCall = Robolectric.buildActivity(InCallActivity.class).setup().get();
		assertEquals(0xFF1B5E20, ((ColorDrawable) inCall.findViewById(R.id.relative_layout).getBackground()).getColor());
	}

	private static MainApplication application() {
		return (MainApplication) app();
	}

	@Test
	public void freeVersionOffersTheUpgrade_aPurchaseUnlocksAdsMenuAndPlaybackChoice() throws Exception {
		// Seeds the recordings. On the free version, choosing one opens the upgrade dialog and
		// leaves pbfid unset.
		PlaybacksTest.storedOnFirstStart(8);
		ManagePlaybacks playbacks = Robolectric.buildActivity(ManagePlaybacks.class).setup().get();
		playbacks.getListView().performItemClick(null, 0, 0);
		shadowOf(latestDialog()).clickOnItem(0);
		assertEquals("Unlock the full version", title(latestDialog()));
		assertFalse(prefs().contains("pbfid"));

		// FOR_FULL makes Preferences open the upgrade dialog at once. Confirming it alone unlocks
		// nothing: the app stays free, the ad shows, and the lite tag remains.
		Robolectric.buildActivity(Preferences.class, new android.content.Intent().putExtra("FOR_FULL", true)).setup();
		AlertDialog upgrade = latestDialog();
		assertEquals("Unlock the full version", title(upgrade));
		press(upgrade, AlertDialog.BUTTON_POSITIVE);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The 300 ms pause and idle() run pending work before the ad view and tags are read.
		Thread.sleep(300);
		idle();
		assertFalse(application().isFullVersion);
		assertEquals(View.VISIBLE, main.findViewById(R.id.applovin_ad).getVisibility());
		assertTrue(PushManager.shared().getTags().contains("lite"));

		// A PURCHASED callback for the unlock item replaces the lite push tag with full.
		application().onPurchaseStateChanged("full.version.unlock", Transaction.PurchaseState.PURCHASED, "order");
		assertTrue(PushManager.shared().getTags().contains("full"));
		assertFalse(PushManager.shared().getTags().contains("lite"));

		main = Robolectric.buildActivity(Main.class).setup().get();
		// Polls up to 20 times at 100 ms, running idle() each time, until the new Main's ad view
		// is no longer visible.
		for (int i = 0; i < 20 && main.findViewById(R.id.applovin_ad).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(application().isFullVersion);
		assertEquals(View.GONE, main.findViewById(R.id.applovin_ad).getVisibility());
		RoboMenu menu = new RoboMenu(main);
		// Building the options menu by hand shows that item 1 is absent in the full version.
		main.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(1));

		playbacks = Robolectric.buildActivity(ManagePlaybacks.class).setup().get();
		playbacks.getListView().performItemClick(null, 0, 0);
		shadowOf(latestDialog()).clickOnItem(0);
		RecordingDbObject chosen = (RecordingDbObject) playbacks.getListAdapter().getItem(0);
		// In the full version, choosing row 0 stores its database id under pbfid.
		assertEquals(chosen.getId().longValue(), prefs().getLong("pbfid", -1));

		// With pref_playback_recording on, a new in-call screen plays through the first media
		// player on the voice-call stream.
		prefs().edit().putBoolean("pref_playback_recording", true).commit();
		java.util.List<android.media.MediaPlayer> players = mediaPlayers();
		Robolectric.buildActivity(InCallActivity.class).setup();
		idle();
		assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(players.get(0)).getTheAudioStreamType());
		assertTrue(players.get(0).isPlaying());
	}
}
