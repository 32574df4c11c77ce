/*
 * Stand-in for the app's backend server (see README): a small HTTP server on 127.0.0.1 that the
 * app reaches through the proxy setting. It reads proxy-form request lines itself, since the app
 * sends raw UTF-8 and spaces in its URLs, and hands each request to Backend.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StandInServer {
	private static StandInServer running;
	private static SSLSocketFactory tls;
	public final Backend backend = new Backend();
	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in server");
		t.setDaemon(true);
		return t;
	});

	private StandInServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		pool.execute(this::accept);
	}

	/** Starts the one server of this JVM on the port of the proxy setting, or returns it. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			running = new StandInServer(Integer.parseInt(System.getProperty("http.proxyPort", "18080")));
		}
		return running;
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				pool.execute(() -> serve(client, null));
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * One request a connection: the request line, the headers and a Content-Length body. A CONNECT
	 * to an HTTPS host is answered here too, over TLS with the stand-in certificate
	 * (stubs/server/standin.p12, for api.weibo.com) that the test run and the start command trust.
	 */
	private void serve(Socket client, String origin) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			String requestLine = readLine(in);
			Map<String, String> headers = new LinkedHashMap<>();
			for (String line; !(line = readLine(in)).isEmpty();) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			}
			int first = requestLine.indexOf(' ');
			int last = requestLine.lastIndexOf(' ');
			if (first < 0 || last <= first) {
				return;
			}
			String method = requestLine.substring(0, first);
			String target = requestLine.substring(first + 1, last);
			OutputStream out = c.getOutputStream();
			if (method.equals("CONNECT")) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
				out.flush();
				SSLSocket secure = (SSLSocket) tls().createSocket(c, null, c.getPort(), false);
				secure.setUseClientMode(false);
				serve(secure, "https://" + target.replaceAll(":\\d+$", ""));
				return;
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			Backend.Reply reply = route(method, origin != null && target.startsWith("/") ? origin + target : target, headers, body);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\n");
			head.append("Content-Type: ").append(reply.type).append("\r\n");
			head.append("Content-Length: ").append(reply.body.length).append("\r\n");
			for (Map.Entry<String, String> h : reply.headers.entrySet()) {
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			out.write(reply.body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static synchronized SSLSocketFactory tls() throws Exception {
		if (tls == null) {
			char[] password = "standin".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/server/standin.p12")) {
				keys.load(in, password);
			}
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			tls = context.getSocketFactory();
		}
		return tls;
	}

	private Backend.Reply route(String method, String target, Map<String, String> headers, byte[] body) throws Exception {
		String host = "";
		String rest = target;
		int scheme = target.indexOf("://");
		if (scheme > 0) {
			int slash = target.indexOf('/', scheme + 3);
			host = slash < 0 ? target.substring(scheme + 3) : target.substring(scheme + 3, slash);
			rest = slash < 0 ? "/" : target.substring(slash);
		}
		int q = rest.indexOf('?');
		String path = q < 0 ? rest : rest.substring(0, q);
		Map<String, String> params = parseQuery(q < 0 ? "" : rest.substring(q + 1));
		if (host.equals("api.weibo.com")) {
			return backend.weiboUser(params);
		}
		if (method.equals("POST")) {
			return backend.upload(params.get("key"), params.get("token"), body);
		}
		int index = path.indexOf("index.php");
		if (index < 0) {
			return backend.image(path.substring(path.lastIndexOf('/') + 1));
		}
		String after = path.substring(index + "index.php".length()).replaceAll("^/+", "");
		if (!after.isEmpty()) {
			return backend.pathStyle(after);
		}
		return backend.api(params.getOrDefault("c", ""), params.getOrDefault("a", ""), params, headers.get("cookie"));
	}

	/** Values may arrive raw or percent-encoded; a value that does not decode is kept raw. */
	static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String value = pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// kept as sent
			}
			params.put(pair.substring(0, eq), value);
		}
		return params;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1 && b != '\n';) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("UTF-8");
	}
}
