/*
 * Test helper that drives Robolectric the way a device would. The constructor sends AsyncTasks to
 * a paused executor and registers AudioService's binder, so bindService succeeds. Services are
 * created once per class and cached, so a test and the intents it sends share one instance.
 * deliver() works in rounds: it starts queued startService intents, runs queued AsyncTasks, and
 * idles the main looper and each IntentService worker looper. It stops after a round in which
 * nothing happened, because each step can queue more work.
 */
package com.mivorio.dev27966.app213222;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The part of Android that a phone gives the app and Robolectric does not: it creates the services
 * the app starts or binds, hands them their startService intents, runs IntentService workers and
 * AsyncTasks, and idles the loopers until nothing is pending.
 */
public final class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final PausedExecutorService executor = new PausedExecutorService();

	public AppHost() {
		// Installed first, so every AsyncTask run after this waits in the executor until deliver()
		// runs it.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// The screens bind AudioService alone.
		Service service = service(AudioService.class);
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent(app, AudioService.class)));
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		Service service = services.get(cls.getName());
		if (service == null) {
			// create() runs onCreate; for an IntentService that starts the worker looper that
			// workerLooper reads later.
			service = Robolectric.buildService(cls).create().get();
			services.put(cls.getName(), service);
		}
		return (T) service;
	}

	public <T extends Activity> T launch(Class<T> cls) {
		T activity = Robolectric.buildActivity(cls).setup().get();
		deliver();
		return activity;
	}

	public List<Intent> broadcasts() {
		return shadowApp.getBroadcastIntents();
	}

	public void deliver() {
		// Capped at 100 rounds, so work that keeps queuing itself cannot hang a test; deliver()
		// then just returns.
		for (int round = 0; round < 100; round++) {
			boolean busy = false;
			Intent intent;
			while ((intent = shadowApp.getNextStartedService()) != null) {
				busy = true;
				start(intent);
			}
			if (executor.runAll() > 0)
				busy = true;
			shadowOf(Looper.getMainLooper()).idle();
			for (Service service : services.values())
				if (service instanceof IntentService)
					shadowOf(workerLooper(service)).idle();
			// The main looper is idled again after the workers, so results they posted back to it
			// run in the same round.
			shadowOf(Looper.getMainLooper()).idle();
			// The queue is checked again because idling may have started new services.
			if (!busy && shadowApp.peekNextStartedService() == null)
				return;
		}
	}

	private void start(Intent intent) {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			// An implicit intent is resolved through the package manager; one that matches no
			// service is dropped.
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null)
				return;
			name = info.serviceInfo.name;
		}
		try {
			Service service = service(Class.forName(name).asSubclass(Service.class));
			// Every start is given startId 1.
			service.onStartCommand(intent, 0, 1);
			if (service instanceof IntentService)
				shadowOf(workerLooper(service)).idle();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Looper workerLooper(Service service) {
		try {
			// Reads IntentService's private looper field by reflection. If the field is not found,
			// every deliver() that meets an IntentService fails with IllegalStateException.
			Field field = IntentService.class.getDeclaredField("mServiceLooper");
			field.setAccessible(true);
			return (Looper) field.get(service);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
