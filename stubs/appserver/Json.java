/*
 * Part of the stand-in for the app's own backend server (see AppServer). A small JSON writer and
 * reader for the replacement server, so that it needs nothing but the JDK at run time (org.json
 * belongs to Android and is not used here).
 */
package appserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	/** An ordered JSON object with a chaining put. */
	static final class Obj extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		Obj p(String key, Object value) {
			put(key, value);
			return this;
		}
	}

	private Json() {
	}

	/**
	 * Writes maps, lists, strings, numbers and booleans. A null is written as "" because the
	 * client reads every value with getString/getInt and a JSON null would come back as "null".
	 */
	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			quote(sb, "");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) value) {
				if (!first) sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) d = 0;
			if (d == Math.rint(d) && Math.abs(d) < 1e15) sb.append((long) d);
			else sb.append(d);
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		sb.append('"');
	}

	/**
	 * Reads a JSON text into LinkedHashMap / ArrayList / String / Long / Double / Boolean / null.
	 * Throws IllegalArgumentException on malformed input.
	 */
	static Object parse(String text) {
		Reader r = new Reader(text);
		r.skip();
		Object v = r.value();
		r.skip();
		if (r.pos < r.s.length()) throw new IllegalArgumentException("trailing text at " + r.pos);
		return v;
	}

	private static final class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		void skip() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
		}

		char next() {
			if (pos >= s.length()) throw new IllegalArgumentException("unexpected end");
			return s.charAt(pos++);
		}

		Object value() {
			skip();
			char c = next();
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				skip();
				if (s.charAt(pos) == '}') {
					pos++;
					return m;
				}
				while (true) {
					skip();
					if (next() != '"') throw new IllegalArgumentException("key expected at " + pos);
					String key = string();
					skip();
					if (next() != ':') throw new IllegalArgumentException(": expected at " + pos);
					m.put(key, value());
					skip();
					char d = next();
					if (d == '}') return m;
					if (d != ',') throw new IllegalArgumentException(", expected at " + pos);
				}
			} else if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				skip();
				if (s.charAt(pos) == ']') {
					pos++;
					return l;
				}
				while (true) {
					l.add(value());
					skip();
					char d = next();
					if (d == ']') return l;
					if (d != ',') throw new IllegalArgumentException(", expected at " + pos);
				}
			} else if (c == '"') {
				return string();
			} else if (s.startsWith("true", pos - 1)) {
				pos += 3;
				return Boolean.TRUE;
			} else if (s.startsWith("false", pos - 1)) {
				pos += 4;
				return Boolean.FALSE;
			} else if (s.startsWith("null", pos - 1)) {
				pos += 3;
				return null;
			} else {
				int start = pos - 1;
				while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
				String num = s.substring(start, pos);
				try {
					if (num.indexOf('.') < 0 && num.indexOf('e') < 0 && num.indexOf('E') < 0) return Long.valueOf(num);
					return Double.valueOf(num);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("bad value at " + start);
				}
			}
		}

		String string() {
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = next();
				if (c == '"') return sb.toString();
				if (c == '\\') {
					char e = next();
					switch (e) {
						case 'n': sb.append('\n'); break;
						case 'r': sb.append('\r'); break;
						case 't': sb.append('\t'); break;
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'u':
							sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
							pos += 4;
							break;
						default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
		}
	}
}
