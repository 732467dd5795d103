/*
 * The dialog is created lazily on the first show and then reused, so a second show only updates
 * the message.
 */
package dialogs;

import android.app.ProgressDialog;
import android.content.Context;

// A non-cancelable progress dialog shown while content loads; dismiss() is safe without show().
public class LoadingDialog {

	private final Context context;
	private ProgressDialog dialog;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	public void show(String message) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
		}
		dialog.setMessage(message);
		// The guard stops repeated show calls from calling show on a dialog that is already
		// visible.
		if (!dialog.isShowing()) dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}
}
