/*
 * Shows a dialog whose message is filled with the premium app's name from AppInfo, and whose
 * positive button hands off to Main.openPremiumApp.
 */
package premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import common.AppInfo;

// Sheet that names the premium app; its button opens the premium app's store link.
public class PremiumAppDetailBSD extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Context is fetched with requireContext() both while building and inside the click
		// lambda, so the button works only while the fragment is still attached.
		return new AlertDialog.Builder(requireContext())
				.setMessage(getString(R.string.screens_premium_detail, AppInfo.getPremiumApp(requireContext())))
				.setPositiveButton(R.string.screens_premium_btn, (d, w) -> Main.openPremiumApp(requireContext()))
				.create();
	}
}
