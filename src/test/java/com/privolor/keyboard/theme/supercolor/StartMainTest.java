/*
 * Calls launchToMainScreen from AppTest, then checks that the main screen is shown, that the terms
 * count as accepted and that the splash progress text reads exactly 100%. It walks the view tree
 * under main_parent with collect, which relies on firstText for clickable containers. It prints
 * the labels of the visible clickable views and expects the wallpapers button's text among them.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import util.ConsentPrefs;

/** The start: a first launch taken to the main screen, printing the texts of its visible buttons. */
public class StartMainTest extends AppTest {
	@Test
	public void firstLaunchReachesMainScreen() {
		launchToMainScreen();
		assertTrue(mainScreenShown());
		assertTrue(ConsentPrefs.isTermsAccepted(main));
		List<String> buttons = new ArrayList<>();
		collect(main.findViewById(R.id.main_parent), buttons);
		System.out.println("Main screen: " + buttons);
		assertTrue(buttons.contains(main.getString(R.string.apply_wallpapers)));
		assertEquals("100%", ((TextView) main.findViewById(R.id.main_splash_progress_text)).getText().toString());
	}

	/**
	 * Searches depth-first in child order, so the first visible TextView wins. An invisible or
	 * gone view hides its whole subtree, and null means no visible text was found.
	 */
	private static TextView firstText(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = firstText(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.hasOnClickListeners()) {
			// A clickable view gives one label and its children are not searched, so clickables
			// nested inside it are never listed on their own.
			TextView label = v instanceof TextView ? (TextView) v : firstText(v);
			if (label != null) {
				out.add(label.getText().toString());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
