/*
 * Declares no methods; the player wrapper keeps a field of this type.
 */
package com.mivorio.dev27966.app213222;

public interface ProgressListener {
}
