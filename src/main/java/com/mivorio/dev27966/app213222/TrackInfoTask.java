/*
 * Handle for cancelling a running track info lookup. The boolean says whether a worker that is
 * running may be interrupted.
 */
package com.mivorio.dev27966.app213222;

/**
 * A running track info lookup as the screens hold it, so that closing or replacing the info
 * dialog can cancel it. AsyncTask's own cancel(boolean) fulfils it.
 */
public interface TrackInfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
