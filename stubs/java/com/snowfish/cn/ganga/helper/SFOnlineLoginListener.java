/* Stand-in for the 1SDK channel SDK (sign-in and pay service): the login callbacks. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
    void onLoginSuccess(SFOnlineUser user, Object customParams);

    void onLoginFailed(String reason, Object customParams);

    void onLogout(Object customParams);
}
