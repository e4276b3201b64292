/*
 * Exercises the app's small helpers. It covers store links from Market18309, URL resolution and
 * reachability checks in NetworkUtils against a local HttpServer, IconLoader delivering icons
 * through LruIconCache, ranking by ShareTargetSorter, and SlidingPanel reading its attributes.
 * MarketLinks.amazonBuild is a static flag that outlives a test, so tests that set it rely on
 * tearDown to put it back to false. Each HTTP test starts its own server on a free loopback port
 * and stops it in a finally block.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Without this reset, a test that runs later would see the Amazon build flag still set.
		MarketLinks.amazonBuild = false;
	}

	@Test
	public void storeLinkOpensThePlayStorePage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new Market18309().runIntent(activity);
		assertEquals(Uri.parse("market://details?id=com.mivorio.dev27966.app213222"),
				shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void amazonBuildFallsBackToTheAmazonWebPage() {
		MarketLinks.amazonBuild = true;
		String web = "http://www.amazon.com/gp/mas/dl/android?p=com.mivorio.dev27966.app213222";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(app).checkActivities(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new Market18309().runIntent(activity);
		// No store app takes amzn://apps/..., so the web link is opened.
		assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void amazonBuildToastsForASublinkWithoutAnAppId() {
		MarketLinks.amazonBuild = true;
		final Resources base = app.getResources();
		// These resources change only the sublink string, replacing it with a developer page that
		// carries no app id.
		final Resources developerLink = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.Market18309_sublink ? "developer?id=Mivorio" : super.getString(id);
			}
		};
		final Context appContext = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return developerLink;
			}
		};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The wrapper routes getApplicationContext to appContext, so the overridden sublink is
		// what runIntent reads when it reads resources there.
		new Market18309().runIntent(new ContextWrapper(activity) {
			@Override
			public Context getApplicationContext() {
				return appContext;
			}
		});
		assertEquals("Unable to open market link.", ShadowToast.getTextOfLatestToast());
		// When the toast is shown, no activity is started at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void resolvedUrlsAreCheckedWithHead() throws IOException {
		// Port 0 makes the system pick a free port, and getAddress later reports which one it
		// chose.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final List<String> methods = new ArrayList<String>();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				methods.add(exchange.getRequestMethod());
				// Only /music/a.wav answers 200; everything else gets 404, and a length of -1
				// means no body is sent.
				exchange.sendResponseHeaders("/music/a.wav".equals(exchange.getRequestURI().getPath()) ? 200 : 404, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/lists/tracks.m3u";
			// "../music/a.wav" against /lists/tracks.m3u climbs out of /lists/ and gives
			// /music/a.wav.
			String track = NetworkUtils.resolveUrl("../music/a.wav", base);
			assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/music/a.wav", track);
			// A URL that already has its own scheme comes back unchanged.
			assertEquals("rtsp://host/live", NetworkUtils.resolveUrl("rtsp://host/live", base));
			assertTrue(NetworkUtils.isUrlReachable(track));
			// "b.wav" resolves to /lists/b.wav, which the server answers with 404, so the check is
			// false.
			assertFalse(NetworkUtils.isUrlReachable(NetworkUtils.resolveUrl("b.wav", base)));
			// Exactly two requests reached the server, both HEAD, so resolveUrl itself made none.
			assertEquals(Arrays.asList("HEAD", "HEAD"), methods);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void iconIsDeliveredOnTheMainThreadThenServedFromTheCache() throws InterruptedException {
		LruIconCache cache = new LruIconCache(app);
		IconLoader loader = new IconLoader(cache, app);
		ImageView first = new ImageView(app);
		// The view's tag and the target's id are both 1.
		first.setTag(Integer.valueOf(1));
		IconRequest request = new IconRequest(loader);
		request.iconId = 1;
		request.callback = new ImageViewTarget(first, 1);
		loader.queue.add(request);
		// The worker thread has finished after join, but the drawable is still null because
		// delivery is posted to the main looper, and idle runs it.
		loader.thread.start();
		loader.thread.join();
		assertNull(first.getDrawable());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(first.getDrawable());
		assertTrue(cache.hasIcon(1));

		// Without a context or icon array the loader can answer only from the cache.
		loader.contextRef = null;
		loader.arrayRef = null;
		ImageView second = new ImageView(app);
		second.setTag(Integer.valueOf(1));
		IconRequest again = new IconRequest(loader);
		again.iconId = 1;
		again.callback = new ImageViewTarget(second, 1);
		loader.queue.add(again);
		// The worker thread has already ended, so the runnable is run on this thread.
		loader.loadRunnable.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(second.getDrawable());
	}

	@Test
	public void shareTargetsRankByDecayedUsage() {
		ScoredResolveInfo a = target("a");
		ScoredResolveInfo b = target("b");
		ScoredResolveInfo c = target("c");
		// c starts with weight 5 but has no history; after ranking it ends at 0 and falls last.
		c.weight = 5f;
		List<ScoredResolveInfo> targets = new ArrayList<ScoredResolveInfo>(Arrays.asList(a, c, b));
		// Oldest first: a twice, then b twice. Undecayed they tie; the newer uses win.
		List<UsageRecord> history = Arrays.asList(use("a"), use("a"), use("b"), use("b"));
		new ShareTargetSorter(null, (byte) 0).rank(targets, history);
		assertEquals(Arrays.asList(b, a, c), targets);
		// b's two uses are the newest, which gives 1.95 and ranks b above a's older pair.
		assertEquals(1.95f, b.weight, 1e-4f);
		assertEquals(0f, c.weight, 0f);
	}

	@Test
	public void slidingPanelReadsItsDurationFromXml() {
		SlidingPanel panel = new SlidingPanel(app,
				Robolectric.buildAttributeSet().addAttribute(R.attr.duration, "450").build());
		// The fields are private, so they are read by reflection.
		assertEquals(Integer.valueOf(450), ReflectionHelpers.getField(panel, "duration"));
		assertNotNull(ReflectionHelpers.getField(panel, "fadeAnimation"));
	}

	private static ScoredResolveInfo target(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		return new ScoredResolveInfo(info);
	}

	private static UsageRecord use(String packageName) {
		// Every recorded use weighs 1.
		return new UsageRecord(new ComponentName(packageName, packageName + ".Share"), 1f);
	}
}
