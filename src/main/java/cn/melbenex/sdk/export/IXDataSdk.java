/*
 * What the game calls on the SDK handed out by XDataSdk.getInstance().
 */
package cn.melbenex.sdk.export;

import android.content.Context;

public interface IXDataSdk {
    /** 初始化，只有第一次调用生效 */
    void init(Context context, InitParam param);

    /** 登录或切换账号 */
    void switchAccount(Context context, InitParam param);
}
