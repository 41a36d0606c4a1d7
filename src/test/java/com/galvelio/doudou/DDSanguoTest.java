/*
 * Drives the DDSanguo edition through GameTest and checks its effects from the logs: native calls
 * under the cocos2dcpp tag, calls under the SFOnlineHelper tag, toasts, views and static
 * MobclickAgent calls. Tests send messages with GirlKingdom.sendUIMessage or as Bundles to the
 * event handler. They then run the main looper with settle, idleFor or awaitNative, because
 * results arrive through posted and delayed tasks and background threads. The launch test shows
 * that the first three SFOnlineHelper entries are the startup calls, which is why several tests
 * compare logs from index 3.
 */
package com.galvelio.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solnoto.girlkingdom.GameTest;
import com.solnoto.girlkingdom.GirlKingdom;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxBehavior;
import org.cocos2dx.lib.Cocos2dxFeedback;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class DDSanguoTest extends GameTest {
    private static final String SDK = "SFOnlineHelper";
    private static final String LOGIN = "_doUserLogin(16, ";

    /**
     * Invokes the first declared method of cls with that name as a static method, with access
     * checks off so private methods can be reached. With overloads, the one found depends on the
     * order of getDeclaredMethods, and when nothing matches it throws NoSuchMethodException.
     */
    private static Object nativeQuery(Class<?> cls, String name, Object... args) throws Exception {
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The tests show null before login and after logout, and after login the login's arguments
     * joined by bars.
     */
    private static String ysdkInfo() throws Exception {
        return (String) nativeQuery(DDSanguo.class, "getYSDKInfo");
    }

    /**
     * Moves the main looper's clock forward by millis and runs the tasks that fall due, so delayed
     * steps can be checked to the millisecond.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchTellsTheGameAndShowsTheLogoFor2s() throws Exception {
        DDSanguo activity = start(DDSanguo.class, "com.solnoto.girlkingdom1,com.solnoto.girlkingdom6,other").get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Two children until the 2 s mark; after idleFor(2000) the second one is gone.
        assertEquals(2, content.getChildCount());
        awaitNative("_endSkuDetails()");
        List<String> calls = logs("cocos2dcpp");
        // _setAppVersion is removed wherever it appears, since its place is not checked; the
        // remaining calls must match in order.
        assertTrue(calls.remove("_setAppVersion(1.0)"));
        // The product list echoes the cocos2dcpp.products value passed to start, and each product
        // gets one _addSkuDetails between _clearSkuDetails and _endSkuDetails.
        assertEquals(Arrays.asList("_allIabProducts(com.solnoto.girlkingdom1,com.solnoto.girlkingdom6,other)",
                "_setActivityClassName(com/galvelio/doudou/DDSanguo)", "_clearSkuDetails()",
                "_addSkuDetails(com.solnoto.girlkingdom1, 60, {})", "_addSkuDetails(com.solnoto.girlkingdom6, 6480, {})",
                "_addSkuDetails(other, -10, {})", "_endSkuDetails()"), calls);
        assertEquals(Arrays.asList("setLoginListener", "onCreate", "onResume"), logs(SDK));
        idleFor(2000);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void firstLoginMessageArmsAndTheSecondOrTheNoticeLogsIn() throws Exception {
        DDSanguo activity = start(DDSanguo.class, "").get();
        assertNull(ysdkInfo());
        // The first 65537 only arms the login: nothing reaches the SDK's login until
        // onWebDialogClosed is called.
        GirlKingdom.sendUIMessage(65537, new String[0]);
        settle();
        assertFalse(logs(SDK).contains("login Login"));
        activity.onWebDialogClosed();
        String login = awaitNative(LOGIN);
        // The first argument after 16 is e, 32 hex digits, a bar and 32 more hex digits; the
        // second is 36 characters of hex digits and dashes.
        assertTrue(login, login.matches("_doUserLogin\\(16, e[0-9a-f]{32}\\|[0-9a-f]{32}, [0-9a-f-]{36}\\)"));
        // Example: for _doUserLogin(16, eA|B, C) the arguments are eA|B, C, and once the comma
        // becomes a bar ysdkInfo must equal eA|B|C.
        assertEquals(login.substring(LOGIN.length(), login.length() - 1).replace(", ", "|"), ysdkInfo());

        // Clearing the log lets awaitNative see only the new call, and once armed a second 65537
        // logs in without the dialog being closed.
        ShadowLog.clear();
        GirlKingdom.sendUIMessage(65537, new String[0]);
        awaitNative(LOGIN);
    }

    @Test
    public void failedLoginToastsAndTriesAgainAfter300ms() throws Exception {
        DDSanguo activity = start(DDSanguo.class, "").get();
        // A failed login shows a toast at once and schedules a new login 300 ms later, which the
        // test checks at 299 ms and at 300 ms.
        activity.onLoginFailed("denied", null);
        assertEquals("账户登陆失败", ShadowToast.getTextOfLatestToast());
        idleFor(299);
        assertFalse(logs(SDK).contains("login Login"));
        idleFor(1);
        assertTrue(logs(SDK).contains("login Login"));
        awaitNative(LOGIN);
    }

    @Test
    public void reloginMessageToastsLogsOutAndLogsInAgain() throws Exception {
        start(DDSanguo.class, "");
        // A 65538 sent before any 65537 is ignored, so no toast appears.
        GirlKingdom.sendUIMessage(65538, new String[] {"ignored while unarmed"});
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        GirlKingdom.sendUIMessage(65537, new String[0]);
        GirlKingdom.sendUIMessage(65538, new String[] {"Session expired"});
        settle();
        // Once armed, 65538 shows its first argument as a toast, logs out, and logs in again 300
        // ms later.
        assertEquals("Session expired", ShadowToast.getTextOfLatestToast());
        assertTrue(logs(SDK).contains("logout LoginOut"));
        idleFor(300);
        awaitNative(LOGIN);
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        DDSanguo activity = start(DDSanguo.class, "").get();
        GirlKingdom.sendUIMessage(65537, new String[0]);
        settle();
        activity.onWebDialogClosed();
        awaitNative(LOGIN);
        assertNotNull(ysdkInfo());
        // 1538 logs out and clears the user info.
        GirlKingdom.sendUIMessage(1538, new String[0]);
        settle();
        assertTrue(logs(SDK).contains("logout LoginOut"));
        assertNull(ysdkInfo());
        // A later dialog close does not log in again, so the login count stays at 1.
        activity.onWebDialogClosed();
        settle();
        assertEquals(1, count(SDK, "login Login"));
    }

    @Test
    public void roleDataNeedsSixArgumentsWithTheLastFiveFilled() throws Exception {
        start(DDSanguo.class, "");
        // Only this message reaches setRoleData: the next one has five arguments, and the one
        // after has an empty third argument.
        GirlKingdom.sendUIMessage(65539, new String[] {"", "z1", "Zone", "r9", "Ann", "12"});
        GirlKingdom.sendUIMessage(65539, new String[] {"", "z1", "Zone", "r9", "Ann"});
        GirlKingdom.sendUIMessage(65539, new String[] {"", "z1", "", "r9", "Ann", "13"});
        settle();
        // The logged order r9 Ann 12 z1 Zone is arguments 3, 4, 5, 1 and 2; the first argument may
        // be empty.
        assertEquals(Arrays.asList("setRoleData r9 Ann 12 z1 Zone"), logs(SDK).subList(3, logs(SDK).size()));
    }

    @Test
    public void purchasePaysInFenAndHandsThePurchaseOverAfter1s() throws Exception {
        DDSanguo activity = start(DDSanguo.class, "").get();
        // 513 starts a payment: productMoney 6 reaches the SDK's pay entry as 600, and the IAPId
        // p7|2|3|4|5|6 shows up there as 2_3_4_7.
        send(activity, 513, "IAPId", "p7|2|3|4|5|6", "productMoney", 6);
        settle();
        assertTrue(logs(SDK).contains("pay 600 元宝 1 2_3_4_7 http://pay.example:8081/login_server/billing"));
        // The purchase reaches native code exactly 1000 ms after the payment: none at 999 ms, one
        // at 1000 ms.
        idleFor(999);
        assertEquals(0, count("cocos2dcpp", "_addPurcharse("));
        idleFor(1);
        // The handed-over purchase carries the literals 1234 and 5678, the full IAPId, a number
        // and e.
        assertTrue(awaitNative("_addPurcharse(").matches("_addPurcharse\\(1234, 5678, p7\\|2\\|3\\|4\\|5\\|6, \\d+, e\\)"));

        // With a four-field IAPId no second pay entry is logged; the purchase goes straight to
        // native code with empty first values, the amount 6 and Unknown.
        send(activity, 513, "IAPId", "a|b|c|d", "productMoney", 6);
        awaitNative("_addPurcharse(, , a|b|c|d, 6, Unknown)");
        assertEquals(1, count(SDK, "pay "));
    }

    @Test
    public void finishingAPurchaseVerifiesIt() throws Exception {
        // 514 finishes the purchase, and native code sees it as _onVerifyRes with 0 and the IAPId.
        send(start(DDSanguo.class, "").get(), 514, "IAPId", "p7|2|3|4|5|6");
        awaitNative("_onVerifyRes(0, p7|2|3|4|5|6)");
    }

    @Test
    public void nativeQueriesAnswerFromThePriceTable() throws Exception {
        start(DDSanguo.class, "");
        // The known id returns 98 when given -1 and 12 when given 1200, while an unlisted number
        // or another package prefix returns -1.
        assertEquals(98, nativeQuery(GirlKingdom.class, "getSProductCNY2", "com.solnoto.girlkingdom3", -1));
        assertEquals(12, nativeQuery(GirlKingdom.class, "getSProductCNY2", "com.solnoto.girlkingdom3", 1200));
        assertEquals(-1, nativeQuery(GirlKingdom.class, "getSProductCNY2", "com.solnoto.girlkingdom8", -1));
        assertEquals(-1, nativeQuery(GirlKingdom.class, "getSProductCNY2", "com.other.girlkingdom3", -1));
        // Package config 1 holds the int 6 and config 2 the string e; config 4 returns null.
        assertEquals(6, ((GirlKingdom.PackageConfig) nativeQuery(GirlKingdom.class, "getSPackageConfig", 1)).getIntValue());
        assertEquals("e", ((GirlKingdom.PackageConfig) nativeQuery(GirlKingdom.class, "getSPackageConfig", 2)).getStringValue());
        assertNull(nativeQuery(GirlKingdom.class, "getSPackageConfig", 4));
        assertEquals(0x103, GirlKingdom.getPackageType());
    }

    @Test
    public void lifecycleIsForwardedToTheSdk() throws Exception {
        ActivityController<DDSanguo> controller = start(DDSanguo.class, "");
        // After the startup calls, each lifecycle step is forwarded to the SDK once and in order.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onResume", "onPause", "onStop", "onDestroy"),
                logs(SDK).subList(3, logs(SDK).size()));
    }

    @Test
    public void analyticsReachUmeng() throws Exception {
        // The static mock lasts only for this try block, so other tests see the real
        // MobclickAgent.
        try (MockedStatic<MobclickAgent> umeng = Mockito.mockStatic(MobclickAgent.class)) {
            ActivityController<DDSanguo> controller = start(DDSanguo.class, "");
            DDSanguo activity = controller.get();
            GirlKingdom.umeng_event("open");
            GirlKingdom.umeng_event("open", "shop");
            GirlKingdom.umeng_profileSignIn("u1");
            // The two-argument sign-in reaches MobclickAgent with its arguments swapped: ("acc",
            // "u1") becomes ("u1", "acc").
            GirlKingdom.umeng_profileSignIn("acc", "u1");
            GirlKingdom.umeng_profileSignOff();
            // A signal report becomes reportError with the message Fatal signal 11 (SIGSEGV) plus
            // a trailing space, and also onKillProcess.
            GirlKingdom.onSignal(11, "SIGSEGV");
            // Pausing triggers MobclickAgent.onPause, which is verified below together with the
            // onResume from start.
            controller.pause();
            umeng.verify(() -> MobclickAgent.onResume(activity));
            umeng.verify(() -> MobclickAgent.onEvent(activity, "open"));
            umeng.verify(() -> MobclickAgent.onEvent(activity, "open", "shop"));
            umeng.verify(() -> MobclickAgent.onProfileSignIn("u1"));
            umeng.verify(() -> MobclickAgent.onProfileSignIn("u1", "acc"));
            umeng.verify(MobclickAgent::onProfileSignOff);
            umeng.verify(() -> MobclickAgent.reportError(eq(activity),
                    argThat((Throwable t) -> t.getMessage().equals("Fatal signal 11 (SIGSEGV) "))));
            umeng.verify(() -> MobclickAgent.onKillProcess(activity));
            umeng.verify(() -> MobclickAgent.onPause(activity));
        }
    }

    @Test
    public void behaviorAndFeedbackPostToTheEventHandler() throws Exception {
        DDSanguo activity = start(DDSanguo.class, "").get();
        new Cocos2dxBehavior(activity).behaviorBeginLogEvent("e", "l");
        new Cocos2dxBehavior(activity).behaviorEndLogEvent("e", "l");
        new Cocos2dxBehavior(activity).behaviorLogEvent("e", "l");
        new Cocos2dxBehavior(activity).behaviorLogEventWithLabel("e", "k", "v");
        new Cocos2dxFeedback(activity).showFeedbackDialog();
        // The looper is not run here, so every message is still queued and hasMessages can see
        // each what value.
        for (int what : new int[] {1025, 1026, 1027, 1028, 1281}) {
            assertTrue(activity.getEventHandler().hasMessages(what));
        }
    }
}
