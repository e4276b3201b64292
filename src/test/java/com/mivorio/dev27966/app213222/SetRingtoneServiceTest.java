/*
 * Checks the ringtone, notification and alarm entries of a screen's context menu end to end.
 * choose builds the menu as a long press would, selects an entry and calls host.deliver();
 * ringtonesSet then counts the RINGTONE_SET broadcasts the host has recorded. The success test
 * compares, for each type, the copied file on external storage, the last MediaStore insert and the
 * system default URI. The refusal test switches external storage and the phone type through
 * Robolectric shadows, then checks the toast text and that the broadcast count stays put. setUp
 * mounts storage and replaces the MediaStore provider before the host is built.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * "Set as ringtone / notification / alarm sound" from a screen's context menu, through
 * SetRingtoneService, and the screens' refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Compared against the action of every recorded broadcast. It must equal the action
	 * SetRingtoneService sends exactly, or ringtonesSet stays at zero.
	 */
	private static final String RINGTONE_SET = "com.mivorio.dev27966.app213222.SetRingtoneService.RINGTONE_SET";
	private AppHost host;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's stand-in MediaStore follows apps that target Android 10 or later and
		// refuses the file path (_data) a targetSdk 17 app writes; drop it so the resolver only
		// records the inserts.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		host = new AppHost();
	}

	/** Builds the row's context menu as a long press does and picks the entry with that title. */
	private void choose(ListActivity screen, int row, int title) {
		ListView list = screen.getListView();
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, row, row));
		for (int i = 0; i < menu.size(); i++) {
			// Menu titles are CharSequences, so they are compared as strings. The first matching
			// entry is selected, and a title with no entry fails the test.
			if (screen.getString(title).equals(String.valueOf(menu.getItem(i).getTitle()))) {
				screen.onContextItemSelected(menu.getItem(i));
				host.deliver();
				return;
			}
		}
		fail("no entry " + screen.getString(title));
	}

	private int ringtonesSet() {
		int count = 0;
		// Counts every broadcast recorded so far, so totals add up within a test: 1, 2 and then 3
		// in the success test.
		for (Intent i : host.broadcasts()) {
			if (RINGTONE_SET.equals(i.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void eachTypeMakesTheCopiedAssetItsDefault() throws IOException {
		Audio20577 screen = host.launch(Audio20577.class);
		// The asset is read fully into memory as the expected content of every copy.
		InputStream in = screen.getAssets().open("Audio20577/dusk.wav");
		ByteArrayOutputStream sound = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			sound.write(buffer, 0, n);
		}
		in.close();
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		int[] entries = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
				R.string.audio_context_menu_alarm_sound };
		String[] folders = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
		String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
				MediaStore.Audio.Media.IS_ALARM };
		ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
		Set<Uri> defaults = new HashSet<Uri>();
		// Each pass chooses one type on row 0. The copy must land in that type's public folder
		// under the asset's own file name, and the newest insert must record its path.
		for (int t = 0; t < types.length; t++) {
			choose(screen, 0, entries[t]);
			assertEquals(t + 1, ringtonesSet());
			File copy = new File(Environment.getExternalStoragePublicDirectory(folders[t]), "dusk.wav");
			assertArrayEquals(sound.toByteArray(), Files.readAllBytes(copy.toPath()));
			List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
			ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
			assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
			for (String flag : flags) {
				// Both sides come from the same array, so the reference comparison leaves exactly
				// one flag expected true; for t = 2 that is IS_ALARM only.
				assertEquals(flag == flags[t], row.getAsBoolean(flag));
			}
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(screen, types[t]);
			// Only the prefix is checked: each default points into the external audio table. Three
			// distinct URIs in the set show that every type got its own inserted row.
			assertTrue(uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
			defaults.add(uri);
		}
		assertEquals(3, defaults.size());
	}

	@Test
	public void screensRefuseWhatTheyCannotSet() {
		Audio20577 screen = host.launch(Audio20577.class);
		// With storage removed, the ringtone entry is refused with a toast that names the ringtone
		// type.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(screen, 0, R.string.audio_context_menu_ringtone);
		assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.ringtone)),
				ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With phone type NONE, a ringtone is refused but an alarm sound still goes through, so
		// the count moves from 0 to 1 only on the alarm.
		shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		choose(screen, 0, R.string.audio_context_menu_ringtone);
		assertEquals(screen.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ringtonesSet());
		choose(screen, 0, R.string.audio_context_menu_alarm_sound);
		assertEquals(1, ringtonesSet());

		// The live-stream screen refuses with its own message and sends no broadcast, so the count
		// stays at 1 from the alarm above.
		Audio20581 radio = host.launch(Audio20581.class);
		choose(radio, 0, R.string.audio_context_menu_ringtone);
		assertEquals(radio.getString(R.string.unable_to_set_live_stream, radio.getString(R.string.ringtone)),
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, ringtonesSet());
	}
}
