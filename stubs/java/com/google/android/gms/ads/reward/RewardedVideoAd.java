// Stand-in for Google Mobile Ads' rewarded video: plain, no ad network here. An ad loads at once; show()
// plays it, grants 1 "Gems" and closes it. Callbacks come on the main looper.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final RewardItem GEMS = new RewardItem() {
        @Override
        public String getType() {
            return "Gems";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        main.post(() -> {
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            RewardedVideoAdListener l = listener;
            if (l == null) return;
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
            l.onRewarded(GEMS);
            l.onRewardedVideoCompleted();
            l.onRewardedVideoAdClosed();
        });
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    // The listener belonged to the destroyed host.
    public void destroy(Context context) {
        listener = null;
    }
}
