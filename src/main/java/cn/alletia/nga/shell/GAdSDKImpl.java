/*
 * Adapts the NGASDK interface to Google Mobile Ads rewarded video. One RewardedAd is cached per
 * position id in rewardMapping. loadAd shows a cached ad that has finished loading; otherwise it
 * starts a load and tells the listener the ad is not ready, so a caller asks once to start loading
 * and again to show. A "preload" flag in the extra JSON suppresses showing and listener errors,
 * and closing an ad starts a silent preload for the next request.
 */
package cn.alletia.nga.shell;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoProperties;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GAdSDKImpl implements NGASDK {

    private static final String TAG = "GAdSDKImpl";
    /**
     * Set by init; until then loadAd does nothing and calls no listener.
     */
    private boolean                            hasInited   = false;
    private HashMap<String, RewardedAd>  rewardMapping = new HashMap<>(3);


    public static GAdSDKImpl getInstance() {
        return SingleHolder.INSTANCE;
    }

    private GAdSDKImpl() {

    }

    /**
     * The holder class creates the single instance once, on the first getInstance call.
     */
    private static class SingleHolder {
        private static final GAdSDKImpl INSTANCE = new GAdSDKImpl();
    }

    private void initGoogleAd( Activity activity, Handler.Callback callback) {

        MobileAds.initialize(activity);
        hasInited = true;

    }

    /**
     * initConfig is not used, and callback is never invoked.
     */
    @Override
    public void init(Activity activity, Map<String, Object> initConfig , InitCallback callback) {
        initGoogleAd(activity,null);
    }

    @Override
    public <T extends NGAProperties> void loadAd(T adProperties) {


        if (!(adProperties instanceof NGAVideoProperties)) {
            return;
        }

        NGAVideoProperties videoProperties = (NGAVideoProperties) adProperties;
        // preload is true only when the extra data is a JSONObject with "preload": true.
        boolean preload = false;

        if (videoProperties.getExtraData() instanceof JSONObject) {
            preload = ((JSONObject) videoProperties.getExtraData()).optBoolean("preload", false);
        }

        if(hasInited) {
            showRewardAd(videoProperties,preload);
        }
    }

    private void showRewardAd(final NGAVideoProperties properties,  final boolean isPreload) {
        final String currentPosId = properties.getPositionId();
        RewardedAd currentAd = null;
        if (rewardMapping.containsKey(currentPosId)) {
            currentAd = rewardMapping.get(currentPosId);
        }

        if(currentAd != null) {
            Log.i(TAG, " has rewarded ad");
            if(currentAd.isLoaded()) {
                Log.i(TAG, " has load ad");
                if(!isPreload) {
                    showAdReal(currentAd, properties);
                }

                // A loaded ad ends the request here: it is shown for a normal request and kept
                // cached for a preload.
                return;
            }
        } else {
            // With no cached ad, one is created with the order id as its server-side verification
            // custom data. It starts loading and is cached at once, so repeated requests reuse it
            // instead of starting new loads.
            Log.i(TAG, " no rewarded ad");
            currentAd = new RewardedAd(properties.getActivity(),currentPosId);
            ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                    .setCustomData(properties.orderId)
                    .build();
            currentAd.setServerSideVerificationOptions(options);
            currentAd.loadAd(new AdRequest.Builder().build(),  new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    Log.i(TAG, "onRewardedAdLoaded");
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    Log.e(TAG, "onRewardedAdFailedToLoad, errCode:" + errorCode);
                    // Dropping the entry lets the next request start a fresh load; only a
                    // non-preload request reports -99.
                    rewardMapping.remove(properties.getPositionId());
                    if (!isPreload) {
                        properties.getListener().onErrorAd(-99, "广告加载失败");
                    }
                }
            });

            rewardMapping.put(currentPosId, currentAd);
        }


       // Reached right after starting a load and also while a cached ad is still loading, so a
       // normal request reports -98 and shows nothing.
       if(!isPreload) {
           properties.getListener().onErrorAd(-98, "广告未准备好");
       }
    }

    private void showAdReal(RewardedAd currentAd, final NGAVideoProperties properties) {
         Log.e(TAG, " has load ad, show ad at once");
        // A preloaded ad was built for an earlier order, so the reward is tied to this request's order.
        currentAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setCustomData(properties.orderId).build());
        // Every callback drops the cache entry, so a shown ad is never reused. After a close, a
        // preload starts the next ad for this position.
        currentAd.show(properties.getActivity(), new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                rewardMapping.remove(properties.getPositionId());
                properties.getListener().onShowAd();
            }

            @Override
            public void onRewardedAdClosed () {
                rewardMapping.remove(properties.getPositionId());
                properties.getListener().onCloseAd();
                showRewardAd(properties, true);

            }



            @Override
            public void onUserEarnedReward(RewardItem reward) {
                rewardMapping.remove(properties.getPositionId());
                properties.getListener().onCompletedAd();
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                rewardMapping.remove(properties.getPositionId());
                properties.getListener().onErrorAd(-97, "广告显示错误");
            }
        });


    }


}
