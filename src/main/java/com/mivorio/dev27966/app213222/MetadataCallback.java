/*
 * Receives the metadata lookup result for one item and swaps the wait dialog for the track-info
 * dialog; the owner fields it writes are read by updateTrackInfoView before the dialog is shown.
 */
package com.mivorio.dev27966.app213222;

/**
 * Shows the info dialog with title and description from the item, and artist, album and year from
 * metadata.
 */
final class MetadataCallback implements MetadataListener {
    final Audio20581 owner;
    final AudioItem item;

    MetadataCallback(Audio20581 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo metadata) {
        owner.removeDialog(Audio20581.DIALOG_STREAM_TRACK_WAIT);
        Audio20581.dismissTrackInfo(owner);
        owner.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked so values from
        // an earlier lookup do not show.
        if (metadata != null) {
            owner.trackInfoArtist = metadata.getArtist();
            owner.trackInfoAlbum = metadata.getAlbum();
            owner.trackInfoYear = metadata.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Stream status text is blanked because this path has none to show.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // All fields are set before this view update and before showDialog, so the dialog opens
        // with this item's values.
        Audio20581.updateTrackInfoView(owner);
        owner.showingTrackInfo = true;
        Audio20581.clearTrackInfoState(owner);
        owner.showDialog(Audio20581.DIALOG_STREAM_TRACK_INFO);
    }
}
