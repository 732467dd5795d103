package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

// Stand-in for Facebook app events: nothing is sent, each event is logged under the tag "Facebook".
public final class AppEventsLogger {
	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		// Ignores the context, which the SDK builds its logger from.
		return new AppEventsLogger();
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		Log.i("Facebook", "logPurchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
	}

	public void logEvent(String name, double valueToSum, Bundle params) {
		Log.i("Facebook", "logEvent " + name + " " + valueToSum + " " + params);
	}
}
