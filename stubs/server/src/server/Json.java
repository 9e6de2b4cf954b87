// Stand-in service server (not part of the app): a minimal JSON writer and reader for its replies
// and for what the app sends (JSON-array form fields, the text-to-speech request). It writes Map, List,
// String, Number and Boolean values (a null in a map is left out, NULL is written as null) and reads
// objects, arrays and strings.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    /** A value written as a JSON null. */
    static final Object NULL = new Object();

    private final String mText;
    private int mPos;

    private Json(String text) {
        mText = text;
    }

    /** An ordered object from key, value, key, value, ... */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    private static void write(Object value, StringBuilder sb) {
        if (value instanceof Boolean || value instanceof Number || value == NULL) {
            sb.append(value == NULL ? "null" : value);
        } else if (value instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (e.getValue() == null)
                    continue; // an absent key means null to the app's readers
                if (sb.charAt(sb.length() - 1) != '{')
                    sb.append(',');
                write(e.getKey().toString(), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            for (Object item : (List<?>) value) {
                if (sb.charAt(sb.length() - 1) != '[')
                    sb.append(',');
                write(item, sb);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\')
                    sb.append('\\').append(c);
                else if (c < 0x20)
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Parses a JSON object, array or string; throws IllegalArgumentException on other text. */
    static Object parse(String text) {
        // Text after the first complete value is not checked, where standard JSON rejects it.
        return new Json(text).value();
    }

    private void skip() {
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
            mPos++;
    }

    private char next() {
        skip();
        if (mPos >= mText.length())
            throw new IllegalArgumentException("unexpected end of JSON");
        return mText.charAt(mPos);
    }

    private Object value() {
        char c = next();
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            mPos++;
            do {
                // An empty object {} fails here, since a key is read straight after the brace;
                // standard JSON allows it.
                String key = (String) value();
                expect(':');
                map.put(key, value());
            } while (comma());
            expect('}');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            mPos++;
            if (next() == ']') {
                mPos++;
                return list;
            }
            do {
                list.add(value());
            } while (comma());
            expect(']');
            return list;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (mPos++; mText.charAt(mPos) != '"'; mPos++) {
                char ch = mText.charAt(mPos);
                if (ch == '\\') {
                    ch = mText.charAt(++mPos);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(mText.substring(mPos + 1, mPos + 5), 16);
                        mPos += 4;
                    } else {
                        ch = "\"\\/bfnrt".indexOf(ch) < 0 ? ch : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch));
                    }
                }
                sb.append(ch);
            }
            mPos++;
            return sb.toString();
        }
        throw new IllegalArgumentException("no object, array or string at " + mPos);
    }

    private boolean comma() {
        if (next() == ',') {
            mPos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (next() != c)
            throw new IllegalArgumentException("expected '" + c + "' at " + mPos);
        mPos++;
    }
}
