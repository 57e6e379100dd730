/*
 * Copies the InitParam's channel and sub-channel into SdkContext's channel info.
 */
package cn.melbenex.sdk.core.module;

import android.content.Context;
import android.text.TextUtils;

import cn.melbenex.sdk.core.SdkContext;
import cn.melbenex.sdk.export.InitParam;

public class ChannelManager {
    public static void update(Context context, InitParam param) {
        if (param == null) return;
        SdkContext.ChannelInfo info = SdkContext.getInstance().getChannelInfo();
        if (!TextUtils.isEmpty(param.channel)) info.channel = param.channel;
        if (!TextUtils.isEmpty(param.subChannel)) info.subChannel = param.subChannel;
    }
}
