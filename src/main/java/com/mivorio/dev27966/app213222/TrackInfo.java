/*
 * Unchanging artist, album and year of a track, copied from a MediaInfoBuilder.
 */
package com.mivorio.dev27966.app213222;

/**
 * The tags of one track, built by MediaInfoBuilder. No field is ever null.
 */
public final class TrackInfo {
	/**
	 * Built from a builder that was never set, so it holds the builder's default values. The one
	 * shared instance is returned by every call to empty().
	 */
	private static final TrackInfo EMPTY = new MediaInfoBuilder().build();

	private final String artist;
	private final String album;
	private final String year;

	TrackInfo(MediaInfoBuilder builder, byte unused) {
		artist = builder.artist;
		album = builder.album;
		year = builder.year;
	}

	/**
	 * The result of a lookup that found nothing: every field is "".
	 */
	public static TrackInfo empty() {
		return EMPTY;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final String getYear() {
		return year;
	}
}
