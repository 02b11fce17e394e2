/*
 * Stand-in for the app's server, which can't be had: the endpoints under
 * http://api.server.example/app/ (register.php, unregister.php, registerGroup.php,
 * delete_server.php) and https://push.example/api/ (sendpush.php, validate_device.php), and for
 * GCM's sending side: the messages it would push are kept per registration id until the GCM
 * host side (stubs/host) fetches them from /gcm/messages?regId=... and delivers them.
 * Plain JDK; listens on port 80 and, with TLS (stubs/server/keystore.jks), on 443.
 * Standalone: mvn -q test-compile && java -cp target/test-classes com.brivotra.stubserver.StubServer
 */
package com.brivotra.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	static final String KEYSTORE = "stubs/server/keystore.jks";
	static final char[] PASSWORD = "changeit".toCharArray();

	private static StubServer running;

	private HttpServer http;
	private HttpsServer https;
	private final AppServer app = new AppServer();

	private StubServer() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// another run on this machine may hold a port for a while: wait, holding neither
		for (int attempt = 0;; attempt++) {
			http = HttpServer.create();
			https = HttpsServer.create();
			try {
				http.bind(new InetSocketAddress(loopback, 80), 0);
				https.bind(new InetSocketAddress(loopback, 443), 0);
				break;
			} catch (BindException e) {
				http.stop(0);
				https.stop(0);
				if (attempt == 300)
					throw e;
				Thread.sleep(500 + (long) (Math.random() * 500));
			}
		}
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		http.createContext("/", this::handle);
		https.createContext("/", this::handle);
		http.start();
		https.start();
	}

	/** Starts the server with empty state, in this process (tests, the start runner). */
	public static synchronized void start() throws Exception {
		if (running == null)
			running = new StubServer();
	}

	/** Stops it; what it stored is gone. */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.https.stop(0);
			running = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("server stand-in listening on http://localhost:80 and https://localhost:443");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String endpoint = path.substring(path.lastIndexOf('/') + 1);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			String charset = "UTF-8";
			if (contentType != null && contentType.toLowerCase().contains("charset="))
				charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).trim();
			Map<String, String> form = new HashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), "UTF-8", form);
			parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1), charset, form);
			AppServer.Answer answer = app.answer(endpoint, form);
			byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(answer.status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/**
	 * Reads name=value pairs as a form parser does. The app's sendpush/validate bodies start with
	 * '&'; a '%' that starts no escape stays as it is.
	 */
	private static void parseForm(String text, String charset, Map<String, String> form) {
		if (text == null)
			return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(decode(name, charset), decode(value, charset));
		}
	}

	private static String decode(String s, String charset) {
		// the body was read as ISO-8859-1 (one char a byte): get its bytes back in their charset
		String text = new String(s.getBytes(StandardCharsets.ISO_8859_1), java.nio.charset.Charset.forName(charset));
		try {
			return URLDecoder.decode(text, charset);
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return text;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
