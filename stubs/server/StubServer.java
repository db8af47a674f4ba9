// StubServer: stand-in for KameCamera's servers, which are gone. Plain JDK 17, no libraries.
// Run from the project root:  java stubs/server/StubServer.java
// Listens on 127.0.0.1:80 and dispatches on the Host header (names resolved by stubs/hosts):
//   point.kamecamera.example   point balance per uuid: /point/get, /point/add, /point/use
//   api.sticker-store.example  sticker catalogue /api/get_category_posts, images /files/<slug>/<file>.png
//   ajax.googleapis.com        image search in Google AJAX Search shape: /ajax/services/search/images
//   images.kamecamera.example  search images: /search/<name>.jpg, /search/thumb/<name>.jpg
//   ad.kamecamera.example      wallpaper ads: /wp/list.json, /wp/<n>.png
//   bbs.kamecamera.example     photo board API (users, posts, ratings, reports) and /images/<id>.jpg
// Data file: stubs/server/stickers.tsv (sticker catalogue, one sticker per line after the header).
// Everything else lives in memory and is fresh at each start; placeholder images are drawn with java.awt.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * One instance serves every host. handle decodes each request, then routes on the Host header,
 * under the instance's lock, to one method per service. Each method returns a Reply, or null for a
 * 404. Only the sticker catalogue comes from a file. Points, users, posts and reports start empty
 * at each start and live only in memory.
 */
public class StubServer {
    /**
     * A relative path, so it resolves against the working directory.
     */
    static final String DATA = "stubs/server/stickers.tsv";
    /**
     * Posts per board page; page 2 starts with the eleventh post.
     */
    static final int PAGE_SIZE = 10;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Wallpaper n, counted from 1, uses WALLPAPERS[n-1]; the array length also sets how many
     * list.json offers.
     */
    static final Color[] WALLPAPERS = {new Color(0xE04040), new Color(0x40A040), new Color(0x4060E0), new Color(0xE0A020)};
    /**
     * Whole-path pattern of the board's POST routes, checked before the form is read. Page numbers
     * must be digits, and a user id may not contain a slash.
     */
    static final String BBS_ROUTES = "/users/(start_up|profile|edit_profile)\\.json|/posts/(add|delete)\\.json"
            + "|/(ratings|reports)/send\\.json|/posts/index/page:\\d+(/user_id:[^/]+)?\\.json"
            + "|/posts/ranking/index/page:\\d+/type:week\\.json|/posts/legend/page:\\d+\\.json";

    /**
     * code is the HTTP status, type the Content-Type header, and body the exact bytes sent.
     */
    record Reply(int code, String type, byte[] body) {}

    /**
     * fields maps the four columns after the title to their header names. files counts the
     * numbered images, and color tints every image of the sticker.
     */
    record Sticker(int id, String slug, String category, String title, Map<String, String> fields, Color color, int files) {}

    record Report(long postId, String userId, int type) {}

    static class User {
        /**
         * id is a decimal counter given out by start_up; uuid is the device's own id, which every
         * later board call must repeat.
         */
        final String id, uuid;
        String name = "";

        User(String id, String uuid) {
            this.id = id;
            this.uuid = uuid;
        }
    }

    static class Post {
        final long id;
        final User owner;
        /**
         * The uploaded bytes are kept and served back unchanged; type is decided from those bytes
         * at upload.
         */
        final byte[] image;
        final String type;
        final LocalDateTime created = LocalDateTime.now();
        /**
         * Latest value per rater's user id, so rating the same post again replaces the earlier
         * value instead of adding to it.
         */
        final Map<String, Integer> ratings = new HashMap<>();

        Post(long id, User owner, byte[] image, String type) {
            this.id = id;
            this.owner = owner;
            this.image = image;
            this.type = type;
        }

        /**
         * The ranking order and the legend threshold of 5 both use this total.
         */
        int sum() {
            return ratings.values().stream().mapToInt(Integer::intValue).sum();
        }
    }

    final List<Sticker> stickers = new ArrayList<>();
    /**
     * The order matters: a title's index decides its size, colour and shape in search and
     * searchImage.
     */
    final List<String> searchTitles = new ArrayList<>();
    /**
     * Balances by uuid; an unknown uuid counts as 0.
     */
    final Map<String, Integer> points = new HashMap<>();
    /**
     * Users are never removed, so users.size() + 1 always gives an unused id.
     */
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Long, Post> posts = new HashMap<>();
    final List<Report> reports = new ArrayList<>();
    /**
     * Incremented before use, so the first post is 1, and the ids of deleted posts are not reused.
     */
    long lastPostId = 0;

    StubServer(Path data) throws IOException {
        List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        // The header row names the custom fields.
        String[] head = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            // Each row needs id, slug, category, title, four custom fields, hex colour and file
            // count. A shorter row throws here, and the server does not start.
            String[] c = line.split("\t");
            Map<String, String> fields = new LinkedHashMap<>();
            for (int i = 4; i <= 7; i++) fields.put(head[i], c[i]);
            stickers.add(new Sticker(Integer.parseInt(c[0]), c[1], c[2], c[3], fields,
                    new Color(Integer.parseInt(c[8], 16)), Integer.parseInt(c[9])));
        }
        // 31 titles in all, so "flower" alone gives 27 matches, more than three pages of the
        // default 8.
        for (int i = 1; i <= 27; i++) searchTitles.add("flower " + i);
        searchTitles.addAll(List.of("cat 1", "cat 2", "sea 1", "sea 2"));
    }

    public static void main(String[] args) throws IOException {
        // Set before any AWT use, so that images can be drawn without a display.
        System.setProperty("java.awt.headless", "true");
        StubServer stub = new StubServer(Path.of(DATA));
        // Backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", stub::handle);
        // Requests are taken on many threads, but the handlers still run one at a time under the
        // lock in handle.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StubServer listening on 127.0.0.1:80");
    }

    void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            // The Host header is lowercased and any :port is dropped, so
            // "BBS.kamecamera.example:80" still matches. A missing header becomes "null" and ends
            // in 404.
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            boolean post = ex.getRequestMethod().equals("POST");
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean isMultipart = contentType.startsWith("multipart/form-data");
            // A multipart body is split into raw parts; any other POST body is parsed as
            // urlencoded.
            Map<String, byte[]> parts = isMultipart ? multipart(body, contentType) : Map.of();
            Map<String, String> form = parseForm(post && !isMultipart ? new String(body, StandardCharsets.UTF_8) : "");
            // Parts are also copied into form as text, so handlers read fields the same way for
            // both encodings. The image stays as bytes in parts.
            parts.forEach((k, v) -> form.put(k, new String(v, StandardCharsets.UTF_8)));
            // The query comes from the raw query, so parseForm does the decoding; no query gives
            // an empty map.
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            // All handlers share the maps and counters, so only one request touches them at a
            // time.
            synchronized (this) {
                r = switch (host) {
                    // Each host accepts only one method, except the board, which takes POST for
                    // its API and GET for images. A wrong method gives null and so 404.
                    case "point.kamecamera.example" -> post ? point(path, form) : null;
                    case "api.sticker-store.example" -> post ? null : store(path, query);
                    case "ajax.googleapis.com" -> post ? null : search(path, query);
                    case "images.kamecamera.example" -> post ? null : searchImage(path);
                    case "ad.kamecamera.example" -> post ? null : ads(path);
                    case "bbs.kamecamera.example" -> post ? bbs(path, form, parts.get("image")) : bbsImage(path);
                    default -> null;
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a malformed %-escape, becomes a 500 whose body is the exception
            // text.
            r = new Reply(500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (r == null) r = new Reply(404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", r.type());
        // The length is known before writing, so the response is sent with a fixed length.
        ex.sendResponseHeaders(r.code(), r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    // ---- point server ----

    Reply point(String path, Map<String, String> f) {
        String uuid = f.getOrDefault("uuid", "");
        // A missing or non-numeric pt gives -1, which add and use refuse.
        long pt = num(f.get("pt"));
        int balance = points.getOrDefault(uuid, 0);
        switch (path) {
            // get works without a uuid and then reports 0.
            case "/point/get":
                return json(map("status", 1, "pt", balance));
            case "/point/add":
                // Example: with 150, add pt=50 stores 200 and replies pt 200.
                if (uuid.isEmpty() || pt <= 0) return json(map("status", 0));
                points.put(uuid, balance + (int) pt);
                return json(map("status", 1, "pt", balance + pt));
            case "/point/use":
                // A refused use still reports the current balance: with 200, use pt=300 gives
                // status 0, pt 200, and nothing changes.
                if (uuid.isEmpty() || pt <= 0 || balance < pt) return json(map("status", 0, "pt", balance));
                points.put(uuid, balance - (int) pt);
                return json(map("status", 1, "pt", balance - pt));
            default:
                return null;
        }
    }

    // ---- sticker store ----

    Reply store(String path, Map<String, String> q) throws IOException {
        if (path.equals("/api/get_category_posts")) {
            // custom_fields is a comma list of wanted keys; unknown keys are skipped. Each kept
            // value is wrapped in a one-element list.
            List<String> wanted = Arrays.asList(q.getOrDefault("custom_fields", "").split(","));
            List<Object> list = new ArrayList<>();
            for (Sticker s : stickers) {
                // A missing slug matches no category, which gives count 0 and an empty list.
                if (!s.category().equals(q.get("slug"))) continue;
                String base = "http://api.sticker-store.example/files/" + s.slug() + "/";
                List<String> files = new ArrayList<>();
                for (int i = 1; i <= s.files(); i++) files.add(base + i + ".png");
                Map<String, String> all = new LinkedHashMap<>(s.fields());
                all.put("icon_url", base + "icon.png");
                all.put("sample_image", base + "sample.png");
                // Numbered file urls are joined with CRLF; files=2 gives ".../1.png\r\n.../2.png".
                all.put("file_urls", String.join("\r\n", files));
                Map<String, Object> custom = new LinkedHashMap<>();
                for (String k : wanted) if (all.containsKey(k)) custom.put(k, List.of(all.get(k)));
                list.add(map("id", s.id(), "slug", s.slug(), "title", s.title(), "custom_fields", custom));
            }
            return json(map("status", "ok", "count", list.size(), "posts", list));
        }
        // Numbered files start at 1, so n=0 is left for icon and sample.
        Matcher m = Pattern.compile("/files/([^/]+)/(icon|sample|[1-9]\\d*)\\.png").matcher(path);
        if (!m.matches()) return null;
        for (Sticker s : stickers) {
            if (!s.slug().equals(m.group(1))) continue;
            String f = m.group(2);
            int n = f.equals("icon") || f.equals("sample") ? 0 : (int) num(f);
            // A number too long for a long parses to -1 and is refused here, as is any number
            // above files.
            if (n < 0 || n > s.files()) return null;
            // The icon is 64 px square, the sample 160 and the numbered files 120, all as
            // transparent PNG.
            int size = f.equals("icon") ? 64 : f.equals("sample") ? 160 : 120;
            // Adding n varies the figure per file: sticker id 5, file 2 gives shape 7, and 7 % 4 =
            // 3, a diamond.
            return image(size, size, s.color(), s.id() + n, true, "png");
        }
        return null;
    }

    // ---- image search ----

    Reply search(String path, Map<String, String> q) {
        if (!path.equals("/ajax/services/search/images")) return null;
        // Matching is a case-insensitive substring test, so an empty q matches every title.
        String keyword = q.getOrDefault("q", "").toLowerCase();
        // start and rsz default to 0 and 8.
        long start = num(q.getOrDefault("start", "0")), count = num(q.getOrDefault("rsz", "8"));
        List<Object> results = new ArrayList<>();
        int n = 0;
        for (int i = 0; i < searchTitles.size(); i++) {
            String title = searchTitles.get(i);
            if (!title.toLowerCase().contains(keyword)) continue;
            // The window counts matches, not list positions: q=flower, start=8, rsz=8 returns
            // flower 9 to flower 16.
            if (n >= start && n < start + count) {
                // Every third title by list index is portrait, 240x320, and its thumbnail is a
                // quarter of that in each side.
                boolean tall = i % 3 == 2;
                // Spaces become hyphens in urls; searchImage turns them back to find the title.
                String name = title.replace(' ', '-');
                String url = "http://images.kamecamera.example/search/" + name + ".jpg";
                results.add(map("title", title, "width", tall ? 240 : 320, "height", tall ? 320 : 240,
                        "unescapedUrl", url, "url", url, "tbWidth", tall ? 60 : 80, "tbHeight", tall ? 80 : 60,
                        "tbUrl", "http://images.kamecamera.example/search/thumb/" + name + ".jpg"));
            }
            n++;
        }
        // responseStatus is 200 even when nothing matched.
        return json(map("responseData", map("results", results), "responseDetails", null, "responseStatus", 200));
    }

    Reply searchImage(String path) throws IOException {
        Matcher m = Pattern.compile("/search/(thumb/)?([^/]+)\\.jpg").matcher(path);
        // An unknown name or a path that does not match gives -1 and so 404. Example: flower-3 is
        // index 2, portrait, so its thumbnail is 60x80.
        int i = m.matches() ? searchTitles.indexOf(m.group(2).replace('-', ' ')) : -1;
        if (i < 0) return null;
        boolean tall = i % 3 == 2, thumb = m.group(1) != null;
        int w = tall ? 240 : 320, h = tall ? 320 : 240;
        // Hues are spread evenly over the titles by index.
        Color color = Color.getHSBColor((float) i / searchTitles.size(), 0.75f, 0.9f);
        return image(thumb ? w / 4 : w, thumb ? h / 4 : h, color, i, false, "jpg");
    }

    // ---- wallpaper ads ----

    Reply ads(String path) throws IOException {
        if (path.equals("/wp/list.json")) {
            List<String> urls = new ArrayList<>();
            for (int i = 1; i <= WALLPAPERS.length; i++) urls.add("http://ad.kamecamera.example/wp/" + i + ".png");
            return json(map("images", urls));
        }
        // The pattern takes only 1 to 9, and the check below keeps it within the four wallpapers,
        // so /wp/5.png is a 404.
        Matcher m = Pattern.compile("/wp/([1-9])\\.png").matcher(path);
        int n = m.matches() ? Integer.parseInt(m.group(1)) : 0;
        // Each wallpaper is 480x240, and its shape is n-1: the first is a circle, the second a
        // square.
        return n >= 1 && n <= WALLPAPERS.length ? image(480, 240, WALLPAPERS[n - 1], n - 1, false, "png") : null;
    }

    // ---- BBS ----

    Reply bbs(String path, Map<String, String> f, byte[] image) {
        // Paths outside the route pattern get 404 before anything else is read.
        if (!path.matches(BBS_ROUTES)) return null;
        String uuid = f.getOrDefault("uuid", "");
        if (path.equals("/users/start_up.json")) {
            if (uuid.isEmpty()) return status(-1);
            // A repeat start_up with the same uuid returns the same id; a new uuid gets the next
            // id, and the first user is "1".
            User u = users.values().stream().filter(x -> x.uuid.equals(uuid)).findFirst().orElse(null);
            if (u == null) {
                u = new User(String.valueOf(users.size() + 1), uuid);
                users.put(u.id, u);
            }
            return json(map("status", 1, "user_id", u.id));
        }
        // Lists are open to all: the app asks for them while start_up is still under way.
        Comparator<Post> newest = Comparator.comparingLong((Post p) -> p.id).reversed();
        // Best orders by rating total, highest first, and breaks ties by newest.
        Comparator<Post> best = Comparator.comparingInt(Post::sum).reversed().thenComparing(newest);
        Matcher m;
        if ((m = Pattern.compile("/posts/index/page:(\\d+)\\.json").matcher(path)).matches()) {
            return page(posts.values().stream().sorted(newest).toList(), m.group(1));
        }
        if ((m = Pattern.compile("/posts/index/page:(\\d+)/user_id:([^/]+)\\.json").matcher(path)).matches()) {
            User u = users.get(m.group(2));
            // -10 marks an unknown user id.
            if (u == null) return status(-10);
            return page(posts.values().stream().filter(p -> p.owner == u).sorted(newest).toList(), m.group(1));
        }
        if ((m = Pattern.compile("/posts/ranking/index/page:(\\d+)/type:week\\.json").matcher(path)).matches()) {
            LocalDateTime weekAgo = LocalDateTime.now().minusDays(7);
            // Only posts created in the last 7 days are ranked.
            return page(posts.values().stream().filter(p -> p.created.isAfter(weekAgo)).sorted(best).toList(), m.group(1));
        }
        if ((m = Pattern.compile("/posts/legend/page:(\\d+)\\.json").matcher(path)).matches()) {
            // A post enters the legend at a total of 5; for example, two users rating 3 and 2.
            return page(posts.values().stream().filter(p -> p.sum() >= 5).sorted(best).toList(), m.group(1));
        }

        User me = users.get(f.getOrDefault("user_id", ""));
        // Every route below needs user_id and uuid of one and the same user, or it gets -1.
        if (me == null || !me.uuid.equals(uuid)) return status(-1);
        // A missing post_id makes num catch its NullPointerException and give -1, so post is null.
        Post post = posts.get(num(f.get("post_id")));
        switch (path) {
            case "/users/profile.json":
                return json(map("status", 1, "User", userJson(me)));
            case "/users/edit_profile.json":
                // A missing name clears the name to empty.
                me.name = f.getOrDefault("name", "");
                return status(1);
            case "/posts/add.json": {
                if (image == null || image.length == 0) return status(-1);
                // Only the four-byte PNG signature, on a body of at least 5 bytes, makes a PNG;
                // anything else is labelled JPEG.
                boolean png = image.length > 4 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
                Post p = new Post(++lastPostId, me, image, png ? "image/png" : "image/jpeg");
                posts.put(p.id, p);
                Map<String, Object> reply = map("status", 1);
                // The reply is flat: status next to the User and Post keys of the new post.
                reply.putAll(postJson(p));
                return json(reply);
            }
            case "/ratings/send.json": {
                long value = num(f.get("value"));
                // Values 0 to 5 are accepted; a later value from the same user replaces the
                // earlier one.
                if (post == null || value < 0 || value > 5) return status(-1);
                post.ratings.put(me.id, (int) value);
                return json(map("status", 1, "rating_value_sum", post.sum()));
            }
            case "/reports/send.json": {
                long type = num(f.get("type"));
                // Report types 0 to 2 are accepted. Nothing stops the same report being stored
                // again.
                if (post == null || type < 0 || type > 2) return status(-1);
                reports.add(new Report(post.id, me.id, (int) type));
                return status(1);
            }
            case "/posts/delete.json":
                if (post == null) return status(-1);
                // Only the owner may delete, or the reply is -20. Afterwards the post's image url
                // gives 404.
                if (post.owner != me) return status(-20);
                posts.remove(post.id);
                return status(1);
            default:
                return null;
        }
    }

    Reply page(List<Post> list, String pageNumber) {
        // Pages count from 1; from = (page - 1) * 10.
        long page = num(pageNumber), from = (page - 1) * PAGE_SIZE;
        // Page 1 of an empty list is status 1 with empty Posts. A page past the end has no status
        // key at all: with 23 posts, page 3 starts at 20 and holds 3 posts, and page 4 starts at
        // 30, which is "Not Found".
        if (page < 1 || (page > 1 && from >= list.size())) return json(map("name", "Not Found"));
        List<Object> out = new ArrayList<>();
        for (Post p : list.subList((int) from, (int) Math.min(list.size(), from + PAGE_SIZE))) out.add(postJson(p));
        return json(map("status", 1, "Posts", out));
    }

    Reply bbsImage(String path) {
        Matcher m = Pattern.compile("/images/(\\d+)\\.jpg").matcher(path);
        Post p = m.matches() ? posts.get(num(m.group(1))) : null;
        // The upload's own type is served, so a PNG comes back as image/png despite the .jpg url.
        return p == null ? null : new Reply(200, p.type, p.image);
    }

    static Map<String, Object> userJson(User u) {
        return map("id", u.id, "name", u.name);
    }

    static Map<String, Object> postJson(Post p) {
        // created is formatted as yyyy-MM-dd HH:mm:ss in local time; image_url always ends in
        // .jpg.
        return map("User", userJson(p.owner), "Post", map("id", p.id, "rating_value_sum", p.sum(),
                "created", TIME.format(p.created), "image_url", "http://bbs.kamecamera.example/images/" + p.id + ".jpg"));
    }

    // ---- helpers ----

    static Reply image(int w, int h, Color color, int shape, boolean transparent, String format) throws IOException {
        // Transparent images get an ARGB buffer and no background. JPEG output is only asked for
        // with an RGB buffer.
        BufferedImage img = new BufferedImage(w, h, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (!transparent) {
            g.setColor(new Color(0xF4F4F4));
            g.fillRect(0, 0, w, h);
        }
        g.setColor(color);
        // The figure is 3/4 of the shorter side and centred: 480x240 gives s=180, x=150, y=30.
        int s = Math.min(w, h) * 3 / 4, x = (w - s) / 2, y = (h - s) / 2;
        // 0 is a circle, 1 a square, 2 an upward triangle, and 3 a diamond.
        switch (shape % 4) {
            case 0 -> g.fillOval(x, y, s, s);
            case 1 -> g.fillRect(x, y, s, s);
            case 2 -> g.fillPolygon(new int[] {x + s / 2, x + s, x}, new int[] {y, y + s, y + s}, 3);
            default -> g.fillPolygon(new int[] {x + s / 2, x + s, x + s / 2, x}, new int[] {y, y + s / 2, y + s, y + s / 2}, 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return new Reply(200, format.equals("jpg") ? "image/jpeg" : "image/png", out.toByteArray());
    }

    static Reply status(int status) {
        return json(map("status", status));
    }

    static Reply json(Object value) {
        // Always status 200; failures are told apart by the status field in the body.
        return new Reply(200, "application/json; charset=UTF-8", toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments are key, value pairs. LinkedHashMap keeps their order in the JSON, and an odd
        // count throws.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String toJson(Object o) {
        if (o == null) return "null";
        // Numbers and booleans are written bare; everything else that is not a map or list is
        // quoted via toString.
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> toJson(e.getKey()) + ":" + toJson(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (o instanceof List<?> l) return l.stream().map(StubServer::toJson).collect(Collectors.joining(",", "[", "]"));
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            switch (c) {
                case '"', '\\' -> sb.append('\\').append(c);
                case '\r' -> sb.append("\\r");
                case '\n' -> sb.append("\\n");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    static long num(String s) {
        try {
            // A null argument throws NullPointerException inside the try and, like bad text, gives
            // -1; callers treat -1 as invalid.
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            // A key without "=" maps to "", and with duplicate keys the last one wins.
            String[] kv = pair.split("=", 2);
            // URLDecoder also turns "+" into a space.
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    /** Splits a multipart/form-data body into part name -> raw bytes. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        // The boundary may be quoted or bare.
        String boundary = contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // A CRLF is put in front, so the first boundary, which has none before it, matches the
        // same "\r\n--boundary" delimiter as the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            // The part's headers start after the delimiter and its CRLF and end at the blank line.
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            // Content runs up to the next delimiter, so the CRLF before a boundary is left out of
            // it.
            int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd + 4);
            // The closing "--boundary--" has no blank line after it, so the loop stops there.
            if (next < 0) break;
            String head = new String(data, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            // A part without a name is dropped; with a repeated name the later part wins.
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(data, headEnd + 4, next));
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
