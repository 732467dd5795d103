/*
 * Holds the Main activity it was built with and adds no behavior of its own.
 */
package mainscreen;

import com.privolor.keyboard.theme.supercolor.Main;

import listeners.ScreenCallback;

// A click handler bound to the main screen.
public class MainScreenCallback implements ScreenCallback {
	private final Main main;

	public MainScreenCallback(Main main) {
		this.main = main;
	}
}
