/*
 * Has a single constant, AUTOMATIC, so every expandable playlist gets the same mode.
 */
package com.mivorio.dev27966.app213222;

/**
 * How a playlist's expandable entries are replaced by their tracks.
 */
public enum ExpandMode {
	AUTOMATIC;
}
