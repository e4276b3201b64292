package com.mivorio.dev27966.app213222;

/**
 * The owner an ItemGroup belongs to.
 */
interface ItemGroupOwner {
}
