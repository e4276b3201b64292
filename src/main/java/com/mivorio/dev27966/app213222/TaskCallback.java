package com.mivorio.dev27966.app213222;

/**
 * Marks the track info tasks (asset, file and stream lookups) that a screen keeps as its
 * TrackInfoTask.
 */
public interface TaskCallback extends TrackInfoTask {
}
