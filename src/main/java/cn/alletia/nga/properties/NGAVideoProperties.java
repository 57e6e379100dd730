package cn.alletia.nga.properties;

import android.app.Activity;

import cn.alletia.nga.listener.NGAVideoListener;

/**
 * A rewarded-video request: its listener, optional extra data (e.g. a JSONObject with "preload")
 * and the order id that the ad's reward is verified against.
 */
public class NGAVideoProperties extends NGAProperties {
    public String orderId;
    private final NGAVideoListener listener;
    private Object extraData;

    public NGAVideoProperties(Activity activity, String positionId, NGAVideoListener listener) {
        super(activity, positionId);
        this.listener = listener;
    }

    public NGAVideoListener getListener() {
        return listener;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
