package com.torbenix.unisdk;

/**
 * Receives the events a vendor hands on to the game, such as purchase data for the game server.
 */
public interface SDKDelegate {
    void onEvent(String sdk, String event, String data, byte[] extra);
}
