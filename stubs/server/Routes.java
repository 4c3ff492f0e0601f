// Stand-in for the platform's servers (stubs/server, test and development only): see PlatformServer.
package server;

import static server.Store.date;
import static server.Store.has;
import static server.Store.list;
import static server.Store.o;
import static server.Store.paged;
import static server.Store.strings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import server.Store.Comment;
import server.Store.Draft;
import server.Store.FileItem;
import server.Store.Group;
import server.Store.Like;
import server.Store.Member;
import server.Store.Note;
import server.Store.Poll;
import server.Store.Post;
import server.Store.Tag;
import server.Store.User;

/**
 * Stand-in for the platform's REST service (test/dev only): the JSON endpoints the app's Retrofit
 * interfaces (app/api) and raw OkHttp calls use, answered from and applied to the Store. Paths are
 * matched after an optional "/v3" prefix, so every base URL the code names lands here.
 */
class Routes {
    static final long TOKEN_TTL = 30 * 60_000L;
    static final String NETWORK = "https://intranet.example";
    static final String[] SCREENS = {"Lobby", "Cafeteria"};
    final Store s;

    Routes(Store store) {
        s = store;
    }

    /** An HTTP error answered as {"error": message}. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static void check(boolean ok, int code, String message) {
        if (!ok) throw new Fail(code, message);
    }

    static <T> T need(T value) {
        check(value != null, 404, "Not found");
        return value;
    }

    static MockResponse json(int code, JsonNode body) {
        MockResponse r = new MockResponse().setResponseCode(code);
        return body == null ? r : r.setHeader("Content-Type", "application/json; charset=UTF-8").setBody(body.toString());
    }

    static class Req {
        final RecordedRequest raw;
        final String method;
        final HttpUrl url;
        final boolean v3;
        final String[] segs;
        final List<String> a = new ArrayList<>();
        JsonNode body;
        User me;

        Req(RecordedRequest raw) throws IOException {
            this.raw = raw;
            method = raw.getMethod();
            url = raw.getRequestUrl();
            String path = url.encodedPath();
            v3 = path.startsWith("/v3/");
            segs = (v3 ? path.substring(4) : path.substring(1)).split("/");
            String type = raw.getHeader("Content-Type");
            if (raw.getBodySize() > 0 && (type == null || !type.startsWith("multipart"))) {
                body = Store.M.readTree(raw.getBody().clone().readUtf8());
            }
        }

        /** Matches the method ("U" stands for PUT or PATCH) and the path, "*" capturing one segment. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!(m.equals(method) || m.equals("U") && (method.equals("PUT") || method.equals("PATCH"))) || p.length != segs.length) return false;
            a.clear();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) a.add(segs[i]);
                else if (!p[i].equals(segs[i])) return false;
            }
            return true;
        }

        int i(int k) {
            try {
                return Integer.parseInt(a.get(k));
            } catch (NumberFormatException e) {
                throw new Fail(404, "Not found");
            }
        }

        String q(String name) { return url.queryParameter(name); }

        int qi(String name, int def) { String v = q(name); return v == null || v.isEmpty() ? def : Integer.parseInt(v); }

        JsonNode b() { return body != null ? body : Store.M.createObjectNode(); }
    }

    /** The signed-in user an access token stands for, or null when it is unknown or expired. */
    User bearer(String token) {
        Object[] t = token == null ? null : s.tokens.get(token);
        return t != null && (long) t[1] > System.currentTimeMillis() ? s.users.get((Integer) t[0]) : null;
    }

    MockResponse tokens(User u) {
        String access = UUID.randomUUID().toString(), renew = UUID.randomUUID().toString();
        s.tokens.put(access, new Object[]{u.id, System.currentTimeMillis() + TOKEN_TTL});
        s.renewTokens.put(renew, u.id);
        return json(200, o("access_token", access, "renew_token", renew, "restricted", u.restricted));
    }

    User byLogin(String login) {
        return s.users.values().stream().filter(u -> u.username.equalsIgnoreCase(login) || u.email.equalsIgnoreCase(login)).findFirst().orElse(null);
    }

    MockResponse signIn(Req r) {
        JsonNode b = r.b();
        switch (b.path("type").asText()) {
            case "credentials":
                User u = byLogin(b.path("username").asText());
                check(u != null && u.password.equals(b.path("password").asText()), 401, "Invalid username or password");
                return tokens(u);
            case "token":
                Integer id = s.renewTokens.get(b.path("token").asText());
                check(id != null, 401, "Invalid renew token");
                return tokens(s.users.get(id));
            case "singlesignon":
                String cookie = r.raw.getHeader("Cookie"), sid = null;
                if (cookie != null && cookie.contains("PHPSESSID=")) sid = cookie.replaceAll(".*PHPSESSID=([^;\\s]*).*", "$1");
                Integer signed = sid == null ? null : s.ssoSessions.get(sid);
                if (signed != null && signed > 0) {
                    s.ssoSessions.remove(sid);
                    return tokens(s.users.get(signed));
                }
                if (signed == null) s.ssoSessions.put(sid = UUID.randomUUID().toString().replace("-", ""), 0);
                return json(401, o("error", "Unauthorized", "returnUrl", s.base + "cas/login?sid=" + sid))
                        .addHeader("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
            default:
                throw new Fail(400, "Unknown authentication type");
        }
    }

    MockResponse handle(Req r) {
        long now = System.currentTimeMillis();
        if (r.is("POST", "authentication")) return signIn(r);
        if (r.is("GET", "authentication/type")) return json(200, o("type", "credentials", "casButtonMobile", "Single sign-on"));
        if (r.is("GET", "networks")) return json(200, list(List.of(o("url", NETWORK, "name", "Intranet", "nid", "1"))));
        if (r.is("GET", "networks/origin")) return json(200, o("id", "1", "name", "Intranet", "url", NETWORK, "synonyms", List.of(NETWORK, "intranet.example")));
        if (r.is("GET", "mobile/mobile.json")) return json(200, o("network_name", "Intranet", "colors", o("primary", "#1E6FD9", "secondary", "#F59E0B")));
        User me = r.me;
        check(me != null, 401, "Invalid or expired token");
        JsonNode b = r.b();

        // ---- activities ----
        if (r.is("GET", "activities")) {
            int from = r.qi("from", 0), user = r.qi("user", 0), group = r.qi("group", 0);
            boolean pinned = "true".equals(r.q("pinned")), announcements = "announcement".equals(r.q("type"));
            return json(200, feed(me, newest().filter(p -> group > 0 ? p.group == group : user > 0 || s.inHome(p, me))
                    .filter(p -> (user <= 0 || p.user == user) && (!pinned || p.pinned) && (from <= 0 || p.id < from)
                            && (!announcements || "announcement".equals(p.type))), r.qi("limit", 10)));
        }
        if (r.is("GET", "activities/draft")) {
            List<ObjectNode> out = s.drafts.values().stream().filter(d -> d.user == me.id)
                    .sorted(Comparator.comparingLong((Draft d) -> -d.updated)).map(s::draft).collect(Collectors.toList());
            return json(200, paged(out, r.qi("offset", 0), 10));
        }
        if (r.is("POST", "activities/draft")) {
            Draft d = new Draft();
            d.id = String.valueOf(s.next()); d.user = me.id;
            s.drafts.put(d.id, d);
            return json(201, s.draft(saveDraft(d, b)));
        }
        if (r.is("U", "activities/draft/*")) return json(200, s.draft(saveDraft(myDraft(r, me), b)));
        if (r.is("DELETE", "activities/draft/*")) {
            s.drafts.remove(myDraft(r, me).id);
            return json(204, null);
        }
        if (r.is("POST", "activities/view_counter")) {
            for (String id : strings(b.get("activityList"))) {
                Post p = s.posts.get(Integer.valueOf(id));
                if (p != null && s.canSee(p, me)) p.views.putIfAbsent(me.id, now);
            }
            return json(200, o());
        }
        if (r.is("POST", "activities")) return json(201, s.post(create(me, b, now), me));
        if (r.is("GET", "activities/*")) return json(200, s.post(seen(r.i(0), me), me));
        if (r.is("U", "activities/*")) {
            Post p = seen(r.i(0), me);
            Group g = s.groups.get(p.group);
            if (b.has("pinned")) {
                check(s.moderator(me) || g != null && s.admin(g, me.id), 403, "Only group administrators pin posts");
                p.pinned = b.get("pinned").asBoolean();
            } else {
                check(p.user == me.id || "announcement".equals(p.type) && g != null && s.admin(g, me.id), 403, "Not your post");
                p.history.add(new Object[]{p.modified > 0 ? p.modified : p.date, p.body});
                p.body = b.path("body").asText(p.body);
                p.modified = now;
            }
            return json(200, s.post(p, me));
        }
        if (r.is("DELETE", "activities/*")) {
            Post p = need(s.posts.get(r.i(0)));
            Group g = s.groups.get(p.group);
            check(p.user == me.id || s.moderator(me) || g != null && s.admin(g, me.id), 403, "Not your post");
            remove(p);
            return json(204, null);
        }
        if (r.is("POST", "activities/*/likes")) {
            Post p = seen(r.i(0), me);
            check(p.likes.values().stream().noneMatch(l -> l.user == me.id), 409, "Already liked");
            Like l = new Like(s.next(), me.id, now);
            p.likes.put(l.id, l);
            s.notify(p.user, me.id, "announcement".equals(p.type) ? "announcement_liked" : "activity_liked", p.id, "liked your post");
            return json(201, o("like_id", l.id));
        }
        if (r.is("DELETE", "activities/*/likes/*")) {
            Post p = seen(r.i(0), me);
            check(need(p.likes.get(r.i(1))).user == me.id, 403, "Not your like");
            p.likes.remove(r.i(1));
            return json(204, null);
        }
        if (r.is("GET", "activities/*/likes") || r.is("GET", "activities/*/comments") || r.is("GET", "activities/*/views")
                || r.is("GET", "activities/*/share/users")) return json(200, audience(r, seen(r.i(0), me), me));
        if (r.is("GET", "activities/*/history")) {
            List<ObjectNode> out = new ArrayList<>();
            seen(r.i(0), me).history.forEach(h -> out.add(0, o("create_at", date((long) h[0]), "body", h[1])));
            return json(200, paged(out, r.qi("offset", 0), 10));
        }
        if (r.is("PUT", "activities/*/report")) {
            Post p = seen(r.i(0), me);
            p.reports.put(me.id, b.path("reportType").asText());
            s.users.values().stream().filter(s::moderator).forEach(u -> s.notify(u.id, me.id, "activity_report_created", p.id, "reported a post"));
            return json(200, o());
        }
        if (r.is("PATCH", "activities/*/report") || r.is("DELETE", "activities/*/report")) {
            Post p = need(s.posts.get(r.i(0)));
            check(s.moderator(me), 403, "Only moderators handle reports");
            if (r.method.equals("DELETE")) remove(p);
            else p.reports.clear();
            return json(r.method.equals("DELETE") ? 204 : 200, r.method.equals("DELETE") ? null : o());
        }
        if (r.is("POST", "activities/*/comments")) {
            Post p = seen(r.i(0), me);
            Comment c = new Comment();
            c.id = s.next(); c.user = me.id; c.body = b.path("body").asText(); c.date = now;
            p.comments.put(c.id, c);
            s.notify(p.user, me.id, "announcement".equals(p.type) ? "announcement_commented" : "activity_commented", p.id, "commented on your post");
            return json(201, s.comment(c, me));
        }
        if (r.is("U", "activities/*/comments/*")) {
            Comment c = need(seen(r.i(0), me).comments.get(r.i(1)));
            check(c.user == me.id, 403, "Not your comment");
            c.body = b.path("body").asText(c.body);
            return json(200, s.comment(c, me));
        }
        if (r.is("DELETE", "activities/*/comments/*")) {
            Post p = seen(r.i(0), me);
            check(need(p.comments.get(r.i(1))).user == me.id || p.user == me.id || s.moderator(me), 403, "Not your comment");
            p.comments.remove(r.i(1));
            return json(204, null);
        }
        if (r.is("POST", "activities/*/comments/*/likes")) {
            Post p = seen(r.i(0), me);
            Comment c = need(p.comments.get(r.i(1)));
            check(c.likes.values().stream().noneMatch(l -> l.user == me.id), 409, "Already liked");
            Like l = new Like(s.next(), me.id, now);
            c.likes.put(l.id, l);
            s.notify(c.user, me.id, "activity_liked_commented", p.id, "liked your comment");
            return json(201, o("like_id", l.id, "self", s.base + "v3/activities/" + p.id + "/comments/" + c.id + "/likes/" + l.id));
        }
        if (r.is("DELETE", "activities/*/comments/*/likes/*")) {
            Comment c = need(seen(r.i(0), me).comments.get(r.i(1)));
            check(need(c.likes.get(r.i(2))).user == me.id, 403, "Not your like");
            c.likes.remove(r.i(2));
            return json(204, null);
        }

        // ---- pinboard ----
        if (r.is("GET", "pinboard-items")) {
            List<ObjectNode> out = new ArrayList<>();
            s.pinboard.forEach((id, post) -> {
                Post p = s.posts.get(post);
                if (p != null && s.canSee(p, me) && out.size() < r.qi("limit", 10)) out.add(o("id", id, "activity", s.post(p, me)));
            });
            return json(200, o("count", out.size(), "items", list(out)));
        }
        if (r.is("POST", "pinboard-items")) {
            check(s.moderator(me), 403, "Only moderators pin posts");
            Post p = seen(b.path("activity").asInt(), me);
            check(!s.pinboard.containsValue(p.id), 409, "Already pinned");
            check(s.pinboard.size() < 10, 412, "Pinboard is full");
            int id = s.next();
            s.pinboard.put(id, p.id);
            return json(201, o("id", id, "activity", s.post(p, me)));
        }
        if (r.is("DELETE", "pinboard-items/*")) {
            check(s.moderator(me), 403, "Only moderators unpin posts");
            need(s.pinboard.remove(r.i(0)));
            return json(204, null);
        }

        // ---- users and members ----
        if (r.is("GET", "users/me")) return json(200, s.user(me, me));
        if (r.is("GET", "users/me/permissions")) {
            List<String> all = Store.permissions(me);
            return json(200, o("count", all.size(), "total", all.size(), "items", all));
        }
        if (r.is("GET", "users/me/groups")) {
            String status = r.q("status");
            return json(200, o("items", list(s.groups.values().stream().filter(g -> g.members.containsKey(me.id)
                    && (status == null || status.equals(g.members.get(me.id).status))).map(g -> s.group(g, me)).collect(Collectors.toList()))));
        }
        if (r.is("GET", "users/me/polls")) {
            boolean expired = "true".equals(r.q("expired"));
            return json(200, o("items", pollPage(r, me, s.polls.values().stream().filter(p -> (p.expires < now) == expired
                    && (p.group == 0 || s.groups.containsKey(p.group) && s.active(s.groups.get(p.group), me.id))))));
        }
        if (r.is("GET", "users/me/announcements/activities/_count")) {
            List<ObjectNode> out = new ArrayList<>();
            s.groups.values().stream().filter(g -> "ANNOUNCEMENT".equals(g.type) && s.active(g, me.id)).forEach(g -> {
                long unread = s.posts.values().stream().filter(p -> p.group == g.id && !p.views.containsKey(me.id)).count();
                if (unread > 0 && out.size() < r.qi("limit", 10)) out.add(o("count", unread, "id", g.id, "photo", g.photo, "title", g.title));
            });
            return json(200, list(out));
        }
        if (r.is("POST", "users/me/following")) {
            User u = need(s.users.get(b.path("userId").asInt()));
            check(u.id != me.id, 412, "You cannot follow yourself");
            check(me.following.add(u.id), 406, "Already following");
            s.notify(u.id, me.id, "user_followed", me.id, "started following you");
            return json(201, o());
        }
        if (r.is("DELETE", "users/me/following/*")) {
            check(me.following.remove(r.i(0)), 412, "Not following");
            return json(204, null);
        }
        if (r.is("GET", "users/*/groups")) {
            int uid = need(s.users.get(r.i(0))).id, limit = r.qi("limit", 0);
            List<ObjectNode> out = s.groups.values().stream().filter(g -> uid == me.id ? g.members.containsKey(uid)
                    : s.active(g, uid) && (!g.privacy || s.active(g, me.id))).map(g -> s.group(g, me)).collect(Collectors.toList());
            return json(200, paged(out, r.qi("offset", 0), limit > 0 ? limit : out.size()));
        }
        if (r.is("GET", "users/*")) return json(200, s.user(need(s.users.get(r.i(0))), me));
        if (r.is("PUT", "users/*")) {
            check(r.a.get(0).equals(String.valueOf(me.id)) || r.a.get(0).equalsIgnoreCase(me.username), 403, "Not your account");
            if (b.hasNonNull("password")) me.password = b.get("password").asText();
            me.restricted = false;
            return json(200, o());
        }
        if (r.is("GET", "members/suggestions")) {
            return json(200, paged(s.users.values().stream().filter(u -> u.id != me.id && !me.following.contains(u.id)
                    && !me.dismissed.contains("members:" + u.id)).map(u -> s.user(u, me)).collect(Collectors.toList()), 0, 10));
        }
        if (r.is("DELETE", "*/suggestions/*")) {
            me.dismissed.add(r.a.get(0) + ":" + r.i(1));
            return json(204, null);
        }
        if (r.is("GET", "members")) {
            return json(200, paged(s.users.values().stream().sorted(Comparator.comparing((User u) -> u.name.toLowerCase()))
                    .map(u -> s.user(u, me)).collect(Collectors.toList()), r.qi("offset", 0), r.qi("limit", 20)));
        }
        if (r.is("GET", "members/*")) return json(200, s.user(need(s.users.get(r.i(0))), me));
        if (r.is("U", "members/*/profile")) {
            User u = need(s.users.get(r.i(0)));
            check(u.id == me.id || s.moderator(me), 403, "Not your profile");
            u.photo = s.fileUrl(need(s.files.get(b.path("photo").path("id").asInt())));
            return json(200, s.user(u, me));
        }
        if (r.is("GET", "profile/*/fastprofile")) {
            User u = need(s.users.get(r.i(0)));
            List<ObjectNode> out = new ArrayList<>();
            for (String[] q : Store.QUESTIONS) {
                String template = Store.MESSENGERS.get(q[0]), value = u.answers.get(q[0]);
                if (template != null && value != null) out.add(o("question", q[1], "value", value,
                        "messenger", o("name", q[1], "messenger", o("template", template), "icon", o("url", null))));
            }
            return json(200, o("messengers", list(out), "isFollowing", me.following.contains(u.id), "isFollower", u.following.contains(me.id)));
        }
        if (r.is("U", "profile/*")) {
            User u = need(s.users.get(r.i(0)));
            check(u.id == me.id, 403, "Not your profile");
            for (JsonNode item : b) {
                String alias = item.path("alias").asText(), value = item.path("value").asText(null);
                if (alias.equalsIgnoreCase("displayName")) {
                    check(value != null && !value.trim().isEmpty(), 406, "Name is required");
                    u.name = value;
                } else if (Stream.of(Store.QUESTIONS).anyMatch(q -> q[0].equals(alias)) && !alias.equals("email")) {
                    u.answers.put(alias, value);
                }
            }
            return json(200, list(answers(u)));
        }
        if (r.is("GET", "profile/*")) return json(200, list(answers(need(s.users.get(r.i(0))))));

        // ---- groups ----
        if (r.is("GET", "groups/suggestions")) {
            return json(200, paged(s.groups.values().stream().filter(g -> !g.members.containsKey(me.id) && (g.search || !g.privacy)
                    && !me.dismissed.contains("groups:" + g.id)).map(g -> s.group(g, me)).collect(Collectors.toList()), 0, 10));
        }
        if (r.is("POST", "groups")) {
            Group g = s.group(b.path("title").asText(), null, b.path("type").asText("SINGLE"), false, me.id);
            return json(201, s.group(editGroup(g, b), me));
        }
        if (r.is("GET", "groups/*")) return json(200, s.group(need(s.groups.get(r.i(0))), me));
        if (r.is("U", "groups/*")) return json(200, s.group(editGroup(adminOf(r, me), b), me));
        if (r.is("DELETE", "groups/*")) {
            Group g = adminOf(r, me);
            s.groups.remove(g.id);
            new ArrayList<>(s.posts.values()).stream().filter(p -> p.group == g.id).forEach(this::remove);
            s.polls.values().removeIf(p -> p.group == g.id);
            return json(204, null);
        }
        if (r.is("GET", "groups/*/polls")) {
            Group g = need(s.groups.get(r.i(0)));
            check(!g.privacy || s.active(g, me.id), 403, "Members only");
            return json(200, o("items", pollPage(r, me, s.polls.values().stream().filter(p -> p.group == g.id))));
        }
        if (r.is("POST", "groups/*/members")) {
            Group g = need(s.groups.get(r.i(0)));
            int uid = b.path("userId").asInt(me.id);
            Member m = g.members.get(uid);
            if (uid != me.id) {  // an administrator adds someone directly
                check(s.admin(g, me.id), 403, "Only administrators add members");
                need(s.users.get(uid));
                check(m == null || !"STATUS_ACTIVE".equals(m.status), 409, "Already a member");
                g.members.put(uid, m = new Member("STATUS_ACTIVE", false));
                s.notify(uid, me.id, "group_compulsory_added", g.id, "added you to " + g.title);
            } else if (m != null && "STATUS_USER_PENDING".equals(m.status)) {
                m.status = "STATUS_ACTIVE";
                s.notifyAdmins(g, me.id, "group_invite_accepted", "accepted the invitation to " + g.title);
            } else {
                check(m == null, 409, "Already requested");
                g.members.put(uid, m = new Member(g.privacy ? "STATUS_RESOURCE_PENDING" : "STATUS_ACTIVE", false));
                s.notifyAdmins(g, me.id, g.privacy ? "group_requested" : "group_joined", (g.privacy ? "asked to join " : "joined ") + g.title);
            }
            return json(201, s.membership(g, uid, me));
        }
        if (r.is("U", "groups/*/members/*")) {
            Group g = need(s.groups.get(r.i(0)));
            int uid = r.i(1);
            Member m = need(g.members.get(uid));
            check(!"STATUS_ACTIVE".equals(m.status), 409, "Already a member");
            if ("STATUS_USER_PENDING".equals(m.status)) {
                check(uid == me.id, 403, "Only the invited user accepts an invitation");
                s.notifyAdmins(g, me.id, "group_invite_accepted", "accepted the invitation to " + g.title);
            } else {
                check(s.admin(g, me.id), 403, "Only administrators accept requests");
                s.notify(uid, me.id, "group_request_accepted", g.id, "accepted your request to join " + g.title);
            }
            m.status = "STATUS_ACTIVE";
            return json(200, s.membership(g, uid, me));
        }
        if (r.is("DELETE", "groups/*/members/*")) {
            Group g = need(s.groups.get(r.i(0)));
            Member m = need(g.members.get(r.i(1)));
            check(r.i(1) == me.id || s.admin(g, me.id), 403, "Only administrators remove members");
            g.members.remove(r.i(1));
            if (r.i(1) != me.id && !"STATUS_ACTIVE".equals(m.status)) {
                s.notify(r.i(1), me.id, m.status.equals("STATUS_USER_PENDING") ? "group_invite_denied" : "group_request_denied", g.id, "declined for " + g.title);
            }
            return json(204, null);
        }
        if (r.is("POST", "groups/*/invites")) {
            Group g = need(s.groups.get(r.i(0)));
            check(s.active(g, me.id) && (!g.invite || s.admin(g, me.id)), 403, "You cannot invite to this group");
            for (String id : strings(b.get("inviteUsers"))) {
                User u = s.users.get(Integer.valueOf(id));
                if (u != null && !g.members.containsKey(u.id)) {
                    g.members.put(u.id, new Member("STATUS_USER_PENDING", false));
                    s.notify(u.id, me.id, "group_invited", g.id, "invited you to " + g.title);
                }
            }
            return json(200, o());
        }
        if (r.is("GET", "groups/*/invites") || r.is("GET", "groups/*/requests")) {
            Group g = need(s.groups.get(r.i(0)));
            check(s.active(g, me.id), 403, "Members only");
            String status = r.segs[2].equals("invites") ? "STATUS_USER_PENDING" : "STATUS_RESOURCE_PENDING";
            List<ObjectNode> out = g.members.keySet().stream().filter(u -> status.equals(g.members.get(u).status))
                    .map(u -> s.membership(g, u, me)).collect(Collectors.toList());
            return json(200, paged(out, r.qi("offset", 0), 10));
        }
        if (r.is("POST", "groups/*/administrators") || r.is("DELETE", "groups/*/administrators/*")) {
            Group g = adminOf(r, me);
            boolean promote = r.method.equals("POST");
            int uid = promote ? b.path("userId").asInt() : r.i(1);
            check(s.active(g, uid), 404, "Not a member");
            g.members.get(uid).admin = promote;
            s.notify(uid, me.id, ("ANNOUNCEMENT".equals(g.type) ? "announcement_" : "group_") + (promote ? "promoted" : "demoted"), g.id,
                    (promote ? "made you an administrator of " : "removed you as administrator of ") + g.title);
            return json(promote ? 201 : 204, promote ? s.membership(g, uid, me) : null);
        }
        if (r.is("GET", "groups/*/administrators") || r.is("GET", "groups/*/members")) {
            Group g = need(s.groups.get(r.i(0)));
            check(!g.privacy || s.active(g, me.id), 403, "Members only");
            boolean admins = r.segs[2].equals("administrators");
            List<ObjectNode> out = g.members.keySet().stream().filter(u -> s.active(g, u) && g.members.get(u).admin == admins)
                    .map(u -> s.membership(g, u, me)).collect(Collectors.toList());
            return json(200, paged(out, r.qi("offset", 0), r.qi("limit", 10)));
        }
        if (r.is("POST", "polls/*/vote")) {
            Poll p = need(s.polls.get(r.i(0)));
            Group g = s.groups.get(p.group);
            check(p.group == 0 || g != null && s.active(g, me.id), 403, "Members only");
            int option = b.path("option").asInt();
            need(p.options.get(option));
            check(p.expires > now, 412, "The poll has expired");
            check(!p.votes.containsKey(me.id), 409, "Already voted");
            p.votes.put(me.id, option);
            return json(200, s.poll(p, me));
        }

        // ---- notifications ----
        if (r.is("GET", "notifications")) {
            List<String> types = r.url.queryParameterValues("type[]");
            List<Note> mine = s.notes.stream().filter(n -> n.user == me.id && (types.isEmpty() || types.contains(n.type))).collect(Collectors.toList());
            if ("true".equals(r.q("summarize"))) return json(200, o("count", mine.stream().filter(n -> !n.seen).count()));
            return json(200, paged(mine.stream().map(s::note).collect(Collectors.toList()), r.qi("offset", 0), r.qi("limit", 10)));
        }
        if (r.is("GET", "notifications/*") || r.is("PUT", "notifications/*")) {
            Note n = need(s.notes.stream().filter(x -> x.user == me.id && x.id.equals(r.a.get(0))).findFirst().orElse(null));
            if (r.method.equals("PUT")) {
                if (r.url.queryParameterNames().contains("notseen")) n.seen = b.path("view").asBoolean(true);
                if (r.url.queryParameterNames().contains("notread")) n.read = n.seen = b.path("read").asBoolean(true);
            }
            return json(200, s.note(n));
        }

        // ---- files ----
        if (r.is("GET", "files")) {
            int tag = r.qi("tags", 0);
            String search = r.q("search");
            List<ObjectNode> out = s.files.values().stream().filter(f -> f.tag == tag && (search == null || has(f.label, search)))
                    .sorted(Comparator.comparingInt((FileItem f) -> -f.id)).map(f -> s.file(f, me)).collect(Collectors.toList());
            return json(200, paged(out, r.qi("offset", 0), r.qi("limit", 20)));
        }
        if (r.is("POST", "files")) return json(201, s.file(upload(r, me, now), me));
        if (r.is("GET", "files/*")) {
            Tag t = s.tags.get(r.i(0));
            if (t != null) {
                ObjectNode n = s.tag(t, me, true);
                return json(200, n.set("items", n.path("subtags").path("items")));
            }
            FileItem f = need(s.files.get(r.i(0)));
            return json(200, s.file(f, me).set("activities", list(newest().filter(p -> p.files.contains(f.id) && s.canSee(p, me))
                    .map(p -> s.post(p, me)).collect(Collectors.toList()))));
        }
        if (r.is("GET", "file-tags/default")) return json(200, s.tag(s.defaultTag(me.id), me, true));
        if (r.is("GET", "file-tags/*/subtags")) return json(200, s.tag(need(s.tags.get(r.i(0))), me, true).get("subtags"));
        if (r.is("POST", "file-tags")) {
            Tag parent = b.path("parent").asInt() > 0 ? need(s.tags.get(b.path("parent").asInt())) : s.defaultTag(me.id);
            check(parent.owner == me.id, 403, "Not your folder");
            Tag t = new Tag();
            t.id = s.next(); t.owner = me.id; t.parent = parent.id; t.label = b.path("label").asText();
            s.tags.put(t.id, t);
            return json(201, s.tag(t, me, true));
        }
        if (r.is("DELETE", "file-tags/*")) {
            Tag t = need(s.tags.get(r.i(0)));
            check(t.owner == me.id && !t.isDefault, 403, "This folder cannot be removed");
            deleteTag(t.id);
            return json(204, null);
        }

        // ---- search ----
        if (r.is("GET", "mobile/search") || r.is("GET", "mobile/search/*")) return json(200, search(r, me));
        if (r.is("GET", "search/users")) {
            // The mention editor sends its token with the "@", which is not part of a name.
            String query = r.q("query") == null ? "" : r.q("query").replaceFirst("^@", "");
            return json(200, o("items", list(s.users.values().stream().filter(u -> has(u.name, query) || has(u.username, query))
                    .skip(r.qi("offset", 0)).limit(r.qi("size", 10)).map(u -> o("id", u.id, "image", u.photo, "name", u.name))
                    .collect(Collectors.toList()))));
        }

        // ---- pages ----
        if (r.is("GET", "pages")) return json(200, o("items", list(s.pages.values().stream().map(p -> s.page(p, me)).collect(Collectors.toList()))));
        if (r.is("GET", "pages/*")) return json(200, s.page(need(s.pages.get(r.i(0))), me));
        if (r.is("GET", "pages/*/groups")) {
            return json(200, o("items", list(need(s.pages.get(r.i(0))).groups.stream().map(s.groups::get).filter(g -> g != null)
                    .map(g -> s.group(g, me)).collect(Collectors.toList()))));
        }
        if (r.is("GET", "pages/*/activities")) {
            List<Integer> gs = need(s.pages.get(r.i(0))).groups;
            return json(200, feed(me, newest().filter(p -> gs.contains(p.group)), r.qi("limit", 10)));
        }
        if (r.is("GET", "pages/*/users")) {
            List<ObjectNode> out = new ArrayList<>();
            need(s.pages.get(r.i(0))).roles.forEach((u, role) -> out.add(s.user(s.users.get(u), me).put("role", role)));
            return json(200, o("items", list(out)));
        }

        // ---- applications, TV, settings, terms, interest ----
        if (r.is("GET", "application/categories")) {
            Map<String, List<ObjectNode>> byCategory = new java.util.LinkedHashMap<>();
            s.apps.values().forEach(a -> byCategory.computeIfAbsent(a.category, k -> new ArrayList<>()).add(o("id", a.id,
                    "favorite", a.fans.contains(me.id), "description", a.description, "image", null, "name", a.name, "url", a.url)));
            List<ObjectNode> out = new ArrayList<>();
            byCategory.forEach((name, items) -> out.add(o("name", name, "applications", list(items))));
            return json(200, o("items", list(out)));
        }
        if (r.is("POST", "applications/*/favorite") || r.is("DELETE", "applications/*/favorite")) {
            Store.App a = need(s.apps.get(r.i(0)));
            if (r.method.equals("POST")) a.fans.add(me.id);
            else a.fans.remove(me.id);
            return json(200, o("id", a.id, "favorite", a.fans.contains(me.id)));
        }
        if (r.is("GET", "contentmanagement/tv/screen")) return json(200, list(Stream.of(SCREENS).map(x -> o("id", x)).collect(Collectors.toList())));
        if (r.is("GET", "contentmanagement/tv/activity/*")) {
            return json(200, need(s.tv.values().stream().filter(t -> t.path("activity").asInt() == r.i(0)).findFirst().orElse(null)));
        }
        if (r.is("POST", "contentmanagement/tv") || r.is("PATCH", "contentmanagement/tv/*")) {
            check(Store.permissions(me).contains("slideshow"), 403, "Not allowed");
            ObjectNode t = r.method.equals("POST") ? o("id", s.next()) : need(s.tv.get(r.i(0)));
            seen(b.path("activity").asInt(t.path("activity").asInt()), me);
            for (String k : new String[]{"resume", "activity", "file", "screens", "datetime"}) if (b.has(k)) t.set(k, b.get(k));
            s.tv.put(t.get("id").asInt(), t);
            return json(r.method.equals("POST") ? 201 : 200, t);
        }
        if (r.is("DELETE", "contentmanagement/tv/*")) {
            need(s.tv.remove(r.i(0)));
            return json(204, null);
        }
        if (r.is("GET", "settings")) return json(200, o("items", list(List.of(o("name", "network_name", "value", "Intranet"),
                o("name", "max_pinned_posts", "value", "10")))));
        if (r.is("GET", "terms") && !r.v3) return json(200, list(List.of(o("target", "groups", "term", "Teams"), o("target", "members", "term", "Colleagues"))));
        if (r.is("GET", "terms")) return json(200, o("termId", "1", "termBody", "<p>Use this network with respect for your colleagues.</p>", "termSetting", 2));
        if (r.is("POST", "terms/accept")) {
            me.termAccepted = b.path("accepted").asBoolean() ? 1 : 2;
            return json(200, o("accepted", me.termAccepted == 1));
        }
        if (r.is("GET", "interest/group/*") || r.is("POST", "interest/group/*") || r.is("DELETE", "interest/group/*")) {
            String key = me.id + ":" + need(s.groups.get(r.i(0))).id;
            if (r.method.equals("POST")) s.groupInterest.add(key);
            if (r.method.equals("DELETE")) s.groupInterest.remove(key);
            return json(200, o("interest", s.groupInterest.contains(key)));
        }
        if (r.is("POST", "interest/activity/*") || r.is("DELETE", "interest/activity/*")) {
            Post p = seen(r.i(0), me);
            if (r.method.equals("POST")) p.interest.add(me.id);
            else p.interest.remove(me.id);
            return json(200, o("interest", p.interest.contains(me.id)));
        }
        throw new Fail(404, "No such endpoint");
    }

    // ---- helpers ----
    Stream<Post> newest() {
        return s.posts.values().stream().sorted(Comparator.comparingInt((Post p) -> -p.id));
    }

    ObjectNode feed(User me, Stream<Post> posts, int limit) {
        List<ObjectNode> items = posts.filter(p -> s.canSee(p, me)).limit(limit).map(p -> s.post(p, me)).collect(Collectors.toList());
        return o("count", items.size(), "items", list(items));
    }

    Post seen(int id, User me) {
        Post p = need(s.posts.get(id));
        check(s.canSee(p, me), 404, "Not found");
        return p;
    }

    void remove(Post p) {
        s.posts.remove(p.id);
        s.pinboard.values().removeIf(id -> id == p.id);
    }

    Post create(User me, JsonNode b, long now) {
        int gid = b.path("target").path("id").asInt();
        Group g = gid > 0 ? need(s.groups.get(gid)) : null;
        check(g == null || s.active(g, me.id), 403, "Members only");
        check(g == null || !"ANNOUNCEMENT".equals(g.type) || s.admin(g, me.id), 403, "Only administrators post announcements");
        JsonNode context = b.path("context");
        Post parent = "shared".equals(context.path("type").asText()) ? seen(context.path("parent").asInt(), me) : null;
        List<Integer> attachments = new ArrayList<>();
        for (String id : strings(b.get("attachments"))) {
            check(need(s.files.get(Integer.valueOf(id))).owner == me.id, 403, "Not your file");
            attachments.add(Integer.valueOf(id));
        }
        Post p = s.post(me.id, gid, b.path("body").asText(""), now);
        p.files.addAll(attachments);
        p.links = b.get("links");
        p.fileLinks = b.get("fileLinks");
        if (parent != null) {
            p.type = "shared";
            p.parent = parent.id;
            parent.shares.add(new long[]{me.id, now});
        }
        if (g != null) g.members.keySet().forEach(u -> {
            if (s.active(g, u)) s.notify(u, me.id, "ANNOUNCEMENT".equals(g.type) ? "announcement_post" : "group_posted", g.id, "posted in " + g.title);
        });
        return p;
    }

    ObjectNode audience(Req r, Post p, User me) {
        String search = r.q("search"), kind = r.segs[2];
        List<ObjectNode> out = new ArrayList<>();
        if (kind.equals("likes")) p.likes.values().forEach(l -> who(out, search, l.user, me, "like_id", l.id, "like_date", date(l.date)));
        if (kind.equals("comments")) p.comments.values().forEach(c -> who(out, search, c.user, me, "commentId", c.id, "date", date(c.date)));
        if (kind.equals("views")) p.views.forEach((u, t) -> who(out, search, u, me, "origin", "mobile", "view_date", date(t)));
        if (kind.equals("share")) p.shares.forEach(x -> who(out, search, (int) x[0], me, "share_date", date(x[1])));
        return paged(out, r.qi("offset", 0), 10);
    }

    void who(List<ObjectNode> out, String search, int userId, User me, Object... fields) {
        User u = s.users.get(userId);
        if (u != null && (search == null || has(u.name, search))) out.add(o(fields).set("user", s.user(u, me)));
    }

    List<ObjectNode> pollPage(Req r, User me, Stream<Poll> polls) {
        return polls.sorted(Comparator.comparingInt((Poll p) -> -p.id)).skip(r.qi("offset", 0)).limit(r.qi("limit", 10))
                .map(p -> s.poll(p, me)).collect(Collectors.toList());
    }

    Draft myDraft(Req r, User me) {
        Draft d = need(s.drafts.get(r.a.get(0)));
        check(d.user == me.id, 404, "Not found");
        return d;
    }

    Draft saveDraft(Draft d, JsonNode b) {
        d.body = b.path("body").asText(d.body);
        d.group = b.hasNonNull("groupId") ? Integer.valueOf(b.get("groupId").asInt()) : d.group;
        d.updated = System.currentTimeMillis();
        return d;
    }

    Group adminOf(Req r, User me) {
        Group g = need(s.groups.get(r.i(0)));
        check(s.admin(g, me.id), 403, "Only administrators");
        return g;
    }

    Group editGroup(Group g, JsonNode b) {
        g.title = b.path("title").asText(g.title);
        g.description = b.path("description").asText(g.description);
        g.type = b.path("type").asText(g.type);
        g.privacy = b.path("privacy").asBoolean(g.privacy);
        g.search = b.path("search").asBoolean(g.search);
        g.invite = b.path("invite").asBoolean(g.invite);
        FileItem photo = s.files.get(b.path("photo_id").asInt());
        if (photo != null) {
            g.photoId = photo.id;
            g.photo = s.fileUrl(photo);
        }
        return g;
    }

    void deleteTag(int id) {
        s.files.values().removeIf(f -> f.tag == id);
        new ArrayList<>(s.tags.values()).stream().filter(t -> t.parent == id).forEach(t -> deleteTag(t.id));
        s.tags.remove(id);
    }

    List<ObjectNode> answers(User u) {
        List<ObjectNode> out = new ArrayList<>();
        for (int i = 0; i < Store.QUESTIONS.length; i++) out.add(s.answer(u, i));
        return out;
    }

    /** Reads the "file" part of a multipart/form-data upload into the given folder (tag). */
    FileItem upload(Req r, User me, long now) {
        Tag tag = need(s.tags.get(r.qi("tags", 0)));
        check(tag.owner == me.id, 403, "Not your folder");
        String type = r.raw.getHeader("Content-Type");
        check(type != null && type.contains("boundary="), 400, "Expected multipart/form-data");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        byte[] data = r.raw.getBody().clone().readByteArray();
        String text = new String(data, StandardCharsets.ISO_8859_1);  // one char per byte, so indexes match
        for (int at = text.indexOf(boundary); at >= 0; at = text.indexOf(boundary, at + boundary.length())) {
            int head = at + boundary.length() + 2, start = text.indexOf("\r\n\r\n", head) + 4, end = text.indexOf("\r\n" + boundary, start);
            String headers = text.substring(head, Math.max(head, start - 4));
            if (start < 4 || end < 0 || !headers.contains("name=\"file\"")) continue;
            FileItem f = new FileItem();
            f.id = s.next(); f.owner = me.id; f.tag = tag.id; f.date = now;
            f.label = headers.contains("filename=\"") ? headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : "file" + f.id;
            String declared = headers.toLowerCase().contains("content-type:") ? headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n]*).*", "$1").trim() : null;
            String guessed = URLConnection.guessContentTypeFromName(f.label);
            f.type = declared != null && !declared.startsWith("multipart") ? declared : guessed != null ? guessed : "application/octet-stream";
            f.data = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
            s.files.put(f.id, f);
            return f;
        }
        throw new Fail(400, "No file part");
    }

    ObjectNode search(Req r, User me) {
        String query = r.q("query") == null ? "" : r.q("query"), segment = r.segs.length > 2 ? r.segs[2] : null;
        int from = r.qi("from", 0), size = r.qi("size", 10);
        ObjectNode out = o("members", List.of(), "groups", List.of(), "activities", List.of(), "comments", List.of(), "files", List.of());
        int total = 0;
        List<ObjectNode> found = new ArrayList<>();
        if (segment == null || segment.equals("users") || segment.equals("members")) {
            s.users.values().stream().filter(u -> has(u.name, query) || has(u.username, query) || has(u.email, query))
                    .forEach(u -> found.add(o("id", u.id, "title", u.name, "image", u.photo, "email", u.email, "username", u.username)));
            total += section(out, "members", found, from, size);
        }
        if (segment == null || segment.equals("groups")) {
            s.groups.values().stream().filter(g -> (g.search || !g.privacy || s.active(g, me.id)) && (has(g.title, query) || has(g.description, query)))
                    .forEach(g -> found.add(o("id", g.id, "title", g.title, "body", g.description, "image", g.photo, "privacy", g.privacy)));
            total += section(out, "groups", found, from, size);
        }
        if (segment == null || segment.equals("activities")) {
            newest().filter(p -> s.canSee(p, me) && has(p.body, query)).forEach(p -> found.add(o("id", p.id, "activityId", p.id,
                    "title", s.users.get(p.user).name, "body", p.body, "date", date(p.date), "image", s.users.get(p.user).photo)));
            total += section(out, "activities", found, from, size);
        }
        if (segment == null || segment.equals("comments") || segment.equals("activities")) {
            newest().filter(p -> s.canSee(p, me)).forEach(p -> p.comments.values().stream().filter(c -> has(c.body, query))
                    .forEach(c -> found.add(o("id", c.id, "activityId", p.id, "title", s.users.get(c.user).name, "body", c.body, "date", date(c.date)))));
            total += section(out, "comments", found, from, size);
        }
        if (segment == null || segment.equals("files")) {
            s.files.values().stream().filter(f -> has(f.label, query)).forEach(f -> found.add(o("id", f.id, "title", f.label,
                    "url", s.fileUrl(f), "date", date(f.date), "image", f.type.startsWith("image") ? s.fileUrl(f) : null)));
            total += section(out, "files", found, from, size);
        }
        return out.put("total", total);
    }

    int section(ObjectNode out, String name, List<ObjectNode> found, int from, int size) {
        out.set(name, list(found.stream().skip(from).limit(size).collect(Collectors.toList())));
        int n = found.size();
        found.clear();
        return n;
    }
}
