/*
 * The stand-in Web: this machine has no Web, and the search engines of the program's time are
 * gone. One HTTP server on localhost answers as the relay that the program's appletSecurityEvader
 * setting names: "GET /?http://host/path?query" gets the target URL's answer. Pages are the
 * files under stubs/web/HOST/PATH ("/" gives index.html); two search engines, each on a host of
 * its own, really search those pages. Anything else answers 404.
 * Start from the project root: java -cp target/classes standinweb.StandInWeb [port]
 */
package standinweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StandInWeb {
    /** host, cgi path, query parameter, page-advance parameter; engine 0 lists, engine 1 defines */
    static final String[][] ENGINES = {
        {"seek.example", "/cgi-bin/seek", "q", "start"},
        {"delve.example", "/search.cgi", "words", "first"},
    };

    private final File root;
    private final HttpServer server;

    public StandInWeb(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        new StandInWeb(new File("stubs/web"), port);
        System.out.println("Stand-in Web on http://localhost:" + port + "/?http://HOST/PATH");
    }

    private void answer(HttpExchange ex) throws IOException {
        String body = null;
        try {
            String target = ex.getRequestURI().getRawQuery();
            if (target != null) {
                URL url = new URL(target);
                body = search(url);
                if (body == null)
                    body = page(url);
            }
        } catch (IOException | RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "<html><body>Not found</body></html>" : body)
            .getBytes(StandardCharsets.ISO_8859_1);
        // Every answer is labelled text/html whatever file page() returned, and its bytes pass
        // through an ISO-8859-1 string, whereas a real Web server sends the content type of the
        // file it serves.
        ex.getResponseHeaders().set("Content-Type", "text/html");
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String page(URL url) throws IOException {
        String path = url.getPath();
        if (path.isEmpty() || path.endsWith("/"))
            path += "index.html";
        File f = new File(new File(root, url.getHost().toLowerCase(Locale.ROOT)), path);
        if (path.contains("..") || !f.isFile())
            return null;
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** The engine's result page, or null when the URL is not one of the engines' cgi calls. */
    private String search(URL url) throws IOException {
        for (int e = 0; e < ENGINES.length; e++) {
            String[] eng = ENGINES[e];
            if (!url.getHost().equalsIgnoreCase(eng[0]) || !url.getPath().equals(eng[1]))
                continue;
            String query = parameter(url, eng[2]);
            String advance = parameter(url, eng[3]);
            int from = 0;
            try {
                from = Math.max(0, Integer.parseInt(advance.trim()));
            } catch (NumberFormatException nfe) {
            }
            List<String[]> hits = rank(query.trim().split("[\\s+]+"));
            String self = "http://" + eng[0] + eng[1] + "?" + eng[2] + "=" + query.replace(' ', '+');
            StringBuilder sb = new StringBuilder("<html><head><title>" + eng[0] + ": " + query
                + "</title></head><body>\n<p><a href=\"http://" + eng[0] + "/\">" + eng[0]
                + "</a> found " + hits.size() + " pages for " + query + "</p>\n");
            int to = Math.min(hits.size(), from + 10);
            if (from < to)
                sb.append(e == 0 ? "<ol>\n" : "<dl>\n");
            for (int i = from; i < to; i++) {
                String[] hit = hits.get(i);
                if (e == 0)
                    sb.append("<li><a href=\"" + hit[0] + "\">" + hit[1] + "</a></li>\n");
                else
                    sb.append("<dt><a href=\"" + hit[0] + "\">" + hit[1] + "</a></dt>\n<dd>"
                        + hit[2] + " words found</dd>\n");
            }
            if (from < to)
                sb.append(e == 0 ? "</ol>\n" : "</dl>\n");
            if (to < hits.size())
                sb.append("<p><a href=\"" + self + "&" + eng[3] + "=" + to + "\">next page</a></p>\n");
            return sb.append("</body></html>\n").toString();
        }
        return null;
    }

    private static String parameter(URL url, String name) {
        String query = url.getQuery() == null ? "" : url.getQuery();
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                String value = pair.substring(name.length() + 1);
                try {
                    return URLDecoder.decode(value, "ISO-8859-1");
                } catch (IllegalArgumentException | IOException e) {
                    return value.replace('+', ' ');
                }
            }
        }
        return "";
    }

    /** Every page that holds any of the words, most occurrences first: {url, title, count}. */
    private List<String[]> rank(String[] words) throws IOException {
        List<String[]> hits = new ArrayList<String[]>();
        File[] hosts = root.listFiles();
        if (hosts != null)
            for (File host : hosts)
                collect(host, "http://" + host.getName() + "/", words, hits);
        hits.sort(Comparator.comparingInt((String[] hit) -> -Integer.parseInt(hit[2]))
            .thenComparing(hit -> hit[0]));
        return hits;
    }

    private void collect(File dir, String base, String[] words, List<String[]> hits)
            throws IOException {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, base + f.getName() + "/", words, hits);
                continue;
            }
            if (!f.getName().endsWith(".html"))
                continue;
            String html = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
            int count = 0;
            for (String token : html.replaceAll("<[^>]*>", " ").split("[^A-Za-z0-9]+"))
                for (String w : words)
                    if (w.length() > 0 && token.equalsIgnoreCase(w))
                        count++;
            if (count == 0)
                continue;
            String url = base + (f.getName().equals("index.html") ? "" : f.getName());
            String lower = html.toLowerCase(Locale.ROOT);
            int t = lower.indexOf("<title>");
            int te = lower.indexOf("</title>");
            String title = t >= 0 && te > t ? html.substring(t + 7, te).trim() : url;
            hits.add(new String[] {url, title, String.valueOf(count)});
        }
    }
}
