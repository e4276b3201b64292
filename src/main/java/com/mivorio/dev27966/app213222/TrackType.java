/*
 * Kinds of playlist entry, each with the short code used in resources and saved playlists;
 * fromCode maps a code back to its kind.
 */
package com.mivorio.dev27966.app213222;

/**
 * Kind of a playlist entry, spelled in the R.array.*_track_types resources as "asset", "remote",
 * "stream" or "m3u".
 */
public enum TrackType {
	ASSET("asset"),			// a file in the playlist's asset folder
	REMOTE_FILE("remote"),	// a file at an http(s) URL, which may be downloaded
	LIVE_STREAM("stream"),	// a live stream at an http(s) URL
	M3U_PLAYLIST("m3u");	// an .m3u list, replaced by its tracks when the playlist is expanded

	private final String code;

	private TrackType(String code) {
		this.code = code;
	}

	/**
	 * The spelling used in the track type resources and in saved playlists.
	 */
	String getCode() {
		return code;
	}

	/**
	 * A linear search over the four values. A null or unknown code matches none of them and throws
	 * IllegalArgumentException, which PlaylistSerializer turns into an IOException.
	 */
	static TrackType fromCode(String code) {
		for (TrackType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown track type: " + code);
	}

	boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	boolean isLocal() {
		return this == ASSET;
	}
}
