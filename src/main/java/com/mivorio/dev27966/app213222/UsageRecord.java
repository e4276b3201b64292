/*
 * Unchanging pair: the component of a share target that was chosen, and the weight that choice
 * adds to its ranking.
 */
package com.mivorio.dev27966.app213222;

import android.content.ComponentName;

/**
 * One past choice of a share target and the weight it adds to that target's package.
 */
final class UsageRecord {
	final ComponentName activity;
	final float weight;

	UsageRecord(ComponentName activity, float weight) {
		this.activity = activity;
		this.weight = weight;
	}
}
