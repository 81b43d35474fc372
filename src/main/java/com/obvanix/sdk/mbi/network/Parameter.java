/*
 * Builds a key-sorted map of string pairs, with chaining add, and toParameterString joins them as
 * key=value pairs separated by & in ascending key order.
 */
package com.obvanix.sdk.mbi.network;

import java.util.Map;
import java.util.TreeMap;

public class Parameter extends TreeMap<String, String> {

	public Parameter add(String key, String value) {
		put(key, value);
		return this;
	}

	public String toParameterString() {
		String ret = "";
		for (Map.Entry<String, String> e : entrySet()) {
			ret += e.getKey() + "=" + e.getValue() + "&";
		}
		if (ret.endsWith("&")) {
			ret = ret.substring(0, ret.length() - 1);
		}

		return ret;
	}
}
