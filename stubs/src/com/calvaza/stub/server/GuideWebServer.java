/*
 * Stand-in for the app's web server (the one POST endpoint /inapp/index.php that WebManager
 * calls): a small HTTP server in plain Java, written from the app's requests. It keeps users,
 * sessions, backups (the uploaded zips, per city) and likes in memory and answers from them.
 * It never reports an account as premium and accepts no promo code: those are purchases.
 * The X-WS reply header is written by hand because the app splits the header's text on the
 * case-sensitive "X-WS:".
 *
 * Tests start it with GuideWebServer.start(0) and set the system property calvaza.server.url to
 * getUrl(); on its own: java -cp target/classes com.calvaza.stub.server.GuideWebServer [port]
 */
package com.calvaza.stub.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class GuideWebServer {

	public static final String PATH = "/inapp/index.php";
	private static final String EXPIRED = "!auth or expired sid";
	private static final Pattern PACK_ID = Pattern.compile("\"pack_id\":\"?(\\d+)");
	private static final Pattern VOTE_KEY = Pattern.compile("guide_arr\\[(\\d+)\\]");

	public static class User {
		public final int id;
		public final String email, screenName, password;

		User(int id, String email, String screenName, String password) {
			this.id = id;
			this.email = email;
			this.screenName = screenName;
			this.password = password;
		}
	}

	/** One uploaded backup zip and the time the server took it, in unix seconds. */
	public static class Backup {
		public final byte[] zip;
		public final String date;

		Backup(byte[] zip, String date) {
			this.zip = zip;
			this.date = date;
		}
	}

	private static class Session {
		final String devId;
		User user;

		Session(String devId) {
			this.devId = devId;
		}
	}

	public final List<User> users = Collections.synchronizedList(new ArrayList<User>());
	/** Password recovery mails "sent": the address, then the text. */
	public final List<String[]> sentMails = Collections.synchronizedList(new ArrayList<String[]>());
	/** Per user id: city (pack_id) -> the last backup that named it. */
	public final Map<Integer, Map<Integer, Backup>> backups = new ConcurrentHashMap<Integer, Map<Integer, Backup>>();
	/** Per tour id the likes (post_vote), per sight id the sight likes; each entry the voting device. */
	public final Map<Integer, List<String>> tourVotes = new ConcurrentHashMap<Integer, List<String>>();
	public final Map<Integer, List<String>> sightVotes = new ConcurrentHashMap<Integer, List<String>>();
	public final List<String> comments = Collections.synchronizedList(new ArrayList<String>());
	/** The "do" of every request answered, in order. */
	public final List<String> handled = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	private final ServerSocket serverSocket;

	private GuideWebServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Listens on 127.0.0.1 (port 0: any free port) until stop(). */
	public static GuideWebServer start(int port) throws IOException {
		final GuideWebServer server = new GuideWebServer(port);
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				server.acceptLoop();
			}
		}, "GuideWebServer");
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		GuideWebServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Replacement web server: " + server.getUrl()
				+ " (-Dcalvaza.server.url=" + server.getUrl() + ")");
		Thread.currentThread().join();
	}

	/** The value for the app's setting calvaza.server.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	/** An account, as acc_register makes it (tests may make one ahead). */
	public User addUser(String email, String screenName, String password) {
		synchronized (users) {
			User user = new User(users.size() + 1, email, screenName, password);
			users.add(user);
			return user;
		}
	}

	public User findUser(String emailOrName) {
		synchronized (users) {
			for (User user : users) {
				if (user.email.equalsIgnoreCase(emailOrName) || user.screenName.equalsIgnoreCase(emailOrName)) {
					return user;
				}
			}
		}
		return null;
	}

	// HTTP

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread worker = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "GuideWebServer-request");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** What goes back: a body, its type, and the X-WS header when not null. */
	private static class Reply {
		final byte[] body;
		final String type;
		final String xws;

		Reply(byte[] body, String type, String xws) {
			this.body = body;
			this.type = type;
			this.xws = xws;
		}

		static Reply json(String json) {
			return new Reply(json.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8", null);
		}

		static Reply header(String xws, byte[] body, String type) {
			return new Reply(body, type, xws);
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String head = readHead(in);
			String[] lines = head.split("\r\n");
			String[] requestLine = lines[0].split(" ");
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon > 0) {
					headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
				}
			}
			int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
			byte[] body = readFully(in, length);

			int status = 200;
			Reply reply;
			String path = requestLine[1].split("\\?")[0];
			if (!"POST".equals(requestLine[0]) || !PATH.equals(path)) {
				status = 404;
				reply = Reply.json(json("status", "0", "msg", "not found"));
			} else {
				Map<String, String> fields = new LinkedHashMap<String, String>();
				Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
				String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
				if (type.startsWith("multipart/form-data")) {
					parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).trim(), fields, files);
				} else {
					parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), fields);
				}
				reply = handle(fields, files);
				handled.add(value(fields, "do"));
			}

			OutputStream out = socket.getOutputStream();
			StringBuilder response = new StringBuilder();
			response.append("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Not Found").append("\r\n");
			response.append("Content-Type: ").append(reply.type).append("\r\n");
			response.append("Content-Length: ").append(reply.body.length).append("\r\n");
			if (reply.xws != null) {
				response.append("X-WS: ").append(reply.xws).append("\r\n");
			}
			response.append("Connection: close\r\n\r\n");
			out.write(response.toString().getBytes(StandardCharsets.UTF_8));
			out.write(reply.body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		int matched = 0;
		byte[] end = {'\r', '\n', '\r', '\n'};
		while (matched < 4 && (b = in.read()) != -1) {
			head.write(b);
			matched = b == end[matched] ? matched + 1 : (b == '\r' ? 1 : 0);
		}
		return head.toString("ISO-8859-1");
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] body = new byte[length];
		int read = 0;
		while (read < length) {
			int n = in.read(body, read, length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		return body;
	}

	private static void parseUrlEncoded(String body, Map<String, String> fields) throws IOException {
		for (String pair : body.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
	}

	/**
	 * Parts are split on "--boundary". Tolerates a body that opens with a CRLF, a disposition
	 * that ends with ';' and a last delimiter without the closing "--" (WebManager.postBackupZip).
	 */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		// ISO-8859-1 maps each byte to one char, so indexes are byte offsets and bytes survive
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int partStart = start + delimiter.length();
			if (text.startsWith("--", partStart)) {
				break;
			}
			int next = text.indexOf("\r\n" + delimiter, partStart);
			if (next < 0) {
				break;
			}
			String part = text.substring(partStart, next);
			if (part.startsWith("\r\n")) {
				part = part.substring(2);
			}
			int split = part.indexOf("\r\n\r\n");
			if (split >= 0) {
				String partHeaders = part.substring(0, split);
				String content = part.substring(split + 4);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(partHeaders);
				if (name.find()) {
					if (partHeaders.contains("filename=")) {
						files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
					} else {
						fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
					}
				}
			}
			start = next + 2;
		}
	}

	// The requests

	private Reply handle(Map<String, String> fields, Map<String, byte[]> files) throws IOException {
		String action = value(fields, "do");
		if (action.equals("auth")) {
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, new Session(value(fields, "dev_id")));
			return Reply.json(json("status", "1", "sid", sid, "msg", "Authenticated"));
		}
		Session session = sessions.get(value(fields, "sid"));
		if (action.equals("get_backup_list") || action.equals("get_backup")) {
			if (session == null || session.user == null) {
				return Reply.header(json("status", "-1", "msg", EXPIRED), new byte[0], "text/plain");
			}
			return action.equals("get_backup_list") ? backupList(session.user) : backupZip(session.user, value(fields, "city_ids"));
		}
		if (session == null) {
			return Reply.json(json("status", -1, "msg", EXPIRED));
		}
		if (action.equals("acc_register")) {
			return register(session, fields);
		} else if (action.equals("acc_login")) {
			User user = findUser(value(fields, "user_email"));
			if (user == null || !user.password.equals(value(fields, "user_password"))) {
				return Reply.json(json("status", 0, "msg", "Invalid login or password"));
			}
			session.user = user;
			return Reply.json(account(1, user, "Logged in"));
		} else if (action.equals("acc_recovery")) {
			User user = findUser(value(fields, "user_email"));
			if (user == null) {
				return Reply.json(json("status", "0", "msg", "Email/Username not found"));
			}
			sentMails.add(new String[]{user.email, "Your user name: " + user.screenName + ", your password: " + user.password});
			return Reply.json(json("status", "1", "msg", "Password sent"));
		} else if (action.equals("acc_logout")) {
			session.user = null;
			return Reply.json(json("status", "1", "msg", "Logged out"));
		} else if (action.equals("post_backup")) {
			if (session.user == null) {
				return Reply.json(json("status", -1, "msg", EXPIRED));
			}
			return storeBackup(session.user, files.get("file"));
		} else if (action.equals("post_vote") || action.equals("post_sight_vote")) {
			Map<Integer, List<String>> votes = action.equals("post_vote") ? tourVotes : sightVotes;
			for (String key : fields.keySet()) {
				Matcher vote = VOTE_KEY.matcher(key);
				if (vote.matches()) {
					int id = Integer.parseInt(vote.group(1));
					votes.putIfAbsent(id, Collections.synchronizedList(new ArrayList<String>()));
					votes.get(id).add(session.devId);
				}
			}
			return Reply.json(json("status", "1", "msg", "Thank you"));
		} else if (action.equals("post_comment")) {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (field.getKey().startsWith("guide_arr[")) {
					comments.add(field.getKey() + "=" + field.getValue());
				}
			}
			return Reply.json(json("status", "1", "msg", "Thank you"));
		} else if (action.equals("check_promo_city") || action.equals("get_promo_city")) {
			// promo codes are purchases: none is valid here
			return Reply.json(json("status", "0", "msg", "Invalid promo code"));
		}
		return Reply.json(json("status", "0", "msg", "Unknown request " + action));
	}

	private Reply register(Session session, Map<String, String> fields) {
		String email = value(fields, "user_email");
		String screenName = value(fields, "screen_name");
		String password = value(fields, "user_password");
		if (email.length() == 0 || screenName.length() == 0 || password.length() == 0) {
			return Reply.json(json("status", 0, "msg", "Missing fields"));
		}
		synchronized (users) {
			for (User user : users) {
				if (user.screenName.equalsIgnoreCase(screenName)) {
					return Reply.json(json("status", 2, "err", 1, "msg", "Screen name taken"));
				}
				if (user.email.equalsIgnoreCase(email)) {
					return Reply.json(json("status", 2, "err", 2, "msg", "Email exists"));
				}
			}
			User user = addUser(email, screenName, password);
			session.user = user;
			return Reply.json(account(1, user, "Registered"));
		}
	}

	private static String account(int status, User user, String msg) {
		return json("status", status, "msg", msg, "screen_name", user.screenName, "user_id", user.id,
				"user_premium", 0, "ur_premium_exp", "0", "user_points", 0, "used_user_points", 0, "user_codes", "");
	}

	/** Stores the zip under every city (pack_id) its json.txt names. */
	private Reply storeBackup(User user, byte[] zip) throws IOException {
		String json = zip == null ? null : readEntry(zip, "json.txt");
		Set<Integer> cities = new LinkedHashSet<Integer>();
		if (json != null) {
			Matcher packId = PACK_ID.matcher(json);
			while (packId.find()) {
				cities.add(Integer.parseInt(packId.group(1)));
			}
		}
		if (cities.isEmpty()) {
			return Reply.json(json("status", 0, "msg", "The backup holds no items"));
		}
		Backup backup = new Backup(zip, String.valueOf(System.currentTimeMillis() / 1000));
		backups.putIfAbsent(user.id, new ConcurrentHashMap<Integer, Backup>());
		for (Integer city : cities) {
			backups.get(user.id).put(city, backup);
		}
		return Reply.json(json("status", 1, "msg", "Backup stored", "bk_unix_date", backup.date));
	}

	private Reply backupList(User user) {
		Map<Integer, Backup> own = backups.get(user.id);
		if (own == null || own.isEmpty()) {
			return Reply.header(json("status", "2", "msg", "No backups"), "[]".getBytes(StandardCharsets.UTF_8), "application/json");
		}
		StringBuilder list = new StringBuilder("[");
		for (Map.Entry<Integer, Backup> city : own.entrySet()) {
			list.append(list.length() > 1 ? "," : "").append(json("locationId", city.getKey(),
					"cityName", "City " + city.getKey(), "bk_unix_date", city.getValue().date));
		}
		return Reply.header(json("status", "1", "msg", "OK"), list.append("]").toString().getBytes(StandardCharsets.UTF_8),
				"application/json; charset=UTF-8");
	}

	/** The stored zip of the requested cities; several different backups are joined into one zip. */
	private Reply backupZip(User user, String cityIds) throws IOException {
		Map<Integer, Backup> own = backups.get(user.id);
		Set<Backup> found = new LinkedHashSet<Backup>();
		for (String id : cityIds.split(",")) {
			if (own != null && id.trim().matches("\\d+") && own.containsKey(Integer.parseInt(id.trim()))) {
				found.add(own.get(Integer.parseInt(id.trim())));
			}
		}
		if (found.isEmpty()) {
			return Reply.header(json("status", 0, "msg", "No backup found for these cities"), new byte[0], "text/plain");
		}
		byte[] zip = found.size() == 1 ? found.iterator().next().zip : join(found);
		return Reply.header(json("status", 1, "msg", "OK"), zip, "application/zip");
	}

	private static byte[] join(Set<Backup> found) throws IOException {
		Map<String, StringBuilder> sections = new LinkedHashMap<String, StringBuilder>();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		Set<String> names = new LinkedHashSet<String>();
		for (Backup backup : found) {
			ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(backup.zip));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				byte[] content = readAll(in);
				if (entry.getName().equals("json.txt")) {
					for (Map.Entry<String, String> section : topLevelArrays(new String(content, StandardCharsets.UTF_8)).entrySet()) {
						StringBuilder items = sections.get(section.getKey());
						if (items == null) {
							sections.put(section.getKey(), new StringBuilder(section.getValue()));
						} else if (section.getValue().trim().length() > 0) {
							items.append(items.length() > 0 ? "," : "").append(section.getValue());
						}
					}
				} else if (names.add(entry.getName())) {
					out.putNextEntry(new ZipEntry(entry.getName()));
					out.write(content);
				}
			}
		}
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, StringBuilder> section : sections.entrySet()) {
			json.append(json.length() > 1 ? "," : "").append('"').append(section.getKey()).append("\":[")
					.append(section.getValue()).append(']');
		}
		out.putNextEntry(new ZipEntry("json.txt"));
		out.write(json.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		return bytes.toByteArray();
	}

	/** {"a":[...],"b":[...]} -> a -> the text inside a's brackets. */
	private static Map<String, String> topLevelArrays(String json) {
		Map<String, String> arrays = new LinkedHashMap<String, String>();
		int depth = 0;
		int valueStart = -1;
		String key = null;
		boolean inString = false;
		int stringStart = -1;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
					if (depth == 1 && valueStart < 0) {
						key = json.substring(stringStart + 1, i);
					}
				}
			} else if (c == '"') {
				inString = true;
				stringStart = i;
			} else if (c == '[' || c == '{') {
				if (++depth == 2 && c == '[') {
					valueStart = i + 1;
				}
			} else if (c == ']' || c == '}') {
				if (--depth == 1 && valueStart >= 0) {
					arrays.put(key, json.substring(valueStart, i));
					valueStart = -1;
				}
			}
		}
		return arrays;
	}

	private static String readEntry(byte[] zip, String name) throws IOException {
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		ZipEntry entry;
		while ((entry = in.getNextEntry()) != null) {
			if (entry.getName().equals(name)) {
				return new String(readAll(in), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String value(Map<String, String> fields, String key) {
		return fields.containsKey(key) ? fields.get(key) : "";
	}

	/** One-line JSON object from key, value pairs; numbers stay numbers, the rest are strings. */
	private static String json(Object... keysAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.append(i > 0 ? "," : "").append(quote(String.valueOf(keysAndValues[i]))).append(':');
			Object value = keysAndValues[i + 1];
			json.append(value instanceof Number ? String.valueOf(value) : quote(String.valueOf(value)));
		}
		return json.append('}').toString();
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				// also keeps the X-WS header line plain ASCII
				quoted.append(String.format("\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}
}
