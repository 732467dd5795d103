/*
 * Each bind inflates a fresh view from the given layout, which must contain ad_headline and
 * ad_icon views.
 */
package nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

// Inflates a native ad layout and fills its headline; the icon shows only when asked.
public class AdmobNativeViewBinder {
	private final Context context;

	public AdmobNativeViewBinder(Context context) {
		this.context = context;
	}

	public View bind(NativeAd nativeAd, @LayoutRes int layout, boolean showIcon) {
		// The view is inflated without a parent, so the root's layout parameters are dropped and
		// the caller must attach the view to a container.
		View view = LayoutInflater.from(context).inflate(layout, null);
		((TextView) view.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
		view.findViewById(R.id.ad_icon).setVisibility(showIcon ? View.VISIBLE : View.GONE);
		return view;
	}
}
