/*
 * Stand-in for Google Mobile Ads' RewardedAd (com.google.android.gms.ads.rewarded), which these
 * machines lack. There is no ad server: loadAd checks the ad unit id on a background thread and
 * reports on the main thread (an empty id fails with ERROR_CODE_INVALID_REQUEST). show opens the
 * ad, grants one reward and closes it; an ad that is not loaded, or was shown once, fails to show.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RewardedAd {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RewardedAdLoader");
        t.setDaemon(true);
        return t;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String adUnitId;
    private ServerSideVerificationOptions verificationOptions;
    private volatile boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.verificationOptions = options;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        LOADER.execute(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                mainHandler.post(() -> callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST));
                return;
            }
            mainHandler.post(() -> {
                loaded = true;
                callback.onRewardedAdLoaded();
            });
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded || shown) {
            final int code = shown ? RewardedAdCallback.ERROR_CODE_AD_REUSED : RewardedAdCallback.ERROR_CODE_NOT_READY;
            mainHandler.post(() -> callback.onRewardedAdFailedToShow(code));
            return;
        }
        shown = true;
        mainHandler.post(callback::onRewardedAdOpened);
        mainHandler.post(() -> callback.onUserEarnedReward(new RewardItem("reward", 1)));
        mainHandler.post(callback::onRewardedAdClosed);
    }
}
