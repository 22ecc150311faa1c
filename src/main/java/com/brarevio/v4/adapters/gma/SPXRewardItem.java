/*
 * Immutable reward holding a type string and an integer amount behind the Google Mobile Ads
 * RewardItem interface; SpotXRewarded builds one when granting a reward.
 */
package com.brarevio.v4.adapters.gma;

import com.google.android.gms.ads.reward.RewardItem;

public class SPXRewardItem implements RewardItem {

    private final String _rewardType;
    private final int _rewardAmount;

    public SPXRewardItem(String type, int amount) {
        _rewardType = type;
        _rewardAmount = amount;
    }

    @Override
    public String getType() {
        return _rewardType;
    }

    @Override
    public int getAmount() {
        return _rewardAmount;
    }
}
