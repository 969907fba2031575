// Stand-in for the news API and the other hosts the app names (see README and shared/API.md).
// A separate program: every answer is computed from the request and stubs/data (news.json,
// viewer.version); comments posted are kept while it runs. Run: NewsServer <stubs dir>.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.framework.communication.Encryptor;

public class NewsServer {
	/** Where the names of stubs/hosts point. */
	static final String HOST_ADDRESS = "127.0.0.1";
	/** The address that the echo service and ip_direct_v2.txt give out: the API answers there too. */
	static final String DIRECT_ADDRESS = "127.0.0.2";
	static final int PAGE_SIZE = 10;

	private final Path dir;
	private final JsonObject data;
	private final Gson gson = new Gson();
	private final Encryptor api = new Encryptor(Constants.AES_V1_KEY, true, true);
	private final Encryptor plain = new Encryptor(Constants.AES_V1_KEY, true, false);
	/** How the latest requests came, newest last, for the tests: GET /stub/requests. */
	private final ConcurrentLinkedDeque<String> seen = new ConcurrentLinkedDeque<>();
	private volatile boolean echoOn = true;

	NewsServer(Path dir) throws IOException {
		this.dir = dir;
		this.data = gson.fromJson(Files.readString(dir.resolve("data/news.json")), JsonObject.class);
	}

	public static void main(String[] args) throws Exception {
		NewsServer server = new NewsServer(Paths.get(args.length > 0 ? args[0] : "stubs"));
		SSLContext ssl = server.sslContext();
		for (String address : new String[] {HOST_ADDRESS, DIRECT_ADDRESS}) {
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] {http, https}) {
				s.createContext("/", server::handle);
				s.setExecutor(Executors.newFixedThreadPool(4));
				s.start();
			}
		}
		ConnectProxy.start(server.seen::add);
		System.out.println("stand-in news server ready");
		server.echo();
	}

	private SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(dir.resolve("keystore.p12").toFile())) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	/** echo.example: a datagram "get" is answered with the address text. */
	private void echo() throws IOException {
		try (DatagramSocket socket = new DatagramSocket(6112, InetAddress.getByName(HOST_ADDRESS))) {
			byte[] buf = new byte[64];
			while (true) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				String asked = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				seen.add("udp " + asked + " echo=" + echoOn);
				if (echoOn && asked.equals("get")) {
					byte[] answer = addressText().getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** ADDRESS|NEXT_UPDATE_UNIX_SECONDS, encrypted as IpDirect reads it; next update in an hour. */
	private String addressText() throws Exception {
		return plain.encrypt(DIRECT_ADDRESS + "|" + (System.currentTimeMillis() / 1000 + 3600));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		seen.add((exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https " : "http ")
				+ exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ " host=" + exchange.getRequestHeaders().getFirst("Host")
				+ " at=" + exchange.getLocalAddress().getAddress().getHostAddress());
		while (seen.size() > 200) {
			seen.poll();
		}
		int status = 200;
		byte[] body;
		try {
			switch (path) {
			case "/viewer.version":
				body = Files.readAllBytes(dir.resolve("data/viewer.version"));
				break;
			case "/ip_direct_v2.txt":
				body = addressText().getBytes(StandardCharsets.UTF_8);
				break;
			case "/stub/requests":
				body = String.join("\n", seen).getBytes(StandardCharsets.UTF_8);
				break;
			case "/stub/echo":
				echoOn = Boolean.parseBoolean(params.get("on"));
				body = String.valueOf(echoOn).getBytes(StandardCharsets.UTF_8);
				break;
			default:
				JsonElement answer = answer(path, params);
				if (answer == null) {
					status = 404;
					body = "not found".getBytes(StandardCharsets.UTF_8);
				} else {
					body = gzip(api.encrypt(gson.toJson(answer)));
				}
			}
		} catch (Exception e) {
			status = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The API's answer, or null for an unknown path, post or gallery page. */
	private JsonElement answer(String path, Map<String, String> q) throws Exception {
		switch (path) {
		case "/api/2/post/list":
			return postList(q);
		case "/api/2/post/view": {
			JsonObject p = post(Long.parseLong(q.get("id")));
			if (p == null) {
				return null;
			}
			JsonArray related = new JsonArray();
			for (JsonElement id : p.getAsJsonArray("related")) {
				related.add(listEntry(post(id.getAsLong()), false));
			}
			JsonObject entry = listEntry(p, false);
			entry.getAsJsonObject("Post").addProperty("post_content", p.get("content").getAsString());
			entry.getAsJsonObject("Post").addProperty("post_related", gson.toJson(related));
			return entry;
		}
		case "/api/2/comment/view": {
			JsonArray list = new JsonArray();
			for (JsonElement c : data.getAsJsonArray("comments")) {
				if (c.getAsJsonObject().get("post").getAsString().equals(q.get("id"))) {
					list.add(commentEntry(c.getAsJsonObject()));
				}
			}
			return list;
		}
		case "/api/2/comment/submit":
			return submitComment(q);
		case "/api/2/tag/list": {
			JsonArray list = new JsonArray();
			for (JsonElement t : data.getAsJsonArray("tags")) {
				JsonObject tag = t.getAsJsonObject();
				int count = 0;
				for (JsonElement p : data.getAsJsonArray("posts")) {
					count += p.getAsJsonObject().getAsJsonArray("terms").contains(tag.get("id")) ? 1 : 0;
				}
				JsonObject o = new JsonObject();
				o.addProperty("term_taxonomy_id", tag.get("id").getAsString());
				o.addProperty("name", tag.get("name").getAsString());
				o.addProperty("count", count);
				list.add(o);
			}
			return list;
		}
		case "/api/2/category/list": {
			JsonArray list = new JsonArray();
			for (JsonElement c : data.getAsJsonArray("categories")) {
				JsonObject category = c.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("id", category.get("id").getAsString());
				o.addProperty("name", category.get("name").getAsString());
				o.addProperty("parent", category.get("parent").getAsString());
				o.addProperty("term_taxonomy_id", category.get("id").getAsString());
				list.add(o);
			}
			return list;
		}
		case "/api/2/image/view": {
			JsonElement content = data.getAsJsonObject("galleries").get(api.decrypt(q.get("url")));
			if (content == null) {
				return null;
			}
			JsonObject image = new JsonObject();
			image.add("content", content);
			JsonObject o = new JsonObject();
			o.add("Image", image);
			return o;
		}
		default:
			return null;
		}
	}

	/** Newest first, one page, after the filters that the request carries. */
	private JsonArray postList(Map<String, String> q) throws Exception {
		long highId = q.getOrDefault("high_id", "").isEmpty() ? Long.MAX_VALUE : Long.parseLong(q.get("high_id"));
		String dateBefore = q.getOrDefault("date_before", "");
		String category = q.getOrDefault("category", "");
		List<String> categories = category.isEmpty() ? null : Arrays.asList(category.split(","));
		String term = q.getOrDefault("term", "").isEmpty() ? null : api.decrypt(q.get("term")).toLowerCase();
		List<JsonObject> posts = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("posts")) {
			JsonObject p = e.getAsJsonObject();
			boolean inCategory = categories == null;
			for (JsonElement t : p.getAsJsonArray("terms")) {
				inCategory |= categories != null && categories.contains(t.getAsString());
			}
			if (p.get("id").getAsLong() < highId && inCategory
					&& (dateBefore.isEmpty() || p.get("date").getAsString().compareTo(dateBefore) < 0)
					&& (term == null || p.get("title").getAsString().toLowerCase().contains(term)
							|| p.get("content").getAsString().toLowerCase().contains(term))) {
				posts.add(p);
			}
		}
		posts.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
		JsonArray page = new JsonArray();
		for (JsonObject p : posts.subList(0, Math.min(PAGE_SIZE, posts.size()))) {
			page.add(listEntry(p, "true".equals(q.get("thumbnail"))));
		}
		return page;
	}

	private JsonObject post(long id) {
		for (JsonElement e : data.getAsJsonArray("posts")) {
			if (e.getAsJsonObject().get("id").getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject listEntry(JsonObject p, boolean thumbnail) {
		JsonObject post = new JsonObject();
		post.addProperty("ID", p.get("id").getAsString());
		post.addProperty("post_title", p.get("title").getAsString());
		post.addProperty("post_date", p.get("date").getAsString());
		if (thumbnail && p.has("thumbnail")) {
			post.addProperty("thumbnail", p.get("thumbnail").getAsString());
		}
		JsonObject o = new JsonObject();
		o.add("Post", post);
		return o;
	}

	private static JsonObject commentEntry(JsonObject c) {
		JsonObject comment = new JsonObject();
		comment.addProperty("comment_ID", c.get("id").getAsString());
		comment.addProperty("comment_post_ID", c.get("post").getAsString());
		comment.addProperty("comment_author", c.get("author").getAsString());
		comment.addProperty("comment_content", c.get("content").getAsString());
		comment.addProperty("comment_date", c.get("date").getAsString());
		JsonObject o = new JsonObject();
		o.add("Comment", comment);
		return o;
	}

	private synchronized JsonObject submitComment(Map<String, String> q) throws Exception {
		String postId = q.get("data[Query][id]");
		String content = api.decrypt(q.get("data[Comment][content]"));
		if (post(Long.parseLong(postId)) == null || content.isEmpty()) {
			throw new IllegalArgumentException("no such post or no content");
		}
		JsonArray comments = data.getAsJsonArray("comments");
		JsonObject c = new JsonObject();
		c.addProperty("id", comments.size() + 1);
		c.addProperty("post", Long.parseLong(postId));
		c.addProperty("author", q.getOrDefault("data[Comment][author]", ""));
		c.addProperty("content", content);
		c.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		comments.add(c);
		return commentEntry(c);
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static byte[] gzip(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}
}
