/*
 * Binder that gives bound clients the service it was created with.
 */
package com.mivorio.dev27966.app213222;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client the service itself; the client casts it to the service's class. The
 * service is held weakly, so a binder kept by the system does not keep a destroyed service.
 */
public final class ServiceBinder extends Binder {
	private final WeakReference<Service> service;

	public ServiceBinder(Service pService) {
		this.service = new WeakReference<Service>(pService);
	}

	public final Service getService() {
		// Returns null once the service has been garbage collected, so a client must check the
		// result.
		return this.service.get();
	}
}
