/*
 * Wraps a platform MediaPlayer and keeps its own copy of the player state, so each call can be
 * checked before it reaches the player. Most commands record themselves as lastCommand, then ask
 * the command whether the current state allows it; most throw IllegalStateException when it does
 * not. The state moves through these calls and through three adapters on the player, which set
 * PREPARED, PLAYBACK_COMPLETED or ERROR before calling the caller's listener. For http, https and
 * rtsp sources the wrapper also keeps a wall-clock position, which it uses while the player
 * reports 0.
 */
package com.mivorio.dev27966.app213222;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper {
	MediaPlayer mediaPlayer;
	/**
	 * Written by this class and by its listener adapters, and read by every command check.
	 */
	volatile PlayerState state;
	DataSourceType sourceType;
	String dataSource;
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	/**
	 * The last command whose shouldRecord() returned true; recreate resets it to NONE.
	 */
	volatile MediaCommand lastCommand;
	private SourceListener sourceListener;
	private ProgressListener progressListener;
	/**
	 * Set from the source's scheme in setDataSource, and cleared once the player reports a nonzero
	 * position, after which only the platform position is used.
	 */
	boolean isStreaming;
	private long accumulatedPositionMillis;
	/**
	 * Wall-clock time at which the stream clock last started; 0 means the clock is stopped.
	 */
	long playStartMillis;
	MediaPlayerHolder holder;
	/**
	 * Created once and reinstalled on every new player, so the state keeps following the
	 * callbacks.
	 */
	private MediaPlayer.OnPreparedListener preparedForwarder;
	private MediaPlayer.OnCompletionListener completionForwarder;
	private MediaPlayer.OnErrorListener errorForwarder;

	MediaPlayerWrapper() {
		this.state = PlayerState.IDLE;
		this.sourceType = DataSourceType.NONE;
		this.dataSource = "";
		this.lastCommand = MediaCommand.NONE;
		this.preparedForwarder = new PreparedListenerAdapter(this);
		this.completionForwarder = new CompletionListenerAdapter(this);
		this.errorForwarder = new ErrorListenerAdapter(this);
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnPreparedListener(this.preparedForwarder);
		this.mediaPlayer.setOnCompletionListener(this.completionForwarder);
		this.mediaPlayer.setOnErrorListener(this.errorForwarder);
	}

	private boolean isPreparing() {
		return this.state == PlayerState.PREPARING;
	}

	/**
	 * Replaces the player with a fresh IDLE one, clears the source and its hand-kept position, and
	 * reattaches every listener set so far.
	 */
	public final void recreate() {
		// A player that is still preparing is released on a separate thread
		if (this.isPreparing()) {
			(new Thread(new MediaPlayerReleaser(this.mediaPlayer))).start();
		} else if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
		}

		this.mediaPlayer = new MediaPlayer();
		this.setState(PlayerState.IDLE);
		this.lastCommand = MediaCommand.NONE;

		// With sourceType NONE, isRemoteSource returns false until a new source is set.
		this.sourceType = DataSourceType.NONE;
		this.dataSource = "";
		this.accumulatedPositionMillis = this.playStartMillis = 0L;
		this.mediaPlayer.setOnPreparedListener(this.preparedForwarder);
		this.mediaPlayer.setOnCompletionListener(this.completionForwarder);
		this.mediaPlayer.setOnErrorListener(this.errorForwarder);
		// The new player has no listeners, so each optional listener that has been set is attached
		// again.
		if (this.bufferingUpdateListener != null) {
			this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
		}

		if (this.infoListener != null) {
			this.mediaPlayer.setOnInfoListener(this.infoListener);
		}

		if (this.seekCompleteListener != null) {
			this.mediaPlayer.setOnSeekCompleteListener(this.seekCompleteListener);
		}

		if (this.videoSizeChangedListener != null) {
			this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
		}

	}

	public final void setVolume(float leftVolume, float rightVolume) {
		this.recordCommand(MediaCommand.SET_VOLUME);
		if (this.isCommandAllowed(MediaCommand.SET_VOLUME)) {
			this.mediaPlayer.setVolume(leftVolume, rightVolume);
		} else {
			throw new IllegalStateException();
		}
	}

	public final void seekTo(int msec) {
		this.recordCommand(MediaCommand.SEEK_TO);
		if (this.isCommandAllowed(MediaCommand.SEEK_TO)) {
			this.mediaPlayer.seekTo(msec);
			// For streams, the seek target becomes the banked time, and the clock restarts only
			// while STARTED. For example, seekTo(30000) while paused makes the estimate 30000
			// until start.
			if (this.isStreaming) {
				this.accumulatedPositionMillis = msec;
				this.playStartMillis = this.state == PlayerState.STARTED ? System.currentTimeMillis() : 0L;
			}
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Called before the state check, so a call that is then rejected is still recorded.
	 */
	final void recordCommand(MediaCommand command) {
		if (command.shouldRecord()) {
			this.lastCommand = command;
		}

	}

	final void setState(PlayerState newState) {
		if (newState != this.state) {
			this.state = newState;
		}

	}

	public final void setDataSource(String path) throws IOException {
		this.recordCommand(MediaCommand.SET_DATA_SOURCE);
		// Only IDLE is accepted. Any of the three listed failures moves the state to ERROR and
		// rethrows.
		if (this.state != PlayerState.IDLE) {
			throw new IllegalStateException();
		} else {
			try {
				this.mediaPlayer.setDataSource(path);
				this.sourceType = DataSourceType.PATH_OR_URL;
				this.dataSource = path;
				// INITIALIZED is set before isRemoteSource runs, because that check needs a
				// playable state and IDLE is not one.
				this.setState(PlayerState.INITIALIZED);
				this.isStreaming = this.isRemoteSource();
			} catch (IllegalArgumentException e) {
				this.setState(PlayerState.ERROR);
				throw e;
			} catch (IllegalStateException e) {
				this.setState(PlayerState.ERROR);
				throw e;
			} catch (IOException e) {
				this.setState(PlayerState.ERROR);
				throw e;
			}

		}
	}

	/**
	 * A part of an open file, such as an asset's descriptor; never a stream.
	 */
	public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		this.recordCommand(MediaCommand.SET_DATA_SOURCE);
		if (this.state != PlayerState.IDLE) {
			throw new IllegalStateException();
		} else {
			try {
				this.mediaPlayer.setDataSource(fd, offset, length);
				this.sourceType = DataSourceType.FILE_DESCRIPTOR;
				this.dataSource = "";
				this.setState(PlayerState.INITIALIZED);
				this.isStreaming = false;
			} catch (IllegalArgumentException | IllegalStateException | IOException e) {
				this.setState(PlayerState.ERROR);
				throw e;
			}
		}
	}

	public final void setAudioStreamType(int streamType) {
		this.recordCommand(MediaCommand.SET_AUDIO_STREAM_TYPE);
		if (this.isCommandAllowed(MediaCommand.SET_AUDIO_STREAM_TYPE)) {
			this.mediaPlayer.setAudioStreamType(streamType);
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * PREPARING until the prepared listener marks PREPARED (or the error listener ERROR).
	 */
	public final void prepareAsync() {
		this.recordCommand(MediaCommand.PREPARE);
		if (this.isCommandAllowed(MediaCommand.PREPARE)) {
			// Set before the call so that the PREPARED or ERROR set later by an adapter is not
			// overwritten.
			this.setState(PlayerState.PREPARING);
			this.mediaPlayer.prepareAsync();
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * For streams the hand-kept clock starts here; pause banks it.
	 */
	public final void start() {
		this.recordCommand(MediaCommand.START);
		if (this.isCommandAllowed(MediaCommand.START)) {
			this.mediaPlayer.start();
			if (this.isStreaming) {
				this.playStartMillis = System.currentTimeMillis();
			}

			// Set after the player call, so if that call throws the state does not change.
			this.setState(PlayerState.STARTED);
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * The duration in ms, or -1 when it is unknown or the state does not allow the query.
	 */
	public final int getDuration() {
		this.recordCommand(MediaCommand.GET_DURATION);
		return this.isCommandAllowed(MediaCommand.GET_DURATION) ? this.mediaPlayer.getDuration() : -1;
	}

	public final void setLooping(boolean looping) {
		this.recordCommand(MediaCommand.SET_LOOPING);
		if (this.isCommandAllowed(MediaCommand.SET_LOOPING)) {
			this.mediaPlayer.setLooping(looping);
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * True in INITIALIZED, PREPARING, PREPARED, PAUSED and PLAYBACK_COMPLETED, and whenever
	 * isPlaying reports true. Calling isPlaying here also records IS_PLAYING.
	 */
	public final boolean isPlayable() {
		return this.isPlaying() || this.isPaused() || this.state == PlayerState.INITIALIZED || this.state == PlayerState.PREPARING || this.state == PlayerState.PREPARED || this.state == PlayerState.PLAYBACK_COMPLETED;
	}

	public final boolean isCommandAllowed(MediaCommand command) {
		return command.isAllowedIn(this.state);
	}

	public final boolean isRemoteSource() {
		// The scheme is matched case-insensitively. The length guards keep substring from
		// throwing: "http" has four characters, fails every guard and gives false.
		return this.isPlayable() && this.sourceType == DataSourceType.PATH_OR_URL && this.dataSource != null && (this.dataSource.length() > 4 && "http:".equalsIgnoreCase(this.dataSource.substring(0, 5)) || this.dataSource.length() > 5 && "https:".equalsIgnoreCase(this.dataSource.substring(0, 6)) || this.dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(this.dataSource.substring(0, 5)));
	}

	public final boolean isPlaying() {
		this.recordCommand(MediaCommand.IS_PLAYING);
		return this.isCommandAllowed(MediaCommand.IS_PLAYING) && this.mediaPlayer.isPlaying();
	}

	public final boolean isPaused() {
		return this.state == PlayerState.PAUSED;
	}

	public final void pause() {
		this.recordCommand(MediaCommand.PAUSE);
		if (this.isCommandAllowed(MediaCommand.PAUSE)) {
			this.mediaPlayer.pause();
			// Adds the elapsed wall time to the banked time. For example, a stream started at
			// 10000 with 2000 banked and paused at 14000 banks 6000; the clock then stops at 0.
			if (this.isStreaming && this.playStartMillis > 0L) {
				this.accumulatedPositionMillis += System.currentTimeMillis() - this.playStartMillis;
				this.playStartMillis = 0L;
			}

			this.setState(PlayerState.PAUSED);
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Runs in any state without a check, moves to IDLE and zeroes the stream clock.
	 */
	public final void reset() {
		this.recordCommand(MediaCommand.RESET);
		this.mediaPlayer.reset();
		if (this.isStreaming) {
			this.playStartMillis = this.accumulatedPositionMillis = 0L;
		}

		this.setState(PlayerState.IDLE);
	}

	public final synchronized void release() {
		// PREPARING is read before the switch to RELEASING, which would hide it. A player that is
		// still preparing is released on a background thread.
		boolean wasPreparing = this.isPreparing();
		this.recordCommand(MediaCommand.RELEASE);
		this.setState(PlayerState.RELEASING);
		if (wasPreparing) {
			(new Thread(new MediaPlayerReleaser(this.mediaPlayer))).start();
		} else if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
		}

		this.setState(PlayerState.RELEASED);
		this.mediaPlayer = null;
	}

	public final int getCurrentPosition() {
		this.recordCommand(MediaCommand.GET_CURRENT_POSITION);
		int position = 0;
		if (this.isCommandAllowed(MediaCommand.GET_CURRENT_POSITION)) {
			if (this.isStreaming) {
				position = this.mediaPlayer.getCurrentPosition();
				// While a stream reports 0, the position is estimated from the wall clock
				if (position == 0) {
					// For example, 5000 banked with the clock started 3000 ms ago gives 8000.
					if (this.accumulatedPositionMillis > 0L || this.playStartMillis > 0L) {
						long elapsed = this.accumulatedPositionMillis;
						if (this.playStartMillis > 0L) {
							elapsed += System.currentTimeMillis() - this.playStartMillis;
						}

						position = (int) elapsed;
					}
				} else {
					// The first nonzero report ends the estimate for this source: the clock is
					// cleared and streaming is turned off.
					this.accumulatedPositionMillis = this.playStartMillis = 0L;
					this.isStreaming = false;
				}
			} else {
				position = this.mediaPlayer.getCurrentPosition();
			}
		}

		return position;
	}
}
