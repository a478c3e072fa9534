// Stand-in for Google Mobile Ads' RewardItem: the reward handed to onRewarded; the app reads
// nothing from it.
package com.google.android.gms.ads.reward;

/**
 * Declares nothing here; Google's RewardItem has getType and getAmount.
 */
public interface RewardItem {
}
