package com.daasuu.ei;

// Replacement for the EasingInterpolator library's easing curves (only the one used).
public enum Ease {
	QUAD_IN_OUT;

	float apply(float t) {
		return t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
	}
}
