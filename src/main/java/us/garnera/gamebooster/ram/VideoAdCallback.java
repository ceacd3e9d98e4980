/*
 * Receives the outcome of a rewarded video for CreditsActivity: both outcomes dismiss the loading
 * dialog; no video shows a toast, and a reward adds credits and loads the next ad.
 */
package us.garnera.gamebooster.ram;

import android.app.ProgressDialog;
import android.widget.Toast;

import app.ads.RewardedAd;

class VideoAdCallback implements RewardedAd.OnVideoEvents {
	final ProgressDialog dialog;
	final CreditsActivity activity;
	final int credits;
	VideoAdCallback(CreditsActivity activity, ProgressDialog pd, int count) {
		this.activity = activity;
		dialog = pd;
		credits = count;
	}
	@Override
	public void onVideoUnavailable() {
		// The isShowing check keeps an already dismissed dialog from being dismissed again.
		if ( dialog != null && dialog.isShowing() ) {
			dialog.dismiss();
		}
		Toast.makeText( activity.activityRef, activity.getString(
			R.string.video_no_ad), Toast.LENGTH_LONG).show();
	}
	@Override
	public void onVideoRewarded() {
		if ( dialog != null && dialog.isShowing() ) {
			dialog.dismiss();
		}
		// The amount is the task's credits, which is 2 for the video task.
		activity.addCredits( credits);
		// load the next ad
		activity.videoAdHelper.loadRewardedAd();
	}
}
