/*
 * Robolectric tests that drive AudioCacheService only through its action intents and then check
 * its broadcasts, its files and its status. A loopback HttpServer on a free port serves three
 * paths: a 100000-byte sound with a byte pattern, an HTML page under a .wav name, and a slow
 * stream of the same sound in 100 chunks. AppHost creates the services, runs the downloader and
 * idles the loopers after each send(). The tests cover a download and the later cache hit, refusal
 * by content type, cancelling during a transfer, deleting, and saving then reloading the cache
 * listing.
 */
package com.mivorio.dev27966.app213222;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AudioCacheService reached by its intents, downloading from a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	private static final String ACTION = "com.mivorio.dev27966.app213222.AudioCache.action.";
	private static final String BROADCAST = "com.mivorio.dev27966.app213222.AudioCache.broadcast.";
	private static final String EXTRA = "com.mivorio.dev27966.app213222.extra.";
	/**
	 * Filled in setUp with byte values that repeat every 256, so a download that is cut short or
	 * out of order fails assertArrayEquals.
	 */
	private static final byte[] SOUND = new byte[100000];

	private AppHost host;
	private HttpServer server;
	private String base;
	/**
	 * Counts only requests to answer() handlers, not to slow.wav; the first test relies on this
	 * count.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * Released once the slow handler has sent its first chunk, so the cancel test knows the
	 * transfer is under way.
	 */
	private final CountDownLatch streaming = new CountDownLatch(1);
	/**
	 * Written on the server's thread and read by the test, hence volatile; it holds the Accept
	 * header of the most recent request.
	 */
	private volatile String accept;

	@Before
	public void setUp() throws IOException {
		for (int i = 0; i < SOUND.length; i++) {
			SOUND[i] = (byte) i;
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new AppHost();
		// Port 0 lets the system pick a free port, which is read back when base is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tone.wav", answer("audio/wav", SOUND));
		server.createContext("/page.wav", answer("text/html; charset=utf-8", "<html></html>".getBytes()));
		server.createContext("/slow.wav", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Declares the full length, so the client expects 100000 bytes. 100 chunks of 1000
				// bytes with 20 ms pauses make the transfer last about two seconds, which leaves
				// time to cancel it.
				exchange.sendResponseHeaders(200, SOUND.length);
				OutputStream out = exchange.getResponseBody();
				for (int i = 0; i < 100; i++) {
					out.write(SOUND, i * 1000, 1000);
					out.flush();
					streaming.countDown();
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						// An interrupt stops the stream early.
						break;
					}
				}
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	private HttpHandler answer(final String type, final byte[] body) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests.incrementAndGet();
				accept = exchange.getRequestHeaders().getFirst("Accept");
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		};
	}

	private Intent intent(String action, String extra, String value) {
		return new Intent(ACTION + action).setClass(RuntimeEnvironment.getApplication(),
				AudioCacheService.class).putExtra(EXTRA + extra, value);
	}

	private void send(String action, String extra, String value) {
		RuntimeEnvironment.getApplication().startService(intent(action, extra, value));
		host.deliver();
	}

	/**
	 * Searches from the end, so the most recent broadcast with that action is returned; null if
	 * there is none.
	 */
	private Intent last(String action) {
		List<Intent> sent = host.broadcasts();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void downloadWritesTheFileAndASecondDownloadIsAlreadyInCache() throws IOException {
		String uri = base + "/tone.wav";
		send("DOWNLOAD", "FROM_URI", uri);

		Intent done = last(BROADCAST + "DOWNLOADED");
		assertEquals(uri, done.getStringExtra(EXTRA + "FROM_URI"));
		File file = new File(done.getStringExtra(EXTRA + "TO_PATH"));
		assertArrayEquals(SOUND, Files.readAllBytes(file.toPath()));
		assertEquals("audio/*", accept);
		assertEquals("DOWNLOADED", last(BROADCAST + "STATUS_CHANGE").getStringExtra(EXTRA + "STATUS"));

		send("DOWNLOAD", "FROM_URI", uri);
		assertEquals(file.getPath(), last(BROADCAST + "ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
		// One request in total proves the second download was answered from the cache without
		// reaching the server.
		assertEquals(1, requests.get());
	}

	@Test
	public void anHtmlAnswerGivesAnErrorAndNoFile() {
		String uri = base + "/page.wav";
		send("DOWNLOAD", "FROM_URI", uri);

		// The error text names the text/html content type that was refused.
		assertTrue(last(BROADCAST + "ERROR").getStringExtra(EXTRA + "FILE").contains("text/html"));
		assertNull(last(BROADCAST + "DOWNLOADED"));
		AudioCacheService service = host.service(AudioCacheService.class);
		assertEquals(CacheState.ERROR, service.getStatus(uri));
		// No file is left at the path the service would have used.
		assertFalse(new File(service.getPath(uri)).exists());
	}

	@Test
	public void cancelDownloadStopsARunningDownload() throws InterruptedException {
		String uri = base + "/slow.wav";
		AudioCacheService service = host.service(AudioCacheService.class);
		// Called directly instead of through send(), because deliver() would run the downloader to
		// the end before the test could cancel it.
		service.onStartCommand(intent("DOWNLOAD", "FROM_URI", uri), 0, 1);
		// The downloader's worker thread runs on its own while the server streams slowly.
		host.service(FileDownloader.class).onStartCommand(
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		// Waits up to 5 seconds for the server to send its first chunk, so the download is known
		// to be running.
		assertTrue(streaming.await(5, TimeUnit.SECONDS));
		// Runs what is queued on the main thread so far, before the status is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheState.DOWNLOADING, service.getStatus(uri));

		service.cancelDownload(uri);
		// Lets the cancellation and the worker's stop finish before the checks.
		host.deliver();
		assertEquals(CacheState.CANCELLED, service.getStatus(uri));
		// The partly written file has been removed.
		assertFalse(new File(service.getPath(uri)).exists());
		assertNull(last(BROADCAST + "DOWNLOADED"));
	}

	@Test
	public void deleteRemovesTheCachedFile() {
		String uri = base + "/tone.wav";
		send("DOWNLOAD", "FROM_URI", uri);
		AudioCacheService service = host.service(AudioCacheService.class);
		File file = new File(service.getPath(uri));
		assertTrue(file.exists());

		send("DELETE", "FROM_URI", uri);
		assertFalse(file.exists());
		assertEquals(file.getPath(), last(BROADCAST + "DELETED").getStringExtra(EXTRA + "TO_PATH"));
		assertFalse(service.isCached(uri));
	}

	@Test
	public void aSavedListingLoadsIntoAFreshService() {
		String uri = base + "/tone.wav";
		// No listing file yet: the load still succeeds, with an empty listing.
		send("LOAD_CACHE", "FILENAME", "test_cache.dat");
		assertEquals("test_cache.dat", last(BROADCAST + "LOADED").getStringExtra(EXTRA + "FILENAME"));
		send("DOWNLOAD", "FROM_URI", uri);
		send("SAVE_CACHE", "FILENAME", "test_cache.dat");
		assertNotNull(last(BROADCAST + "SAVED"));

		// A separate instance that AppHost does not know, so it starts with an empty listing.
		AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
		assertFalse(fresh.isCached(uri));
		// Started directly; the following deliver() runs whatever work the load queued.
		fresh.onStartCommand(intent("LOAD_CACHE", "FILENAME", "test_cache.dat"), 0, 1);
		host.deliver();
		assertTrue(fresh.isCached(uri));
		// The same path in both instances shows that the saved listing maps the URI to the same
		// file.
		assertEquals(host.service(AudioCacheService.class).getPath(uri), fresh.getPath(uri));
	}
}
