// Stand-in for the platform's servers (stubs/server, test and development only): see PlatformServer.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the platform's REST service (test/dev only): the in-memory state of PlatformServer and
 * the JSON the app's models read (field names from zalnovel.model and zalnovel.api.dto). Everything
 * changes only through the requests Routes handles; the seed below is the starting state.
 */
class Store {
    static final ObjectMapper M = new ObjectMapper();
    static final String[] PERMISSIONS = {"activity.comment.count.view", "activity.comment.view", "activity.edit",
            "activity.group.pin", "activity.like.users.list", "activity.like.view", "activity.share",
            "activity.shared.count.view", "activity.view.count", "application.view", "composer.view", "file.download",
            "file.upload", "groups.tab.announcement", "groups.tab.mine", "interest.activity", "menu.pages",
            "notification.announcement.tab.view", "notification.comments.likes.tab.view", "notification.group.tab.view",
            "notification.mention.tab.view", "poll.result", "poll.vote", "polls.view", "status.view", "pinboard", "slideshow"};
    /** Profile questions: alias, title, field type, category, badge. */
    static final String[][] QUESTIONS = {{"displayName", "Name", "text", "Default", "false"},
            {"email", "E-mail", "email", "Default", "false"}, {"department", "Department", "text", "Work", "true"},
            {"phone", "Phone", "phone", "Contact", "true"}, {"whatsapp", "WhatsApp", "messenger", "Contact", "true"},
            {"birthday", "Birthday", "date", "Personal", "true"}};
    static final Map<String, String> MESSENGERS = Map.of("whatsapp", "https://wa.me/{contact}");

    static class User {
        int id; String username, password, name, email, photo, level; boolean restricted; int termAccepted;
        Set<Integer> following = new HashSet<>();
        Map<String, String> answers = new HashMap<>();
        Set<String> dismissed = new HashSet<>();
    }
    static class Member { String status; boolean admin; Member(String s, boolean a) { status = s; admin = a; } }
    static class Group {
        int id, photoId; String title, description, type, photo; boolean privacy, search, invite;
        Map<Integer, Member> members = new LinkedHashMap<>();
    }
    static class Like { int id, user; long date; Like(int i, int u, long d) { id = i; user = u; date = d; } }
    static class Comment { int id, user; String body; long date; Map<Integer, Like> likes = new LinkedHashMap<>(); }
    static class Post {
        int id, user, group, parent; String type, body; long date, modified; boolean pinned;
        List<Integer> files = new ArrayList<>();
        JsonNode links, fileLinks;
        Map<Integer, Like> likes = new LinkedHashMap<>();
        Map<Integer, Comment> comments = new LinkedHashMap<>();
        Map<Integer, Long> views = new LinkedHashMap<>();
        List<long[]> shares = new ArrayList<>();        // {user, date}
        List<Object[]> history = new ArrayList<>();     // {date, body}
        Map<Integer, String> reports = new HashMap<>();
        Set<Integer> interest = new HashSet<>();
    }
    static class Tag { int id, owner, parent; String label; boolean isDefault; }
    static class FileItem { int id, owner, tag; String label, type; byte[] data; long date; }
    static class Poll {
        int id, owner, group; String title, description; long expires;
        Map<Integer, String> options = new LinkedHashMap<>();
        Map<Integer, Integer> votes = new HashMap<>();  // user -> option
    }
    static class Note { String id, type, message, image; int user, target; long date; boolean read, seen; }
    static class Draft { String id, body; int user; Integer group; long updated; }
    static class Page { int id, owner, parent; String title, description; long created; List<Integer> groups = new ArrayList<>(); Map<Integer, String> roles = new LinkedHashMap<>(); }
    static class App { int id; String category, name, description, url; Set<Integer> fans = new HashSet<>(); }

    String base;  // the server's own URL, ending in "/"
    private int seq = 100;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Integer> pinboard = new LinkedHashMap<>();  // item id -> post id
    final Map<Integer, Tag> tags = new LinkedHashMap<>();
    final Map<Integer, FileItem> files = new LinkedHashMap<>();
    final Map<Integer, Poll> polls = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, Draft> drafts = new LinkedHashMap<>();
    final Map<Integer, Page> pages = new LinkedHashMap<>();
    final Map<Integer, App> apps = new LinkedHashMap<>();
    final Map<Integer, ObjectNode> tv = new LinkedHashMap<>();
    final Set<String> groupInterest = new HashSet<>();  // "user:group"
    final Map<String, Object[]> tokens = new HashMap<>();  // access token -> {user id, expiry}
    final Map<String, Integer> renewTokens = new HashMap<>();
    final Map<String, Integer> ssoSessions = new HashMap<>();  // PHPSESSID -> signed-in user id, 0 while anonymous

    int next() { return ++seq; }

    Store() {
        long now = System.currentTimeMillis();
        User me = user("sample.user", "sample-password", "Sample User", "Administrador");
        User other = user("other.user", "other-password", "Other User", "Colaborador");
        User fresh = user("new.user", "new-password", "New User", "Colaborador");
        fresh.restricted = true;
        me.answers.put("department", "Communications");
        other.answers.put("whatsapp", "5511999990000");
        Group general = group("General", "Everyone in the company", "SINGLE", false, me.id);
        group("Company news", "Official announcements", "ANNOUNCEMENT", false, me.id);
        Group project = group("Project X", "A private project team", "SINGLE", true, other.id);
        general.members.put(other.id, new Member("STATUS_ACTIVE", false));
        post(other.id, general.id, "Welcome to the <b>General</b> group!", now - 3600_000);
        post(other.id, project.id, "Kick-off notes for Project X", now - 1800_000);
        Poll p = new Poll();
        p.id = next(); p.owner = me.id; p.group = general.id; p.title = "Where should the summer party be?";
        p.description = "Pick one place"; p.expires = now + 7 * 86400_000L;
        for (String o : new String[]{"Beach", "Park", "Office rooftop"}) p.options.put(next(), o);
        polls.put(p.id, p);
        Poll old = new Poll();
        old.id = next(); old.owner = other.id; old.group = general.id; old.title = "Which day for the kick-off?";
        old.expires = now - 86400_000L;
        for (String o : new String[]{"Monday", "Friday"}) old.options.put(next(), o);
        polls.put(old.id, old);
        Page page = new Page();
        page.id = next(); page.owner = me.id; page.title = "Human Resources"; page.description = "HR pages"; page.created = now;
        page.groups.add(general.id); page.roles.put(me.id, "admin"); page.roles.put(other.id, "user");
        pages.put(page.id, page);
        for (String[] a : new String[][]{{"Tools", "Mail", "Company e-mail", "https://mail.example"},
                {"Tools", "Calendar", "Meeting rooms", "https://calendar.example"}, {"HR", "Payroll", "Pay slips", "https://payroll.example"}}) {
            App app = new App();
            app.id = next(); app.category = a[0]; app.name = a[1]; app.description = a[2]; app.url = a[3];
            apps.put(app.id, app);
        }
        Group design = group("Design", "The design team", "SINGLE", true, me.id);
        design.members.put(other.id, new Member("STATUS_RESOURCE_PENDING", false));
        design.members.put(fresh.id, new Member("STATUS_USER_PENDING", false));
        group("Sales", "The sales team", "SINGLE", true, other.id).members.put(me.id, new Member("STATUS_USER_PENDING", false));
    }

    private User user(String login, String password, String name, String level) {
        User u = new User();
        u.id = next(); u.username = login; u.password = password; u.name = name; u.level = level;
        u.email = login + "@example.com";
        users.put(u.id, u);
        Tag t = new Tag();
        t.id = next(); t.owner = u.id; t.label = "My files"; t.isDefault = true;
        tags.put(t.id, t);
        return u;
    }

    Group group(String title, String description, String type, boolean privacy, int admin) {
        Group g = new Group();
        g.id = next(); g.title = title; g.description = description; g.type = type; g.privacy = privacy; g.search = true;
        g.members.put(admin, new Member("STATUS_ACTIVE", true));
        groups.put(g.id, g);
        return g;
    }

    Post post(int user, int group, String body, long date) {
        Post p = new Post();
        p.id = next(); p.user = user; p.group = group; p.body = body; p.date = date;
        Group g = groups.get(group);
        p.type = g != null && "ANNOUNCEMENT".equals(g.type) ? "announcement" : "status";
        p.interest.add(user);
        posts.put(p.id, p);
        return p;
    }

    // ---- rules ----
    boolean active(Group g, int user) { Member m = g.members.get(user); return m != null && "STATUS_ACTIVE".equals(m.status); }
    boolean admin(Group g, int user) { Member m = g.members.get(user); return active(g, user) && m.admin; }
    boolean moderator(User u) { return "Administrador".equalsIgnoreCase(u.level) || "Super Administrador".equalsIgnoreCase(u.level); }
    boolean canSee(Post p, User me) { Group g = groups.get(p.group); return p.group == 0 || g != null && (!g.privacy || active(g, me.id)); }
    boolean inHome(Post p, User me) { Group g = groups.get(p.group); return p.group == 0 || g != null && active(g, me.id); }
    Tag defaultTag(int user) { return tags.values().stream().filter(t -> t.owner == user && t.isDefault).findFirst().orElse(null); }

    void notify(int to, int from, String type, int target, String message) {
        if (to == from || !users.containsKey(to)) return;
        Note n = new Note();
        n.id = String.valueOf(next()); n.user = to; n.type = type; n.target = target; n.date = System.currentTimeMillis();
        User f = users.get(from);
        n.message = (f != null ? f.name + " " : "") + message;
        n.image = f != null ? f.photo : null;
        notes.add(0, n);
    }

    void notifyAdmins(Group g, int from, String type, String message) {
        g.members.forEach((u, m) -> { if (m.admin) notify(u, from, type, g.id, message); });
    }

    // ---- JSON ----
    static String date(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(t);
    }

    static ObjectNode o(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) n.set((String) kv[i], M.valueToTree(kv[i + 1]));
        return n;
    }

    static ArrayNode list(List<? extends JsonNode> items) { return M.createArrayNode().addAll(items); }

    static <T extends JsonNode> ObjectNode paged(List<T> all, int offset, int size) {
        List<T> page = all.subList(Math.min(Math.max(offset, 0), all.size()), Math.min(Math.max(offset, 0) + size, all.size()));
        return o("count", page.size(), "total", all.size(), "items", list(page));
    }

    String fileUrl(FileItem f) { return base + "uploads/" + f.id + "/" + f.label; }

    ObjectNode user(User u, User me) {
        ObjectNode n = o("userId", u.id, "username", u.username, "displayName", u.name, "photo", u.photo, "email", u.email,
                "external", false, "enabled", true, "isFollowing", me.following.contains(u.id),
                "term_accepted", u.termAccepted, "level", u.level);
        ArrayNode def = M.createArrayNode(), profile = M.createArrayNode();
        for (int i = 0; i < QUESTIONS.length; i++) {
            String[] q = QUESTIONS[i];
            (q[3].equals("Default") ? def : profile).add(o("category", o("title", q[3]),
                    "field", o("title", q[1], "type", q[2], "order", i), "answers", M.createArrayNode().add(answer(u, i))));
        }
        return n.setAll(o("default", def, "profile", profile));
    }

    ObjectNode answer(User u, int i) {
        String[] q = QUESTIONS[i];
        String value = q[0].equals("displayName") ? u.name : q[0].equals("email") ? u.email : u.answers.getOrDefault(q[0], "");
        return o("value", value, "order", i, "question", o("title", q[1], "alias", q[0], "placeholder", q[1],
                "editable", !q[0].equals("email"), "badge", Boolean.parseBoolean(q[4]), "required", q[0].equals("displayName"),
                "readOnly", q[0].equals("email"), "field", o("title", q[1], "type", q[2], "order", i)));
    }

    ObjectNode group(Group g, User me) {
        Member m = g.members.get(me.id);
        return o("groupId", g.id, "title", g.title, "description", g.description, "type", g.type, "privacy", g.privacy,
                "search", g.search, "invite", g.invite, "photo", g.photo, "photo_id", g.photoId,
                "memberStatus", m == null ? null : m.status, "isGroupAdmin", m != null && m.admin);
    }

    ObjectNode likes(Map<Integer, Like> likes, User me) {
        List<ObjectNode> items = new ArrayList<>();
        likes.values().forEach(l -> items.add(o("like_id", l.id, "user", user(users.get(l.user), me))));
        return o("count", items.size(), "items", list(items));
    }

    ObjectNode comment(Comment c, User me) {
        return o("commentId", c.id, "user", user(users.get(c.user), me), "body", c.body, "date", date(c.date), "likes", likes(c.likes, me));
    }

    ObjectNode file(FileItem f, User me) {
        return o("id", f.id, "label", f.label, "type", f.type, "url", fileUrl(f), "size", f.data.length,
                "createdAt", date(f.date), "owner", user(users.get(f.owner), me), "alternatives", o());
    }

    ObjectNode post(Post p, User me) {
        List<ObjectNode> cs = new ArrayList<>(), fs = new ArrayList<>();
        p.comments.values().forEach(c -> cs.add(comment(c, me)));
        p.files.stream().map(files::get).filter(f -> f != null).forEach(f -> fs.add(file(f, me)));
        ObjectNode n = o("actionId", p.id, "type", p.type, "body", p.body, "date", date(p.date),
                "lastModifiedAt", p.modified > 0 ? date(p.modified) : null, "user", user(users.get(p.user), me),
                "comments", o("count", cs.size(), "items", list(cs)), "likes", likes(p.likes, me),
                "attachments", o("count", fs.size(), "items", list(fs)),
                "links", p.links != null ? p.links : M.createArrayNode(), "fileLinks", p.fileLinks != null ? p.fileLinks : M.createArrayNode(),
                "hasUserLiked", p.likes.values().stream().anyMatch(l -> l.user == me.id), "isViewed", p.views.containsKey(me.id),
                "interest", p.interest.contains(me.id), "shareCount", p.shares.size(), "viewCount", p.views.size(),
                "capabilities", o("report", !p.reports.isEmpty() && moderator(me)));
        if (groups.containsKey(p.group)) n.set("target", group(groups.get(p.group), me));
        if (p.parent > 0) n.set("params", o("action_id", p.parent));
        return n;
    }

    ObjectNode membership(Group g, int user, User me) {
        Member m = g.members.get(user);
        return o("group", group(g, me), "user", user(users.get(user), me), "isGroupAdmin", admin(g, me.id),
                "memberAdmin", m.admin, "memberStatus", m.status);
    }

    ObjectNode tag(Tag t, User me, boolean withSubtags) {
        User u = users.get(t.owner);
        List<ObjectNode> subs = new ArrayList<>();
        if (withSubtags) tags.values().stream().filter(s -> s.parent == t.id).forEach(s -> subs.add(tag(s, me, false)));
        return o("id", t.id, "label", t.label, "default", t.isDefault, "subtags", o("items", list(subs)),
                "owner", o("id", u.id, "label", u.name, "type", "user", "type_translated", "User"));
    }

    ObjectNode poll(Poll p, User me) {
        List<ObjectNode> options = new ArrayList<>();
        p.options.forEach((id, v) -> options.add(o("id", id, "value", v,
                "voteCount", p.votes.values().stream().filter(id::equals).count())));
        return o("id", p.id, "title", p.title, "description", p.description, "expirationDate", date(p.expires),
                "hasVoted", p.votes.containsKey(me.id), "voteCount", p.votes.size(), "optionList", list(options),
                "owner", user(users.get(p.owner), me), "resource", o("resourceId", p.group, "type", "group"));
    }

    ObjectNode note(Note n) {
        return o("id", n.id, "type", n.type, "message", n.message, "image", n.image, "date", date(n.date), "read", n.read,
                "seen", n.seen, "route", o("type", n.type, "id", n.target));
    }

    ObjectNode draft(Draft d) {
        return o("id", d.id, "body", d.body, "groupId", d.group, "lastUpdate", date(d.updated));
    }

    ObjectNode page(Page p, User me) {
        List<ObjectNode> subs = new ArrayList<>();
        pages.values().stream().filter(s -> s.parent == p.id).forEach(s -> subs.add(page(s, me)));
        Page parent = pages.get(p.parent);
        return o("id", p.id, "title", p.title, "description", p.description, "picture", null,
                "createdBy", user(users.get(p.owner), me), "createdAt", date(p.created), "subPages", list(subs),
                "parentPage", parent == null ? null : o("id", parent.id, "title", parent.title));
    }

    static List<String> strings(JsonNode array) {
        List<String> out = new ArrayList<>();
        if (array != null) array.forEach(n -> out.add(n.asText()));
        return out;
    }

    static boolean has(String text, String query) {
        return text != null && text.toLowerCase().contains(query.toLowerCase());
    }

    static List<String> permissions(User u) {
        List<String> all = new ArrayList<>(Arrays.asList(PERMISSIONS));
        if (!"Administrador".equalsIgnoreCase(u.level)) all.removeAll(Arrays.asList("pinboard", "slideshow"));
        return all;
    }
}
