/*
 * Subclasses must say whether they are AdMob results; error and more-apps default to false.
 */
package nativeads;

// One result of a native ad load, as MainViewModel.getNativeAd delivers it.
public abstract class NativeAdResult {

	public boolean isError() {
		return false;
	}

	public boolean isMoreApps() {
		return false;
	}

	public abstract boolean isAdmob();
}
