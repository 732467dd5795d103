/*
 * Lists the string resources for the splash hints, in the order they are shown.
 */
package util;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

// Hints shown under the splash progress.
public class SplashTexts {
	public static final int[] MESSAGES = {
		R.string.splash_hint_1, R.string.splash_hint_2, R.string.splash_hint_3, R.string.splash_hint_4
	};
}
