/*
 * Steps one MediaPlayerWrapper through PlaybackState values. Intents reach onStartCommand and are
 * sent to the play, pause, skip, rewind, stop or URL handlers. prepareSource loads a track, and
 * the asynchronous prepare ends in the prepared listener set up in onCreate, which starts playback
 * unless a pause arrived meanwhile. Every state change goes through setPlaybackState, which copies
 * it into the playlist and broadcasts it, and updateNotification keeps the service in the
 * foreground while a track is loaded. The end of a track follows the playlist's advance rules, and
 * errors stop playback.
 */
package com.mivorio.dev27966.app213222;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the current track of the playlist a screen hands it, through a MediaPlayerWrapper.
 * Screens bind it to install the playlist and read its state, and drive it with intents named
 * by the get*Action methods; it answers with the broadcasts below. SoundboardService replaces
 * the action names and the hooks.
 */
public class AudioService extends Service
	implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String ACTION_START = "com.mivorio.dev27966.app213222.audio.action.START";
	public static final String ACTION_PLAY = "com.mivorio.dev27966.app213222.audio.action.PLAY";
	public static final String ACTION_PAUSE = "com.mivorio.dev27966.app213222.audio.action.PAUSE";
	public static final String ACTION_STOP = "com.mivorio.dev27966.app213222.audio.action.STOP";
	public static final String ACTION_SKIP = "com.mivorio.dev27966.app213222.audio.action.SKIP";
	public static final String ACTION_REWIND = "com.mivorio.dev27966.app213222.audio.action.REWIND";
	public static final String ACTION_URL = "com.mivorio.dev27966.app213222.audio.action.URL";

	public static final String EXTRA_TRACK_INDEX = "com.mivorio.dev27966.app213222.extra.TRACK_INDEX";
	public static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev27966.app213222.extra.PLAYER_TYPE";
	public static final String EXTRA_STATE = "com.mivorio.dev27966.app213222.extra.STATE";
	public static final String EXTRA_SEEK_POSITION = "com.mivorio.dev27966.app213222.extra.SEEK_POSITION";
	public static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev27966.app213222.extra.NOW_PLAYING_TEXT";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev27966.app213222.extra.ERROR_MESSAGE";

	public static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev27966.app213222.broadcast.STATE_CHANGED";
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
		"com.mivorio.dev27966.app213222.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev27966.app213222.broadcast.POSITION_CHANGED";
	public static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev27966.app213222.broadcast.TRACK_CHANGED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev27966.app213222.broadcast.ERROR";

	private static final int NOTIFICATION_ID = 1;

	/**
	 * Created in onCreate and released in onDestroy; prepareSource recreates the player if it
	 * finds it released.
	 */
	MediaPlayerWrapper player;
	AudioFocusHelper audioFocusHelper;
	/**
	 * Written both by this service and by AudioFocusHelper's callback.
	 */
	FocusState focusState = FocusState.NoFocus;
	// Read by the screens' cache tasks on background threads.
	volatile PlaybackState playbackState = PlaybackState.Stopped;

	/**
	 * Methods copy this field into a local first, so a setPlaylist call during a method cannot
	 * switch lists partway through.
	 */
	private volatile Playlist playlist;
	private volatile AudioItem currentItem;
	private volatile boolean streaming;
	/**
	 * Set by pause while Preparing or by setStopRequested. Cleared by the prepared listener when
	 * it turns the request into Paused, and by every stopPlayback.
	 */
	private volatile boolean stopRequested;
	private String title = "";
	private String nowPlayingText = "";
	/**
	 * Taken from START intents, binds and play requests, keeping the old value when the extra is
	 * missing, and sent with every STATE_CHANGED broadcast.
	 */
	private int playerType;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * The repeat mode and play order are kept for when no playlist is set; the getters prefer the
	 * playlist's own values.
	 */
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;

	/**
	 * onStartCommand compares actions through these getters, so an override changes which actions
	 * are handled; START and URL stay fixed.
	 */
	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	/**
	 * The action that moves to the next track.
	 */
	public String getSkipAction() {
		return ACTION_SKIP;
	}

	/**
	 * The action that moves to the previous track.
	 */
	public String getRewindAction() {
		return ACTION_REWIND;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayerWrapper();
		// Playback starts here, before onPrepared runs, so an override of onPrepared only has to
		// show the new state. A pause asked for while preparing leaves the track paused instead.
		player.preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (stopRequested) {
					stopRequested = false;
					// Focus is not requested on this path; resume requests it when the paused
					// track is started later.
					setPlaybackState(PlaybackState.Paused);
					updateNotification();
				} else {
					// Playback starts even if the focus request is refused.
					requestAudioFocus();
					player.start();
					AudioService.this.onPrepared(mp);
				}
			}
		};
		player.completionListener = this;
		player.errorListener = this;
		audioFocusHelper = new AudioFocusHelper(this);
		onPlayerCreated();
	}

	@Override
	public void onDestroy() {
		// Stopping before release means reset runs on a live player and the Stopped broadcast and
		// notification removal still happen.
		stopPlayback();
		player.release();
		onPlayerReleased();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (intent != null && ACTION_START.equals(intent.getAction())) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		}
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_START.equals(action)) {
				playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			} else if (getPlayAction().equals(action)) {
				handlePlayRequest(intent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getSkipAction().equals(action)) {
				skip();
			} else if (getStopAction().equals(action)) {
				stopPlayback();
			} else if (getRewindAction().equals(action)) {
				rewind();
			} else if (ACTION_URL.equals(action)) {
				playUrl(intent);
			}
		}
		// The system does not restart the service by itself after its process is killed.
		return START_NOT_STICKY;
	}

	/**
	 * The stream the player and the audio focus use.
	 */
	int getAudioChannel() {
		return AudioManager.STREAM_MUSIC;
	}

	/**
	 * How long the focus is wanted, as an AudioManager.AUDIOFOCUS_GAIN... value.
	 */
	int getFocusDurationHint() {
		return AudioManager.AUDIOFOCUS_GAIN;
	}

	void requestAudioFocus() {
		// The request is made only while focus is not held, and a refusal leaves the state at
		// NoFocus without blocking playback.
		if ((focusState != FocusState.Focused)
		&& (audioFocusHelper != null)
		&& audioFocusHelper.requestFocus(getFocusDurationHint())) {
			focusState = FocusState.Focused;
		}
	}

	private void giveUpAudioFocus() {
		// If abandoning fails, the state stays Focused, so a later stop tries again.
		if ((focusState == FocusState.Focused)
		&& (audioFocusHelper != null)
		&& audioFocusHelper.abandonFocus()) {
			focusState = FocusState.NoFocus;
		}
	}

	/**
	 * Plays the track at TRACK_INDEX; -1 plays the playlist's current track, or with none selected
	 * the first in its play order. The track already loaded goes on playing, or resumes when paused.
	 */
	void handlePlayRequest(Intent intent) {
		// The player type is picked up even when no playlist is set.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		Playlist list = playlist;
		if (list == null) {
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		// Example: with no track selected, -1 makes the playlist move to the first track in its
		// play order, and that index is then used.
		if (index == -1) {
			if (list.getCurrentIndex() == -1) {
				list.moveToNext(TrackAdvance.MANUAL);
			}
			index = list.getCurrentIndex();
		}
		AudioItem item = list.getItem(index);
		// When there is no item, the method returns before setCurrentIndex.
		if (item == null) {
			return;
		}
		list.setCurrentIndex(index);
		// For the same track while Playing or Preparing nothing happens, and Paused resumes; a
		// stopped service or a different track reloads from the start.
		if ((playbackState != PlaybackState.Stopped) && AudioItem.isSame(item, currentItem)) {
			if (playbackState == PlaybackState.Paused) {
				resume();
			}
		} else {
			playItem(item);
		}
	}

	private void resume() {
		// If the wrapper does not allow START, the request is ignored without changing the state.
		if (player.isCommandAllowed(MediaCommand.START)) {
			requestAudioFocus();
			player.start();
			setPlaybackState(PlaybackState.Playing);
			updateNotification();
		}
	}

	/**
	 * Pauses a playing track; a track still preparing stays paused once prepared. The flag gives
	 * up the audio focus too (false when the focus was lost already).
	 */
	void pause(boolean abandonFocus) {
		// Paused or Stopped tracks are left alone; a Preparing track only sets the flag, which the
		// prepared listener turns into Paused.
		if (playbackState == PlaybackState.Playing && player.isCommandAllowed(MediaCommand.PAUSE)) {
			player.pause();
			setPlaybackState(PlaybackState.Paused);
			if (abandonFocus) {
				giveUpAudioFocus();
			}
			updateNotification();
			onPlaybackPaused();
		} else if (playbackState == PlaybackState.Preparing) {
			stopRequested = true;
		}
	}

	/**
	 * Next track, by the playlist's play order; at the end of the list only ALL_TRACKS goes on.
	 */
	void skip() {
		Playlist list = playlist;
		if (list != null) {
			if (list.moveToNext(TrackAdvance.MANUAL)) {
				changeTrack(list);
			}
		}
	}

	/**
	 * Previous track; before the first only ALL_TRACKS goes on.
	 */
	void rewind() {
		Playlist list = playlist;
		if (list != null) {
			if (list.moveToPrevious()) {
				changeTrack(list);
			}
		}
	}

	/**
	 * A stopped service only follows the playlist's new current track; otherwise it plays it.
	 */
	private void changeTrack(Playlist list) {
		// Only TRACK_CHANGED goes out, so screens show the new selection without starting
		// playback.
		if (playbackState == PlaybackState.Stopped) {
			sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
		} else {
			AudioItem item = list.getItem(list.getCurrentIndex());
			if (item != null) {
				playItem(item);
			} else {
				stopPlayback();
			}
		}
	}

	void stopPlayback() {
		// The flag is cleared even when already stopped, so an old pause request cannot hold back
		// the next prepared track.
		stopRequested = false;
		if (playbackState != PlaybackState.Stopped) {
			// The fields are cleared before the state broadcast so receivers that query the
			// service see no title. updateNotification runs after the state is set because it
			// reads playbackState to decide whether to remove the notification.
			player.reset();
			currentItem = null;
			streaming = false;
			title = "";
			nowPlayingText = "";
			setPlaybackState(PlaybackState.Stopped);
			giveUpAudioFocus();
			updateNotification();
			onPlaybackStopped();
		}
	}

	/**
	 * Plays the intent's data URI, outside any playlist.
	 */
	void playUrl(Intent intent) {
		String url = intent.getDataString();
		if (url != null && url.length() > 0) {
			// With currentItem null, handlePlayRequest's isSame check always fails for this URL,
			// and onCompletion stops instead of advancing.
			currentItem = null;
			prepareSource(url, url, false);
			handleUrl(url);
		}
	}

	private void playItem(AudioItem item) {
		currentItem = item;
		prepareSource(item.getUri(), item.getTitle(), item.isAsset());
	}

	/**
	 * Announces the track (Preparing, its text, TRACK_CHANGED), then prepares it: an asset by its
	 * descriptor from the playlist's source folder, anything else by its URI. A source that cannot
	 * be set stops the service with an ERROR broadcast.
	 */
	private void prepareSource(String uri, String sourceTitle, boolean asset) {
		title = sourceTitle == null ? "" : sourceTitle;
		nowPlayingText = title;
		setPlaybackState(PlaybackState.Preparing);
		updateCaption(title);
		sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
		try {
			// setDataSource needs an idle player: a released wrapper is recreated and any state
			// other than IDLE is reset.
			if (player.state == PlayerState.RELEASED) {
				player.recreate();
			} else if (player.state != PlayerState.IDLE) {
				player.reset();
			}
			player.setAudioStreamType(getAudioChannel());
			if (asset) {
				String filename = uri;
				Playlist list = playlist;
				String sourceFolder = list == null ? null : list.getSourceFolder();
				// Example: folder "sounds" and URI "bell.mp3" open "sounds/bell.mp3"; a null or
				// empty folder opens the URI as it is.
				if (sourceFolder != null && !"".equals(sourceFolder)) {
					filename = sourceFolder + "/" + filename;
				}
				AssetFileDescriptor afd = getAssets().openFd(filename);
				try {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					// The descriptor may be closed once setDataSource has returned.
					afd.close();
				}
			} else {
				player.setDataSource(uri);
			}
			streaming = player.isRemoteSource();
			// Returns at once; the prepared listener or onError finishes the load.
			player.prepareAsync();
			updateNotification();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			// The title is copied before stopPlayback clears it, so the message still names the
			// track.
			String failedTitle = title;
			stopPlayback();
			broadcastError("Unable to play " + failedTitle);
		}
	}

	/**
	 * The end of a track moves on by the playlist's repeat and play order; where it leaves no
	 * track, playback stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Playlist list = playlist;
		AudioItem next = null;
		// A null currentItem means a URL from playUrl was playing, which never advances and so
		// stops at its end.
		if (list != null && currentItem != null && list.moveToNext(TrackAdvance.AUTOMATIC)) {
			next = list.getItem(list.getCurrentIndex());
		}
		if (next != null) {
			playItem(next);
		} else {
			stopPlayback();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Stopped goes out first, since the screens blank the title on Stopped.
		String failedTitle = title;
		stopPlayback();
		broadcastError("Unable to play " + failedTitle);
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}

	/**
	 * Marks the prepared (and started) track Playing.
	 */
	public void onPrepared(MediaPlayer mp) {
		setPlaybackState(PlaybackState.Playing);
		// Sends the title again as the now-playing text after playback starts.
		updateCaption(getTitle());
		updateNotification();
	}

	protected void onPlayerCreated() {
		// Nothing more to set up for the base service.
	}

	protected void onPlayerReleased() {
		// Nothing more to release for the base service.
	}

	protected void onPlaybackStopped() {
		// Nothing more to do for the base service.
	}

	protected void onPlaybackPaused() {
		// Nothing more to do for the base service.
	}

	/**
	 * Called once a URL from playUrl is preparing.
	 */
	protected void handleUrl(String url) {
		// The base service needs nothing more.
	}

	/**
	 * For services that take their playlist as JSON; AudioService takes it through setPlaylist.
	 */
	protected void handlePlaylist(String jsonString, long currentIndex) {
		// The base service receives no JSON playlists.
	}

	/**
	 * Sets the state, copies it to the playlist and broadcasts STATE_CHANGED.
	 */
	void setPlaybackState(PlaybackState state) {
		// The field is set before broadcasting, so a receiver that calls getState sees the new
		// value.
		playbackState = state;
		Playlist list = playlist;
		if (list != null) {
			list.setPlaybackState(state);
		}
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		sendBroadcast(intent);
	}

	/**
	 * The title of the track being played ("" when none).
	 */
	String getTitle() {
		return title;
	}

	/**
	 * Sets the now-playing text and broadcasts NOW_PLAYING_TEXT_CHANGED.
	 */
	void updateCaption(String caption) {
		nowPlayingText = caption;
		Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, caption);
		sendBroadcast(intent);
	}

	/**
	 * While a track is loaded the service runs in the foreground with an ongoing notification
	 * showing the now-playing text; once stopped the notification goes.
	 */
	@SuppressWarnings("deprecation")
	void updateNotification() {
		if (playbackState == PlaybackState.Stopped) {
			// True also removes the notification.
			stopForeground(true);
		} else {
			Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(nowPlayingText)
				.setOngoing(true)
				.build();
			// The same id every time, so each update replaces the shown notification instead of
			// adding another.
			startForeground(NOTIFICATION_ID, notification);
		}
	}

	private void broadcastError(String message) {
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * May be null.
	 */
	public void setPlaylist(Playlist newPlaylist) {
		// The new list's playback state is left as it was until notifyPlaylistChanged is called.
		playlist = newPlaylist;
	}

	/**
	 * Brings the playlist set last in step with the service's state.
	 */
	public void notifyPlaylistChanged() {
		Playlist list = playlist;
		if (list != null) {
			list.setPlaybackState(playbackState);
		}
	}

	/**
	 * True keeps a track that is still preparing from starting; the screens clear it before each
	 * command.
	 */
	public void setStopRequested(boolean requested) {
		stopRequested = requested;
	}

	/**
	 * Adopts a screen's play order for the service's playlist (shuffling it when it becomes
	 * SHUFFLE).
	 */
	public void setPlaybackMode(PlayOrder order) {
		playOrder = order;
		Playlist list = playlist;
		// The list is reshuffled only when its order actually changes, so setting SHUFFLE twice
		// keeps the first shuffle; with no playlist only the field is stored.
		if (list != null && list.getPlayOrder() != order) {
			list.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				list.shuffle();
			}
		}
	}

	public PlayOrder getPlayOrder() {
		Playlist list = playlist;
		return list != null ? list.getPlayOrder() : playOrder;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		Playlist list = playlist;
		if (list != null) {
			list.setRepeatMode(mode);
		}
	}

	public RepeatMode getRepeatMode() {
		Playlist list = playlist;
		return list != null ? list.getRepeatMode() : repeatMode;
	}

	public PlaybackState getState() {
		return playbackState;
	}

	public boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	/**
	 * True while the loaded track comes from a remote URL.
	 */
	public boolean isStreaming() {
		return streaming;
	}

	public boolean hasCurrentTrack() {
		return playbackState != PlaybackState.Stopped;
	}

	/**
	 * The playlist item being played, null when stopped or playing a URL.
	 */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/**
	 * The position in ms, -1 when no track is loaded or the player cannot tell yet.
	 */
	public int getPosition() {
		if (playbackState == PlaybackState.Stopped || !player.isCommandAllowed(MediaCommand.GET_CURRENT_POSITION)) {
			return -1;
		}
		return player.getCurrentPosition();
	}

	/**
	 * The duration in ms, -1 when unknown.
	 */
	public int getDuration() {
		if (playbackState == PlaybackState.Stopped) {
			return -1;
		}
		return player.getDuration();
	}

	/**
	 * Seeks when the player allows it (never throws) and broadcasts POSITION_CHANGED.
	 */
	public void seekTo(int msec) {
		// POSITION_CHANGED carries the requested position, not one read back from the player.
		if (playbackState != PlaybackState.Stopped && player.isCommandAllowed(MediaCommand.SEEK_TO)) {
			player.seekTo(msec);
			Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, msec);
			sendBroadcast(intent);
		}
	}
}
