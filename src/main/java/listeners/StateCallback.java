package listeners;

// Marker type of the main screen's state listener.
public interface StateCallback {
}
