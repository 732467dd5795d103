package com.singular.sdk;

import android.util.Log;

// Stand-in for the Singular SDK: ad revenue is logged under the tag "Singular", nothing is sent.
public final class Singular {
	/**
	 * Only logs; Singular's SDK sends the event.
	 */
	public static void adRevenue(SingularAdData data) {
		Log.i("Singular", "adRevenue " + data);
	}
}
