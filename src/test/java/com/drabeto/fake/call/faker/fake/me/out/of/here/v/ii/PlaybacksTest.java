/*
 * Robolectric tests of the recordings screen. Each test starts from a fresh process with external
 * storage marked mounted and the recordings folder emptied. The tests check three things: a first
 * start of Main stores the recordings in the database once, the ManagePlaybacks list puts files
 * from the folder ahead of the others, and the row menu plays or deletes an entry. They also check
 * that recording writes a 16-bit mono 44100 Hz WAV named by the user. SettingsTest also calls
 * storedOnFirstStart, so its polling contract is shared.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import static com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabeto.fake.call.library.Constants;
import com.drabeto.fake.call.library.ManagePlaybacks;
import com.drabeto.fake.call.library.RecordingDbObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybacksTest {

	/**
	 * Obtained in setUp before any screen opens; the first test treats element 0 as the player the
	 * screen plays through.
	 */
	private List<MediaPlayer> players;

	/** The phone's storage and media decoder. */
	@Before
	public void setUp() {
		freshProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Constants.RECORDINGS_FOLDER);
		folder.mkdirs();
		// Files left by earlier tests are removed so the row and file counts below start from an
		// empty folder.
		for (File file : folder.listFiles()) {
			file.delete();
		}
		players = mediaPlayers();
	}

	/**
	 * Sets the ftds flag, launches Main, then polls up to 20 times at 100 ms (about 2 s) until at
	 * least count rows exist, and returns all rows. Asking for more rows than will appear waits
	 * the full 2 s and returns what is there; the first test relies on that to show a second start
	 * adds nothing.
	 */
	static List<RecordingDbObject> storedOnFirstStart(int count) throws Exception {
		prefs().edit().putBoolean("ftds", true).commit();
		Robolectric.buildActivity(Main.class).setup();
		for (int i = 0; i < 20 && RecordingDbObject.listAll(RecordingDbObject.class).size() < count; i++) {
			Thread.sleep(100);
		}
		return RecordingDbObject.listAll(RecordingDbObject.class);
	}

	private static ManagePlaybacks open() {
		return Robolectric.buildActivity(ManagePlaybacks.class).setup().get();
	}

	/**
	 * Clicks a row to open its menu, clicks the menu item at index action, then runs pending work.
	 * It returns the menu so callers can count its items.
	 */
	private static AlertDialog choose(ManagePlaybacks screen, int row, int action) {
		screen.getListView().performItemClick(null, row, 0);
		AlertDialog menu = latestDialog();
		shadowOf(menu).clickOnItem(action);
		idle();
		return menu;
	}

	@Test
	public void firstStartStoresRecordingsOnce_listsUsersFirst_playsAndDeletes() throws Exception {
		File mine = new File(Constants.RECORDINGS_FOLDER, "mine.wav");
		Files.write(mine.toPath(), new byte[] { 1, 2, 3 });
		// The second call asks for 10 rows and still gets 9, so repeating the first start stores
		// nothing more.
		assertEquals(9, storedOnFirstStart(9).size());
		assertEquals(9, storedOnFirstStart(10).size());

		ActivityController<ManagePlaybacks> shown = Robolectric.buildActivity(ManagePlaybacks.class).setup();
		ManagePlaybacks screen = shown.get();
		ListAdapter list = screen.getListAdapter();
		assertEquals(9, list.getCount());
		assertEquals("mine", ((RecordingDbObject) list.getItem(0)).getDescription());
		assertEquals(mine.getAbsolutePath(), ((RecordingDbObject) list.getItem(0)).getPath());
		assertEquals("(Female) Honey, come back home", ((RecordingDbObject) list.getItem(1)).getDescription());
		// The playback_iv icon is hidden on the row for the user's file and shown on the bundled
		// row below it.
		assertEquals(View.GONE, list.getView(0, null, screen.getListView()).findViewById(R.id.playback_iv).getVisibility());
		assertEquals(View.VISIBLE, list.getView(1, null, screen.getListView()).findViewById(R.id.playback_iv).getVisibility());

		MediaPlayer player = players.get(0);
		// The bundled row's menu has two items and the user row's menu has three. That is why
		// index 2 (delete) is used only on row 0. Both play actions go through the same player,
		// which ends with the user file as its data source.
		assertEquals(2, shadowOf(choose(screen, 1, 1)).getItems().length);
		assertTrue(player.isPlaying());
		assertEquals(3, shadowOf(choose(screen, 0, 1)).getItems().length);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(mine.getAbsolutePath()), shadowOf(player).getDataSource());

		// Confirming the delete removes the file, the database row and the list entry together.
		// The visible first row then shows the next description.
		choose(screen, 0, 2);
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(mine.exists());
		assertEquals(8, list.getCount());
		assertEquals(8, RecordingDbObject.listAll(RecordingDbObject.class).size());
		TextView firstRow = (TextView) screen.getListView().getChildAt(0).findViewById(R.id.playback_tv);
		assertEquals("(Female) Honey, come back home", firstRow.getText().toString());
		shown.destroy();
		// Destroying the screen must leave the player in END, the state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// A row without its asset flag is listed as a user recording
		new RecordingDbObject(app(), mine.getAbsolutePath(), "Old", "0", null).save();
		// The row was saved after its file was deleted, and a newly opened screen still lists it
		// first.
		assertEquals("Old", ((RecordingDbObject) open().getListAdapter().getItem(0)).getDescription());
	}

	/**
	 * Taps record, requires the stop control to show, lets the recorder run 300 ms, taps stop, and
	 * returns the naming dialog.
	 */
	private static AlertDialog record(ManagePlaybacks screen) throws Exception {
		screen.findViewById(R.id.record_playback_layout).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.stop_playback_layout).getVisibility());
		Thread.sleep(300);
		screen.findViewById(R.id.stop_playback_layout).performClick();
		return latestDialog();
	}

	private static void name(AlertDialog dialog, String name) {
		((EditText) shadowOf(dialog).getView()).setText(name);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void recordingIsSavedAsWavUnderItsName_deleteDropsIt() throws Exception {
		// Every read is filled with the repeating bytes 1..7 (i % 7 + 1). The first sample bytes
		// are therefore known: offset 44 is i = 0, giving 1, and offset 50 is i = 6, giving 7.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (byte) (i % 7 + 1);
				}
				return size;
			}
		});
		ManagePlaybacks screen = open();
		name(record(screen), "Memo");
		File memo = new File(Constants.RECORDINGS_FOLDER, "Memo.wav");
		byte[] wav = Files.readAllBytes(memo.toPath());
		// RIFF/WAVE header fields are little-endian. Offset 4 holds file length minus 8, 20 the
		// PCM tag 1, 22 one channel, 24 the 44100 rate, 34 16 bits per sample, and 40 the data
		// length, which is file length minus the 44-byte header.
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4));
		assertEquals("WAVEfmt ", new String(wav, 8, 8));
		assertEquals(wav.length - 8, header.getInt(4));
		assertEquals(1, header.getShort(20));
		assertEquals(1, header.getShort(22));
		assertEquals(44100, header.getInt(24));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(wav, 36, 4));
		assertEquals(wav.length - 44, header.getInt(40));
		assertTrue(wav.length > 44);
		assertEquals(1, wav[44]);
		assertEquals(7, wav[50]);
		assertEquals("Memo", ((RecordingDbObject) screen.getListAdapter().getItem(0)).getDescription());

		// Reusing a name does not overwrite: the second file becomes Memo_1.wav.
		name(record(screen), "Memo");
		assertTrue(new File(Constants.RECORDINGS_FOLDER, "Memo_1.wav").exists());

		AlertDialog third = record(screen);
		// Cancelling the third naming dialog leaves no extra row or file, so two of each remain.
		press(third, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, RecordingDbObject.listAll(RecordingDbObject.class).size());
		assertEquals(2, new File(Constants.RECORDINGS_FOLDER).list().length);
	}
}
