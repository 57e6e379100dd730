package com.torbenix.unisdk;

/**
 * The game's listener for a vendor's init result.
 */
public interface InitListener {
    void onInitSuccess(String sdkName);

    void onInitFailed(String sdkName, String msg);
}
