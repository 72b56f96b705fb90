// Stand-in for the app's servers, for tests: one parsed request (query, form fields, multipart parts, zip entries).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class Req {
    final String method;
    final String host;
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> form = new LinkedHashMap<>();
    final List<Map<String, Object>> files = new ArrayList<>();
    final byte[] body;
    final String contentType;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        path = ex.getRequestURI().getPath();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = ct == null ? "" : ct;
        body = ex.getRequestBody().readAllBytes();
        fields(ex.getRequestURI().getRawQuery(), query, true);
        if (contentType.startsWith("multipart/")) {
            multipart(contentType.replaceFirst("(?s).*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (isZip(body)) {
            files.add(file("body", "", contentType, body));
        } else if (body.length > 0 && !contentType.startsWith("application/json")) {
            // The push reports post k=v&... without URL-encoding, so only other forms are decoded.
            fields(new String(body, StandardCharsets.UTF_8), form, !path.startsWith("/rpc/"));
        }
    }

    /** A query parameter, else a form field, else the default. */
    String p(String name, String def) {
        String v = query.containsKey(name) ? query.get(name) : form.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    int num(String name, int def) {
        try {
            return Integer.parseInt(p(name, "" + def).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    Map<String, Object> record() {
        Map<String, Object> r = Json.obj("method", method, "host", host, "path", path, "query", query,
                "contentType", contentType, "form", form, "files", files, "size", (long) body.length);
        if (!contentType.startsWith("multipart/") && files.isEmpty()) {
            r.put("body", new String(body, 0, Math.min(body.length, 65536), StandardCharsets.UTF_8));
        }
        r.put("time", System.currentTimeMillis());
        return r;
    }

    private static void fields(String s, Map<String, String> into, boolean decode) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(decode ? dec(k) : k, decode ? dec(v) : v);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void multipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = header(head, "name=\"([^\"]*)\"");
            String filename = header(head, "filename=\"([^\"]*)\"");
            if (filename != null) {
                files.add(file(name, filename, header(head, "(?i)content-type:\\s*([^\\r\\n]+)"), data));
            } else {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String header(String head, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, Object> file(String name, String filename, String type, byte[] data) {
        Map<String, Object> f = Json.obj("name", name, "filename", filename, "contentType", type, "size", (long) data.length);
        if (isZip(data)) {
            List<Object> entries = new ArrayList<>();
            try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    entries.add(Json.obj("name", e.getName(), "text", new String(zin.readAllBytes(), StandardCharsets.UTF_8)));
                }
            } catch (IOException e) {
                entries.add(Json.obj("error", String.valueOf(e)));
            }
            f.put("entries", entries);
        }
        return f;
    }

    private static boolean isZip(byte[] b) {
        return b.length > 3 && b[0] == 'P' && b[1] == 'K' && b[2] == 3 && b[3] == 4;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
