package cn.alletia.nga.properties;

import android.app.Activity;

/**
 * What every NGA ad request carries: the activity showing the ad and the ad's position id.
 */
public abstract class NGAProperties {
    private final Activity activity;
    private final String positionId;

    protected NGAProperties(Activity activity, String positionId) {
        this.activity = activity;
        this.positionId = positionId;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getPositionId() {
        return positionId;
    }
}
