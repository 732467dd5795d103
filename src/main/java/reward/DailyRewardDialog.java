/*
 * Asks RewardStatus once, when the dialog is built, whether a reward is waiting, and picks the
 * message and buttons from that answer. Taking the reward goes through the activity's
 * RewardsViewModel and then starts WallpaperActivity flagged as a reward action.
 */
package reward;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;

// Says whether a daily reward waits; taking it consumes the reward and opens the wallpaper screen with it.
public class DailyRewardDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read only at creation. A reward consumed while the dialog is open does not change what
		// it shows.
		boolean hasReward = RewardStatus.hasReward(requireContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
				.setMessage(hasReward ? R.string.daily_reward_waiting : R.string.daily_reward_none)
				.setNegativeButton(R.string.ads_close, null);
		// Without a reward only the close button exists, so the take path cannot run.
		if (hasReward) {
			builder.setPositiveButton(R.string.daily_reward_take, (dialog, which) -> takeReward());
		}
		return builder.create();
	}

	private void takeReward() {
		FragmentActivity activity = requireActivity();
		// Uses the activity as scope, so the view model is the one the host activity shares rather
		// than one owned by this dialog.
		ViewModelProviders.of(activity).get(RewardsViewModel.class).consumeReward();
		// The boolean extra "extra_reward_action" tells WallpaperActivity that it was opened by
		// taking the reward.
		startActivity(new Intent(activity, WallpaperActivity.class).putExtra("extra_reward_action", true));
	}
}
