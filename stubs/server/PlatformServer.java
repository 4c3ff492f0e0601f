// Stand-in for the platform's servers (stubs/server, test and development only): see PlatformServer.
package server;

import static server.Store.o;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import server.Store.FileItem;
import server.Store.User;

/**
 * Stand-in for the platform's servers (test/dev only; the real service is not available here). One
 * MockWebServer on a free loopback port answers every base URL the app names (point the app at it with
 * the system property read by LocalServerInterceptor): the REST API (Routes, state in Store), uploaded
 * files under /uploads, the single-sign-on login page /cas/login, the link-preview crawler /webcrawler,
 * the e-mail tracker's links /click (a 302 to the link in their url parameter) and the presence
 * websocket /ws. It stops by itself after IDLE_MS without requests, or on shutdown().
 *
 * Sample users (login or e-mail / password):
 * sample.user / sample-password (network administrator), other.user / other-password,
 * new.user / new-password (restricted: must change the password). Anything else gets 401.
 */
public class PlatformServer {
    static final long IDLE_MS = 15 * 60_000L;
    private final MockWebServer web = new MockWebServer();
    private final Store store = new Store();
    private final Routes routes = new Routes(store);
    private final OkHttpClient crawler = new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build();
    private final Map<WebSocket, Integer> online = new ConcurrentHashMap<>();
    private final Map<WebSocket, Set<String>> watching = new ConcurrentHashMap<>();
    private final Timer idle = new Timer("platform-server-idle", true);
    private volatile long lastRequest = System.currentTimeMillis();

    /** Starts on a free loopback port. */
    public PlatformServer start() throws IOException {
        return start(0);
    }

    public PlatformServer start(int port) throws IOException {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return PlatformServer.this.dispatch(request);
            }
        });
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);  // no line per request
        web.start(InetAddress.getLoopbackAddress(), port);
        store.base = url();
        idle.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastRequest > IDLE_MS) shutdown();
            }
        }, 10_000, 10_000);
        return this;
    }

    /** The server's base URL, such as http://127.0.0.1:PORT/ (ends in "/"). */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + web.getPort() + "/";
    }

    public void shutdown() {
        idle.cancel();
        try {
            web.shutdown();
        } catch (IOException ignored) {
            // already stopped
        }
    }

    MockResponse dispatch(RecordedRequest r) {
        lastRequest = System.currentTimeMillis();
        try {
            String path = r.getRequestUrl().encodedPath();
            if (path.equals("/ws")) return new MockResponse().withWebSocketUpgrade(new Presence());
            if (path.equals("/click")) return new MockResponse().setResponseCode(302).setHeader("Location", Routes.need(r.getRequestUrl().queryParameter("url")));
            if (path.equals("/webcrawler")) return crawl(Store.M.readTree(r.getBody().readUtf8()).path("url").asText());
            synchronized (store) {
                if (path.startsWith("/uploads/")) {
                    FileItem f = Routes.need(store.files.get(Integer.valueOf(path.split("/")[2])));
                    return new MockResponse().setHeader("Content-Type", f.type).setBody(new Buffer().write(f.data));
                }
                if (path.equals("/cas/login")) return casLogin(r);
                Routes.Req req = new Routes.Req(r);
                String auth = r.getHeader("Authorization");
                req.me = routes.bearer(auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
                return routes.handle(req);
            }
        } catch (Routes.Fail f) {
            return Routes.json(f.code, o("error", f.getMessage()));
        } catch (IOException | IllegalArgumentException e) {
            return Routes.json(400, o("error", String.valueOf(e.getMessage())));
        }
    }

    /** The single-sign-on web login: a form for the session the app's anonymous sign-in opened. */
    private MockResponse casLogin(RecordedRequest r) {
        Map<String, String> form = new HashMap<>();
        form.put("sid", r.getRequestUrl().queryParameter("sid"));
        String error = "";
        if (r.getMethod().equals("POST")) {
            for (String pair : r.getBody().readUtf8().split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            User u = routes.byLogin(String.valueOf(form.get("username")));
            if (u != null && u.password.equals(form.get("password")) && store.ssoSessions.containsKey(form.get("sid"))) {
                store.ssoSessions.put(form.get("sid"), u.id);
                // Redirects to a fixed address whatever service the request names, with a fresh
                // random ticket. A CAS server instead redirects to the service URL given in the
                // login request, with a ticket it can later validate.
                return new MockResponse().setResponseCode(302)
                        .setHeader("Location", "https://network.platform.example/?ticket=ST-" + UUID.randomUUID());
            }
            error = "<p>Invalid username or password.</p>";
        }
        String sid = String.valueOf(form.get("sid")).replaceAll("[^A-Za-z0-9]", "");
        return new MockResponse().setResponseCode(error.isEmpty() ? 200 : 401).setHeader("Content-Type", "text/html; charset=UTF-8")
                .setBody("<html><head><title>Sign in</title></head><body><h1>Sign in</h1>" + error + "<form method=\"post\" action=\"/cas/login\">"
                        + "<input type=\"hidden\" name=\"sid\" value=\"" + sid + "\"><input name=\"username\" placeholder=\"Username\">"
                        + "<input name=\"password\" type=\"password\" placeholder=\"Password\"><button type=\"submit\">Sign in</button>"
                        + "</form></body></html>");
    }

    /** Link preview: fetches the page and reads its title, description and image from the HTML. */
    private MockResponse crawl(String link) {
        HttpUrl url = HttpUrl.parse(link);
        if (url == null) throw new Routes.Fail(400, "Invalid url");
        String html;
        try (Response response = crawler.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new Routes.Fail(404, "Could not read the link");
            html = response.body().string();
        } catch (IOException e) {
            throw new Routes.Fail(404, "Could not read the link");
        }
        Map<String, String> meta = new HashMap<>();
        Matcher tag = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (tag.find()) {
            Map<String, String> attributes = new HashMap<>();
            Matcher a = Pattern.compile("([\\w:-]+)\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag.group());
            while (a.find()) attributes.put(a.group(1).toLowerCase(), a.group(2));
            String key = attributes.getOrDefault("property", attributes.get("name"));
            if (key != null && attributes.containsKey("content")) meta.putIfAbsent(key.toLowerCase(), attributes.get("content"));
        }
        Matcher title = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE).matcher(html);
        String image = meta.get("og:image");
        return Routes.json(200, o("payload", o("id", UUID.randomUUID().toString(), "link", link, "url", link, "sourceUrl", url.host(),
                "title", meta.getOrDefault("og:title", title.find() ? title.group(1).trim() : null),
                "summary", meta.getOrDefault("og:description", meta.get("description")), "image", image, "thumbnail", image,
                "lastAccess", Store.date(System.currentTimeMillis()))));
    }

    /** Presence: a user is online while one of their authenticated sockets is open. */
    private class Presence extends WebSocketListener {
        @Override
        public void onMessage(WebSocket ws, String text) {
            try {
                JsonNode message = Store.M.readTree(text), payload = message.path("payload");
                if (message.path("type").asText().equals("authenticate")) {
                    User u;
                    synchronized (store) {
                        u = routes.bearer(payload.path("token").asText());
                    }
                    if (u == null) {
                        ws.close(4001, "Invalid token");
                        return;
                    }
                    online.put(ws, u.id);
                    announce(u.username);
                } else if (message.path("type").asText().equals("user_status") && online.containsKey(ws)) {
                    String username = payload.path("username").asText();
                    watching.computeIfAbsent(ws, k -> ConcurrentHashMap.newKeySet()).add(username);
                    ws.send(status(username));
                }
            } catch (IOException e) {
                ws.close(1003, "Invalid message");
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            gone(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            gone(ws);
        }
    }

    private void gone(WebSocket ws) {
        Integer id = online.remove(ws);
        watching.remove(ws);
        if (id != null) announce(store.users.get(id).username);
    }

    private String status(String username) {
        ObjectNode payload = o();
        payload.put(username, online.values().stream().anyMatch(id -> store.users.get(id).username.equals(username)));
        return o("type", "user_status", "payload", payload).toString();
    }

    private void announce(String username) {
        watching.forEach((ws, names) -> {
            if (names.contains(username)) ws.send(status(username));
        });
    }

    /** Start command: java server.PlatformServer [port]; it prints its URL and stops after IDLE_MS idle. */
    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Platform server at " + server.url() + " - run the app with -D" + LocalServerInterceptor.PROPERTY
                + "=" + server.url() + " (stops after " + IDLE_MS / 60_000 + " idle minutes)");
    }
}
