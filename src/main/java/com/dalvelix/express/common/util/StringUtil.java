package com.dalvelix.express.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtil {

	private static Pattern numberPattern = null;

	public static boolean isNumber(String str) {
		if (numberPattern == null)
			numberPattern = Pattern.compile("-?[0-9]+(\\.?[0-9]+)?");
		return numberPattern.matcher(str).matches();
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static String mapToJson(Map<String, String> map) {
		// A null or empty map yields the literal text null.
		String str = "null";
		if (map != null && !map.isEmpty()) {
			str = "{";
			for (Object key : map.keySet()) {
				str += ("\"" + key + "\":\"" + map.get(key) + "\",");
			}
			str = str.substring(1, str.length() - 2) + "}";
		}
		return str;
	}

	public static HashMap<String, String> jsonToMap(String str) {
		// Drops the first and last characters, then splits on the quote-comma-quote and
		// quote-colon-quote separators. A piece without the colon separator makes keyPair[1] throw
		// ArrayIndexOutOfBoundsException.
		String[] items = str.substring(1, str.length() - 1).split("\\\",\\\"");
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < items.length; i++) {
			String[] keyPair = items[i].split("\\\":\\\"");
			map.put(keyPair[0], keyPair[1]);
		}
		return map;
	}

	public static String toUnicodeEscape(String str) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			String hexStr = Integer.toHexString(str.charAt(i)).toUpperCase();
			buffer.append("\\u" + hexStr);
		}
		return buffer.toString();
	}

	public static String fromUnicodeEscape(String unicode) {
		StringBuffer buffer = new StringBuffer();
		String[] codes = unicode.split("\\\\u");
		for (int i = 1; i < codes.length; i++) {
			char chc = (char) Integer.parseInt(codes[i], 16);
			buffer.append(chc);
		}
		return buffer.toString();
	}
}
