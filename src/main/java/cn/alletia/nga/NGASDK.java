package cn.alletia.nga;

import android.app.Activity;

import cn.alletia.nga.properties.NGAProperties;

import java.util.Map;

/**
 * The NGA ad SDK as the game sees it: init once, then loadAd with the properties of the ad wanted.
 */
public interface NGASDK {

    /**
     * The game's listener for the SDK's init result.
     */
    interface InitCallback {
    }

    void init(Activity activity, Map<String, Object> initConfig, InitCallback callback);

    <T extends NGAProperties> void loadAd(T adProperties);
}
