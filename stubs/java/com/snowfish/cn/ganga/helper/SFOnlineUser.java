/* Stand-in for the 1SDK channel SDK (sign-in and pay service): a signed-in user. */
package com.snowfish.cn.ganga.helper;

public class SFOnlineUser {
    private final String mChannelId;
    private final String mChannelUserId;
    private final String mToken;

    public SFOnlineUser(String channelId, String channelUserId, String token) {
        mChannelId = channelId;
        mChannelUserId = channelUserId;
        mToken = token;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelUserId() {
        return mChannelUserId;
    }

    public String getToken() {
        return mToken;
    }
}
