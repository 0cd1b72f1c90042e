/*
 * Stand-in for the app's own backend server (the service behind AppConfig2.apiUrl, locationUrl
 * and attachUrl), which cannot be had. A small working replacement on the JDK's HTTP server that
 * answers the form POSTs of ServerApi / GcmServerClient from in-memory state (see Api), keeps
 * uploaded images and serves them back, and serves the few web pages the app opens.
 *
 * URL layout, base = http://127.0.0.1:PORT
 *   {base}/main.php, {base}/api.php        API (apiUrl = base, also home_url)
 *   {base}/location/main.php               location server (locationUrl = base + "/location")
 *   {base}/attach/{path}/{name}            uploaded images (attachUrl = base + "/attach")
 *   {base}/notice_view.php, agreement*.html, famy_popup_event.php   small HTML pages
 *
 * Run standalone: java -cp target/classes appserver.AppServer 8080
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AppServer {

	/** Posted form: text fields and uploaded files (multipart only). */
	static final class Form {
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

		String get(String key) {
			String v = fields.get(key);
			return v == null ? "" : v;
		}

		long l(String key) {
			String v = get(key).trim();
			if (v.isEmpty()) return 0;
			try {
				return Long.parseLong(v);
			} catch (NumberFormatException e) {
				try {
					return (long) Double.parseDouble(v);
				} catch (NumberFormatException e2) {
					return 0;
				}
			}
		}

		int i(String key) {
			return (int) l(key);
		}

		double d(String key) {
			try {
				return Double.parseDouble(get(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static final class Upload {
		final String fileName;
		final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final Api api;
	private final Map<String, byte[]> attachments = new ConcurrentHashMap<String, byte[]>();
	private volatile PushSink pushSink;

	private AppServer(int port, Map<String, Object> data) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "appserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		api = new Api(this, data);
	}

	/** Starts on 127.0.0.1; port 0 takes any free port (see getPort). */
	public static AppServer start(int port) throws IOException {
		return start(port, loadData());
	}

	/** Starts with the given data file instead of the one shipped beside this class. */
	public static AppServer start(int port, File dataFile) throws IOException {
		return start(port, parseData(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
	}

	private static AppServer start(int port, Map<String, Object> data) throws IOException {
		AppServer server = new AppServer(port, data);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT — also the apiUrl and the home address. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public String getApiUrl() {
		return getBaseUrl();
	}

	public String getLocationUrl() {
		return getBaseUrl() + "/location";
	}

	public String getAttachUrl() {
		return getBaseUrl() + "/attach";
	}

	public String getHomeUrl() {
		return getBaseUrl();
	}

	/** Where pushes go (the GCM stand-in); without a sink pushes are dropped. */
	public void setPushSink(PushSink sink) {
		this.pushSink = sink;
	}

	/** Test hook: credits n hearts (the in-app currency) to an account. */
	public void grantHearts(int usn, int n) {
		api.grantHearts(usn, n);
	}

	/** Test hook: the heart balance of an account (-1 when unknown). */
	public int getHearts(int usn) {
		return api.hearts(usn);
	}

	/**
	 * Test hook: marks a store order id as paid, so that one send_charge_heart_one with that
	 * order_id credits its amount. Without it every store receipt is refused.
	 */
	public void acceptStoreOrder(String orderId) {
		api.acceptStoreOrder(orderId);
	}

	/**
	 * Test hook: a partner service (partnerSn, named partnerName) asks the member to share the
	 * location with it, as it does from outside the app: the 60003 push, answered with
	 * set_catchloc_member_agree.
	 */
	public void requestPartner(int usn, int partnerSn, String partnerName) {
		List<Object[]> pushes = new ArrayList<Object[]>();
		api.requestPartner(usn, partnerSn, partnerName, pushes);
		deliver(pushes);
	}

	/**
	 * Reads a field that the app encrypts (phone numbers, tokens, locations) as the app's Crypto
	 * class writes it: AES/CBC/PKCS5 with the SHA-256 of the app's key text, the IV in front,
	 * Base64. A value that is not such a text gives "".
	 */
	String decode(String value) {
		if (value == null || value.isEmpty()) return "";
		try {
			byte[] in = Base64.getMimeDecoder().decode(value);
			if (in.length <= 16) return "";
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] key = MessageDigest.getInstance("SHA-256").digest("tmvkzhtkeoqkr".getBytes(StandardCharsets.UTF_8));
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	void putAttachment(String path, byte[] data) {
		attachments.put(path, data);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if ("POST".equals(method) && (path.endsWith("/main.php") || path.endsWith("/api.php"))) {
				byte[] body = readAll(ex.getRequestBody());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				Form form = type != null && type.toLowerCase().startsWith("multipart/form-data")
						? parseMultipart(body, boundary(type)) : parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
				boolean location = path.startsWith("/location/");
				List<Object[]> pushes = new ArrayList<Object[]>();
				String reply = api.handle(form.get("api"), form, location, pushes);
				send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
				deliver(pushes);
			} else if ("GET".equals(method) && path.startsWith("/attach/")) {
				byte[] data = attachments.get(path.substring("/attach/".length()));
				if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, contentType(path), data);
			} else if ("GET".equals(method)) {
				String page = api.page(path, parseUrlEncoded(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()));
				if (page == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void deliver(List<Object[]> pushes) {
		PushSink sink = pushSink;
		if (sink == null) return;
		for (Object[] p : pushes) {
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> data = (Map<String, String>) p[1];
				sink.push((String) p[0], data);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		return "application/octet-stream";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- body parsing

	/**
	 * Tolerant: GcmServerClient joins its values without URL encoding, so a '%' that starts no
	 * valid escape is kept as it is.
	 */
	static Form parseUrlEncoded(String body) {
		Form form = new Form();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : urlDecode(pair.substring(eq + 1));
			// the first value wins (api_system may come twice)
			if (!form.fields.containsKey(key)) form.fields.put(key, value);
		}
		return form;
	}

	static String urlDecode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(String s, int i) {
		return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		return m.find() ? m.group(1).trim() : "*****";
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/**
	 * The client writes the closing "--boundary--" after every file part (and none when there is
	 * no file), and repeats the Content-Disposition line of file parts; both are tolerated.
	 */
	static Form parseMultipart(byte[] body, String boundary) {
		Form form = new Form();
		byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, dash, 0);
		while (pos >= 0 && pos < body.length) {
			pos += dash.length;
			if (startsWith(body, pos, "--")) {
				// closing marker; more parts may follow it
				pos += 2;
				if (startsWith(body, pos, "\r\n")) pos += 2;
				if (pos < body.length && startsWithBytes(body, pos, dash)) continue;
				break;
			}
			if (startsWith(body, pos, "\r\n")) pos += 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headerEnd < 0) break;
			String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
			int start = headerEnd + 4;
			int next = indexOf(body, delim, start);
			int end = next;
			if (end < 0) {
				end = body.length;
				if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
			}
			byte[] content = new byte[Math.max(0, end - start)];
			System.arraycopy(body, start, content, 0, content.length);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				Matcher file = FILENAME.matcher(headers);
				if (file.find()) form.files.put(name.group(1), new Upload(file.group(1), content));
				else if (!form.fields.containsKey(name.group(1))) form.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			if (next < 0) break;
			pos = next + 2;
		}
		return form;
	}

	private static boolean startsWith(byte[] b, int pos, String s) {
		return startsWithBytes(b, pos, s.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static boolean startsWithBytes(byte[] b, int pos, byte[] p) {
		if (pos + p.length > b.length) return false;
		for (int i = 0; i < p.length; i++) if (b[pos + i] != p[i]) return false;
		return true;
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- data file

	/**
	 * The read-only data (server settings, shop goods, heart packages, notices) ships as
	 * stubs/appserver/data.json. Looked up in this order: system property famy.server.data (a
	 * path), class path resource appserver/data.json, the stubs folder found from this class's
	 * location (target/classes/../../stubs/appserver), the working directory's
	 * stubs/appserver/data.json.
	 */
	static Map<String, Object> loadData() throws IOException {
		String prop = System.getProperty("famy.server.data");
		if (prop != null && !prop.isEmpty()) return parseData(new String(Files.readAllBytes(new File(prop).toPath()), StandardCharsets.UTF_8));
		InputStream in = AppServer.class.getResourceAsStream("/appserver/data.json");
		if (in != null) {
			try {
				return parseData(new String(readAll(in), StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		}
		List<File> candidates = new ArrayList<File>();
		try {
			URL location = AppServer.class.getProtectionDomain().getCodeSource().getLocation();
			File classes = new File(location.toURI());
			candidates.add(new File(classes, "../../stubs/appserver/data.json"));
			candidates.add(new File(classes, "../stubs/appserver/data.json"));
		} catch (Exception e) {
			// no code source: fall through to the working directory
		}
		candidates.add(new File("stubs/appserver/data.json"));
		for (File f : candidates) {
			if (f.isFile()) return parseData(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
		throw new IOException("appserver data.json not found (set -Dfamy.server.data=PATH)");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> parseData(String text) {
		Object o = Json.parse(text);
		if (!(o instanceof Map)) throw new IllegalArgumentException("data.json must hold an object");
		return (Map<String, Object>) o;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		AppServer server = start(port);
		server.setPushSink((regId, data) -> System.out.println("push to " + regId + ": " + data));
		System.out.println("app server on " + server.getBaseUrl()
				+ " (api " + server.getApiUrl() + "/main.php, location " + server.getLocationUrl()
				+ "/main.php, attach " + server.getAttachUrl() + ")");
	}

	/** For Api: a map for a push payload. */
	static Map<String, String> pushData(String messageJson, int messageType) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("message", messageJson);
		m.put("message_type", String.valueOf(messageType));
		return m;
	}
}
