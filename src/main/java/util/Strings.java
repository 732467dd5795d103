/*
 * Holds null-tolerant string checks. Both return false for null.
 */
package util;

public class Strings {
	// True when the name carries a package qualifier.
	public static boolean isQualifiedName(String name) {
		return name != null && name.contains(".");
	}

	public static boolean isNotEmpty(String s) {
		return s != null && !s.isEmpty();
	}
}
