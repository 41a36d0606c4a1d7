/* Stand-in for the 1SDK channel SDK (sign-in and pay service): the pay callbacks. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
    void onSuccess(String sfUserId);

    void onFailed(String error);

    void onOderNo(String realOderNo);
}
