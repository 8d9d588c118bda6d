/*
 * Exercises Session and HttpExecutor against a local JDK HttpServer that decodes and encodes the
 * request body independently. For each ZipType, the server reverses the client's encoding: it maps
 * the KEY alphabet back to standard Base64, decodes, and then unzips with gzip or zlib or leaves
 * the bytes as they are. It answers with the request JSON wrapped under "echo". The shared type
 * field must be set before each request so both sides use the same mode. Other contexts cover GET
 * bodies, redirects, HTTP 500s, refused connections and the error paths of parseResponse.
 */
package net.ot24.et.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import net.ot24.et.log.LogDebug;
import net.ot24.et.utils.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * A 64-character alphabet paired index by index with STD, the standard Base64 alphabet, so map
	 * can translate between the two.
	 */
	static final String KEY = "STUabcdDEFstABCZhijKLMNgQRY789!.PHIJklmOr2345601uvwxyzGVWXefnopq";
	static final String STD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	String host;
	Session.ZipType type;

	@Before
	public void setUp() throws IOException {
		// Reports a connected Wi-Fi network, so Session sees the device as online.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Port 0 lets the OS choose a free port; host is built later from the actual port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/path", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "utf-8");
			byte[] answer;
			try {
				// The client sends form data with the field name "request", so the encoded JSON
				// follows that prefix.
				JSONObject job = new JSONObject(decode(body.substring("request=".length())));
				answer = encode(new JSONObject().put("echo", job).toString());
			} catch (Exception e) {
				// Any decode or JSON failure is sent back as the body text, so the client gets a
				// non-JSON answer and the failure shows up on the client side.
				answer = e.toString().getBytes();
			}
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.createContext("/text", exchange -> {
			// A method other than GET gets 405, so the text check only passes if get really sends
			// GET; 5 is the byte length of "hello".
			exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 200 : 405, 5);
			exchange.getResponseBody().write("hello".getBytes());
			exchange.close();
		});
		server.createContext("/fail", exchange -> {
			// A length of -1 means no response body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		host = "127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static String map(String s, String from, String to) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// '=' padding is copied unchanged; every other character is replaced by the character
			// at the same index in to. For example, with from = STD, 'A' (index 0) becomes KEY's
			// first character. A character missing from from gives index -1 and makes charAt
			// throw.
			sb.append(c == '=' ? c : to.charAt(from.indexOf(c)));
		}
		return sb.toString();
	}

	/** The server's own decoding, independent of the code under test. */
	String decode(String request) throws IOException {
		// In this mode the body is plain JSON text, with neither Base64 nor compression.
		if (type == Session.ZipType.noUseZipAndBase64) {
			return request;
		}
		// The KEY alphabet is mapped back to standard Base64 before the JDK decoder can read it.
		byte[] raw = java.util.Base64.getDecoder().decode(map(request, KEY, STD));
		InputStream in = new ByteArrayInputStream(raw);
		if (type == Session.ZipType.gZip) {
			in = new GZIPInputStream(in);
		} else if (type == Session.ZipType.zipLib) {
			in = new InflaterInputStream(in);
		}
		return new String(in.readAllBytes());
	}

	byte[] encode(String json) throws IOException {
		if (type == Session.ZipType.noUseZipAndBase64) {
			return json.getBytes();
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// For a ZipType that is neither gzip nor zlib, the Base64 bytes are written uncompressed.
		java.io.OutputStream out = type == Session.ZipType.gZip ? new GZIPOutputStream(bos)
				: type == Session.ZipType.zipLib ? new DeflaterOutputStream(bos) : bos;
		out.write(json.getBytes());
		// Closing finishes the gzip or deflate stream, so bos holds the complete compressed data
		// before encoding.
		out.close();
		return map(java.util.Base64.getEncoder().encodeToString(bos.toByteArray()), STD, KEY).getBytes();
	}

	@Test
	public void postRoundTripsEveryZipType() throws Exception {
		// Every ZipType value is tried; type is set first so the server handler decodes in the
		// same mode.
		for (Session.ZipType t : Session.ZipType.values()) {
			type = t;
			LogDebug.clearLog(null);
			// The non-ASCII name checks that the text survives encoding, compression and the round
			// trip.
			JSONObject job = new JSONObject().put("name", "张三").put("n", 42);
			JSONObject answer = Session.post(app, host, "path", job, t, KEY);
			assertEquals(t.name(), job.toString(), answer.getJSONObject("echo").toString());
			String log = LogDebug.getLog(LogDebug.LogType.Http);
			// The Http log must name the path and contain 流量, once per request, since the log is
			// cleared each iteration.
			assertTrue(log, log.contains("url:path") && log.contains("流量"));
		}
	}

	@Test
	public void getReturnsBodyAndFollowsAbsoluteRedirect() throws Exception {
		assertEquals("hello", new Session().get(app, host, "text"));
		HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		moved.createContext("/old", exchange -> {
			exchange.getResponseHeaders().add("Location", "http://" + host + "/text");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		moved.start();
		// The JDK follows a same-scheme redirect itself; turned off, HttpExecutor's own handling runs.
		HttpURLConnection.setFollowRedirects(false);
		try {
			// /old answers 302 with an absolute Location on the first server, so the body comes
			// from /text there.
			assertEquals("hello", new Session().get(app, "127.0.0.1:" + moved.getAddress().getPort(), "old"));
		} finally {
			HttpURLConnection.setFollowRedirects(true);
			moved.stop(0);
		}
	}

	@Test
	public void refusedAndNon200AnswersFail() throws Exception {
		// With one try there are no retries; the 500 status must show up in the failed result's
		// response bytes.
		HttpExecutor.Result result = new HttpExecutor.Builder(app).setTryTimes(1).setHostUrl(host)
				.setDosqlUrl("fail").addRequest("request", "x").create().post();
		assertFalse(result.success);
		assertTrue(new String(result.response).contains("500"));

		int port;
		// The socket is opened only to learn a free port and is closed at once, so nothing listens
		// there and the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		try {
			Session.post(app, "127.0.0.1:" + port, "path", new JSONObject().put("a", 1),
					Session.ZipType.zipLib, KEY);
			fail();
		} catch (IOException e) {
			// A refused connection must surface as an IOException with the "http error" prefix,
			// not as a result object.
			assertTrue(e.getMessage().startsWith("http error"));
		}
	}

	@Test
	public void parseResponseErrors() throws Exception {
		// Both a null result and a failed result with no body must produce the same message.
		for (HttpExecutor.Result failed : new HttpExecutor.Result[] { null, new HttpExecutor.Result(false, null) }) {
			try {
				Session.parseResponse(failed, Session.ZipType.zipLib, KEY);
				fail();
			} catch (IOException e) {
				assertEquals("http error:null", e.getMessage());
			}
		}
		try {
			// A failed result whose body is a status code becomes HttpCodeException, with that
			// code as the message.
			Session.parseResponse(new HttpExecutor.Result(false, "404".getBytes()), Session.ZipType.zipLib, KEY);
			fail();
		} catch (Session.HttpCodeException e) {
			assertEquals("404", e.getMessage());
		}
		try {
			// Valid KEY-alphabet Base64 that is not zlib data lets the inflater's
			// DataFormatException propagate.
			Session.parseResponse(new HttpExecutor.Result(true, Base64.encodeToByte(KEY, "not zlib".getBytes())),
					Session.ZipType.zipLib, KEY);
			fail();
		} catch (DataFormatException expected) {
		}
		try {
			// A successful result with an empty body is rejected before any decoding.
			Session.parseResponse(new HttpExecutor.Result(true, new byte[0]), Session.ZipType.zipLib, KEY);
			fail();
		} catch (IOException e) {
			assertEquals("No response text", e.getMessage());
		}
	}
}
