package com.google.android.play.core.splitinstall;

import com.google.android.play.core.listener.StateUpdatedListener;

// Stand-in for Play Core's split-install listener.
public interface SplitInstallStateUpdatedListener extends StateUpdatedListener<SplitInstallSessionState> {
}
