// Stand-in for the app's servers, for tests: a tiny JSON reader and writer (maps, lists, strings, numbers, booleans).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        if (p.skip() != text.length()) {
            throw new IllegalArgumentException("JSON: trailing text at " + p.i);
        }
        return v;
    }

    private Object value() {
        char c = s.charAt(skip());
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            char close = c == '{' ? '}' : ']';
            i++;
            if (s.charAt(skip()) == close) {
                i++;
            } else {
                do {
                    if (c == '{') {
                        skip();
                        String k = string();
                        expect(':');
                        map.put(k, value());
                    } else {
                        list.add(value());
                    }
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != close) {
                    throw new IllegalArgumentException("JSON: " + close + " expected at " + i);
                }
            }
            return c == '{' ? map : list;
        }
        if (c == '"') {
            return string();
        }
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        String n = s.substring(start, i);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c == '\\') {
                c = s.charAt(i++);
                int k = "nrtbf".indexOf(c);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i, i += 4), 16);
                } else if (k >= 0) {
                    c = "\n\r\t\b\f".charAt(k);
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private void expect(char c) {
        if (s.charAt(skip()) != c) {
            throw new IllegalArgumentException("JSON: " + c + " expected at " + i);
        }
        i++;
    }

    static String write(Object v) {
        if (v instanceof Map) {
            List<String> parts = new ArrayList<>();
            ((Map<?, ?>) v).forEach((k, x) -> parts.add(write(String.valueOf(k)) + ":" + write(x)));
            return "{" + String.join(",", parts) + "}";
        }
        if (v instanceof List) {
            List<String> parts = new ArrayList<>();
            ((List<?>) v).forEach(x -> parts.add(write(x)));
            return "[" + String.join(",", parts) + "]";
        }
        if (!(v instanceof String)) {
            return String.valueOf(v);
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) v).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    /** An ordered map from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }
}
