package com.torbenix.unisdk;

import org.json.JSONObject;

/**
 * The game's listener for a vendor's pay results, keyed by the game's order id.
 */
public interface PayListener {
    enum PAY_ERROR {
        PAY_FAIL
    }

    void onPaySuccess(String sdkName, String orderId, JSONObject data);

    void onPayFailure(String sdkName, String orderId, PAY_ERROR error, String msg, JSONObject data);
}
