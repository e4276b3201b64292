/*
 * Metadata listener for the second player screen's track-info request, using that screen's dialog
 * ids.
 */
package com.mivorio.dev27966.app213222;

/**
 * Fills the track-info fields from loaded metadata, closes the wait dialog and opens the info dialog.
 */
final class TrackInfoCallback22 implements MetadataListener {
	final Audio20580 activity;
	final AudioItem item;

	TrackInfoCallback22(Audio20580 actv, AudioItem itm) { activity = actv; item = itm; }

	@Override
	public final void onMetadataLoaded(final TrackInfo info) {
		activity.removeDialog(Audio20580.DIALOG_STREAM_TRACK_WAIT);
		activity.finishTrackInfoRequest();
		activity.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year empty. Title and description always come
		// from the item, and the stream status field is always blank.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.updateTrackInfo();

		// The flag is set before showDialog, and the task reference is cleared only after the
		// fields are filled.
		activity.showingTrackInfo = true;
		activity.clearTrackInfoTask();
		activity.showDialog(Audio20580.DIALOG_STREAM_TRACK_INFO);
	}
}
