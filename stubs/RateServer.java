/*
 * Stand-in for the game's rating server, which is not rebuilt here: a plain in-memory server
 * on 127.0.0.1 that keeps the ratings it is sent and answers with their averages, times 100.
 * The app reaches it through the JVM's proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=PORT). Run it alone as: java stubs/RateServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RateServer {
	// puzzle -> picture -> its ratings
	final Map<String, Map<Integer, List<Integer>>> rates = new HashMap<>();
	final HttpServer server;

	public RateServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Records a rating of pic in puzzle and gives the picture's average times 100. */
	public synchronized int rate(String puzzle, int pic, int rate) {
		List<Integer> list = rates.computeIfAbsent(puzzle, p -> new TreeMap<>()).computeIfAbsent(pic, p -> new ArrayList<>());
		list.add(rate);
		return average(list);
	}

	static int average(List<Integer> list) {
		int sum = 0;
		for (int r : list) sum += r;
		return sum * 100 / list.size();
	}

	synchronized String answer(String path, Map<String, String> q) {
		String puzzle = q.get("puzzle");
		if (puzzle == null || puzzle.isEmpty()) return "{\"error\":1}";
		try {
			if (path.endsWith("/addrate")) {
				int rate = Integer.parseInt(q.get("rate"));
				if (rate < 1 || rate > 5) return "{\"error\":2}";
				return "{\"error\":0,\"newrate\":" + rate(puzzle, Integer.parseInt(q.get("pic")), rate) + "}";
			}
		} catch (NumberFormatException e) {
			return "{\"error\":2}";
		}
		if (!path.endsWith("/getrate")) return "{\"error\":3}";
		StringBuilder sb = new StringBuilder("{\"error\":0");
		for (Map.Entry<Integer, List<Integer>> e : rates.getOrDefault(puzzle, new TreeMap<>()).entrySet())
			sb.append(",\"p").append(e.getKey()).append("\":").append(average(e.getValue()));
		return sb.append("}").toString();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8));
		}
		return q;
	}

	public static void main(String[] args) throws IOException {
		RateServer s = new RateServer(Integer.parseInt(args[0]));
		System.out.println("RateServer on 127.0.0.1:" + s.port());
	}
}
