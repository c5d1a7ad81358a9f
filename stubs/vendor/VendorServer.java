package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's web servers, on this machine: the EULA, consent-page and privacy-policy
 * endpoints that the app requests with a plain GET. It answers each from the document published
 * under its path, comparing the version that the app sends with the published one.
 *
 * start() sets the setting "vendor.server" to its loopback address and points the app's https
 * addresses there, so no request leaves this machine.
 */
public final class VendorServer {
	public static final String SETTING = "vendor.server";
	public static final String EULA = "/eula/get_eula.php";
	public static final String CONSENT_PAGE = "/eula/confirmation_page/get_eula_confirmation_page.php";
	public static final String PRIVACY_POLICY = "/eula/confirmation_page/get_eula2.php";
	/** The version header that tells the app nothing is newer. */
	private static final String UNCHANGED = "99999999";

	private static final Map<String, String[]> documents = new ConcurrentHashMap<String, String[]>();
	private static HttpServer server;

	private VendorServer() {}

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", VendorServer::answer);
			server.start();
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new ToThisMachine() : null);
		}
		System.setProperty(SETTING, "127.0.0.1:" + server.getAddress().getPort());
	}

	/** Publishes a document's version and body under an endpoint's path. */
	public static void publish(String path, String version, String body) {
		documents.put(path, new String[] {version, body});
	}

	public static void clear() {
		documents.clear();
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String[] document = documents.get(path);
		String reply = null;
		if (document != null && EULA.equals(path)) {
			reply = number(document[0]) > number(query.get("eula_ver")) ? "eulaver=" + document[0] + "\n" + document[1] : "";
		} else if (document != null && CONSENT_PAGE.equals(path)) {
			reply = versioned("page_ver=", document, query.get("page_ver"));
		} else if (document != null && PRIVACY_POLICY.equals(path)) {
			reply = versioned("eula_ver=", document, query.get("eula_ver"));
		}
		byte[] body = reply == null ? new byte[0] : reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String versioned(String header, String[] document, String appVersion) {
		return document[0].equals(appVersion) ? header + UNCHANGED + "\n" : header + document[0] + "\n" + document[1];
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

	/** Opens each https address of the app as plain http on the machine that the setting names. */
	private static final class ToThisMachine extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			return new URL("http://" + System.getProperty(SETTING) + url.getFile()).openConnection();
		}
	}
}
