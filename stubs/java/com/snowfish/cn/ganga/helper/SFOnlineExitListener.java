/* Stand-in for the 1SDK channel SDK (sign-in and pay service): the exit callback. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
    void onSDKExit(boolean isOpenExitDialog);

    void onNoExiterProvide();
}
