/*
 * Keeps reward availability in a BehaviorSubject that is seeded when the model is built.
 * consumeReward updates the stored status through RewardStatus, then pushes a freshly read state
 * so every subscriber sees the change.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import reward.RewardStatus;

// The daily reward state for the screen: the latest UiState, replayed to each subscriber.
public class RewardsViewModel extends AndroidViewModel {
	/**
	 * Field initializers run after the super constructor, so getApplication() is already set when
	 * currentState() runs here.
	 */
	private final BehaviorSubject<UiState> uiState = BehaviorSubject.createDefault(currentState());

	public RewardsViewModel(Application application) {
		super(application);
	}

	public Observable<UiState> getUiState() {
		return uiState;
	}

	public void consumeReward() {
		RewardStatus.consume(getApplication());
		// Each call emits a new UiState object, so handled starts false again.
		uiState.onNext(currentState());
	}

	private UiState currentState() {
		UiState state = new UiState();
		state.rewardAvailable = RewardStatus.hasReward(getApplication());
		return state;
	}

	// handled: the screen has shown this state.
	public static class UiState {
		public boolean handled;
		public boolean rewardAvailable;
	}
}
