/*
 * Pairs a share target with a weight that can change and sorts targets by that weight.
 */
package com.mivorio.dev27966.app213222;

import android.content.pm.ResolveInfo;

/**
 * A share target with its usage score. Targets sort by weight, the highest first.
 */
final class ScoredResolveInfo implements Comparable<ScoredResolveInfo> {
	final ResolveInfo resolveInfo;
	float weight;

	ScoredResolveInfo(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	@Override
	public final int compareTo(ScoredResolveInfo other) {
		// The arguments are swapped so higher weights come first: weights 1 and 3 sort as 3, then
		// 1.
		return Float.compare(other.weight, weight);
	}
}
