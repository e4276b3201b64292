/*
 * Callback for a finished stream status lookup.
 */
package com.mivorio.dev27966.app213222;

/**
 * Receives the result of StreamInfoTask on the main thread. StreamInfo.empty() means no status
 * could be read.
 */
public interface StreamInfoListener {
	/**
	 * Called at most once per task, and never after the task has been cancelled.
	 */
	void onStreamInfo(StreamInfo info);
}
