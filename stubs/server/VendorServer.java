/*
 * Stand-in for the vendor's web servers: not their code, a small HTTPS server on this machine
 * (127.0.0.1:443) for the three requests that the app can send here, the plain GETs of
 * syronorEulaClass (get_eula.php), syronorConsetnGet (get_eula_confirmation_page.php) and
 * syronorEulaClass2Get (get_eula2.php). Every other path answers 404.
 *
 * It answers from the plain files beside it (get_eula.txt, get_eula_confirmation_page.txt,
 * get_eula2.txt), comparing the version that the app sends with the one that the file holds.
 * The app's host names reach it through the JVM's hosts file (hosts, beside it), and its
 * certificate, self-signed and made with keytool at the first start, is the JVM's trust store.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import unnamed._u6e8u6e6u6e4;

public final class VendorServer {
	/** This folder: the hosts file and the pages. Paths are from the project's folder. */
	private static final File FOLDER = new File("stubs/server");
	/** The header that tells the app that it has every version the server holds. */
	private static final String UNCHANGED = "99999999";

	private static HttpsServer server;

	private VendorServer() {}

	/** Starts the server in the foreground: {@code java -cp target/classes server.VendorServer}. */
	public static void main(String[] args) throws IOException {
		start();
		System.out.println("vendor server on https://127.0.0.1:443, certificate " + keyStore());
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = listen();
		server.createContext("/", VendorServer::answer);
		server.start();
	}

	/** An HTTPS server on 127.0.0.1:443 with the certificate, not yet started and with no context. */
	public static HttpsServer listen() throws IOException {
		certificate();
		try (InputStream in = new FileInputStream(keyStore())) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password());
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, password());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(managers.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			return https;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The JVM's trust store setting names the key store; clients and server agree through it. */
	static File keyStore() {
		return new File(System.getProperty("javax.net.ssl.trustStore", "target/server/vendor.p12"));
	}

	private static char[] password() {
		return System.getProperty("javax.net.ssl.trustStorePassword", "stand-in").toCharArray();
	}

	/** Makes the self-signed certificate with keytool, for every host name in the hosts file. */
	public static synchronized void certificate() throws IOException {
		File store = keyStore();
		if (store.isFile()) {
			return;
		}
		store.getAbsoluteFile().getParentFile().mkdirs();
		StringBuilder names = new StringBuilder("ip:127.0.0.1");
		for (String line : Files.readAllLines(new File(FOLDER, "hosts").toPath())) {
			String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < fields.length; i++) {
				names.append(",dns:").append(fields[i]);
			}
		}
		String secret = new String(password());
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "vendor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=vendor stand-in", "-ext", "SAN=" + names, "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", secret, "-keypass", secret)
				.redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool: " + output);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String reply = null;
		if (path.equals("/eula/get_eula.php")) {
			reply = eula(page("get_eula.txt"), query.get("eula_ver"));
		} else if (path.equals("/eula/confirmation_page/get_eula_confirmation_page.php")) {
			reply = versioned("page_ver=", page("get_eula_confirmation_page.txt"), query.get("page_ver"));
		} else if (path.equals("/eula/confirmation_page/get_eula2.php")) {
			reply = versioned("eula_ver=", page("get_eula2.txt"), query.get("eula_ver"));
		}
		byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A page file: its first line holds the version(s), the rest is the body as sent. */
	private static String[] page(String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(FOLDER, name).toPath()), StandardCharsets.UTF_8);
		int end = text.indexOf('\n');
		return new String[] {text.substring(0, end).trim(), text.substring(end + 1)};
	}

	/** The EULA: the text with its version header when it is newer than the app's, else nothing. */
	private static String eula(String[] page, String appVersion) {
		return number(page[0]) > number(appVersion) ? "eulaver=" + page[0] + "\n" + page[1] : "";
	}

	/**
	 * A page held per language ("version language" pairs, separated by commas): the list and the
	 * pages unless the app's list already holds every entry, else the unchanged header. Entries
	 * are joined as the app splits them (ConsentActivity.update).
	 */
	private static String versioned(String header, String[] page, String appVersions) {
		List<String> entries = new ArrayList<String>();
		for (String pair : page[0].split(",")) {
			String[] fields = pair.trim().split("\\s+");
			entries.add(fields[0] + _u6e8u6e6u6e4._۟ۦۥ(835) + fields[1]);
		}
		List<String> held = Arrays.asList((appVersions == null ? "" : appVersions).split(_u6e8u6e6u6e4._۟ۦۥ(836)));
		if (held.containsAll(entries)) {
			return header + UNCHANGED + "\n";
		}
		return header + String.join(_u6e8u6e6u6e4._۟ۦۥ(836), entries) + "\n" + page[1];
	}

	/** A version that is not a number counts as 0. */
	private static long number(String version) {
		try {
			return Long.parseLong(version);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				values.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
			}
		}
		return values;
	}
}
