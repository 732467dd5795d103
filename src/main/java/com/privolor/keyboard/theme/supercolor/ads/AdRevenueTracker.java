/*
 * Turns an AdMob paid-event value into analytics revenue events. reportAdImpression is the plain
 * entry point and forwards to reportAdImpressionEvent with no waterfall data. That method first
 * sends revenue to Singular when a network is present. Then, only for a positive amount, it logs a
 * real revenue event and a multiplied one to Firebase, plus a waterfall or non-waterfall variant.
 * Last, it logs a purchase and a custom event through the Facebook logger. The class keeps no
 * state, and each call builds its own bundles and logger.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.math.BigDecimal;
import java.util.Currency;

import util.NetworkUtils;

/**
 * Reports one ad impression's revenue to Singular, Firebase Analytics and the Facebook app-events
 * logger. value.getValueMicros() is scaled down by 1,000,000 before use, so 2,500 becomes 0.0025.
 */
public abstract class AdRevenueTracker {

    private static final String TAG = "AdRevenueManager";

    public static void reportAdImpression(Context context, AdValue value, ResponseInfo responseInfo, String adUnitId) {
        // Passing -1 for both indexes fails the waterfall branch's > 0 checks, so these
        // impressions go to the user_rev_impression_real_ad_no_waterf event.
        reportAdImpressionEvent(context, value, responseInfo, adUnitId, false, -1, -1);
    }

    public static void reportAdImpressionEvent(Context context, AdValue value, ResponseInfo responseInfo, String adUnitId, boolean fromWaterfall, int waterfallIndex, int adIndex) {
        Log.d(TAG, "onAdImpressionEvent");
        // Singular is only called with a value and when a network is available. The Firebase and
        // Facebook events below are logged either way.
        if (value != null && NetworkUtils.isNetworkAvailable(context)) {
            reportSingularRevenue(value, responseInfo, adUnitId);
        }
        // Zero or negative micros skip every Firebase and Facebook event, even though Singular may
        // already have been sent that value above.
        if (value != null && value.getValueMicros() > 0) {
            double revenueFactor = 1000000d;
            double realRev = (double) value.getValueMicros() / revenueFactor;
            Bundle realParams = new Bundle();
            realParams.putString(FirebaseAnalytics.Param.CURRENCY, value.getCurrencyCode());
            realParams.putDouble(FirebaseAnalytics.Param.VALUE, realRev);
            FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real", realParams);

            AdConfigHelper.RoasMultiplierType multiplierType = AdConfigHelper.getRoasMultiplierType();
            double multiplier = AdConfigHelper.getRoasMultiplier();
            Bundle multipliedParams = new Bundle();
            // LINEAR scales the revenue: 0.0025 with multiplier 2 gives 0.005. Any other type uses
            // multiplier^rev − 1, so 2^0.0025 − 1 ≈ 0.00173, and a revenue of 0 would give 0.
            double multipliedRev = multiplierType == AdConfigHelper.RoasMultiplierType.LINEAR ? realRev * multiplier : Math.pow(multiplier, realRev) - 1;
            multipliedParams.putString(FirebaseAnalytics.Param.CURRENCY, value.getCurrencyCode());
            multipliedParams.putDouble(FirebaseAnalytics.Param.VALUE, multipliedRev);
            FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real_multiplied", multipliedParams);

            // Both indexes must be positive to get the per-position events. Each such impression
            // is then logged twice with the multiplied bundle, once under the waterfall index name
            // and once under the ad index name.
            if (fromWaterfall && waterfallIndex > 0 && adIndex > 0) {
                FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real_w" + waterfallIndex, multipliedParams);
                FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real_ad" + adIndex, multipliedParams);
            } else {
                FirebaseAnalytics.getInstance(context).logEvent("user_rev_impression_real_ad_no_waterf", multipliedParams);
            }

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            // Converting through Double.toString keeps the short decimal form and avoids the long
            // binary expansion. Currency.getInstance throws if value.getCurrencyCode() is not an ISO 4217 code.
            logger.logPurchase(new BigDecimal(Double.toString(realRev)), Currency.getInstance(value.getCurrencyCode()));

            Bundle params = new Bundle();
            params.putString("fb_currency", value.getCurrencyCode());
            logger.logEvent("user_rev_impression", realRev, params);

        } else {
            Log.d(TAG, "invalid ad value");
        }
    }


    private static void reportSingularRevenue(AdValue value, ResponseInfo responseInfo, String adUnitId) {
        // The source label is fixed to "AdMob" and the network name comes from the mediation
        // adapter class, so responseInfo must be non-null by this point.
        SingularAdData singularAdData = new SingularAdData("AdMob", value.getCurrencyCode(), (double) value.getValueMicros() / 1000000d);
        singularAdData.withAdUnitId(adUnitId).withNetworkName(responseInfo.getMediationAdapterClassName());
        Singular.adRevenue(singularAdData);
    }
}
