/*
 * Keeps the logged-in account in SdkContext: update copies the InitParam's account fields, reset
 * empties them when the player switches to another account.
 */
package cn.melbenex.sdk.core.module;

import android.content.Context;

import cn.melbenex.sdk.core.SdkContext;
import cn.melbenex.sdk.export.InitParam;

public class AccountManager {
    public static void update(Context context, InitParam param) {
        if (param == null) return;
        SdkContext.AccountInfo info = SdkContext.getInstance().getAccountInfo();
        info.accountId = param.accountId;
        info.personId = param.personId;
        info.ucid = param.ucid;
        info.chUserType = param.chUserType;
        info.chuid = param.chuid;
    }

    public static void reset() {
        SdkContext.AccountInfo info = SdkContext.getInstance().getAccountInfo();
        info.accountId = null;
        info.personId = null;
        info.ucid = null;
        info.chUserType = null;
        info.chuid = null;
    }
}
