// A small local replacement for Google Drive's server (Drive API v3), written for this project because the
// real service can't be had here. It listens on 127.0.0.1 at an ephemeral port and answers only what the
// app's Drive client asks: files.list by q (name, mimeType, trashed), files.create of metadata and the
// resumable upload of a file with its content. Files are kept in memory for a test to read.
package drivestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

	private static final String FILES = "/drive/v3/files";
	private static final String UPLOAD = "/upload/drive/v3/files";
	private static final String STRING = "'((?:[^'\\\\]|\\\\.)*)'";
	private static final Pattern TERM = Pattern.compile("(\\w+)\\s*=\\s*(?:" + STRING + "|(true|false))");

	/** One stored file or folder. */
	public static class DriveFile {
		public final String id;
		public String name;
		public String mimeType;
		public List<String> parents = new ArrayList<>();
		public boolean trashed;
		public byte[] content;

		DriveFile(String id) {
			this.id = id;
		}

		/** The content as UTF-8 text; null for a file without content (a folder). */
		public String getText() {
			return content == null ? null : new String(content, StandardCharsets.UTF_8);
		}
	}

	/** A resumable upload between its start and its content. */
	private static class Session {
		JsonObject metadata;
		ByteArrayOutputStream received = new ByteArrayOutputStream();
	}

	private final List<DriveFile> files = new ArrayList<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private int nextId = 1;
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The root URL to give Drive.Builder.setRootUrl, "http://127.0.0.1:PORT/". */
	public String getRootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public synchronized List<DriveFile> getFiles() {
		return new ArrayList<>(files);
	}

	/** The first stored file or folder with this name, or null. */
	public synchronized DriveFile findByName(String name) {
		for (DriveFile file : files) {
			if (file.name != null && file.name.equals(name)) return file;
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
			if (method == null) method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			byte[] body = readBody(exchange);
			synchronized (this) {
				answer(exchange, method, path, query, body);
			}
		} catch (RuntimeException e) {
			sendError(exchange, 400, String.valueOf(e.getMessage()));
		}
	}

	private void answer(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body)
			throws IOException {
		// files.list returns every match in one response, with no nextPageToken, and ignores
		// pageSize, fields and orderBy, unlike Drive, which pages its results.
		if (path.equals(FILES) && method.equals("GET")) {
			JsonArray list = new JsonArray();
			for (DriveFile f : files) {
				if (matches(f, query.get("q"))) list.add(toJson(f));
			}
			JsonObject out = new JsonObject();
			out.addProperty("kind", "drive#fileList");
			out.add("files", list);
			sendJson(exchange, 200, out);
		} else if (path.equals(FILES) && method.equals("POST")) {
			sendJson(exchange, 200, toJson(save(parseJson(body), null)));
		} else if (path.equals(UPLOAD) && method.equals("PUT") && query.containsKey("upload_id")) {
			resumeUpload(exchange, query.get("upload_id"), body);
		} else if (path.equals(UPLOAD) && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
			Session session = new Session();
			session.metadata = parseJson(body);
			String uploadId = "upload" + nextId++;
			sessions.put(uploadId, session);
			exchange.getResponseHeaders().set("Location",
					getRootUrl() + path.substring(1) + "?uploadType=resumable&upload_id=" + uploadId);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		} else {
			// Drive routes such as files.get, update and delete are refused here with 405, so
			// trashed changes only when a test sets the field itself.
			sendError(exchange, 405, method + " " + path);
		}
	}

	/** The content of a resumable upload: complete once the Content-Range's total has arrived. */
	private void resumeUpload(HttpExchange exchange, String uploadId, byte[] body) throws IOException {
		Session session = sessions.get(uploadId);
		if (session == null) {
			sendError(exchange, 404, "No upload " + uploadId);
			return;
		}
		session.received.write(body);
		String range = exchange.getRequestHeaders().getFirst("Content-Range");
		String total = range == null ? null : range.substring(range.lastIndexOf('/') + 1);
		if (total == null || (!total.equals("*") && session.received.size() >= Long.parseLong(total))) {
			sessions.remove(uploadId);
			sendJson(exchange, 200, toJson(save(session.metadata, session.received.toByteArray())));
		} else {
			if (session.received.size() > 0) {
				exchange.getResponseHeaders().set("Range", "bytes=0-" + (session.received.size() - 1));
			}
			exchange.sendResponseHeaders(308, -1);
			exchange.close();
		}
	}

	/** Makes a new file from the metadata, with its content when given. */
	private DriveFile save(JsonObject metadata, byte[] content) {
		DriveFile file = new DriveFile("stub" + nextId++);
		file.mimeType = content == null ? "application/octet-stream" : "text/plain";
		file.parents.add("root");
		files.add(file);
		if (metadata.has("name")) file.name = metadata.get("name").getAsString();
		if (metadata.has("mimeType")) file.mimeType = metadata.get("mimeType").getAsString();
		if (metadata.has("parents")) {
			file.parents = new ArrayList<>();
			for (JsonElement parent : metadata.getAsJsonArray("parents")) file.parents.add(parent.getAsString());
		}
		if (content != null) file.content = content;
		return file;
	}

	/** True when the file meets every term of q joined by "and"; terms on other fields are not checked. */
	private static boolean matches(DriveFile file, String q) {
		if (q == null) return true;
		Matcher m = TERM.matcher(q);
		while (m.find()) {
			String field = m.group(1);
			String value = m.group(2) != null ? unquote(m.group(2)) : m.group(3);
			String actual;
			if (field.equals("name")) actual = file.name;
			else if (field.equals("mimeType")) actual = file.mimeType;
			else if (field.equals("trashed")) actual = String.valueOf(file.trashed);
			else continue;
			if (!value.equals(actual)) return false;
		}
		return true;
	}

	private static String unquote(String s) {
		return s.replaceAll("\\\\(.)", "$1");
	}

	/**
	 * Always writes these six fields whatever the request's fields parameter asks for, whereas
	 * Drive's default answer holds only kind, id, name and mimeType.
	 */
	private static JsonObject toJson(DriveFile file) {
		JsonObject out = new JsonObject();
		out.addProperty("kind", "drive#file");
		out.addProperty("id", file.id);
		out.addProperty("name", file.name);
		out.addProperty("mimeType", file.mimeType);
		JsonArray parents = new JsonArray();
		for (String parent : file.parents) parents.add(parent);
		out.add("parents", parents);
		out.addProperty("trashed", file.trashed);
		return out;
	}

	private static JsonObject parseJson(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery == null) return query;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		return in.readAllBytes();
	}

	private static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject out = new JsonObject();
		out.add("error", error);
		sendJson(exchange, code, out);
	}
}
