/*
 * Immutable apart from the three tag fields. Identity is the URI plus the track type, ignoring the
 * title and tags, and the capability checks follow from the track type alone. Parceling writes
 * seven strings in a fixed order, with the type written as its enum name or as null.
 */
package com.mivorio.dev27966.app213222;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. The URI is a file name in the playlist's asset folder for an asset,
 * else an http(s) URL; it is also the track's key in the audio cache.
 */
public class AudioItem implements Parcelable {
	/**
	 * Its URI and type are both null, so isSameAs matches it only to another item whose URI and
	 * type are also null.
	 */
	private static final AudioItem EMPTY = new AudioItem(null, null, null, null);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	// Tags; the track resources carry none, so they are set only by a saved playlist that has them.
	String artist;
	String album;
	String year;

	AudioItem(String uri, String title, String description, TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
	}

	/**
	 * A non-null item that is the same as no track of any playlist.
	 */
	static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Null-safe: two nulls are the same, a null and an item are not.
	 */
	static boolean isSame(AudioItem a, AudioItem b) {
		return (a == null) ? (b == null) : a.isSameAs(b);
	}

	boolean isSameAs(AudioItem other) {
		// TextUtils.equals treats two null URIs as equal; the same URL under two different track
		// types counts as two different items.
		return (other != null) && TextUtils.equals(uri, other.uri) && (trackType == other.trackType);
	}

	String getUri() {
		return uri;
	}

	String getKey() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	TrackType getTrackType() {
		return trackType;
	}

	boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/**
	 * Remote files and live streams are reached by URL.
	 */
	boolean isDownloadable() {
		// A null type counts as not downloadable; for any other type, TrackType.isLocal decides.
		return (trackType != null) && !trackType.isLocal();
	}

	/**
	 * Only a remote file can be kept in the audio cache.
	 */
	boolean isCacheable() {
		// A downloadable item of any other type, such as a live stream, is still not cacheable.
		return trackType == TrackType.REMOTE_FILE;
	}

	/**
	 * A URL means something to the receiver of a share; an asset's file name does not.
	 */
	boolean includeUriInShare() {
		return isDownloadable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		// Must match the read order in createFromParcel exactly; a null type is written as a null
		// string and comes back as null.
		dest.writeString(trackType == null ? null : trackType.name());
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			String uri = in.readString();
			String title = in.readString();
			String description = in.readString();
			String type = in.readString();
			AudioItem item = new AudioItem(uri, title, description, type == null ? null : TrackType.valueOf(type));
			// The tags are not constructor arguments, so they are set after the item is built.
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
