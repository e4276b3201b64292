package com.mivorio.dev27966.app213222;

/**
 * Opens the track-info dialog with only the item's title and description, since there is no
 * metadata.
 */
final class ShowTrackInfoTask implements Runnable {
	final Audio20578 activity;
	final AudioItem item;

	ShowTrackInfoTask(Audio20578 actv, AudioItem itm) { activity = actv; item = itm; }

	@Override
	public final void run() {
		// The wait dialog is closed first so the info dialog does not open on top of it.
		activity.removeDialog(Audio20578.GETTING_TRACK_INFO_DIALOG);
		activity.finishTrackInfoRequest();
		activity.clearTrackInfoTask();

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.updateTrackInfo();

		activity.showingTrackInfo = true;
		activity.showDialog(Audio20578.TRACK_INFO_DIALOG);
	}
}
