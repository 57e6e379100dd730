package com.torbenix.unisdk;

import org.json.JSONObject;

/**
 * The game's listener for a vendor's login and logout results.
 */
public interface AuthListener {
    enum AUTH_ERROR {
        AUTH_FAIL,
        AUTH_CANCEL,
        AUTH_NETWORK_ERROR,
        AUTH_UNKNOWN_ERROR
    }

    void onLoginSuccess(String sdkName, UserInfo userInfo, JSONObject data);

    void onLoginFailure(String sdkName, AUTH_ERROR error, String msg, JSONObject data);

    void onLogoutSuccess(String sdkName, JSONObject data);
}
