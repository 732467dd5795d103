/*
 * Hands out one random UUID string per process, created on first request.
 */
package util;

import java.util.UUID;

// A random user id; with no Context here it is not persisted, so it lasts for this process.
public class UserIds {
	private static String userId;

	public static synchronized String getUserId() {
		// The lock on the class makes concurrent first callers get the same id.
		if (userId == null) {
			userId = UUID.randomUUID().toString();
		}
		return userId;
	}
}
