package us.garnera.gamebooster.ram;

import android.os.CountDownTimer;

/**
 * Fires onFinish once after millisInFuture; ticks are ignored.
 */
class PreMainCountDownTimer extends CountDownTimer {
	final PreMainActivity activity;
	PreMainCountDownTimer(PreMainActivity act, long millisInFuture, long countDownInterval) {
		super( millisInFuture, countDownInterval);
		activity = act;
	}
	@Override
	public void onFinish() {
		// once the timer is done, it
		// won't be running again.
		// get to main activity
		activity.openMainActivity();
	}
	@Override
	public void onTick( long l) {
	}
}
