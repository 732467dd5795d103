/*
 * Walks every installed package on the calling thread, so a call from the main thread waits for
 * the package manager query to finish.
 */
package device;

import android.content.Context;
import android.content.pm.PackageInfo;

public class InstalledApps {
	// Installed packages starting with the prefix, this app excluded.
	public static int count(Context context, String prefix) {
		int n = 0;
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.startsWith(prefix) && !info.packageName.equals(context.getPackageName())) {
				n++;
			}
		}
		return n;
	}
}
