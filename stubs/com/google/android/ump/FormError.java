package com.google.android.ump;

// Stand-in for Google UMP's form error: its message.
public final class FormError {
	/**
	 * There is no error code here, unlike the SDK's getErrorCode.
	 */
	private final String message;

	public FormError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
