/*
 * Wraps the rewarded-ad SDK for one activity. Construction starts a load. Showing either plays a
 * ready ad and attaches a callback that reports the reward, or reports at once that no video is
 * available.
 */
package app.ads;

import android.app.Activity;
import com.bribetra.sdk.BribeTra;
import us.garnera.gamebooster.ram.util.AppUtil;

public class RewardedAd {

    private Activity activity;

    public RewardedAd(Activity activity) {
        this.activity = activity;
        BribeTra.Rewarded.load(activity);
        AppUtil.log("rewarded ad requested");
    }

    public void loadRewardedAd() {
        BribeTra.Rewarded.load(activity);
    }

    public void showRewardedAd(OnVideoEvents events) {
        if (BribeTra.Rewarded.isReady(activity)) {
            AppUtil.log("rewarded ad is ready");
            BribeTra.Rewarded.show(activity);
            // The listener is set after show and carries the caller's events, so the reward
            // reaches them; a null events object is tolerated both here and in the callback.
            BribeTra.Rewarded.setListener(new RewardedCallback(this, events));
        } else {
            AppUtil.log("rewarded not ready yet");
            if (events != null) {
                events.onVideoUnavailable();
            }
        }
    }

    public interface OnVideoEvents {
        void onVideoUnavailable();

        void onVideoRewarded();
    }
}
