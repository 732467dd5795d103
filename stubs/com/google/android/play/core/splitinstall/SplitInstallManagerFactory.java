package com.google.android.play.core.splitinstall;

import android.content.Context;

// Stand-in for Play Core's split-install factory.
public final class SplitInstallManagerFactory {
	public static SplitInstallManager create(Context context) {
		return new SplitInstallManager();
	}
}
