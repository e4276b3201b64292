/*
 * Pairs every player call with the PlayerStates that accept it and with whether it counts as the
 * last command. isAllowedIn is a plain set lookup, so a state left out of a constant's list makes
 * it return false. Commands built with false are queries and are not recorded.
 */
package com.mivorio.dev27966.app213222;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Calls the wrapper checks against its tracked state, each with the PlayerStates in which
 * MediaPlayer accepts it. Queries are not recorded as the last command.
 */
public enum MediaCommand {
	/**
	 * Built with no states, so isAllowedIn is false for every state.
	 */
	NONE(false),
	SET_VOLUME(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
			PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
	SEEK_TO(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
	/**
	 * Only IDLE accepts a data source; in every other tracked state isAllowedIn refuses it.
	 */
	SET_DATA_SOURCE(true, PlayerState.IDLE),
	SET_LOOPING(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
			PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
	SET_AUDIO_STREAM_TYPE(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED,
			PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
	/**
	 * PREPARE needs INITIALIZED or STOPPED, so a STOPPED player must prepare again before START,
	 * which does not list STOPPED.
	 */
	PREPARE(true, PlayerState.INITIALIZED, PlayerState.STOPPED),
	START(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
	/**
	 * Neither IS_PLAYING nor GET_CURRENT_POSITION lists ERROR or PREPARING, so both queries are
	 * refused there.
	 */
	IS_PLAYING(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
			PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
	PAUSE(true, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
	/**
	 * RESET and RELEASE are the only commands allowed in ERROR or PREPARING.
	 */
	RESET(true, PlayerState.IDLE, PlayerState.ERROR, PlayerState.INITIALIZED, PlayerState.PREPARING,
			PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED,
			PlayerState.PAUSED),
	RELEASE(true, PlayerState.IDLE, PlayerState.ERROR, PlayerState.INITIALIZED, PlayerState.PREPARING,
			PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED,
			PlayerState.PAUSED),
	GET_CURRENT_POSITION(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
			PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
	GET_DURATION(false, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED,
			PlayerState.PLAYBACK_COMPLETED);

	private final boolean recorded;
	private final EnumSet<PlayerState> allowedStates;

	MediaCommand(boolean pRecorded, PlayerState... pAllowedStates) {
		this.recorded = pRecorded;
		// noneOf plus addAll accepts an empty argument list, which NONE passes; EnumSet.copyOf on
		// an empty list would throw.
		this.allowedStates = EnumSet.noneOf(PlayerState.class);
		this.allowedStates.addAll(Arrays.asList(pAllowedStates));
	}

	public final boolean shouldRecord() {
		return this.recorded;
	}

	public final boolean isAllowedIn(PlayerState state) {
		return this.allowedStates.contains(state);
	}
}
