/*
 * Drives the Audio20577, Audio20578 and Audio20580 screens inside one AppHost under Robolectric
 * and checks them against the shared AudioService and the screens' options menus. setUp registers
 * the two Audio20577 assets with ShadowMediaPlayer so that playback started from a list row can
 * reach Playing, and tearDown clears the DataSource transform again. Each test launches screens
 * through the same host and acts on rows, buttons, menu items or the navigation spinner. Most
 * tests call host.deliver() before asserting on service state, and elapse advances the main looper
 * where timed UI is checked. The static helpers read visibility, drawable resource ids, the hidden
 * options menu and the spinner out of a screen.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Audio20577 and Audio20580 as the app joins them: playing from a row, shuffle and repeat,
 * going to the current track, navigation, share and about (NavigationTest checks their rows).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	/**
	 * Built fresh in setUp for every test, so all screens launched within one test go through the
	 * same host and its AudioService.
	 */
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// MediaPlayer under Robolectric plays only sources it is told about: Audio20577's assets.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		for (String name : new String[] { "dusk.wav", "lullaby.wav" }) {
			AssetFileDescriptor afd = host.service(AudioService.class).getAssets().openFd("Audio20577/" + name);
			// Each asset is declared 60000 ms long with a 0 ms preparation delay, so the 600 ms
			// waits in the tests stay well inside the track.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + afd.getStartOffset()),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	@After
	public void tearDown() {
		// The transform is static, so resetting it keeps the asset@ keys from reaching other test
		// classes run in the same JVM.
		DataSource.reset();
	}

	static void elapse(long millis) {
		// Runs queued and delayed main-looper tasks for that span of simulated time, so timed UI
		// changes happen without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	static int drawableId(Activity activity, int id) {
		// Reads back the resource id the ImageView's drawable was created from, so indicator
		// pictures can be compared as resource ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The options menu (ActionBarSherlock keeps it to itself) as the screen prepares it for showing. */
	static Menu preparedMenu(Activity activity) throws Exception {
		// Two private fields are read by reflection: the activity's mSherlock delegate, then its
		// mMenu wrapper. If either field is renamed in ActionBarSherlock, this throws
		// NoSuchFieldException.
		Field field = SherlockListActivity.class.getDeclaredField("mSherlock");
		field.setAccessible(true);
		Object sherlock = field.get(activity);
		field = sherlock.getClass().getDeclaredField("mMenu");
		field.setAccessible(true);
		Menu menu = ((MenuWrapper) field.get(sherlock)).unwrap();
		// Calls onPrepareOptionsMenu by hand, as showing the menu would, so callers see whatever
		// that method sets on the items.
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	Intent clickForActivity(Activity activity, int menuId) {
		shadowOf(activity).clickMenuItem(menuId);
		// getNextStartedActivity also removes the intent from the shadow's queue and gives null
		// when nothing was started, so each call sees only activities started since the last one.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Depth-first search that returns the first Spinner in the tree, or null when there is none.
	 */
	static Spinner findSpinner(View view) {
		if (view instanceof Spinner)
			return (Spinner) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void rowTapPlaysAndTheControlsFollowTheService() {
		Audio20577 activity = host.launch(Audio20577.class);
		AudioService service = host.service(AudioService.class);
		ListView list = activity.getListView();
		// performItemClick needs a row view, so one is built from the adapter for position 1;
		// position and id are both 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		host.deliver();
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("Lullaby", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, visibility(activity, R.id.pause));
		assertEquals(View.GONE, visibility(activity, R.id.play));
		// The current time stays shown while playing and blinks while paused.
		elapse(600);
		assertEquals(View.VISIBLE, visibility(activity, R.id.time_current));
		activity.findViewById(R.id.pause).performClick();
		host.deliver();
		assertEquals(PlaybackState.Paused, service.getState());
		assertEquals(View.VISIBLE, visibility(activity, R.id.play));
		elapse(600);
		assertEquals(View.INVISIBLE, visibility(activity, R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatChangeShowAndPersist() throws Exception {
		Audio20577 activity = host.launch(Audio20577.class);
		activity.findViewById(R.id.indicator_shuffle_box).performClick();
		activity.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawableId(activity, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_one, drawableId(activity, R.id.indicator_repeat));
		assertEquals(PlayOrder.SHUFFLE, activity.playlist.getPlayOrder());
		// The menu path is checked as well as the indicator click. It must give the repeat-all
		// drawable and also set the service's repeat mode.
		shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(R.drawable.ic_indicator_repeat_all, drawableId(activity, R.id.indicator_repeat));
		assertEquals(RepeatMode.ALL_TRACKS, host.service(AudioService.class).getRepeatMode());
		// The modes are kept for every screen: the other one's submenus show them.
		Menu menu = preparedMenu(host.launch(Audio20580.class));
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		// A screen opened afterwards shows them in its pictures from the start.
		Audio20578 other = host.launch(Audio20578.class);
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawableId(other, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, drawableId(other, R.id.indicator_repeat));
	}

	@Test
	public void gotoCurrentTrackShowsThePlayingRow() {
		Audio20577 activity = host.launch(Audio20577.class);
		shadowOf(activity).clickMenuItem(R.id.goto_current_track);
		// With nothing played yet the item only shows a toast. The reset clears that toast so the
		// final count of zero covers only the second click.
		assertEquals(activity.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ListView list = activity.getListView();
		// The final row is used so that a selection left at its default position cannot pass the
		// check, as long as the list has more than one row.
		int last = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		host.deliver();
		shadowOf(activity).clickMenuItem(R.id.goto_current_track);
		assertEquals(last, list.getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void dropDownOpensTheChosenScreenAndHomeTheLauncher() {
		Audio20577 activity = host.launch(Audio20577.class);
		Spinner spinner = findSpinner(activity.getWindow().getDecorView());
		AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
		// A null view is passed, so the listener must decide from the position alone. Position 1
		// starts no screen, while position 3 starts Audio20580.
		listener.onItemSelected(spinner, null, 1, 1);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		listener.onItemSelected(spinner, null, 3, 3);
		assertEquals(Audio20580.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Intent home = clickForActivity(host.launch(Audio20580.class), android.R.id.home);
		assertEquals(Audio20576.class.getName(), home.getComponent().getClassName());
		// Other flags may be set too, so only the FLAG_ACTIVITY_CLEAR_TOP bit is tested.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void shareTellsWhatIsPlayingOrTheScreen() {
		Intent share = clickForActivity(host.launch(Audio20580.class), R.id.share);
		// With no track playing, the share text differs per screen. Once row 0 plays, the text
		// names the track instead.
		assertEquals("Listening to Mixed Playlist", share.getStringExtra(Intent.EXTRA_TEXT));
		Audio20577 activity = host.launch(Audio20577.class);
		share = clickForActivity(activity, R.id.share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Evening Tones", share.getStringExtra(Intent.EXTRA_TEXT));
		ListView list = activity.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		host.deliver();
		share = clickForActivity(activity, R.id.share);
		assertEquals("Listening to Dusk", share.getStringExtra(Intent.EXTRA_TEXT));
		// Another screen that binds meanwhile leaves that track playing.
		host.launch(Audio20580.class);
		AudioService service = host.service(AudioService.class);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("Dusk", service.getCurrentItem().getTitle());
	}

	@Test
	public void aboutDialogShowsTheVersion() {
		shadowOf(host.launch(Audio20580.class)).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
	}
}
