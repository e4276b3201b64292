/*
 * Collects six text fields of track metadata through chained setters and passes itself to a
 * TrackInfo constructor on build. Each setter stores an empty string in place of null, so no
 * setter can leave a field null.
 */
package com.mivorio.dev27966.app213222;

public final class MediaInfoBuilder {
	String title = "";
	String artist = "";
	String album = "";
	String year = "";
	String duration = "";
	String genre = "";

	public final TrackInfo build() {
		return new TrackInfo(this, (byte) 0);
	}
	public final MediaInfoBuilder setTitle(String pTitle) {
		// A missing tag from a metadata lookup arrives as null and is stored as an empty string.
		title = pTitle == null ? "" : pTitle;
		return this;
	}

	public final MediaInfoBuilder setArtist(String pArtist) {
		artist = pArtist == null ? "" : pArtist;
		return this;
	}

	public final MediaInfoBuilder setAlbum(String pAlbum) {
		album = pAlbum == null ? "" : pAlbum;
		return this;
	}

	public final MediaInfoBuilder setYear(String pYear) {
		year = pYear == null ? "" : pYear;
		return this;
	}

	public final MediaInfoBuilder setDuration(String pDuration) {
		duration = pDuration == null ? "" : pDuration;
		return this;
	}

	public final MediaInfoBuilder setGenre(String pGenre) {
		genre = pGenre == null ? "" : pGenre;
		return this;
	}
}
