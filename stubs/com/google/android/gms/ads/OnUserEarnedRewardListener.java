/* Stand-in for the Google Mobile Ads SDK (not served on Maven Central): only the members the app calls. Shows nothing of its own. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
