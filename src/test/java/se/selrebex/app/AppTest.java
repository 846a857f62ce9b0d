/*
 * Gives every test a freshly reset app. It rebinds the FormCache singleton to this test's
 * application, sets ANDROID_ID to TOKEN, clears WidgetHTML4's static link listener and starts an
 * HttpServer on a free port. Tests register contexts on that server and build URLs with url().
 * They use waitFor or finishBackgroundTasks to let background loads and main-looper callbacks
 * finish before asserting. After each test, pending tasks and main-thread callbacks are drained
 * before the server stops.
 */
package se.selrebex.app;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.os.AsyncTask;
import android.provider.Settings;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import se.selrebex.app.SAX.SaxParserConfigData;

/**
 * Base of the tests: the app as Robolectric starts it, with a FormCache on this test's
 * application, and a content server on 127.0.0.1 that records what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The device id every test sees; AppConfigTest expects get_devicetoken to return it.
	 */
	static final String TOKEN = "device42";
	ApplicationMediaGuru app;
	HttpServer server;
	/**
	 * Copy-on-write because the server's handler thread adds exchanges while the test thread reads
	 * the list.
	 */
	final List<HttpExchange> requests = new CopyOnWriteArrayList<HttpExchange>();

	@Before
	public void startApp() throws Exception {
		app = (ApplicationMediaGuru) RuntimeEnvironment.getApplication();
		// FormCache keeps the first context it is given; each test has an application of its own.
		Field instance = FormCache.class.getDeclaredField("m_FormCache");
		instance.setAccessible(true);
		instance.set(null, null);
		FormCache.createInstance(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, TOKEN);
		// Clears a listener that an earlier test may have left in this static field.
		WidgetHTML4.SetOnLinkListener(null);
		// Port 0 lets the system pick a free port, and url() reads it back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	/** A task's answer is handled within its own test, not in the next test's application. */
	@After
	public void stopServer() throws Exception {
		finishBackgroundTasks();
		// Runs the main-thread callbacks that the tasks just finished have posted.
		ShadowLooper.idleMainLooper();
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	/** Waits for the AsyncTasks started so far, which share one serial executor. */
	static void finishBackgroundTasks() throws Exception {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute().get(10, TimeUnit.SECONDS);
	}

	/** Serves body at path and returns its URL. */
	String serve(String path, String body) {
		context(path, body);
		return url(path);
	}

	HttpContext context(String path, String body) {
		// A latch with count 0 is already open, so the answer goes out at once.
		return context(path, body, new CountDownLatch(0));
	}

	/** Serves body at path, answering only once gate is open, so a test sees the state before the answer. */
	HttpContext context(String path, String body, CountDownLatch gate) {
		return server.createContext(path, exchange -> {
			// The exchange is recorded before the wait, so a test can see the request while its
			// answer is held. After 10 seconds the answer is sent even if the gate is still
			// closed.
			requests.add(exchange);
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] bytes = body.getBytes(UTF_8);
			// The length is given in bytes, not characters, so non-ASCII bodies are sized
			// correctly.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The shipped config's widget of this name, reading its first source from contentURL. */
	SaxParserConfigData.Page.Widget widget(String name, String contentURL) {
		for (SaxParserConfigData.Page.Widget w : app.GetConf().pages.getFirst().widgets) {
			if (w.name.equals(name)) {
				// Changes the shared config object in place; since each test gets a new
				// application, the change lasts for one test only.
				w.sources.getFirst().contentURL = contentURL;
				return w;
			}
		}
		throw new AssertionError("no widget " + name);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about 10 seconds. Each round idles the main looper, so
		// posted callbacks and broadcasts run before the check.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}
}
