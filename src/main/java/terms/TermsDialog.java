/*
 * Shows a non-cancelable terms dialog whose only button records acceptance in ConsentPrefs and
 * then passes the "consent_required" flag it was created with to a Listener. The Listener comes
 * either from setListener or, when none is set, from a host activity that implements it.
 */
package terms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

import util.ConsentPrefs;

// Terms of service dialog: Accept stores the acceptance and reports whether consent is still required.
public class TermsDialog extends DialogFragment {

	public interface Listener {
		void onTermsResult(boolean consentRequired);
	}

	/**
	 * Not saved with the fragment state. After recreation it is null until onAttach picks up the
	 * host.
	 */
	private Listener listener;

	/**
	 * Create the dialog through this factory: the Accept handler reads "consent_required" from the
	 * arguments with requireArguments() and fails if there are none.
	 */
	public static TermsDialog newInstance(boolean consentRequired) {
		TermsDialog dialog = new TermsDialog();
		Bundle args = new Bundle();
		args.putBoolean("consent_required", consentRequired);
		dialog.setArguments(args);
		return dialog;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	// A dialog restored after its activity is recreated reports to the new host.
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A listener set explicitly takes precedence. The host activity is used only when none was
		// set.
		if (listener == null && context instanceof Listener) listener = (Listener) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With cancel turned off, back or an outside tap cannot dismiss it, so Accept is the only
		// way out.
		setCancelable(false);
		return new AlertDialog.Builder(requireContext())
				.setTitle(R.string.screens_terms_title)
				.setMessage(R.string.screens_terms_message)
				.setPositiveButton(R.string.screens_accept, (d, w) -> {
					ConsentPrefs.setTermsAccepted(requireContext(), true);
					// Acceptance is stored before the listener runs, so the listener already sees
					// isTermsAccepted as true.
					if (listener != null) listener.onTermsResult(requireArguments().getBoolean("consent_required"));
				})
				.create();
	}
}
