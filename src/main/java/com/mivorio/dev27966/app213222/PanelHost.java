package com.mivorio.dev27966.app213222;

/**
 * The host a ViewPanel is attached through, keeping the views it has shown.
 */
public interface PanelHost {
}
