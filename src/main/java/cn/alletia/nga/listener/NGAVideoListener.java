package cn.alletia.nga.listener;

/**
 * The game's listener for a rewarded video: shown, reward earned, closed, or an error code.
 */
public interface NGAVideoListener {
    void onShowAd();

    void onCloseAd();

    void onCompletedAd();

    void onErrorAd(int code, String msg);
}
