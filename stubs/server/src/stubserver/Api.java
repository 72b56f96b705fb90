// Stand-in for the app's servers, for tests: every answer is computed here from the shipped catalogue.json.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
final class Api {
    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final String IMG = "https://img.wallpaper.example";
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final Comparator<Map<String, Object>> NEWEST =
            Comparator.comparing((Map<String, Object> w) -> str(w, "date")).reversed().thenComparing(w -> str(w, "id"));
    private static final Comparator<Map<String, Object>> HOTTEST =
            Comparator.comparing((Map<String, Object> w) -> num(w, "dl")).reversed().thenComparing(NEWEST);

    private final Map<String, Object> cat;
    private final List<Map<String, Object>> wallpapers = new ArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    Api(Path catalogue) throws IOException {
        cat = (Map<String, Object>) Json.parse(Files.readString(catalogue));
        List<Object> fields = (List<Object>) cat.get("wallpaper_fields");
        for (Object row : (List<Object>) cat.get("wallpapers")) {
            Map<String, Object> w = Json.obj();
            for (int i = 0; i < fields.size(); i++) {
                w.put((String) fields.get(i), ((List<Object>) row).get(i));
            }
            wallpapers.add(w);
        }
    }

    Reply handle(Req r) {
        if (r.path.endsWith(".jpg")) {
            return new Reply(200, "image/jpeg", images.computeIfAbsent(r.path, Api::image));
        }
        switch (r.path) {
            case "/v3/list/get":
                return list(r, w -> num(w, "live") == 0, r.num("pos", 101) == 102 ? HOTTEST : NEWEST);
            case "/v2/list/get":
                return filteredList(r);
            case "/v2/category/get":
                return categories(r);
            case "/v2/daily/get":
                return daily(r);
            case "/v2/detail/get":
                return Reply.json(200, header(Json.obj("data", wallpapers.stream()
                        .filter(w -> w.get("id").equals(r.p("wid", ""))).map(this::wallpaper).collect(Collectors.toList()))));
            case "/v2/report/post":
            case "/v2/report/index":
                return Reply.json(200, header(Json.obj()));
            case "/v2/wp/upload":
                return upload(r);
            case "/theme/hdpromote":
                return themes(r, "keyboard_themes", 20);
            case "/ThemeApi/tlist":
                return themes(r, "launcher_themes", 21);
            case "/HDPush":
                return hdPush();
            case "/rpc/gcm/report":
            case "/rpc/taskback/gcm":
                return Reply.json(200, Json.obj("code", 0L));
            case "/post":
                return config(r);
            case "/report":
                return Reply.json(200, r.p("content", "").isEmpty() ? Json.obj("code", 1L, "msg", "content missing") : Json.obj("code", 0L));
            case "/v2/crash":
                return r.files.isEmpty() ? Reply.json(400, Json.obj("code", 1L, "msg", "no file"))
                        : Reply.json(200, Json.obj("code", 0L, "type", r.p("type", "java")));
            default:
                return Reply.json(404, Json.obj("ret", 404L, "msg", "no such path on the stub: " + r.path));
        }
    }

    /** /v2/list/get: by cid, by tid, similar to wid (same category), else live. */
    private Reply filteredList(Req r) {
        String cid = r.p("cid", null);
        String tid = r.p("tid", null);
        String wid = r.p("wid", null);
        if (cid != null) {
            return list(r, w -> String.valueOf(w.get("cat")).equals(cid), NEWEST);
        }
        if (tid != null) {
            return list(r, w -> ((List<Object>) w.get("tags")).stream().anyMatch(t -> String.valueOf(t).equals(tid)), NEWEST);
        }
        if (wid != null) {
            Object c = wallpapers.stream().filter(w -> w.get("id").equals(wid)).map(w -> w.get("cat")).findFirst().orElse(null);
            return list(r, w -> w.get("cat").equals(c) && !w.get("id").equals(wid), NEWEST);
        }
        return list(r, w -> num(w, "live") == 1, NEWEST);
    }

    private Reply list(Req r, Predicate<Map<String, Object>> filter, Comparator<Map<String, Object>> order) {
        List<Object> all = wallpapers.stream().filter(filter).sorted(order).map(this::wallpaper).collect(Collectors.toList());
        return Reply.json(200, header(page(r, all, 30)));
    }

    private Reply categories(Req r) {
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> c : items("categories")) {
            String base = IMG + "/cat/" + c.get("id") + "/";
            all.add(Json.obj("category_id", c.get("id"), "category_name", c.get("name"), "description", "Wallpapers: " + c.get("name"),
                    "image_url", base + "image.jpg", "thumbnail", base + "thumb.jpg", "lang_text", c.get("name")));
        }
        Map<String, Object> m = header(page(r, all, 30));
        m.put("expires_in", 3600L);
        return Reply.json(200, m);
    }

    /** Each requested date from the daily start up to today gets the entry its day number picks. */
    private Reply daily(Req r) {
        Map<String, Object> daily = (Map<String, Object>) cat.get("daily");
        List<Map<String, Object>> entries = (List<Map<String, Object>>) daily.get("entries");
        LocalDate start = LocalDate.parse(str(daily, "start"), DAY);
        List<Object> data = new ArrayList<>();
        for (String d : r.p("date", "").split(",")) {
            if (!d.trim().matches("\\d{8}")) {
                continue;
            }
            LocalDate day = LocalDate.parse(d.trim(), DAY);
            if (!day.isBefore(start) && !day.isAfter(LocalDate.now())) {
                Map<String, Object> e = entries.get((int) (ChronoUnit.DAYS.between(start, day) % entries.size()));
                String base = IMG + "/daily/" + e.get("id") + "/";
                data.add(Json.obj("alias_title", "daily_" + d.trim(), "title", e.get("title"), "author", e.get("author"),
                        "description", e.get("desc"), "publish_time", d.trim(), "thumbnail_url", base + "thumb.jpg",
                        "image_path", base + "full.jpg", "preview", base + "preview.jpg", "previews", List.of(),
                        "tags", List.of(), "type", 0L, "download_count", 0L, "category_id", 0L, "cpack", "stub:daily"));
            }
        }
        Map<String, Object> m = header(Json.obj("data", data, "extension", Json.obj("sDate", daily.get("start"))));
        long n = data.size();
        m.put("pagination", Json.obj("hasMore", 0L, "count", n, "offset", n, "total", n));
        return Reply.json(200, m);
    }

    private Reply upload(Req r) {
        List<String> missing = new ArrayList<>();
        if (r.files.stream().noneMatch(f -> "wp_img".equals(f.get("name")) && (Long) f.get("size") > 0)) {
            missing.add("wp_img");
        }
        Stream.of("author", "title", "tags").filter(f -> !r.form.containsKey(f)).forEach(missing::add);
        Map<String, Object> m = header(Json.obj());
        if (!missing.isEmpty()) {
            m.putAll(Json.obj("ret", 300L, "msg", "missing " + String.join(", ", missing)));
        }
        return Reply.json(200, m);
    }

    /** Theme lists carry the paging both at the top level (launcher) and in pagination (keyboard). */
    private Reply themes(Req r, String key, int defCount) {
        Map<String, Object> p = page(r, items(key).stream().map(Api::theme).collect(Collectors.toList()), defCount);
        Map<String, Object> m = Json.obj("resCode", 0L, "msg", "success", "stime", now(), "upack", "stub-themes");
        m.putAll((Map<String, Object>) p.get("pagination"));
        m.putAll(p);
        return Reply.json(200, m);
    }

    private Reply hdPush() {
        List<Object> data = new ArrayList<>();
        for (Object id : (List<Object>) cat.get("hdpush")) {
            Stream.concat(items("keyboard_themes").stream(), items("launcher_themes").stream()).filter(t -> t.get("id").equals(id))
                    .forEach(t -> data.add(Json.obj("package_name", t.get("pkg"), "img", theme(t).get("cover_url"))));
        }
        return Reply.json(200, Json.obj("ret", 200L, "msg", "success", "data", data));
    }

    /** Flag 1 with the shipped config while the posted stored version (data.modulever) is older, else flag 2. */
    private Reply config(Req r) {
        Map<String, Object> config = (Map<String, Object>) cat.get("config");
        String ver = str(config, "ver");
        long have;
        try {
            have = Long.parseLong(str((Map<String, Object>) Json.parse(r.form.get("data")), "modulever"));
        } catch (RuntimeException e) {
            have = 0;
        }
        return Reply.json(200, have >= Long.parseLong(ver) ? Json.obj("status", 1L, "ver", ver, "flag", 2L)
                : Json.obj("status", 1L, "ver", ver, "flag", 1L, "data", Json.write(config.get("data"))));
    }

    private Map<String, Object> wallpaper(Map<String, Object> w) {
        String id = str(w, "id");
        boolean live = num(w, "live") == 1;
        String base = IMG + "/wp/" + id + "/";
        List<Object> tags = new ArrayList<>();
        for (Object t : (List<Object>) w.get("tags")) {
            items("tags").stream().filter(x -> x.get("id").equals(t)).forEach(x -> tags.add(Json.obj("tag_id", t, "tag_name", x.get("name"))));
        }
        long uploaded = LocalDate.parse(str(w, "date"), DAY).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        Map<String, Object> m = Json.obj("alias_title", id, "title", w.get("title"), "author", w.get("author"),
                "description", w.get("title") + " by " + w.get("author"), "source", "stub", "upload_time", "" + uploaded,
                "publish_time", w.get("date"), "download_count", w.get("dl"), "favorite_count", "" + num(w, "dl") / 10,
                "category_id", w.get("cat"), "type", live ? 1L : 0L, "multi_screen", 1L, "tags", tags,
                "thumbnail_url", base + "thumb.jpg", "image_path", base + "full.jpg", "preview", base + "preview.jpg",
                "previews", live ? List.of(base + "preview_1.jpg", base + "preview_2.jpg") : List.of(), "cpack", "stub:" + id);
        if (live) {
            m.put("package", "com.telbenex.live." + id);
            m.put("wp_apk_url", "market://details?id=com.telbenex.live." + id);
        }
        return m;
    }

    private static Map<String, Object> theme(Map<String, Object> t) {
        return Json.obj("id", t.get("id"), "name", t.get("name"), "package_name", t.get("pkg"),
                "cover_url", IMG + "/theme/" + t.get("id") + "/cover.jpg", "url", "market://details?id=" + t.get("pkg"),
                "cpack", "stub:theme" + t.get("id"));
    }

    /** The paging contract: data from offset, pagination.offset = the next offset, hasMore 1 while items remain. */
    private static Map<String, Object> page(Req r, List<Object> all, int defCount) {
        int count = Math.max(1, r.num("count", defCount));
        int offset = Math.max(0, r.num("offset", 0));
        List<Object> data = offset >= all.size() ? List.of() : all.subList(offset, Math.min(all.size(), offset + count));
        long next = offset + data.size();
        return Json.obj("data", data, "pagination",
                Json.obj("hasMore", next < all.size() ? 1L : 0L, "count", (long) data.size(), "offset", next, "total", (long) all.size()));
    }

    private static Map<String, Object> header(Map<String, Object> body) {
        Map<String, Object> m = Json.obj("ret", 200L, "msg", "success", "stime", now(), "upack", "stub-upack");
        m.putAll(body);
        return m;
    }

    /** A solid image whose colour follows the folder (e.g. /wp/wp01/), so each item has its own colour. */
    private static byte[] image(String path) {
        String kind = path.substring(path.lastIndexOf('/') + 1);
        double hue = (path.substring(0, path.lastIndexOf('/')).hashCode() * 0.6180339887) % 1.0;
        int w = kind.startsWith("full") ? 240 : kind.startsWith("preview") ? 120 : kind.startsWith("cover") ? 160 : 60;
        int h = kind.startsWith("cover") ? 90 : kind.matches("(thumb|preview|full).*") ? w * 16 / 9 : w;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((float) (hue < 0 ? hue + 1 : hue), 0.55f, 0.75f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private List<Map<String, Object>> items(String key) {
        return (List<Map<String, Object>>) cat.get(key);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String str(Map<String, Object> m, String key) {
        return String.valueOf(m.get(key));
    }

    private static long num(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).longValue();
    }
}
