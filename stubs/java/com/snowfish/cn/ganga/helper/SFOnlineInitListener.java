/* Stand-in for the 1SDK channel SDK (sign-in and pay service): the init callback. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
    void onResponse(String status, String msg);
}
