/*
 * Relays the SDK's reward event to the caller's OnVideoEvents, skipping that step when none was
 * given, and then logs that credits were rewarded.
 */
package app.ads;

import com.bribetra.sdk.BribeTraRewardedEventListener;
import us.garnera.gamebooster.ram.util.AppUtil;

class RewardedCallback extends BribeTraRewardedEventListener {
    final RewardedAd owner;

    final RewardedAd.OnVideoEvents events;

    RewardedCallback(RewardedAd owner, RewardedAd.OnVideoEvents events) {
        this.owner = owner;
        this.events = events;
    }

    // Called by the SDK when the user has earned the reward.
    @Override
    public void onRewarded() {
        if (events != null) {
            events.onVideoRewarded();
        }
        AppUtil.log("credits rewarded");
    }
}
