/*
 * Receives the stream status lookup for one item; the status text goes in trackInfoShoutcast,
 * while artist, album and year are always blanked.
 */
package com.mivorio.dev27966.app213222;

/**
 * Fills the track-info fields from stream status, then replaces the wait dialog with the info dialog.
 */
final class StreamInfoCallback3 implements StreamInfoListener {
    final Audio20581 owner;
    final AudioItem item;

    StreamInfoCallback3(Audio20581 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        owner.removeDialog(Audio20581.DIALOG_STREAM_TRACK_WAIT);
        Audio20581.dismissTrackInfo(owner);
        // Null and the empty marker are handled the same way: title only, no status block.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else {
            // With the platform line separator, title and song are split by a blank line; for
            // example "Station" and "Song" become "Station", an empty line, then "Song".
            String eol = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                owner.trackInfoTitle = item.getTitle() + eol + eol + streamInfo.getSongTitle();
            } else {
                owner.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status reads online; for example status 1, 5 current, 3 unique, peak 9,
            // max 50 and bitrate 128 give five lines ending "Bitrate: 128" with no trailing
            // separator.
            String stationStatus = streamInfo.getStatus() != 0 ? "Status: online" + eol : "Status: offline" + eol;
            stationStatus += "Current Listeners: " + streamInfo.getCurrentListeners() + " (" + streamInfo.getUniqueListeners() + " unique)" + eol;
            stationStatus += "Peak Listeners: " + streamInfo.getPeakListeners() + eol;
            stationStatus += "Max Listeners: " + streamInfo.getMaxListeners() + eol;
            stationStatus += "Bitrate: " + streamInfo.getBitrate();
            owner.trackInfoShoutcast = stationStatus;
        }
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();
        // Every field is written before the view update and showDialog, so the dialog opens with
        // this item's values.
        Audio20581.updateTrackInfoView(owner);
        owner.showingTrackInfo = true;
        Audio20581.clearTrackInfoState(owner);
        owner.showDialog(Audio20581.DIALOG_STREAM_TRACK_INFO);
    }
}
