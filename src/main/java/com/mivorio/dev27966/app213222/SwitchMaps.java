/*
 * The four tables are filled once, in the static initializer, when the class is first used. Each
 * is sized by values().length, so every ordinal indexes within range. Each write sits in its own
 * catch of NoSuchFieldError, so a constant missing at run time leaves its slot 0 while the rest of
 * the table still fills.
 */
package com.mivorio.dev27966.app213222;

/**
 * Lookup tables from enum ordinals to case numbers 1 to n, for switching over PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode. Slots that are never set stay 0, which matches no
 * case.
 */
final class SwitchMaps
{
    static final int[] playOrderMap = new int[PlayOrder.values().length];
    static final int[] playlistStatusMap;
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static
    {
        try { playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        // Each static final table is assigned exactly once, before its slots are written.
        playlistStatusMap = new int[PlaylistStatus.values().length];
        try { playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        playbackStateMap = new int[PlaybackState.values().length];
        // Case numbers follow the order listed here, not the ordinals; for example, Paused maps to
        // 4 whatever its ordinal is.
        try { playbackStateMap[PlaybackState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { playbackStateMap[PlaybackState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { playbackStateMap[PlaybackState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { playbackStateMap[PlaybackState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        repeatModeMap = new int[RepeatMode.values().length];
        // For example, RepeatMode.ALL_TRACKS maps to 3.
        try { repeatModeMap[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) {}
    }
}
