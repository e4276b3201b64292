/*
 * SEQUENTIAL plays in item index order; SHUFFLE follows the Playlist's drawn shuffle order.
 */
package com.mivorio.dev27966.app213222;

/**
 * Order in which a playlist's tracks are played.
 */
public enum PlayOrder {
	SEQUENTIAL,
	SHUFFLE;
}
