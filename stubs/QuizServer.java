// Stand-in for the quiz server that MainActivity asks for questions, which can't be had here.
// Start it with `java stubs/QuizServer.java`; stubs/hosts points quizserver.example at it.
// Each request gets four different word pairs at random, written "from||to<br/>" from the
// `from` language to the `to` language; a language it doesn't hold gets no pairs.
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizServer {
	static final List<String> LANGUAGES = Arrays.asList("EN", "FR");
	static final String[][] WORDS = {
		{ "cat", "chat" }, { "dog", "chien" }, { "house", "maison" }, { "bread", "pain" },
		{ "water", "eau" }, { "book", "livre" }, { "tree", "arbre" }, { "sun", "soleil" },
		{ "car", "voiture" }, { "apple", "pomme" }, { "cheese", "fromage" }, { "friend", "ami" },
	};

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/android/tlg/tlg_get_mc_set.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String parameter : (raw == null ? "" : raw).split("&")) {
				String[] keyValue = parameter.split("=", 2);
				if (keyValue.length == 2) {
					query.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
				}
			}
			int from = LANGUAGES.indexOf(query.get("from")), to = LANGUAGES.indexOf(query.get("to"));
			StringBuilder body = new StringBuilder();
			if (from >= 0 && to >= 0) {
				List<String[]> pairs = new ArrayList<>(Arrays.asList(WORDS));
				Collections.shuffle(pairs);
				for (String[] pair : pairs.subList(0, 4)) {
					body.append(pair[from]).append("||").append(pair[to]).append("<br/>");
				}
			}
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println("quiz server stand-in listening on 127.0.0.1:80");
	}
}
