package app.ads;

import android.app.Activity;
import com.bribetra.sdk.BribeTra;
import us.garnera.gamebooster.ram.util.AppUtil;

public class RewardedAd {

    private Activity activity;

    public RewardedAd(Activity activity) {
        this.activity = activity;
        BribeTra.Rewarded.a(activity);
        AppUtil.log("rewarded ad requested");
    }

    public void loadRewardedAd() {
        BribeTra.Rewarded.a(activity);
    }

    public void showRewardedAd(OnVideoEvents events) {
        if (BribeTra.Rewarded.b(activity)) {
            AppUtil.log("rewarded ad is ready");
            BribeTra.Rewarded.c(activity);
            // A new callback is registered on each show, carrying this call's events.
            BribeTra.Rewarded.a(new RewardedCallback(this, events));
        } else {
            AppUtil.log("rewarded not ready yet");
            // Events may be null, and callers then get no unavailable notice.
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
