package com.mivorio.dev27966.app213222;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
