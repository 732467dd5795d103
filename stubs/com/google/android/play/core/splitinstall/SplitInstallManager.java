package com.google.android.play.core.splitinstall;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

// Stand-in for Play Core's split-install manager: no modules to install, listeners are only kept; logs under "PlayCore".
public final class SplitInstallManager {
	private final Set<SplitInstallStateUpdatedListener> listeners = new CopyOnWriteArraySet<>();

	SplitInstallManager() {
	}

	public void registerListener(SplitInstallStateUpdatedListener listener) {
		listeners.add(listener);
		Log.i("PlayCore", "registerListener, " + listeners.size() + " registered");
	}

	public void unregisterListener(SplitInstallStateUpdatedListener listener) {
		listeners.remove(listener);
		Log.i("PlayCore", "unregisterListener, " + listeners.size() + " registered");
	}
}
