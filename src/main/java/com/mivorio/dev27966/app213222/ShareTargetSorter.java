/*
 * Reorders share targets by how often and how recently their packages appear in the usage records.
 * rank zeroes each item's weight, indexes the items by package name, adds the decayed record
 * weights and then sorts the list by the items' own ordering.
 */
package com.mivorio.dev27966.app213222;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ShareTargetSorter implements ShareTargetRanker {
	private final Map itemsByPackage;
	final ResolverContext owner;

	private ShareTargetSorter(ResolverContext context) {
		this.owner = context;
		this.itemsByPackage = new HashMap();
	}

	ShareTargetSorter(ResolverContext context, byte nullFlag) {
		this(context);
	}

	@Override
	public final void rank(List menuItems, List usageRecords) {
		Map packages = this.itemsByPackage;
		packages.clear();
		int count = menuItems.size();

		int rank;
		ScoredResolveInfo item;
		for (rank = 0; rank < count; ++rank) {
			item = (ScoredResolveInfo) menuItems.get(rank);
			item.weight = 0.0F;
			// When two items share a package, only the last one is kept and weighted.
			packages.put(item.resolveInfo.activityInfo.packageName, item);
		}

		float decay = 1.0F;

		// Newer records weigh more; each older one counts 5% less
		for (rank = usageRecords.size() - 1; rank >= 0; --rank) {
			UsageRecord record = (UsageRecord) usageRecords.get(rank);
			item = (ScoredResolveInfo) packages.get(record.activity.getPackageName());
			if (item != null) {
				item.weight += record.weight * decay;
				// Decay advances only on a match: three matching records of weight 1 add 1, then
				// 0.95, then 0.9025.
				decay *= 0.95F;
			}
		}

		Collections.sort(menuItems);
	}
}
