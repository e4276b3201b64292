package com.mivorio.dev27966.app213222;

/**
 * Build settings, written by hand as the Android build would generate them.
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
}
