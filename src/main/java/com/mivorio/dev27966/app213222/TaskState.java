/*
 * Shared life cycle of a background task: PENDING until started, RUNNING during the work, then
 * FINISHED, FAILED or CANCELLED.
 */
package com.mivorio.dev27966.app213222;

/**
 * Life cycle of a background task (playlist build, load or save). CANCELLED may be set from
 * another thread while the task runs.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED;
}
