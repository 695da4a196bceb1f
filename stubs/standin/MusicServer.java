/*
 * Stand-in for the eight outside music servers the app searches (second, third, sixth, seventh,
 * eight, eighth, nine, ten), their link-check endpoints, the MP3 files and the thumbnails: one local
 * HTTP server that answers each server's request shape from a song catalogue (catalogue.tsv: id,
 * title, artist, duration seconds), keeping the songs whose title or artist holds the query (any
 * case; an empty query keeps all), 20 a page, counted the way each search class counts pages.
 * The remote config defaults (res/xml/remote_config_defaults.xml) point here, at localhost:8089:
 *   /{server}/search?q=..&page=N   (N from 1: second, third, sixth, eight, eighth)
 *   /seventh/search?q=..&offset=N, /nine/search?q=..&pn=N (N from 0), /ten/search?q=.. (one page)
 *   /{server}/check?id=..&url=..&hash=..  -> {"url":"<MP3 URL>"}, or 404 for an unknown song
 *   /mp3/{id}.mp3 (silent MPEG-1 Layer III frames), /thumb/{id}.png (a colour drawn from the id)
 * Run alone: java -cp target/classes standin.MusicServer 8089 stubs/standin/catalogue.tsv
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class MusicServer {
    private static final int PAGE = 20;
    /*
     * Per server: name, page parameter, answer around the results, one result ('' are written as "").
     * Result arguments: 1 id, 2 title, 3 artist, 4 seconds, 5 thumbnail URL, 6 MP3 URL, 7 base URL,
     * 8 hash, 9 m:ss, 10 singer id, 11 bytes at 128 kbps. Sixth and ten answer HTML, the others JSON.
     */
    private static final String[][] SHAPES = {
        {"second", "page", "{'data':{'songs':[%s]}}",
            "{'id':%1$d,'title':%2$s,'artist':%3$s,'thumb':%5$s,'url':%6$s,'duration':%4$d}"},
        {"third", "page", "{'data':{'song':{'list':[%s]}}}", "{'songid':%1$d,'albummid':'alb%1$d',"
            + "'songmid':'mid%1$d','singer':[{'id':%10$d,'name':%3$s}],'songname':%2$s,'size128':%11$d}"},
        {"sixth", "page", "<html><body>%s</body></html>", "<div class='sn_search_single_song'><a href='%6$s'>"
            + "<img data-src='%5$s'></a><b class='title_song'>%2$s</b> <i class='singer_song'>%3$s</i></div>"},
        {"seventh", "offset", "{'data':[%s]}",
            "{'id':%1$d,'title':%2$s,'image_url':%5$s,'artist_title':%3$s,'duration':%4$d}"},
        {"eight", "page", "{'data':{'info':[%s]}}",
            "{'audio_id':%1$d,'songname':%2$s,'singername':%3$s,'hash':'%8$s','duration':%4$d}"},
        {"eighth", "page", "{'data':{'music':{'data':[%s]}}}", "{'music_id':%1$d,'music_title':%2$s,"
            + "'music_cover':%5$s,'music_title_url':'%7$s/eighth/song/%1$d','music_artist':%3$s,'duration':%4$d}"},
        {"nine", "pn", "{'abslist':[%s]}",
            "{'DC_TARGETID':%1$d,'SONGNAME':%2$s,'ARTIST':%3$s,'hts_MVPIC':%5$s,'DURATION':%4$d}"},
        {"ten", "", "<html><body><ul id='xbody-left'>%s</ul></body></html>", "<li><a data-url='%6$s'>%2$s</a>"
            + "<b class='playlist-name-title'>%2$s</b><i class='playlist-name-artist'>%3$s</i>"
            + "<span class='playlist-duration'>%9$s</span></li>"},
    };
    private static HttpServer server;

    /** Arguments: port (8089), catalogue file (stubs/standin/catalogue.tsv). */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
            new File(args.length > 1 ? args[1] : "stubs/standin/catalogue.tsv"));
    }

    public static int start(int port, File catalogue) throws IOException {
        return start(port, Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8));
    }

    /**
     * Serves the catalogue lines ("id\ttitle\tartist\tseconds"; blank and # lines are skipped) on the
     * port (0 picks a free one), in place of any server started before. Returns the port.
     */
    public static synchronized int start(int port, List<String> catalogue) throws IOException {
        stop();
        Map<Integer, String[]> songs = new LinkedHashMap<>();
        for (String line : catalogue) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            songs.put(Integer.valueOf(f[0].trim()), f);
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "music-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", exchange -> {
            try {
                answer(exchange, songs);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void answer(HttpExchange ex, Map<Integer, String[]> songs) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery(), host = ex.getRequestHeaders().getFirst("Host");
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            q.put(i < 0 ? p : p.substring(0, i), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        String base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
        String[] path = (ex.getRequestURI().getPath() + "//").split("/", -1);
        String name = path[1], action = path[2], id = q.getOrDefault("id", ""), url = q.get("url"), hash = q.get("hash");
        if (name.equals("mp3") || name.equals("thumb")) {
            String[] s = find(songs, action);
            if (s == null) send(ex, 404, "text/plain", "unknown song");
            else if (name.equals("mp3")) send(ex, 200, "audio/mpeg", mp3(Integer.parseInt(s[3].trim())));
            else send(ex, 200, "image/png", png(Integer.parseInt(s[0].trim())));
        } else if (action.equals("check")) {
            // The song named by the id (or else by the link), when the link and hash given agree with it
            String[] s = find(songs, id.isEmpty() ? url : id);
            boolean ok = s != null && (url == null || find(songs, url) == s) && (hash == null || hash.equals(hash(s)));
            if (ok) send(ex, 200, "application/json", "{\"url\":\"" + base + "/mp3/" + s[0].trim() + ".mp3\"}");
            else send(ex, 404, "application/json", "{\"error\":\"unknown song\"}");
        } else {
            String[] shape = null;
            for (String[] sh : SHAPES) if (sh[0].equals(name) && action.equals("search")) shape = sh;
            if (shape == null) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            String word = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            List<String[]> hits = new ArrayList<>();
            for (String[] s : songs.values()) {
                if (s[1].toLowerCase(Locale.ROOT).contains(word) || s[2].toLowerCase(Locale.ROOT).contains(word)) hits.add(s);
            }
            int n = shape[1].isEmpty() ? 0 : Integer.parseInt(q.getOrDefault(shape[1], "0").trim());
            int from = Math.min(hits.size(), Math.max(0, shape[1].equals("page") ? (n - 1) * PAGE : shape[1].equals("pn") ? n * PAGE : n));
            boolean html = shape[2].startsWith("<");
            StringBuilder items = new StringBuilder();
            for (String[] s : hits.subList(from, shape[1].isEmpty() ? hits.size() : Math.min(hits.size(), from + PAGE))) {
                int songId = Integer.parseInt(s[0].trim()), sec = Integer.parseInt(s[3].trim());
                items.append(items.length() > 0 && !html ? "," : "").append(String.format(Locale.ROOT,
                    shape[3].replace('\'', '"'), songId, esc(s[1], html), esc(s[2], html), sec,
                    esc(base + "/thumb/" + songId + ".png", html), esc(base + "/mp3/" + songId + ".mp3", html), base,
                    hash(s), sec / 60 + ":" + String.format("%02d", sec % 60), s[2].hashCode() & 0xFFFF, sec * 16000));
            }
            send(ex, 200, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                String.format(shape[2].replace('\'', '"'), items));
        }
    }

    /** The song whose id is the number in the last path segment of the token ("101", "mid101", ".../101.mp3"). */
    private static String[] find(Map<Integer, String[]> songs, String token) {
        String digits = token == null ? "" : token.replaceAll(".*/|\\..*", "").replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 9 ? null : songs.get(Integer.valueOf(digits));
    }

    private static String hash(String[] song) {
        return UUID.nameUUIDFromBytes(song[0].trim().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase(Locale.ROOT);
    }

    private static String esc(String s, boolean html) {
        return html ? s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            : '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** Silent frames (32 kbps, 44.1 kHz, mono: 104 bytes, 1152 samples each) for the duration, at most 5 s. */
    private static byte[] mp3(int seconds) {
        byte[] b = new byte[Math.max(1, Math.min(seconds, 5) * 44100 / 1152) * 104];
        for (int i = 0; i < b.length; i += 104) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = 0x10;
            b[i + 3] = (byte) 0xC4;
        }
        return b;
    }

    private static byte[] png(int id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, Color.HSBtoRGB(id * 0.618f % 1, 0.5f, 0.9f));
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) ex.getResponseBody().write(bytes);
    }
}
