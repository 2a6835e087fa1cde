// Stand-in for the device-id library's string helper: only the emptiness test MirroredPreferences calls.
package com.ta.utdid2.a.a;

public class StringUtils {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
