package com.mivorio.dev27966.app213222;

/**
 * Lookup tables from enum ordinals to case numbers 1 to n, for switching over PlayOrder,
 * PlaylistError, PlaybackState and RepeatMode. Slots that are never set stay 0, which matches no
 * case.
 */
final class SwitchMaps
{
    static final int[] $SwitchMap$com$mivorio$dev27966$app213222$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$mivorio$dev27966$app213222$PlaylistError;
    static final int[] $SwitchMap$com$mivorio$dev27966$app213222$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev27966$app213222$RepeatMode;

    static
    {
        // Each write catches NoSuchFieldError, so if a constant is missing from the enum at
        // runtime the class still loads and only that slot stays 0.
        try { $SwitchMap$com$mivorio$dev27966$app213222$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev27966$app213222$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        // Each array is sized from values(), so a newly added constant still gets a slot, with
        // value 0.
        $SwitchMap$com$mivorio$dev27966$app213222$PlaylistError = new int[PlaylistStatus.values().length];
        try { $SwitchMap$com$mivorio$dev27966$app213222$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev27966$app213222$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev27966$app213222$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev27966$app213222$PlaybackState = new int[PlaybackState.values().length];
        try { $SwitchMap$com$mivorio$dev27966$app213222$PlaybackState[PlaybackState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev27966$app213222$PlaybackState[PlaybackState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev27966$app213222$PlaybackState[PlaybackState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev27966$app213222$PlaybackState[PlaybackState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev27966$app213222$RepeatMode = new int[RepeatMode.values().length];
        try { $SwitchMap$com$mivorio$dev27966$app213222$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev27966$app213222$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$mivorio$dev27966$app213222$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) {}
    }
}
