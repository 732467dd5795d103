package com.google.android.play.core.splitinstall;

import java.util.List;

// Stand-in for Play Core's split-install session state (the stand-in manager never reports one).
public abstract class SplitInstallSessionState {
	public abstract int sessionId();

	public abstract List<String> moduleNames();

	public abstract int status();

	public abstract int errorCode();
}
