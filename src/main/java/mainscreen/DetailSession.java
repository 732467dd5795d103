/*
 * A process-wide singleton; begin is synchronized so the count and start time change together, and
 * neither resets until the process restarts.
 */
package mainscreen;

import android.os.SystemClock;
import android.util.Log;

// Counts detail-screen sessions and keeps the start time of the current one.
public class DetailSession {
	private static final DetailSession INSTANCE = new DetailSession();
	private int count;
	private long startMillis;

	public static DetailSession get() {
		return INSTANCE;
	}

	public synchronized void begin() {
		count++;
		startMillis = SystemClock.elapsedRealtime();
		Log.d("DetailSession", "begin #" + count + " at " + startMillis);
	}
}
