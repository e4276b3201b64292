/*
 * Runs a playlist screen for one bundled set of tracks: it builds or loads the playlist, shows it
 * in a list, and drives a separately bound AudioService with play, pause, stop, skip and seek
 * intents. Loading, expansion and saving are delegated to Audio20580_PlaylistManager. Its
 * broadcasts and those of the audio service arrive through receivers that are registered in
 * onStart, unregistered in onStop, and write back into this activity's package-visible fields.
 * Shuffle and repeat modes live in shared preferences and are copied onto both the local and the
 * service playlist. Context-menu actions cover ringtones, sharing, track-info lookups and cache
 * downloads. Track-info dialog state and list scroll survive recreation through the saved instance
 * state.
 */
package com.mivorio.dev27966.app213222;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio20580 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * File name the playlist manager loads from and saves to; the same name goes into load, expand
	 * and save requests, so they all use one file.
	 */
	private static final String PLAYLIST_FILENAME = "Audio20580_playlist.json";
	/**
	 * Named preferences holding PLAYLIST_MODE and REPEAT_MODE. List position and playback state go
	 * to getPreferences instead, a separate store.
	 */
	private static final String PREFERENCES_NAME = "com.mivorio.dev27966.app213222.AudioActivity";
	
	/**
	 * Dialog ids for showDialog and onCreateDialog; showing the wait dialog is what starts a
	 * track-info lookup, in onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_STREAM_TRACK_INFO = 2;
	static final int DIALOG_STREAM_TRACK_WAIT = 3;
	
	/**
	 * -1 means the navigation index has not been read yet. onCreate resolves it once.
	 */
	int navigationIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Context-menu group ids. onContextItemSelected switches on the group id, while the item id
	 * carries the list row position.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_PLAY_NOW = 15;
	
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;	
	private static final int CONTEXT_MENU_RESET_PROGRESS = 18;
	private static final int CONTEXT_MENU_DELETE_ITEM_FROM_CACHE = 19;
	
	/**
	 * Cleared by handleCacheServiceDisconnected. While it is null, download and delete requests go
	 * to AudioCacheService as intents, and cancel and progress reset are skipped.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	
	/**
	 * The playlist shown in the list; null until it is built in onCreate or delivered by a
	 * playlist manager broadcast.
	 */
	Playlist playlist;
	
	/**
	 * One Toast is reused by showMessage, so quick mode changes replace the shown text instead of
	 * queueing toasts.
	 */
	private Toast toast = null;
	
	/**
	 * Null until the connection sets it and again after onDestroy, so actions check it before
	 * sending intents.
	 */
	AudioService audioService;	
	/**
	 * serviceBinding marks a bind in flight so onStart does not bind twice; onStop unbinds when
	 * either flag is set.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * Gates for the context-menu entries; they start true and no shown code changes them, so each
	 * entry is offered.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;	
	
	private Audio20580$AudioServiceReceiver audioServiceReceiver;
	private Audio20580$SetRingtoneReceiver setRingtoneReceiver;
	private Audio20580$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * The refresh action item, null before the menu is built or when the menu has no refresh
	 * entry. refreshPending remembers a spinner request made while it was null, so
	 * onCreateOptionsMenu can start the spinner later.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshPending;
	/**
	 * needRefreshAction decides whether the menu keeps its refresh item; it is set from
	 * playlistExpandable and survives recreation.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	
	private boolean configChanging;
	boolean blinkState = false;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTask2 pendingTask;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indexes; no shown code assigns it, so it stays 0 and
	 * the row position equals the playlist index.
	 */
	private int listOffset;
	
    /**
     * Track-info dialog state. trackInfoItem is the item being looked up and trackInfoTask its
     * running lookup; the trackInfo strings are the result that updateTrackInfo shows. Everything
     * except the task and the view is saved in onSaveInstanceState so recreation can restore the
     * dialog.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Inflated in onCreateDialog for the info dialog and read by updateTrackInfo and
     * onSaveInstanceState.
     */
    private View trackInfoView;  
   
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	
	/**
	 * View references looked up lazily by their setters; onStop nulls trackTitle and seekBar so
	 * they are found again after a restart.
	 */
	SeekBar seekBar;
	private TextView trackTitle;
	TextView timeCurrent;
	private TextView timeTotal;
	
	/**
	 * Last text given to setTrackTitle. It is saved and restored across recreation, and the
	 * receiver compares it with the no-track string.
	 */
	String statusText;
	
	/**
	 * Created with no looper argument, so it posts to the thread that constructs the activity;
	 * track-info results are posted through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * audioServiceConnection is passed to bindService in onStart and playTrack and to
	 * unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	
	/**
	 * Started when playback is paused and stopped, with the time label made visible again, on the
	 * other states.
	 */
	PositionTimer positionTimer = new PositionTimer(new ToggleVisibilityTask2(this));
	
	/**
	 * Posted one second after updateSeekBar while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdater22(this);
	
	/**
	 * Builds the prefix, the title, then a parenthesised list of the non-empty artist, album and
	 * year, and appends the URI when the item asks for it. Example: title "Song", artist "A", no
	 * album, year "Y" gives prefix + " Song (A, Y)". Without a title it falls back to prefix plus
	 * URI. A null item, or one with neither title nor URI, gives an empty string.
	 */
	private String describeNowPlaying(AudioItem item) {
		String result = "";
		if (item != null) {
			String prefix = getString(R.string.listening_to);
			
			String title = item.getTitle();
			
			if (title != null && title.length() > 0) {
				result = prefix + " " + title;

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean gotArtist = (artist != null && artist.length() > 0);
				boolean gotAlbum = (album != null && album.length() > 0);
				boolean gotYear = (year != null && year.length() > 0);

				if (gotArtist || gotAlbum || gotYear) {
					result += " (";

					if (gotArtist) {
						result += artist;
						if (gotAlbum) {
							result += ", " + album;
						}

						if (gotYear) {
							result += ", " + year;
						}
					} else if (gotAlbum) {
						result += album;
						if (gotYear) {
							result += ", " + year;
						}
					} else if (gotYear) {
						result += year;
						
					}

					result += ")";
				}
				
				// Only reached with a title, so result already holds prefix and title and the
				// space separator is always added.
				if (item.includeUriInShare()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					result = prefix + " " + item.getUri();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Checks external storage, a valid index, a non-live track and, for ringtones only, a phone
	 * radio, then asks SetRingtoneService to do the work. Each failed check shows a long toast
	 * instead. Notification and alarm sounds are allowed on devices without telephony.
	 */
	private void setAsRingtone(final int itemIndex, final int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// ringtoneType must be one of the three RingtoneManager types, or getRingtoneTypeName
			// throws while this message is built.
			String error = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)); 
			Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (playlist != null) {
			AudioItem item = null;
			
			if (playlist != null && playlist.isValidIndex(itemIndex)) {
				item = playlist.getItem(itemIndex);
			}

			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String error = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
					Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
					toast.show();
				} else {

					TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
					// A null TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks the
					// device as having no radio.
					boolean isPhone = !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
					boolean ok = true;
					if (!isPhone) {
						if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							ok = false;
							String error =  getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
							toast.show();
						}
					}

					if (ok) {
						// The item, its source folder and the type travel as extras; the outcome
						// is broadcast as RINGTONE_SET or ERROR to SetRingtoneReceiver.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev27966.app213222.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.mivorio.dev27966.app213222.SetRingtoneService.AUDIO_FOLDER", playlist.getSourceFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev27966.app213222.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneIntent);
					}
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis on as the
	 * age limit. onCreate passes 0 when track info was pending and one day otherwise. The answer
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.action.LOAD",
				null, this, Audio20580_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on first use or swaps the current playlist into the existing one. It
	 * then scrolls to the first visible row and pixel offset that savePlaybackState stored, or to
	 * 0 and 0 when nothing was stored. It is called after each playlist replacement so the list
	 * shows the new data at the old place.
	 */
	void restoreListState(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio20580));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}
	
	// Whether the cache holds a downloaded file for the given URI; CacheRefreshTask2 keeps the cached
	// flag of such a locked entry.
	static boolean isCacheLocked(Audio20580 owner, String uri) {
		return owner.cacheService != null && uri != null && uri.length() > 0
				&& new File(owner.cacheService.getPath(uri)).exists();
	}
	
	/**
	 * The cache service is gone, so cache requests go by intent again until it is bound anew.
	 */
	final void handleCacheServiceDisconnected() {
		cacheService = null;
	}
	
	// Hands the given playlist to the service, keeping the service's current track selected in it.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Comparison state is reset before the isIdentical and isSameAs checks below.
				Playlist.resetComparison();
				// A service already holding the activity's playlist only gets the playback state
				// copied. A service holding some other playlist is left untouched by the early
				// return, and a service holding the same playlist has its current track carried
				// into the new list.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service playlist's index is trusted only if it still points at the item
					// the service is playing; otherwise that item is searched in the new list by
					// identity, then by URI. Example: index 4 is stale and the playing item sits
					// at 6 in the new list, giving 6; not found gives -1, which leaves the new
					// list's index unchanged.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || 
							!AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							trackIndex = newPlaylist.indexOf(serviceItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new list takes the service's playback state, so it reports what the service
				// is doing.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, which makes this the first playlist
			// it receives.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}
	
	/**
	 * Only SHUFFLE shows the on icon; SEQUENTIAL and any other value show the off icon. Nothing
	 * happens when the layout lacks the indicator.
	 */
	void updateShuffleIndicator(PlayOrder playMode) { 
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to both the local and the service playlists, stores it under
	 * PLAYLIST_MODE, updates the icon and shows the message if there is one. The service copy is
	 * shuffled again only when its order differs from the freshly shuffled local list, for example
	 * when they are separate objects; when there is no local list it is always shuffled.
	 */
	private void setPlaylistMode(PlayOrder playMode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}			
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE && (playlist == null ? true : servicePlaylist.hasSameOrder(playlist) == false)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playMode);
		
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playMode.name());
				// commit writes before returning, so the next getPlaylistMode call reads the new
				// value.
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}
	
	/**
	 * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the service and the local playlist, stores it under REPEAT_MODE and
	 * updates the icon. Unlike the play order, the service receives the repeat mode through its
	 * own setter rather than through its playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {			
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}
	
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Exactly one of the two buttons is visible. Pause shows only when the caller reports playing
	 * and this playlist is the service's; play shows otherwise, including while the service plays
	 * a different playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause;
		if (isPlaying && isPlayingPlaylist()) {
			showPause = true;
		} else {
			showPause = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The paused look that a Paused broadcast also gives: the play button shows and the current
	 * time blinks.
	 */
	final void showPausedState() {
		updatePlayPauseButtons(false);
		positionTimer.start();
	}
	
	/**
	 * Makes trackIndex current, hands the playlist to the service and sends a play intent carrying
	 * the index. It binds if not yet bound, and otherwise refreshes the seek bar at once.
	 */
	private void playTrack(final int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
		// Reads the item through the adapter at the same index; nothing is sent when the item or
		// the service is null.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
			
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			// Clears any earlier stop request so the new play intent is acted on.
			audioService.setStopRequested(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio20580.this, 
					audioService.getClass());
			playIntent.putExtra("com.mivorio.dev27966.app213222.extra.TRACK_INDEX", trackIndex);
			startService(playIntent);
			
			// With the title view dropped, updateSeekBar sees it as null and sets the title from
			// the service's now-playing text again.
			trackTitle = null;
			
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	private void setTotalTime(String time) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}
	
	/**
	 * Returns the localized name of one of the three RingtoneManager types; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String result = "";
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return result;
	}	

	void setCurrentTime(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}
	
	/**
	 * statusText is updated even when the view is missing, so saved state and the receivers'
	 * checks still see the new text.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}
	
	/**
	 * Rebuilds the playlist from the track resource arrays. A playlist with this screen's id and
	 * current modes, but no track resources, goes to the playlist manager together with the
	 * resource ids. The manager expands it, saves it to PLAYLIST_FILENAME and broadcasts
	 * PLAYLIST_EXPANDED. The refresh spinner starts here and the receiver hides it.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.action.EXPAND", null,
				this, Audio20580_PlaylistManager.class);

		Playlist existingPlaylist = new PlaylistBuilder(this)
		.setId("Audio20580/playlist_213222_27966_20580")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setActivityClassName(getClass().getName())
		.build();

		if (existingPlaylist != null) {
			expandIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST",
					existingPlaylist);
			
			expandIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILES_RES_ID", R.array.Audio20580_track_files);
			expandIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio20580_track_titles);
			expandIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio20580_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio20580_track_types);			
			
			expandIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra(
					"com.mivorio.dev27966.app213222.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);

			showRefreshProgress();
		} else {
			// If the builder returned nothing, the current list is redrawn instead and no spinner
			// starts.
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE with OFF as the default, so the result is non-null whenever preferences
	 * exist; the playlist and service fallbacks apply only if getSharedPreferences returned null.
	 * A stored name outside RepeatMode makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			String defaultRepeatMode = RepeatMode.OFF.name();
			String repeatMode = prefs.getString("REPEAT_MODE", defaultRepeatMode);
			result = RepeatMode.valueOf(repeatMode);
		}
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		
		return result;
	}
	
	/**
	 * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default when nothing
	 * is stored.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			String defaultPlaylistMode = PlayOrder.SEQUENTIAL.name();
			String playlistMode = prefs.getString("PLAYLIST_MODE", defaultPlaylistMode);
			result = PlayOrder.valueOf(playlistMode);
		}
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				result = PlayOrder.SEQUENTIAL;
			}
		}		
		
		return result;
	}	

	/**
	 * Stores the first visible row and its pixel offset for restoreListState, plus the playlist's
	 * state name and current index when a playlist exists. The offset is negative when that row is
	 * partly scrolled off the top. It is called from onPause and before a refresh.
	 */
	private void savePlaybackState() {
		// Save the list index
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View firstItem = getListView().getChildAt(0);

		if (firstItem != null) {
			listTop = firstItem.getTop();
		}

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True only when the service is bound, a local playlist exists and isSameAs says the service
	 * holds the same playlist. This gates the receivers, prev and next, the pause button and the
	 * seek bar.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;

		if (audioService != null && playlist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();

			if (playlist.isSameAs(currentPlaylist)) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Chooses the share text in this order: the service's now-playing text, unless it is the
	 * no-track string, plus the URI when allowed; else describeNowPlaying of the local current
	 * item; else the prefix plus the activity title. Example: nothing playing and no current index
	 * gives prefix + " " + the navigation title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		boolean prefixAdded = false;
		
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				String prefix = getString(R.string.listening_to);			
				shareText = prefix + " " + title;
				prefixAdded = true;
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {				
				if (item.includeUriInShare()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem current = playlist.getCurrentItem();
			shareText = describeNowPlaying(current);
			if (shareText.length() > 0) {
				prefixAdded = true;
			}
		}
		
		// A URI-only text from the service branch is kept as it is; the title fallback only fills
		// an empty text.
		if (!prefixAdded) {
			if (shareText.length() == 0) {
				String activityTitle = ActivityNavigation.getActivityTitle(this, navigationIndex);
				String prefix = getString(R.string.listening_to);
				shareText = prefix + " " + activityTitle;
				prefixAdded = true;
			}
		}		
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		return sendIntent;		
	}
	
	/**
	 * Swaps the refresh item for an indeterminate progress view. With no item yet, it only sets
	 * refreshPending so onCreateOptionsMenu can start it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
			.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Clears refreshPending too, so a menu built later does not show a spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshPending = false;
	}
	
	/**
	 * Looks the seek bar up again on each call. When the service plays this playlist, it sets max
	 * to the duration, fills progress and time labels from the service, attaches a fresh listener
	 * and syncs the buttons; a position or duration of -1 shows 0:00. Otherwise the bar is
	 * disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying()) {
						// The first position refresh runs one second from now, and only while
						// playback runs.
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}		
	
	/**
	 * Sends the whole current playlist as a parcel extra to be written to PLAYLIST_FILENAME; the
	 * manager answers with PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.action.SAVE",
				null, this, Audio20580_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		saveIntent.putExtra("com.mivorio.dev27966.app213222.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);			
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control bar. Play, pause and stop go to the service as intents. Prev and next
	 * go to the service only while it plays this playlist, and otherwise just move the local
	 * current index. The two indicator boxes cycle the shuffle and repeat modes.
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
			int viewId = v.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {
					// The local playlist is pushed first, so the service plays from it at the
					// current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());

					int position = (playlist != null) ? playlist.getCurrentIndex() : 0;

					playIntent.putExtra("com.mivorio.dev27966.app213222.extra.TRACK_INDEX", position);

					playIntent.putExtra("com.mivorio.dev27966.app213222.extra.PLAYER_TYPE", 0);

					startService(playIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getRewindAction(), null,
							this, audioService.getClass());
					startService(prevIntent);			
				} else {
					// Moving locally only changes which row is current; nothing starts playing.
					if (playlist != null) {
						playlist.moveToPrevious();
						
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}						
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();					
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getSkipAction(), null,
							this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackAdvance.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}	
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();					
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {				
				PlayOrder playMode = getPlaylistMode();
				if (playMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, "Shuffle is on.");					
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, "Shuffle is off.");
				}				
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles off, one track, all tracks, then off again; each step is stored
				// and announced with a toast.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				default:
					break;
				}
			}
		}		
	}

	/**
	 * The item id is the list position that onCreateContextMenu set, and the group id is the
	 * action; listOffset turns the position into a playlist index. Each known group marks the item
	 * processed even when its action was skipped, so only other groups reach super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		final int itemIndex = item.getItemId();
		if (itemIndex != -1) {
			final int realIndex = itemIndex + listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case CONTEXT_MENU_RINGTONE:
				if (ringtoneEnabled) {				
					setAsRingtone(realIndex, RingtoneManager.TYPE_RINGTONE);
				}
				processed = true;
				break;
			case CONTEXT_MENU_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setAsRingtone(realIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				processed = true;
				break;
			case CONTEXT_MENU_ALARM_SOUND:
				if (alarmEnabled) {			
					setAsRingtone(realIndex, RingtoneManager.TYPE_ALARM);
				}
				processed = true;
				break;
			case CONTEXT_MENU_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem ai = playlist.getItem(realIndex);
						if (ai != null) {
							String shareText = describeNowPlaying(ai);
							if (shareText.length() == 0) {
								String activityTitle = ActivityNavigation.getActivityTitle(Audio20580.this, navigationIndex);
								String prefix = getString(R.string.listening_to);
								shareText = prefix + " " + activityTitle;
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist, 
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				processed = true;
				break;
			case CONTEXT_MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(realIndex);

					if (ai != null) {
						if (ai.getTrackType().isLiveStream()) {
							// Live streams and files both open the wait dialog here;
							// onPrepareDialog picks the lookup by track type.
							trackInfoItem = ai;
							showDialog(DIALOG_STREAM_TRACK_WAIT);
						} else {
							trackInfoItem = ai;
							showDialog(DIALOG_STREAM_TRACK_WAIT);
						}
					}					
				}
				processed = true;
				break;
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(realIndex);
					// Only downloadable, non-live items are fetched. A bound cache service is
					// called directly, and otherwise a DOWNLOAD intent carries the same autoplay
					// flag.
					if (ai != null && ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(ai.getUri(), false, true);
						} else {							
							Intent downloadIntent = new Intent(
									"com.mivorio.dev27966.app213222.AudioCache.action.DOWNLOAD", null,
									this, AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI", ai.getUri());
							downloadIntent.putExtra("com.mivorio.dev27966.app213222.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				processed = true;
				break;
			case CONTEXT_MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(realIndex);
					if (ai != null && ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(ai.getUri(), false, false);
						} else {							
							Intent downloadIntent = new Intent(
									"com.mivorio.dev27966.app213222.AudioCache.action.DOWNLOAD", null,
									this, AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev27966.app213222.extra.FROM_URI", ai.getUri());
							downloadIntent.putExtra("com.mivorio.dev27966.app213222.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}				
				processed = true;
				break;
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem ai = playlist.getItem(realIndex);
						if (ai != null) {
							cacheService.cancelDownload(ai.getUri());
						}
					}
				}
				processed = true;
				break;
			case CONTEXT_MENU_PLAY:
				playTrack(realIndex);
				processed = true;
				break;
			case CONTEXT_MENU_PLAY_NOW:
				playTrack(realIndex);
				processed = true;
				break;
			case CONTEXT_MENU_PAUSE:
				if (audioService != null) {
					if (playlist != null) {
						Playlist p = audioService.getPlaylist();
						if (playlist.isSameAs(p)) {
							// Pause and stop apply only when the service plays this playlist and
							// the chosen row is its current track.
							if (playlist.isCurrentIndex(realIndex)) {
								audioService.notifyPlaylistChanged();
								audioService.setStopRequested(false);
								Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
										Audio20580.this, audioService.getClass());
								startService(pauseIntent);
							}
						}
					}
				}		
				processed = true;
				break;
			case CONTEXT_MENU_STOP:
				if (audioService != null) {
					if (playlist != null) {
						Playlist p = audioService.getPlaylist();
						if (playlist.isSameAs(p)) {
							if (playlist.isCurrentIndex(realIndex)) {
								audioService.notifyPlaylistChanged();
								audioService.setStopRequested(false);
								Intent stopIntent = new Intent(audioService.getStopAction(), null,
										Audio20580.this, audioService.getClass());
								startService(stopIntent);
							}
						}
					}
				}
				processed = true;
				break;
			case CONTEXT_MENU_RESET_PROGRESS:
				boolean progressChanged = false;
				if (audioService != null) {
					if (playlist != null) {
						Playlist p = audioService.getPlaylist();
						// For the playing track, the service seeks to 0 and the cached progress is
						// reset when the cache service is bound. For other rows, only the cached
						// progress is reset, which needs a bound cache service. The list is
						// redrawn when anything changed.
						if (playlist.isSameAs(p) && playlist.isCurrentIndex(realIndex)) {
							audioService.notifyPlaylistChanged();
							audioService.setStopRequested(false);
							audioService.seekTo(0);								
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemKey(realIndex), 0);
							}
							progressChanged = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemKey(realIndex), 0);
							progressChanged = true;
						}
						
						if (progressChanged) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}								
						}
					}
				}
				processed = true;
				break;
			case CONTEXT_MENU_DELETE_ITEM_FROM_CACHE:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(realIndex);
					if (ai != null) {
						if (cacheService != null) {
							cacheService.deleteItem(ai.getUri());
						} else {
							Intent deleteCacheItemIntent = new Intent(
									"com.mivorio.dev27966.app213222.AudioCache.action.DELETE",
									null, this, AudioCacheService.class);
							deleteCacheItemIntent.putExtra(
									"com.mivorio.dev27966.app213222.extra.FROM_URI",
									ai.getUri());
							startService(deleteCacheItemIntent);
						}
					}
				}
				processed = true;
				break;
			}
		}

		if (!processed) {
			processed = super.onContextItemSelected(item);
		}

		return processed;
	}	
	
	/**
	 * Builds the UI, wires the control listeners and restores dialog and title state from the
	 * bundle. It then chooses how to get the playlist. If the manager is already working, it waits
	 * for the manager's broadcast; if the track resources are expandable, it loads the saved file;
	 * otherwise it builds the playlist straight from resources and fills the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate our UI from its XML layout description.
		setContentView(R.layout.audio_list);
		
		// The player controls are inflated into the stub. Passing View.NO_ID to setInflatedId
		// lets the inflated layout keep its own id.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(View.NO_ID);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			}
		}				

		// The button fields are filled here so updatePlayPauseButtons can reuse them without
		// another lookup.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		if (navigationIndex == -1) {
			navigationIndex = ActivityNavigation.getActivityIndex(this);		
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityNavigation.configureHomeButton(actionBar, false);				
			ActivityNavigation.setupNavigationList(actionBar, navigationIndex);
		}
		
		final ListView lv = getListView();

		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.audio20580_background_image);
		}
		
		// True when a track-info request was showing or in progress before recreation; such a
		// start loads the playlist with a max age of 0.
		boolean gettingInfo = false;
		
		if (savedInstanceState != null) {
			boolean savedShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = savedShowingTrackInfo;
            gettingInfo = savedShowingTrackInfo;
            
            // An item saved mid-lookup counts as getting info even if the dialog was not showing.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
            	gettingInfo = true;
            }
	        
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// Restores a spinner request so onCreateOptionsMenu can show it on the new menu.
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");			
		}
		
		// While the manager is busy, the activity only waits for its broadcast. On a fresh start
		// it still works out whether the refresh action is needed, and it restarts the spinner
		// when an expansion is running.
		if (Audio20580_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio20580_track_types,
						R.array.Audio20580_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio20580_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio20580_track_types,
					R.array.Audio20580_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				long maxAge = 0;
				if (showingTrackInfo || gettingInfo) {
					maxAge = 0;
				} else {
					// 1000 x 60 x 60 x 24 = 86,400,000 ms, one day.
					maxAge = 1000L * 60L * 60L * 24L; // 1 day
				}
				
				loadPlaylist(maxAge);
			} else {
				// Non-expandable tracks need no manager round trip: the playlist is built at once
				// from the resource arrays with the stored modes.
				playlist = new PlaylistBuilder(this)
				.setId("Audio20580/playlist_213222_27966_20580")
				.setTrackResources(this, R.array.Audio20580_track_files,
							R.array.Audio20580_track_titles,
							R.array.Audio20580_track_descriptions,
							R.array.Audio20580_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName()).build();

				restoreListState(lv);
			}
		}
		
		// The hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this);
		
		StartupHelper.onActivityCreated(this);
	}		
	
	/**
	 * Menu entries use the group id for the action and the row position as the item id, which
	 * onContextItemSelected reads back. Nothing is added with no playlist or an invalid index, and
	 * the header falls back to a generic title when the item is null.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The list view is the only view registered for a context menu, so menuInfo is an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int menuIndex = (acmi.position + listOffset);

		if (playlist != null) {
			if (playlist.isValidIndex(menuIndex)) {
				AudioItem ai = playlist.getItem(menuIndex);

				if (ai != null) {
					menu.setHeaderTitle(ai.getTitle());
					menu.add(CONTEXT_MENU_TRACK_INFO, acmi.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneEnabled) {
					menu.add(CONTEXT_MENU_RINGTONE, acmi.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				
				if (notificationEnabled) {
					menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, acmi.position,
							0, R.string.audio_context_menu_notification_sound);
				}
				
				if (alarmEnabled) {
					menu.add(CONTEXT_MENU_ALARM_SOUND, acmi.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				
				if (shareEnabled) {
					menu.add(CONTEXT_MENU_SHARE, acmi.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}	
	
	/**
	 * Each dialog is built once per id and reused until removeDialog; finishTrackInfoRequest
	 * removes the info dialog so it is rebuilt with a fresh trackInfoView.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
			
		case DIALOG_STREAM_TRACK_INFO:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			trackInfoView = layoutInflater.inflate(
					R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(R.string.ok, new DialogOkFlagListener(this))
				.setOnCancelListener(new DialogCancelFlagListener2(this)).create();
			break;

		case DIALOG_STREAM_TRACK_WAIT:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTaskListener(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}	

	/**
	 * Inflates the list menu, then the default menu. With sharing on, the share provider gets an
	 * intent built now, so its text reflects the state at menu creation. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner requested earlier is started on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());					
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}			
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}	
	
	/**
	 * Cancels any running info lookup with interruption, then drops the service reference and the
	 * background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        trackInfoItem = null;	        
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Tapping a row plays it; the position plus listOffset gives the playlist index, and negative
	 * results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int index, long id) {
		int trackIndex = index + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, index, id);
	}
	
	/**
	 * Handled items return true. The shuffle items leave result false, so they also go on to
	 * ActivityNavigation and super. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(stopIntent);
			}
			result = true;
			break;
		case R.id.refresh:
			// The list position is saved before the refresh, so restoreListState can scroll back
			// when the expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}			
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			// Jumps to the service's current item when this playlist is playing and contains it;
			// otherwise a toast says no current track is available.
			if (isPlayingPlaylist() && playlist.indexOf(audioService.getCurrentItem()) != -1) {
				getListView().setSelection(playlist.indexOf(audioService.getCurrentItem()));
				result = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}

		if (!result) {
			result = ActivityNavigation.handleOptionsItem(this, item);
		}

		if (!result) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Saves the list position and playback state each time the screen loses the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.pauseSession();
		LifecycleHelper.onPause(this);
		super.onPause();
		
		savePlaybackState();
		
		configChanging = false;
	}

	/**
	 * Runs on every showDialog. For the info dialog it refreshes the views. For the wait dialog it
	 * starts the lookup: a stream-info task for live streams, a metadata task on an asset file
	 * descriptor for bundled assets, or a metadata load by URI otherwise. The running task is kept
	 * in trackInfoTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);		
		if (id == DIALOG_STREAM_TRACK_INFO) {
			updateTrackInfo();
		} else if (id == DIALOG_STREAM_TRACK_WAIT) {			
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {				
					trackInfoItem = item;
					
					StreamInfoTask task = 
							new StreamInfoTask(new StreamInfoCallback2(this, item));
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					
					TrackInfoCallback22 callback = new TrackInfoCallback22(this, item);
					
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						
						try {
							String name = item.getUri();
							// The asset path is the playlist's source folder joined with the
							// item's URI, or the URI alone when no folder is set. Example: folder
							// "audio" and URI "a.mp3" give "audio/a.mp3".
							String dir = playlist.getSourceFolder();
							String path;
							if (dir != null && !"".equals(dir)) {
								path = dir + "/" + name;
							} else {
								path = name;
							}
							final AssetManager mgr = getAssets();
							AssetFileDescriptor fd = mgr.openFd(path);
							task.execute(fd); 
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new ShowTrackInfoTask2(this, item));
							}
						}
					} else {
						MetadataLoadTask task = new MetadataLoadTask(
								callback);
						trackInfoTask = task;
						task.execute(new String[]{ item.getUri() });
					}
				}				
			} else {
				// With no item to look up, TrackInfoErrorTask2 is posted.
				if (handler != null) {
					// Posted rather than run directly, so it runs after onPrepareDialog has
					// returned.
					handler.post(new TrackInfoErrorTask2(this));
				}
			}
		}
	}			
	
	/**
	 * Closes the track-info dialog that still shows an earlier result, if there is one.
	 */
	final void finishTrackInfoRequest() {
		removeDialog(DIALOG_STREAM_TRACK_INFO);
	}

	/**
	 * The lookup is over: the task and its item are dropped, so a later save does not restart it.
	 */
	final void clearTrackInfoTask() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/**
	 * Copies the track-info fields into the dialog's views. onPrepareDialog runs it on every
	 * showing.
	 */
	final void updateTrackInfo() {
            // Nothing happens until showingTrackInfo is set and the dialog view exists.
            if (showingTrackInfo && trackInfoView != null) {
            	TextView textView;
            	
            	textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            	if (textView != null) {
            		// The title row always shows, with a placeholder when empty; each later row
            		// hides its heading, divider and text when its value is null or empty.
            		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            			textView.setText(trackInfoTitle);
            		} else {
            			textView.setText(getString(R.string.no_title));
            		}
            	}
            	
            	View heading = trackInfoView.findViewById(R.id.artist_heading);
            	View line = trackInfoView.findViewById(R.id.artist_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            		if (heading != null) {
            			heading.setVisibility(View.VISIBLE);
            		}
            		if (line != null) {
            			line.setVisibility(View.VISIBLE);
            		}
            		if (textView != null) {
            			textView.setText(trackInfoArtist);
            			textView.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (heading != null) {
            			heading.setVisibility(View.GONE);
            		}
            		if (line != null) {
            			line.setVisibility(View.GONE);
            		}
            		if (textView != null) {
            			textView.setVisibility(View.GONE);
            		}
            	}
				
            	heading = trackInfoView.findViewById(R.id.album_heading);
            	line = trackInfoView.findViewById(R.id.album_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.album_text);
            	
            	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            		if (heading != null) {
            			heading.setVisibility(View.VISIBLE);
            		}
            		if (line != null) {
            			line.setVisibility(View.VISIBLE);
            		}
            		if (textView != null) {
            			textView.setText(trackInfoAlbum);
            			textView.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (heading != null) {
            			heading.setVisibility(View.GONE);
            		}
            		if (line != null) {
            			line.setVisibility(View.GONE);
            		}
            		if (textView != null) {
            			textView.setVisibility(View.GONE);
            		}
            	}
            	
            	heading = trackInfoView.findViewById(R.id.year_heading);
            	line = trackInfoView.findViewById(R.id.year_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.year_text);
            	
            	if (trackInfoYear != null && trackInfoYear.length() > 0) {
            		if (heading != null) {
            			heading.setVisibility(View.VISIBLE);
            		}
            		if (line != null) {
            			line.setVisibility(View.VISIBLE);
            		}
            		if (textView != null) {
            			textView.setText(trackInfoYear);
            			textView.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (heading != null) {
            			heading.setVisibility(View.GONE);
            		}
            		if (line != null) {
            			line.setVisibility(View.GONE);
            		}
            		if (textView != null) {
            			textView.setVisibility(View.GONE);
            		}
            	}

            	heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            	line = trackInfoView.findViewById(R.id.shoutcast_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            	
            	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            		if (heading != null) {
            			heading.setVisibility(View.VISIBLE);
            		}
            		if (line != null) {
            			line.setVisibility(View.VISIBLE);
            		}
            		if (textView != null) {
            			textView.setText(trackInfoShoutcast);
            			textView.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (heading != null) {
            			heading.setVisibility(View.GONE);
            		}
            		if (line != null) {
            			line.setVisibility(View.GONE);
            		}
            		if (textView != null) {
            			textView.setVisibility(View.GONE);
            		}
            	}

            	heading = trackInfoView.findViewById(R.id.description_heading);
            	line = trackInfoView.findViewById(R.id.description_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.description_text);
            	
            	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            		if (heading != null) {
            			heading.setVisibility(View.VISIBLE);
            		}
            		if (line != null) {
            			line.setVisibility(View.VISIBLE);
            		}
            		if (textView != null) {
            			textView.setText(trackInfoDescription);
            			textView.setVisibility(View.VISIBLE);
            			
            			ScrollView sv;
            			
            			sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            			if (sv != null) {
            				// Posted to the scroll view's queue so it runs after the new text is
            				// laid out.
            				sv.post(new ScrollToOffsetTask(this, sv));
            			}
            		}
            	} else {
            		if (heading != null) {
            			heading.setVisibility(View.GONE);
            		}
            		if (line != null) {
            			line.setVisibility(View.GONE);
            		}
            		if (textView != null) {
            			textView.setVisibility(View.GONE);
            		}
            	}
			}
	}

	/**
	 * Each time the menu is shown, checks the submenu entries that match the stored shuffle and
	 * repeat modes; an unknown repeat value checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu shuffleModeMenu = item.getSubMenu();
			if (shuffleModeMenu != null) {
				PlayOrder playMode = getPlaylistMode();

				MenuItem option = null;
				if (playMode == PlayOrder.SEQUENTIAL) {
					option = shuffleModeMenu.findItem(R.id.shuffle_mode_off);
				} else {
					option = shuffleModeMenu.findItem(R.id.shuffle_mode_on);
				}
				if (option != null) {
					option.setChecked(true);
				}				
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu repeatModeMenu = item.getSubMenu();
			if (repeatModeMenu != null) {
				RepeatMode repeatMode = getRepeatMode();

				int resId = 0;
				switch (repeatMode) {
				case OFF:
					resId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				default:
					resId = R.id.repeat_mode_off;
					break;
				}
				MenuItem option = repeatModeMenu.findItem(resId);
				if (option != null) {
					option.setChecked(true);
				}
			}
		}		
		
		return super.onPrepareOptionsMenu(menu);
	}		
	
	/**
	 * On return from the stopped state, an expandable playlist is refreshed based on the manager's
	 * last status. EXPANDED triggers a new expansion and SAVED reloads the file with a one-day
	 * limit; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		LifecycleHelper.restartSession();
		if (playlistExpandable) {
			
			PlaylistStatus status = Audio20580_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 1000L * 60L * 60L * 24L; // 1 day
				loadPlaylist(maxAge);
			}
		}
	}
		
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The list state is applied once and cleared, so a later resume does not jump back to it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}	

	/**
	 * Saves the list scroll, the pending info item, the dialog result and scroll offset, the
	 * refresh flags and the title. onCreate reads the same keys back, so key names must match on
	 * both sides.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View v = trackInfoView.findViewById(R.id.scrollview);
				if (v != null) {
					// The scroll offset is saved only while the dialog is showing; otherwise no
					// offset is saved and onCreate reads 0.
					trackInfoScrollY = v.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);			
		
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}	
	
	/**
	 * Binds the audio service unless a bind is done or pending, and registers each of the three
	 * receivers only when its field is null, which onStop restores. It then refreshes the seek bar
	 * from whatever service state is available.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ActivityNavigation.selectNavigationItem(getSupportActionBar(), navigationIndex);

		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent playIntent = new Intent("com.mivorio.dev27966.app213222.audio.action.START", null,
					this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev27966.app213222.extra.PLAYER_TYPE", 0);
									
			bindService(playIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev27966.app213222.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev27966.app213222.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev27966.app213222.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev27966.app213222.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev27966.app213222.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio20580$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev27966.app213222.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev27966.app213222.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio20580$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}		
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter
			.addAction("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev27966.app213222.Audio20580.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio20580$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is still saving or expanding, and cancels
	 * the pending cache task. It unbinds and unregisters the receivers so broadcasts stop writing
	 * into this activity, then drops the view references and hides the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			if (!Audio20580_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceBound || serviceBinding) {
			// Unbinding also covers a bind still in flight, and both flags reset so the next
			// onStart binds again.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}		
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		trackTitle = null;
		seekBar = null;
		hideRefreshProgress();
		
		LifecycleHelper.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	
}
