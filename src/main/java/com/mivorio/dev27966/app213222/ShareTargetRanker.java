/*
 * Strategy that reorders share targets by past usage. The lists are raw types, so their element
 * types are not checked when compiling.
 */
package com.mivorio.dev27966.app213222;

import java.util.List;

/**
 * Orders share targets (ScoredResolveInfo) by their usage history (UsageRecord, oldest first).
 */
interface ShareTargetRanker {
	void rank(List menuItems, List usageRecords);
}
