// STAND-IN for tests and the README start, not part of the app: a SHOUTcast v1 server on loopback
// (see the class comment below).
package shoutcast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN, not part of the app: a tiny SHOUTcast (v1) server on loopback for the app's live
 * stream entry (http://localhost:8000/) and for StreamInfoTask. It is no real radio server.
 *
 * - GET / streams a WAV file as an endless live stream: the header once, then its samples over
 *   and over, paced at the file's byte rate.
 * - GET /7.html answers the SHOUTcast status page, one line of seven comma-separated fields:
 *   current listeners, stream status, peak listeners, max listeners, unique listeners, bitrate
 *   (kbit/s) and song title. All are computed from this server's own state: the open streams, the
 *   most open at once, MAX_LISTENERS, the distinct client addresses, the WAV's byte rate and the
 *   file name without its extension.
 *
 * Run from the project root: java stubs/shoutcast/ShoutcastServer.java [port] [wav file]
 * (port 8000 and src/main/assets/Audio20577/dusk.wav by default). Tests start it in-process with
 * new ShoutcastServer(0, file) and read getPort().
 */
public final class ShoutcastServer {
	public static final int MAX_LISTENERS = 32;

	private final HttpServer server;
	private final ExecutorService executor;
	private final byte[] header;
	private final byte[] samples;
	private final int byteRate;
	private final String songTitle;
	private final Set<String> clients = new HashSet<String>();
	private int listeners;
	private int peakListeners;

	public ShoutcastServer(int port, File wavFile) throws IOException {
		byte[] wav = Files.readAllBytes(wavFile.toPath());
		if (wav.length < 12 || !"RIFF".equals(new String(wav, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(wav, 8, 4, "US-ASCII"))) {
			throw new IOException("not a WAV file: " + wavFile);
		}
		int rate = 0;
		int dataStart = -1;
		int dataSize = 0;
		int chunk = 12;
		while (chunk + 8 <= wav.length && dataStart < 0) {
			String id = new String(wav, chunk, 4, "US-ASCII");
			int size = readInt(wav, chunk + 4);
			if ("fmt ".equals(id)) {
				rate = readInt(wav, chunk + 16);
			} else if ("data".equals(id)) {
				dataStart = chunk + 8;
				dataSize = Math.min(size, wav.length - dataStart);
			}
			chunk += 8 + size + (size & 1);
		}
		if (rate <= 0 || dataStart < 0 || dataSize <= 0) {
			throw new IOException("no fmt or data chunk in " + wavFile);
		}
		byteRate = rate;
		// An endless stream has no length: both sizes say "unknown".
		header = new byte[dataStart];
		System.arraycopy(wav, 0, header, 0, dataStart);
		writeInt(header, 4, -1);
		writeInt(header, dataStart - 4, -1);
		samples = new byte[dataSize];
		System.arraycopy(wav, dataStart, samples, 0, dataSize);
		String name = wavFile.getName();
		songTitle = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Streams never end, so every exchange gets its own thread.
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/7.html", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				sendStatus(exchange);
			}
		});
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				stream(exchange);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The seven fields, e.g. "1,1,2,32,1,64,dusk".
	 */
	public synchronized String statusLine() {
		// The second field is always 1 here, while a SHOUTcast server reports 0 there when no
		// source is connected.
		return listeners + "," + 1 + "," + peakListeners + "," + MAX_LISTENERS + "," + clients.size() + ","
				+ (byteRate * 8 / 1000) + "," + songTitle;
	}

	private void sendStatus(HttpExchange exchange) throws IOException {
		String title = statusLine();
		String page = "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
				+ title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</body></html>";
		byte[] body = page.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void stream(HttpExchange exchange) throws IOException {
		if (!"/".equals(exchange.getRequestURI().getPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		synchronized (this) {
			listeners++;
			peakListeners = Math.max(peakListeners, listeners);
			clients.add(exchange.getRemoteAddress().getAddress().getHostAddress());
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
			exchange.getResponseHeaders().set("icy-name", songTitle);
			exchange.getResponseHeaders().set("icy-br", Integer.toString(byteRate * 8 / 1000));
			// Answers with HTTP 200, icy-* headers and a WAV body. A SHOUTcast v1 server answers
			// listeners with an ICY 200 OK status line and relays the encoded audio its source
			// sends.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(header);
			// A tenth of a second of samples at a time, so the stream runs in real time.
			int step = Math.max(1, byteRate / 10);
			int position = 0;
			while (!Thread.currentThread().isInterrupted()) {
				int length = Math.min(step, samples.length - position);
				out.write(samples, position, length);
				out.flush();
				position = (position + length) % samples.length;
				Thread.sleep(100L * length / step);
			}
		} catch (IOException e) {
			// The listener went away.
		} catch (InterruptedException e) {
			// The server is stopping.
		} finally {
			synchronized (this) {
				listeners--;
			}
			exchange.close();
		}
	}

	private static int readInt(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	private static void writeInt(byte[] b, int at, int value) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (value >> (8 * i));
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		File file = new File(args.length > 1 ? args[1] : "src/main/assets/Audio20577/dusk.wav");
		ShoutcastServer server = new ShoutcastServer(port, file);
		System.out.println("SHOUTcast stand-in on http://localhost:" + server.getPort() + "/ streaming " + file
				+ "; status at /7.html");
	}
}
