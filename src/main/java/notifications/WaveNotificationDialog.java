/*
 * Reads the notification from the fragment arguments, so the dialog must be created with
 * extra_notification_data set, as WaveNotifications.showPromo does.
 */
package notifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

// Shows a WaveNotification's text; its button opens the screen or the url the notification offers.
public class WaveNotificationDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The cast assumes the stored Serializable is a WaveNotification.
		WaveNotification n = (WaveNotification) requireArguments().getSerializable("extra_notification_data");
		return new AlertDialog.Builder(requireContext())
				.setTitle(n.title)
				.setMessage(n.text)
				.setPositiveButton(R.string.screens_open, (d, w) -> {
					// For app_screen actions only the more-themes screen is handled. Any other
					// notification falls through to its url, and one with neither only closes the
					// dialog when the button is pressed.
					if ("app_screen".equals(n.action) && "more_themes".equals(n.screen)) {
						startActivity(new Intent(requireContext(), MoreThemesActivity.class));
					} else if (n.url != null) {
						Main.openUrl(requireContext(), n.url);
					}
				})
				.create();
	}
}
