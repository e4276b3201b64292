/*
 * Holds a screen's tracks and a cursor over them: currentIndex is an item index or -1, and in
 * SHUFFLE mode the play order maps positions to indexes through shuffleOrder. moveToNext and
 * moveToPrevious step through positions and apply the repeat mode, while isSameAs and isIdentical
 * compare copies. The Parcelable pair carries the whole state, cursor and shuffle order included.
 * Fields are package-private so that PlaylistBuilder can fill them.
 */
package com.mivorio.dev27966.app213222;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its current track, play order, repeat mode and playback state.
 * Made by PlaylistBuilder; the id ("Audio20580/playlist_...") names the playlist and, before its
 * '/', the asset folder of its tracks.
 */
public class Playlist implements Parcelable {
	private static final Random random = new Random();

	String id;
	String activityClassName;
	String title;
	String description;
	String image;
	String name;
	ExpandMode expandMode;
	boolean autoPlay;
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means no current track; setCurrentIndex maps every out-of-range value to -1.
	 */
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	/**
	 * Used only while its length equals the item count; otherwise indexAt falls back to item
	 * order, as it does with the initial empty array.
	 */
	private int[] shuffleOrder = new int[0];	// item indexes in shuffled play order
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playbackState = PlaybackState.Stopped;

	Playlist() {
	}

	/**
	 * True when the track types hold an expandable (.m3u) entry that has a file.
	 */
	static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
		String[] types = context.getResources().getStringArray(trackTypesResId);
		String[] files = context.getResources().getStringArray(trackFilesResId);
		// Stops at the shorter array, so a type without a matching file entry is ignored.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.M3U_PLAYLIST.getCode().equals(types[i]) && !TextUtils.isEmpty(files[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * isSameAs and isIdentical keep no state between calls, so there is nothing to reset.
	 */
	static void resetComparison() {
	}

	/**
	 * The same playlist: same id, whichever copy.
	 */
	boolean isSameAs(Playlist other) {
		return (other != null) && TextUtils.equals(id, other.id);
	}

	/**
	 * Usable index for index: the same playlist with the same tracks in the same order, on the same
	 * current track.
	 */
	boolean isIdentical(Playlist other) {
		if (other == this) {
			return true;
		}
		// The cheap checks come first, then items are compared pairwise with AudioItem.isSameAs;
		// shuffle order, repeat mode and playback state are not compared.
		if (!isSameAs(other) || (other.items.size() != items.size()) || (other.currentIndex != currentIndex)) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameAs(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	boolean hasSameOrder(Playlist other) {
		// The shuffle array is compared whatever the play order, so two SEQUENTIAL copies match
		// only if their arrays match too.
		return (other != null) && (playOrder == other.playOrder) && Arrays.equals(shuffleOrder, other.shuffleOrder);
	}

	String getId() {
		return id;
	}

	String getActivityClassName() {
		return activityClassName;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	String getImage() {
		return image;
	}

	String getName() {
		return name;
	}

	ExpandMode getExpandMode() {
		return expandMode;
	}

	boolean getAutoPlay() {
		return autoPlay;
	}

	List<AudioItem> getTracks() {
		// Returns a copy, so callers cannot change the playlist's items through it.
		return new ArrayList<AudioItem>(items);
	}

	/**
	 * The part of the id before '/'.
	 */
	String getSourceFolder() {
		if (id == null) {
			return null;
		}
		int slash = id.indexOf('/');
		// "Audio20580/playlist_1" gives "Audio20580"; an id without '/' is returned whole.
		return (slash < 0) ? id : id.substring(0, slash);
	}

	int getCount() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	/**
	 * Null for an index out of range.
	 */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getItemKey(int index) {
		AudioItem item = getItem(index);
		return (item == null) ? null : item.getKey();
	}

	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(items.get(i).getUri(), uri)) {
				return i;
			}
		}
		return -1;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		// setCurrentIndex(5) on a list of three items stores -1, not 5.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	boolean isCurrentIndex(int index) {
		return (index != -1) && (index == currentIndex);
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	PlayOrder getPlayOrder() {
		return playOrder;
	}

	void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlaybackState getPlaybackState() {
		return playbackState;
	}

	void setPlaybackState(PlaybackState playbackState) {
		this.playbackState = playbackState;
	}

	/**
	 * Draws a new shuffle order. The current track comes first, so every other track follows it.
	 */
	void shuffle() {
		int count = items.size();
		// Inside-out shuffle: each i goes to a random slot j in 0..i, and the previous occupant of
		// j moves to i. For three items with current index 2, the draws j=0 then j=1 give [1,2,0],
		// and the swap below turns that into [2,1,0].
		shuffleOrder = new int[count];
		for (int i = 0; i < count; i++) {
			int j = random.nextInt(i + 1);
			shuffleOrder[i] = shuffleOrder[j];
			shuffleOrder[j] = i;
		}
		for (int i = 0; i < count; i++) {
			// With no current track (-1) no entry matches and the drawn order stays as it is;
			// shuffle must run after the current track is set for that track to lead.
			if (shuffleOrder[i] == currentIndex) {
				shuffleOrder[i] = shuffleOrder[0];
				shuffleOrder[0] = currentIndex;
			}
		}
	}

	/**
	 * Item index at the given position of the play order.
	 */
	private int indexAt(int position) {
		// The length check keeps a shuffleOrder drawn for a different item count from being read;
		// play then follows item order.
		if ((playOrder == PlayOrder.SHUFFLE) && (shuffleOrder.length == items.size())) {
			return shuffleOrder[position];
		}
		return position;
	}

	private int positionOf(int index) {
		for (int position = 0; position < items.size(); position++) {
			if (indexAt(position) == index) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * Moves to the track after the current one in the play order. At the end of a track
	 * (AUTOMATIC) ONE_TRACK keeps the current track; after the last track only ALL_TRACKS starts
	 * again from the first. Returns false when there is no next track; the current index then
	 * stays.
	 */
	boolean moveToNext(TrackAdvance advance) {
		if (items.isEmpty()) {
			currentIndex = -1;
			return false;
		}
		// Without a current track, the first position of the play order is chosen, whatever the
		// repeat mode.
		if (currentIndex == -1) {
			currentIndex = indexAt(0);
			return true;
		}
		// Only an AUTOMATIC advance repeats a single track; any other TrackAdvance moves on as
		// usual.
		if ((advance == TrackAdvance.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK)) {
			return true;
		}
		// Example, SEQUENTIAL with three items and current index 2: position 3 is past the end, so
		// OFF returns false and ALL_TRACKS moves to index 0. Under shuffle [2,1,0], index 0 sits
		// at position 2, so it wraps the same way.
		int position = positionOf(currentIndex) + 1;
		if (position >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = indexAt(position);
		return true;
	}

	/**
	 * Moves to the track before the current one in the play order; before the first track only
	 * ALL_TRACKS goes on from the last. Returns false when there is no previous track.
	 */
	boolean moveToPrevious() {
		if (items.isEmpty()) {
			currentIndex = -1;
			return false;
		}
		if (currentIndex == -1) {
			currentIndex = indexAt(0);
			return true;
		}
		// ONE_TRACK is not checked here, so it steps back exactly as OFF does.
		int position = positionOf(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = items.size() - 1;
		}
		currentIndex = indexAt(position);
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the reads in CREATOR field for field; a new field has to go
	 * in the same place in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(activityClassName);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(image);
		dest.writeString(name);
		// A null expandMode is written as a null string and read back as null.
		dest.writeString(expandMode == null ? null : expandMode.name());
		dest.writeInt(autoPlay ? 1 : 0);
		dest.writeTypedList(items);
		dest.writeInt(currentIndex);
		dest.writeString(playOrder.name());
		dest.writeIntArray(shuffleOrder);
		dest.writeString(repeatMode.name());
		dest.writeString(playbackState.name());
	}

	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		@Override
		public Playlist createFromParcel(Parcel in) {
			Playlist playlist = new Playlist();
			playlist.id = in.readString();
			playlist.activityClassName = in.readString();
			playlist.title = in.readString();
			playlist.description = in.readString();
			playlist.image = in.readString();
			playlist.name = in.readString();
			String mode = in.readString();
			playlist.expandMode = (mode == null) ? null : ExpandMode.valueOf(mode);
			playlist.autoPlay = (in.readInt() != 0);
			in.readTypedList(playlist.items, AudioItem.CREATOR);
			playlist.currentIndex = in.readInt();
			// playOrder, repeatMode and playbackState are restored with valueOf, so the written
			// names must exist in the reading enums.
			playlist.playOrder = PlayOrder.valueOf(in.readString());
			playlist.shuffleOrder = in.createIntArray();
			playlist.repeatMode = RepeatMode.valueOf(in.readString());
			playlist.playbackState = PlaybackState.valueOf(in.readString());
			return playlist;
		}

		@Override
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};
}
