/*
 * Static wrappers around one Otto bus. ThreadEnforcer.ANY allows posting and registration on any
 * thread, and handlers run on the poster's thread.
 */
package events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

// The app's one event bus.
public final class BusRegistry {

	private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

	public static void register(Object subscriber) {
		BUS.register(subscriber);
	}

	public static void unregister(Object subscriber) {
		BUS.unregister(subscriber);
	}

	public static void post(Object event) {
		BUS.post(event);
	}
}
