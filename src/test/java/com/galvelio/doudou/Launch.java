/*
 * Registers BillingStandIn as the bind target for com.android.vending and builds the activity
 * class named by the activity system property through setup. It then runs the main looper in steps
 * while log output goes to standard output.
 */
package com.galvelio.doudou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the activity named by -Dactivity under Robolectric, the host here, as a device would:
 * the Play Store's billing stand-in is there to bind, the activity is created, started and resumed,
 * and the main looper runs past the 2 s logo. The log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "BillingService"), new BillingStandIn(RuntimeEnvironment.getApplication()));
        // A missing property makes Class.forName throw NullPointerException, and a class that is
        // not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> activity = Class.forName(System.getProperty("activity")).asSubclass(Activity.class);
        Robolectric.buildActivity(activity).setup();
        // Thirty 100 ms steps move the clock 3 s, past the logo's 2 s, and each 20 ms real sleep
        // gives billing threads time to post before the next step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
