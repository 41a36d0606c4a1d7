/*
 * Stand-in for the 1SDK channel SDK (sign-in and pay service), which can't be had here. It logs
 * what it is given (tag "SFOnlineHelper") and answers on the main thread: init succeeds, login
 * signs in a new user, logout logs out, pay is never paid, and exit has no dialog of its own.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class SFOnlineHelper {
    private static final String TAG = "SFOnlineHelper";
    private static SFOnlineLoginListener sLoginListener;

    private static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static String braced() {
        return "{" + UUID.randomUUID() + "}";
    }

    public static void onCreate(Activity activity, final SFOnlineInitListener listener) {
        Log.i(TAG, "onCreate");
        answer(() -> listener.onResponse("success", ""));
    }

    public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
        Log.i(TAG, "setLoginListener");
        sLoginListener = listener;
    }

    public static void login(Activity activity, final Object customParams) {
        Log.i(TAG, "login " + customParams);
        final SFOnlineLoginListener listener = sLoginListener;
        final SFOnlineUser user = new SFOnlineUser(braced(), braced(), UUID.randomUUID().toString());
        answer(() -> listener.onLoginSuccess(user, customParams));
    }

    public static void logout(Activity activity, final Object customParams) {
        Log.i(TAG, "logout " + customParams);
        final SFOnlineLoginListener listener = sLoginListener;
        answer(() -> listener.onLogout(customParams));
    }

    public static void pay(Activity activity, int unitPrice, String itemName, int count, String cpOrderId,
            String callBackUrl, final SFOnlinePayResultListener listener) {
        Log.i(TAG, "pay " + unitPrice + " " + itemName + " " + count + " " + cpOrderId + " " + callBackUrl);
        answer(() -> listener.onFailed("not paid"));
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
            String zoneId, String zoneName) {
        Log.i(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
    }

    public static void exit(Activity activity, final SFOnlineExitListener listener) {
        Log.i(TAG, "exit");
        answer(listener::onNoExiterProvide);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }
}
