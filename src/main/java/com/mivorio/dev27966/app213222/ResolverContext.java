package com.mivorio.dev27966.app213222;

/**
 * The owner of a ShareTargetSorter: the share chooser whose targets it ranks.
 */
interface ResolverContext {
}
