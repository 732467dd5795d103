package com.daasuu.ei;

import android.view.animation.Interpolator;

// Replacement for the EasingInterpolator library: an Interpolator following the given Ease curve.
public class EasingInterpolator implements Interpolator {
	private final Ease ease;

	public EasingInterpolator(Ease ease) {
		this.ease = ease;
	}

	@Override
	public float getInterpolation(float input) {
		return ease.apply(input);
	}
}
