package com.mivorio.dev27966.app213222;

/**
 * Fills the track-info fields from loaded metadata, closes dialog 3 and opens dialog 2.
 */
final class TrackInfoCallback22 implements MetadataListener {
	final Audio20580 activity;
	final AudioItem item;

	TrackInfoCallback22(Audio20580 actv, AudioItem itm) { activity = actv; item = itm; }

	@Override
	public final void onMetadataLoaded(final TrackInfo info) {
		activity.removeDialog(3);
		activity.finishTrackInfoRequest();
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year left blank.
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

		activity.showingTrackInfo = true;
		activity.clearTrackInfoTask();
		activity.showDialog(2);
	}
}
