package com.solnoto.girlkingdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GooglePlayTest extends GameTest {
    private static final String STORE = "BillingStandIn";

    /**
     * Returns only after "_endSkuDetails()" is logged, so every test begins once the inventory
     * query and its price and purchase hand-overs are done.
     */
    private GirlKingdom startWithInventory(String products) throws InterruptedException {
        GirlKingdom activity = start(GirlKingdom.class, products).get();
        awaitNative("_endSkuDetails()");
        return activity;
    }

    @Test
    public void inventoryHandsOverPricesAndPurchasesAndConsumesAnonymousOnes() throws Exception {
        store.addProduct("gem1", "$0.99");
        store.addProduct("gem2", "$1.99");
        store.addProduct("gem9", "$9.99");
        store.addOwned("gem1", "GPA.1", "gem1|42");
        // An owned purchase with empty order id and payload. Together with gem1's, the test
        // expects exactly one consume and exactly one hand-over.
        store.addOwned("gem2", "", "");
        // gem3 has no price in the store and gem9 is never asked for, so only gem1 and gem2 may
        // reach _addSkuDetails.
        startWithInventory("gem1,gem2,gem3");
        assertTrue(logs(STORE).contains("getSkuDetails com.galvelio.doudou inapp [gem1, gem2, gem3]"));
        assertTrue(awaitNative("_addSkuDetails(gem1, $0.99, ").contains("\"productId\":\"gem1\""));
        awaitNative("_addSkuDetails(gem2, $1.99, ");
        assertEquals(0, count("cocos2dcpp", "_addSkuDetails(gem9"));
        assertTrue(awaitNative("_addPurcharse(GPA.1, , gem1|42, ").contains("\"productId\":\"gem1\""));
        await(STORE, "consumePurchase ");
        settle();
        assertEquals(1, count(STORE, "consumePurchase "));
        assertEquals(1, count("cocos2dcpp", "_addPurcharse("));
    }

    @Test
    public void withoutTheStoreBillingIsDroppedAndPurchasesDoNothing() throws Exception {
        // Built directly rather than through start(), so the test expects the store's log to stay
        // empty and a buy to produce nothing.
        GirlKingdom activity = Robolectric.buildActivity(GirlKingdom.class).setup().get();
        settle();
        send(activity, 513, "productId", "gem1", "IAPId", "gem1|42");
        settle();
        assertEquals(0, count("cocos2dcpp", "_addPurcharse("));
        assertTrue(logs(STORE).isEmpty());
    }

    @Test
    public void purchaseFailsUnpaidSucceedsPaidAndRestartsBillingWhenItCannotStart() throws Exception {
        GirlKingdom activity = startWithInventory("gem1");
        send(activity, 513, "productId", "gem1", "IAPId", "gem1|42");
        awaitNative("_addPurcharse(, , gem1|42, 1, Unable to buy item)");

        store.payNext();
        send(activity, 513, "productId", "gem1", "IAPId", "gem1|43");
        settle();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending.billing.PURCHASE", screen.getAction());

        // No result was fed back for the previous buy. This one must end with code 6, a second
        // _initGooglePay() and a new getPurchases query.
        send(activity, 513, "productId", "gem1", "IAPId", "gem1|44");
        awaitNative("_addPurcharse(, , gem1|44, 6, Can not pay.)");
        assertEquals(2, count("cocos2dcpp", "_initGooglePay()"));
        await(STORE, "getPurchases");
    }

    @Test
    public void paidPurchaseIsHandedOver() throws Exception {
        GirlKingdom activity = startWithInventory("gem1");
        store.payNext();
        send(activity, 513, "productId", "gem1", "IAPId", "gem1|43");
        settle();
        shadowOf(activity).callOnActivityResult(65552, Activity.RESULT_OK, shadowOf(app).getNextStartedActivity());
        assertTrue(awaitNative("_addPurcharse(GPA.1, , gem1|43, ").contains("\"developerPayload\":\"gem1|43\""));
    }

    @Test
    public void verifyConsumesTheOwnedPurchase() throws Exception {
        GirlKingdom activity = startWithInventory("gem1");
        // "gem1" and "|42" both get 6, and "gem1|42" with nothing owned gets 8. Once a purchase
        // with that payload is owned, verify answers 0 and consumes it exactly once.
        send(activity, 514, "IAPId", "gem1");
        awaitNative("_onVerifyRes(6, gem1)");
        send(activity, 514, "IAPId", "|42");
        awaitNative("_onVerifyRes(6, |42)");
        send(activity, 514, "IAPId", "gem1|42");
        awaitNative("_onVerifyRes(8, gem1|42)");
        store.addOwned("gem1", "GPA.7", "gem1|42");
        send(activity, 514, "IAPId", "gem1|42");
        awaitNative("_onVerifyRes(0, gem1|42)");
        assertEquals(1, count(STORE, "consumePurchase "));
    }
}
