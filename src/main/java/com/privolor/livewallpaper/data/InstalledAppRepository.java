/*
 * A process-wide singleton. setContext must be called before fetchInstalledApps, which reads the
 * package list on the RxJava io scheduler and swaps the result in as a whole.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

// The installed package names, listed off the main thread.
public class InstalledAppRepository {
	private static final InstalledAppRepository INSTANCE = new InstalledAppRepository();
	private Context context;
	/**
	 * The field is volatile and is replaced rather than mutated, so a reader on another thread
	 * sees either the old list or the complete new one.
	 */
	private volatile List<String> packages = new ArrayList<>();

	public static InstalledAppRepository get() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public void fetchInstalledApps(String reason) {
		Context c = context;
		Schedulers.io().scheduleDirect(() -> {
			List<String> names = new ArrayList<>();
			for (PackageInfo info : c.getPackageManager().getInstalledPackages(0)) {
				names.add(info.packageName);
			}
			packages = names;
			Log.d("InstalledApps", "fetched " + names.size() + " (" + reason + ")");
		});
	}
}
