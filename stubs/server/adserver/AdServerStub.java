/*
 * Stand-in for the ad server (which can't be had here): a small HTTP server on 127.0.0.1 that
 * answers Constant.urlSst's protocol. A form POST carries zdata (gzip + Base64 JSON) and t, its
 * token; the JSON's status "1" asks for the config (data/config.json), "2" for an ad
 * (data/ad.json), "0" sends a statistics record. A POST without zdata is fetchMjadFromLocal's
 * form, answered with data/ad.json. A GET serves the data folder's files (images, APKs, SDK
 * files). "{base}" in a served .json file becomes this server's address. What it receives is
 * logged and kept for tests.
 *
 * By hand: mvn test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=adserver.AdServerStub [-Dexec.args="DATA_DIR PORT"]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class AdServerStub {

	private final HttpServer server;
	private final File dataDir;
	private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());

	public AdServerStub(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "{\"status\":\"500\"}".getBytes("UTF-8"));
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests received so far, decoded, in order. */
	public List<JSONObject> received() {
		synchronized (received) {
			return new ArrayList<JSONObject>(received);
		}
	}

	/** The paths of the files fetched so far. */
	public List<String> fetched() {
		synchronized (fetched) {
			return new ArrayList<String>(fetched);
		}
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath().substring(1);
		if (!"POST".equals(exchange.getRequestMethod())) {
			fetched.add(path);
			System.out.println("adserver GET /" + path);
			serveFile(exchange, path);
			return;
		}
		JSONObject form = new JSONObject();
		for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		if (!form.has("zdata")) {
			form.put("path", path);
			log(form);
			serveFile(exchange, "ad.json");
			return;
		}
		String zdata = form.getString("zdata");
		if (!md5(zdata).equals(form.optString("t"))) {
			send(exchange, 403, "{\"status\":\"403\"}".getBytes("UTF-8"));
			return;
		}
		JSONObject request = new JSONObject(new String(readAll(new GZIPInputStream(
				new ByteArrayInputStream(Base64.getDecoder().decode(zdata)))), "UTF-8"));
		log(request);
		String status = request.optString("status");
		if ("1".equals(status)) {
			serveFile(exchange, "config.json");
		} else if ("2".equals(status)) {
			serveFile(exchange, "ad.json");
		} else {
			send(exchange, 200, "{\"status\":\"200\"}".getBytes("UTF-8"));
		}
	}

	private void log(JSONObject request) {
		received.add(request);
		System.out.println("adserver <- " + request);
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		File file = new File(dataDir, name);
		if (!file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		if (name.endsWith(".json")) {
			data = new String(data, "UTF-8").replace("{base}", base()).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		send(exchange, 200, data);
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) >= 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		AdServerStub stub = new AdServerStub(data, port);
		System.out.println("ad-server stand-in at " + stub.base() + " serving " + data.getAbsolutePath()
				+ "; point Constant.urlSst at it");
	}
}
