/*
 * Reads playback settings from the default SharedPreferences through static methods only.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's playback preferences, from the app's default preferences.
 */
public final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/**
	 * The stored player type, STREAM when none is stored.
	 */
	public static PlayerType getPlayerType(Context context) {
		// The default applies only when the key is absent. A stored string that names no
		// PlayerType makes valueOf throw IllegalArgumentException.
		return PlayerType.valueOf(
			PreferenceManager.getDefaultSharedPreferences(context)
				.getString("playerType", PlayerType.STREAM.name()));
	}
}
