package com.torbenix.unisdk;

/**
 * A logged-in account, as a vendor reports it.
 */
public class UserInfo {
    public String channel;
    public String token;
    public String userId;
    public String channelProductCode;
}
