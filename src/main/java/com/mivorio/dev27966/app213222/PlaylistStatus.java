/*
 * Status of a playlist manager: LOADING, EXPANDING and SAVING mark work in progress, and the other
 * values are outcomes.
 */
package com.mivorio.dev27966.app213222;

/**
 * Status of a playlist manager's last load, expansion or save. The name is stored in the manager's
 * preferences and sent with its broadcasts.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	EXPANDING,
	SAVING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVED,
	ERROR_SAVING;
}
