// Stand-in for Google Mobile Ads' reward item: plain, no ad network here.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
