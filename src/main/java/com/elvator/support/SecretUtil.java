package com.elvator.support;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the fields of a cloud request: the MD5 of the fields sorted by name ("name=value" joined
 * with "&"), followed by "&package=" and the app's package name.
 */
public class SecretUtil {

	public static String getSecrectKey(Context context, Map<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		// A TreeMap sorts keys by name. {b=2, a=1} gives "a=1&b=2&package=<package name>" before
		// hashing.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
			// The signature field itself is left out, so signing a map that already holds one
			// gives the same result.
			if ("secret_key".equals(e.getKey())) {
				continue;
			}
			// A null value signs as an empty one, matching "a=" in the string.
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
		}
		sb.append("package=").append(context.getPackageName());
		return Md5.md5(sb.toString());
	}
}
