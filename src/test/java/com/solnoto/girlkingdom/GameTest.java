/*
 * Base of the edition tests. Before each test it makes a BillingStandIn for the application. start
 * then registers it as the binder returned for a com.android.vending bind, sets the product list
 * property and builds the activity. Helpers read the log by tag, send Bundles to the activity's
 * event handler, and run the main looper with short sleeps so background threads can catch up.
 */
package com.solnoto.girlkingdom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.vending.billing.BillingStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts an edition as the device would, with the billing stand-in to bind, and reads what the
 * native side and the stand-ins were told from the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected Application app;
    protected BillingStandIn store;

    @Before
    public void makeStore() {
        app = RuntimeEnvironment.getApplication();
        store = new BillingStandIn(app);
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> edition, String products) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), store);
        // Set before the activity is built, so it is already in place during onCreate; the launch
        // test sees it echoed in _allIabProducts.
        System.setProperty("cocos2dcpp.products", products);
        // setup runs create, start, postCreate, resume and visible, so the activity is fully shown
        // on return.
        return Robolectric.buildActivity(edition).setup();
    }

    protected static void send(GirlKingdom activity, int what, Object... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments come in key-value pairs: Integer values become ints and all others are cast to
        // String, so (IAPId, p7, productMoney, 6) gives one string and one int.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) data.putInt((String) keysAndValues[i], (Integer) value);
            else data.putString((String) keysAndValues[i], (String) value);
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(data);
        // sendMessage only queues the message; the handler runs it when the test next idles the
        // main looper.
        activity.getEventHandler().sendMessage(msg);
    }

    protected static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) msgs.add(item.msg);
        return msgs;
    }

    protected static long count(String tag, String prefix) {
        return logs(tag).stream().filter(m -> m.startsWith(prefix)).count();
    }

    /** Runs the main looper and waits for the GL and billing threads for a while. */
    protected static void settle() throws InterruptedException {
        // About 200 ms in all: 20 rounds of running due main-looper tasks and then sleeping 10 ms.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until a message of the tag starts with the prefix, and returns it. */
    protected static String await(String tag, String prefix) throws InterruptedException {
        // Polls for about 5 s, 500 rounds of 10 ms, running the main looper each round, then fails
        // with the tag's whole log.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String msg : logs(tag)) {
                // The earliest matching message wins, so tests clear the log first when they wait
                // for a repeat.
                if (msg.startsWith(prefix)) return msg;
            }
            Thread.sleep(10);
        }
        fail("no " + tag + " message " + prefix + " in " + logs(tag));
        return null;
    }

    protected static String awaitNative(String prefix) throws InterruptedException {
        return await("cocos2dcpp", prefix);
    }
}
