/*
 * Holds process-wide SDK setup. init passes the InitParam once to the account, app, channel, stats
 * and session modules, and switchAccount refreshes them on login, using the last accountId seen to
 * tell a new login from a switch.
 */
package cn.melbenex.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.melbenex.sdk.core.module.AccountManager;
import cn.melbenex.sdk.core.module.AppInfo;
import cn.melbenex.sdk.core.module.ChannelManager;
import cn.melbenex.sdk.core.module.SessionInfo;
import cn.melbenex.sdk.core.module.StatsModule;
import cn.melbenex.sdk.export.InitParam;

public class SdkManager {
	private static SdkManager instance = new SdkManager();
	private static volatile boolean initialized = false;
	private static String accountId = "";
	
	public static SdkManager getInstance() {
		return instance;
	}
	
	public void init(Context context, InitParam param) {
		if (context == null) throw new IllegalArgumentException("Context 为空!");
		// The flag is set before the module updates, so a repeated call returns at once even if an
		// update threw.
		if (initialized) return;
		initialized = true;
		
		AccountManager.update(context, param);
		AppInfo.update(context, param);
		ChannelManager.update(context, param);
		StatsModule.update(context, param);
		SessionInfo.update(context, param);
	}
	
	public void  switchAccount(Context context, InitParam param) {
		if (context == null) throw new IllegalArgumentException("Context 为空!");
		if (param != null) {
			// Example: stored "" then "a" updates AccountManager, and stored "a" then "a" updates
			// it again. Stored "a" then "b" only resets it, and "b" is stored either way.
			if (!TextUtils.isEmpty(accountId) && !TextUtils.equals(accountId,param.accountId)) { // 切换账号
				AccountManager.reset();
			} else { // 登录用户
				AccountManager.update(context, param);
			}
			accountId = param.accountId;
		}
		// 其它模块如果需要保存用户信息
		AppInfo.update(context, param);
		StatsModule.update(context, param);
		SessionInfo.update(context, param);
	}
}
