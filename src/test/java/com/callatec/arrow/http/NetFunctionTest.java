// NetFunction's requests reach a 127.0.0.1 server (HTTP and HTTPS) and report to the caller's Handler; offline; identity.
package com.callatec.arrow.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * With Conscrypt off, the JDK's own TLS provider runs both the test HttpsServer and the client
 * side, so the trust setup in the static block below is the one the handshake meets.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NetFunctionTest {
	/** The certificate the device trusts besides the usual roots, as when a user installs one. */
	private static volatile X509Certificate trusted;

	static {
		// Set before any NetFunction exists: its client takes the platform's default TLS factory.
		try {
			// Passing a null KeyStore makes the factory use the platform's default trust roots.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			// The default factory gives a single X509TrustManager; the custom manager below falls
			// back to it.
			final X509TrustManager roots = (X509TrustManager) tmf.getTrustManagers()[0];
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] c, String a) throws CertificateException {
					roots.checkClientTrusted(c, a);
				}

				public void checkServerTrusted(X509Certificate[] c, String a) throws CertificateException {
					// Only the leaf certificate is compared. A chain whose first certificate
					// equals trusted passes with no further checks. Every other chain goes to the
					// default roots, and so does every chain while trusted is null, since
					// equals(null) is false.
					if (!c[0].equals(trusted))
						roots.checkServerTrusted(c, a);
				}

				public X509Certificate[] getAcceptedIssuers() {
					return roots.getAcceptedIssuers();
				}
			} }, null);
			// This replaces the default factory for every HttpsURLConnection made later in this
			// JVM, not only in this class.
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies of the handler's messages, oldest first; reply() takes them from the front.
	 */
	private final List<Message> got = new ArrayList<>();
	/** What the server last received: method, raw query, content type, body. */
	private volatile String[] seen;
	private HttpServer server;
	private String base;
	private Application app;
	private NetFunction net;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which base reads back; backlog 0 takes the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
		// Robolectric keeps the main looper paused, so replies wait in its queue until reply()
		// idles it. The 7 is the number the tests expect back as what, obj or "Who".
		net = new NetFunction(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// A copy is kept because the looper recycles the original message once
				// handleMessage returns.
				got.add(Message.obtain(m));
			}
		}, 7);
	}

	@After
	public void tearDown() {
		// Stops at once without waiting for open exchanges, so each test gets a fresh server and
		// port.
		server.stop(0);
	}

	/** Answers 500 on /err, else 200; the body is the path's name. */
	private void serve(HttpExchange ex) throws java.io.IOException {
		// The body is read before answering, so a form post shows up in seen[3] as "a=1".
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		seen = new String[] { ex.getRequestMethod(), ex.getRequestURI().getRawQuery(),
				ex.getRequestHeaders().getFirst("Content-Type"), body };
		String path = ex.getRequestURI().getPath();
		// The reply body is the path without its slash: "/ok" gives "ok", "/err" gives "err".
		byte[] out = path.substring(1).getBytes("UTF-8");
		// Sending the exact length lets the client read the body without waiting for the
		// connection to close.
		ex.sendResponseHeaders(path.equals("/err") ? 500 : 200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Runs the paused main looper until the handler got a message (10 s at most). */
	private Message reply() throws InterruptedException {
		// Ten-second deadline, so a request that never reports fails with "no reply" instead of
		// hanging.
		long end = System.currentTimeMillis() + 10000;
		while (got.isEmpty() && System.currentTimeMillis() < end) {
			// idle runs only what is already queued, and the short sleep gives the client and
			// server threads time to post the next message.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertFalse("no reply", got.isEmpty());
		return got.remove(0);
	}

	/**
	 * In the second reply format, what carries the constructor's number, arg1 is 1 on success and
	 * 0 on failure, and the body is under "string".
	 */
	private static void assertSecond(Message m, int arg1, String body) {
		assertEquals(7, m.what);
		assertEquals(arg1, m.arg1);
		assertEquals(body, m.getData().getString("string"));
	}

	@Test
	public void stringRequestsReplyInFirstFormat() throws Exception {
		// The first format: what is 0, obj and "Who" carry 7, and isSuccess flags the outcome.
		// Parameters travel as a POST form body.
		net.sendStringRequest(base + "/ok", new RequestParams("a", "1"));
		Message m = reply();
		Bundle b = m.getData();
		assertEquals(0, m.what);
		assertEquals(Integer.valueOf(7), m.obj);
		assertTrue(b.getBoolean("isSuccess"));
		assertEquals(7, b.getInt("Who"));
		assertEquals("ok", b.getString("string"));
		assertEquals("POST", seen[0]);
		assertEquals("a=1", seen[3]);

		// An HTTP 500 still reports in the first format, with isSuccess false and the error body
		// "err".
		net.sendStringRequest2(base + "/err", new RequestParams("a", "1"));
		m = reply();
		b = m.getData();
		assertEquals(Integer.valueOf(7), m.obj);
		assertFalse(b.getBoolean("isSuccess"));
		assertEquals(7, b.getInt("Who"));
		assertEquals("err", b.getString("string"));
	}

	@Test
	public void postJsonAndGetReplyInSecondFormat() throws Exception {
		net.postStringRequest(base + "/ok", new RequestParams("a", "1"));
		assertSecond(reply(), 1, "ok");
		assertEquals("POST", seen[0]);

		net.sendJsonRequest(base + "/err", new RequestParams("a", "1"));
		// A 500 gives arg1 0, but the server's body is still delivered.
		assertSecond(reply(), 0, "err");

		net.getJsonRequest(base + "/ok", new RequestParams("q", "brake pad"));
		assertSecond(reply(), 1, "ok");
		assertEquals("GET", seen[0]);
		// GET puts the parameters in the query string, and the space is form-encoded as '+'.
		assertEquals("q=brake+pad", seen[1]);
	}

	@Test
	public void registerSendsJsonAndXmlGoesAsXml() throws Exception {
		net.RegisterRequest(base + "/ok", "u1", "p1");
		assertSecond(reply(), 1, "ok");
		// startsWith allows a charset suffix after the media type.
		assertTrue(seen[2].startsWith("application/json"));
		JSONObject json = new JSONObject(seen[3]);
		// Exactly two keys, so nothing beyond the login id and password is sent.
		assertEquals(2, json.length());
		assertEquals("u1", json.getString("LoginId"));
		assertEquals("p1", json.getString("LoginPwd"));
		json = new JSONObject(net.getRegReqJsonStr(java.util.Collections.singletonMap("LoginId", "u2")));
		assertEquals("u2", json.getString("LoginId"));

		net.postXmlRequest(base + "/ok", "<a>x</a>");
		assertSecond(reply(), 1, "ok");
		assertTrue(seen[2].startsWith("application/xml"));
		assertEquals("<a>x</a>", seen[3]);
	}

	@Test
	public void httpsGoesOverTlsAndNeedsATrustedCertificate() throws Exception {
		// The keystore lives in a fresh temp directory. It is deleted after loading, file first,
		// because a directory can only be deleted when empty.
		File ks = new File(Files.createTempDirectory("tls").toFile(), "k.p12");
		char[] pw = "secret".toCharArray();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-alias", "s", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
				"-validity", "2", "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
				"-keypass", "secret").inheritIO().start();
		// A nonzero exit means no keystore was written.
		assertEquals(0, p.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, pw);
		}
		ks.delete();
		ks.getParentFile().delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Only key managers are given: the server presents its certificate and does not ask for
		// one from the client.
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ctx));
		tls.createContext("/", this::serve);
		tls.start();
		try {
			String url = "https://127.0.0.1:" + tls.getAddress().getPort() + "/ok";
			net.sendHttpsRequest(url, new RequestParams("a", "1"));
			// While trusted is null, the self-signed chain fails the default roots. The reply has
			// arg1 0 and no body, and a null seen shows the server handler never ran.
			assertSecond(reply(), 0, null);
			assertNull(seen);

			// From here on, the custom trust manager accepts this exact leaf certificate.
			trusted = (X509Certificate) store.getCertificate("s");
			net.sendHttpsRequest(url, new RequestParams("a", "1"));
			assertSecond(reply(), 1, "ok");
			assertEquals("a=1", seen[3]);
		} finally {
			// trusted is static, so it is reset in finally to keep a failed assertion from leaving
			// the certificate trusted for later tests.
			trusted = null;
			tls.stop(0);
		}
	}

	@Test
	public void offlineSendsNetworkfailAndToast() throws Exception {
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		net.sendStringRequest(base + "/ok", new RequestParams("a", "1"));
		// The failure comes back as body "networkfail", and a null seen proves no request reached
		// the server.
		assertSecond(reply(), 0, "networkfail");
		assertNull(seen);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void identityStaysUntilPreferencesCleared() {
		// Two calls in a row must agree.
		String id = net.getIdentity();
		assertEquals(id, net.getIdentity());
		// The test expects a new identity after the default preferences are cleared.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		assertNotEquals(id, net.getIdentity());
	}
}
