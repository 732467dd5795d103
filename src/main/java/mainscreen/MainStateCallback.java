/*
 * Holds the Main activity it was built with and adds no behavior of its own.
 */
package mainscreen;

import com.privolor.keyboard.theme.supercolor.Main;

import listeners.StateCallback;

// A state listener bound to the main screen.
public class MainStateCallback implements StateCallback {
	private final Main main;

	public MainStateCallback(Main main) {
		this.main = main;
	}
}
