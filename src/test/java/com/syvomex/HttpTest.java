/*
 * Runs HttpRequest against a local JDK HttpServer whose /echo handler answers with the request
 * method, query, X-Key header and body joined by spaces, so each assertion reads back what the
 * client sent. callback stores the result and whether it ran on the main looper; await polls while
 * idling the Robolectric looper so posted callbacks can run.
 */
package com.syvomex;

import static org.junit.Assert.*;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.syvomex.http.HttpData;
import com.syvomex.http.HttpRequest;
import com.syvomex.http.onResult;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import com.syvomex.window.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	HttpServer server;
	String result;
	boolean onMain;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, which data() reads back for each URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
				+ exchange.getRequestHeaders().getFirst("X-Key") + " " + body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private HttpData data(String path) {
		HttpData data = new HttpData();
		data.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
		return data;
	}

	private String await() throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s; a null return means no callback came.
		for (int i = 0; i < 500 && result == null; i++) {
			Thread.sleep(10);
			App.idle(0);
		}
		return result;
	}

	private onResult callback() {
		return data -> {
			result = data;
			onMain = Looper.myLooper() == Looper.getMainLooper();
		};
	}

	@Test
	public void getSendsParametersAndHeadersAndAnswersOnTheMainThread() throws Exception {
		HttpData data = data("/echo");
		data.setParam("a=1&b=2");
		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-Key", "k1");
		data.setData(headers);
		HttpRequest.sendGet(App.context(), data, callback());
		// The echo handler sends no newline, so the trailing one comes from how the response is
		// read; the empty body leaves nothing between "k1 " and it.
		assertEquals("GET a=1&b=2 k1 \n", await());
		assertTrue(onMain);
		// the same data sent again asks for the same address
		result = null;
		// Sending the same data twice must not change the query, e.g. by appending the parameters
		// again.
		HttpRequest.sendGet(App.context(), data, callback());
		assertEquals("GET a=1&b=2 k1 \n", await());
	}

	@Test
	public void postSendsTheBody() throws Exception {
		HttpData data = data("/echo");
		data.setType("POST");
		data.setParam("{\"x\":1}");
		HttpRequest.sendPost(App.context(), data, callback());
		// The parameter goes in the body, so the query is null, and the header is null because
		// none was set.
		assertEquals("POST null null {\"x\":1}\n", await());
	}

	@Test
	public void failuresArriveAsAnErrorResult() throws Exception {
		HttpRequest.sendGet(App.context(), data("/none"), callback());
		// HttpServer answers 404 for the unknown /none path, and that failure must arrive as a
		// "[!]" result, not an exception.
		assertTrue(await().startsWith("[!]"));
	}
}
