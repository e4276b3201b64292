/*
 * Receives track metadata when a background load finishes.
 */
package com.mivorio.dev27966.app213222;

public interface MetadataListener {
	void onMetadataLoaded(TrackInfo info);
}
