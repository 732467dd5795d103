package listeners;

// Marker type of the main screen's click handlers.
public interface ScreenCallback {
}
