/*
 * Stand-in for the online lyric server (the real one can't be had): a small working HTTP server
 * on the JDK's com.sun.net.httpserver that searches a folder of .lrc files.
 *
 * Start it on a computer:  java -cp <compiled classes> lrcserver.LyricServer <port> <lrc folder>
 * then set the app's "lrc_server_url" setting to http://<that computer's address>:<port>.
 *
 * GET /search?q=<query>&title=<title>&artist=<artist> answers a JSON array of
 * {"title", "artist", "lyric"} for every .lrc file whose [ti:]/[ar:] tags or file name contain
 * all the words of the query (or of title + artist when q is empty).
 */
package lrcserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LyricServer {

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: LyricServer <port> <lrc folder>");
            return;
        }
        final File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String words = query.containsKey("q") && !query.get("q").trim().isEmpty()
                        ? query.get("q")
                        : (nonNull(query.get("title")) + " " + nonNull(query.get("artist")));
                byte[] body = search(folder, words).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.out.println("Lyric server on port " + args[0] + " serving " + folder);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static String search(File folder, String words) throws IOException {
        String[] terms = words.toLowerCase(Locale.ROOT).trim().split("\\s+");
        StringBuilder json = new StringBuilder("[");
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile() || !file.getName().toLowerCase(Locale.ROOT).endsWith(".lrc")) {
                    continue;
                }
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                String title = tag(text, "ti");
                String artist = tag(text, "ar");
                String haystack = (title + " " + artist + " " + file.getName()).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String term : terms) {
                    if (!term.isEmpty() && !haystack.contains(term)) {
                        all = false;
                        break;
                    }
                }
                if (!all) {
                    continue;
                }
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append("{\"title\":").append(quote(title.isEmpty() ? file.getName() : title))
                        .append(",\"artist\":").append(quote(artist))
                        .append(",\"lyric\":").append(quote(text)).append('}');
            }
        }
        return json.append(']').toString();
    }

    private static String tag(String text, String name) {
        for (String line : text.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.toLowerCase(Locale.ROOT).startsWith("[" + name + ":") && trimmed.endsWith("]")) {
                return trimmed.substring(name.length() + 2, trimmed.length() - 1).trim();
            }
        }
        return "";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
