/*
 * Closes the wait dialog, builds the title and status text from the reported stream stats, resets
 * the other track-info fields and opens the info dialog with showingTrackInfo set.
 */
package com.mivorio.dev27966.app213222;

/**
 * Fills track info from the stream server's statistics and opens the info dialog.
 */
final class StreamInfoCallback2 implements StreamInfoListener {
	final Audio20580 activity;
	final AudioItem item;

	StreamInfoCallback2(Audio20580 actv, AudioItem itm) { activity = actv; item = itm; }

	@Override
	public final void onStreamInfo(final StreamInfo info) {
		activity.removeDialog(Audio20580.DIALOG_STREAM_TRACK_WAIT);
		activity.finishTrackInfoRequest();

		// A null result, or the shared empty instance, falls back to the bare title and no status
		// text.
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A song title goes after the title, set off by one blank line.
			if (info.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			else activity.trackInfoTitle = item.getTitle();
			// Status 0 reads offline, any other value online; e.g. status 1, 12 current, 9 unique,
			// peak 40, max 100, bitrate 128 gives five lines: Status: online, Current Listeners:
			// 12 (9 unique), Peak Listeners: 40, Max Listeners: 100, Bitrate: 128.
			activity.trackInfoShoutcast = (info.getStatus() != 0 ? "Status: online" : "Status: offline") +
					lineSeparator + "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() +
					" unique)" + lineSeparator + "Peak Listeners: " + info.getPeakListeners() +
					lineSeparator + "Max Listeners: " + info.getMaxListeners() +
					lineSeparator + "Bitrate: " + info.getBitrate();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.updateTrackInfo();

		activity.showingTrackInfo = true;
		// The task reference is cleared only once the fields are filled, just before the dialog
		// opens.
		activity.clearTrackInfoTask();
		activity.showDialog(Audio20580.DIALOG_STREAM_TRACK_INFO);
	}
}
