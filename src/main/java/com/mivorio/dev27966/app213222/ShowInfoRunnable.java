package com.mivorio.dev27966.app213222;

/**
 * Shows the info dialog with only the item's title and description, clearing fields left by an earlier
 * lookup.
 */
final class ShowInfoRunnable implements Runnable {
    final Audio20581 owner;
    final AudioItem item;

    ShowInfoRunnable(Audio20581 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.removeDialog(Audio20581.DIALOG_STREAM_TRACK_WAIT);
        Audio20581.dismissTrackInfo(owner);
        // Task state is cleared here before the fields are set.
        Audio20581.clearTrackInfoState(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio20581.updateTrackInfoView(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(Audio20581.DIALOG_STREAM_TRACK_INFO);
    }
}
