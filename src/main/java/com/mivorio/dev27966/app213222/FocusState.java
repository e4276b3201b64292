/*
 * Two values only: the service either holds audio focus or it does not.
 */
package com.mivorio.dev27966.app213222;

/**
 * Whether the audio service holds the audio focus.
 */
public enum FocusState {
	NoFocus,
	Focused;
}
