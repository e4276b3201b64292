/*
 * Turns each status change of a cache listing into the service's STATUS_CHANGE broadcast; it holds
 * only the service it sends through.
 */
package com.mivorio.dev27966.app213222;

/**
 * Hands the status changes of the service's cache listing on as AudioCache STATUS_CHANGE
 * broadcasts. The service attaches one in onCreate, and the loader receiver attaches a new one to
 * every listing it loads.
 */
final class LoaderCacheListener implements CacheListener {
	final AudioCacheService service;

	LoaderCacheListener(AudioCacheService service) {
		this.service = service;
	}

	/**
	 * Takes the receiver's service, so both constructors send through a service the same way.
	 */
	LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this(receiver.service);
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status) {
		service.broadcastStatusChange(fromUri, status);
	}
}
