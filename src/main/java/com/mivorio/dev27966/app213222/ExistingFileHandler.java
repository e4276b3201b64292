/*
 * Carries fromUri and path from the service to FileCheckTask's result, so the service is called
 * back only on the main thread. A failed removal leaves the item's exists flag and status as they
 * were and sends only the error message.
 */
package com.mivorio.dev27966.app213222;

/**
 * Finishes AudioCacheService.deleteItem on the main thread once FileCheckTask has removed the
 * file: the item is marked missing and READY and DELETED is broadcast. A file that could not be
 * removed is reported as an ERROR.
 */
final class ExistingFileHandler {
	private final AudioCacheService service;
	private final String fromUri;
	private final String path;

	ExistingFileHandler(AudioCacheService service, String fromUri, String path) {
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	void onFileChecked(boolean removed) {
		if (removed) {
			service.setExists(fromUri, false);
			service.setStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, path);
		} else {
			service.broadcastErrorMessage(fromUri, "Could not delete " + path);
		}
	}
}
