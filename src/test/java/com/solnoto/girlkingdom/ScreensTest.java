/*
 * Drives the game's screens under Robolectric. GirlKingdom is tested for its login and register
 * dialog: field checks, the _doUserLogin calls it makes and how a later result message reopens or
 * closes it, plus the web notice panel. DDSanguo is tested for the share and rate dialog with the
 * events it logs, and for the back-press exit dialog. The tests push UI messages through
 * sendUIMessage or send, call settle() so posted work runs, and then read views, started intents,
 * toasts or awaited native log lines.
 */
package com.solnoto.girlkingdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvelio.doudou.DDSanguo;

import doudou.com.qszs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends GameTest {
    private static final String NOTICE = "https://example.com/notice";
    /**
     * The store web page that the share text ends with and that rating falls back to when the
     * market intent cannot start.
     */
    private static final String WEB_LINK = "https://play.google.com/store/apps/details?id=com.galvelio.doudou";

    /**
     * Adds a made-up resolver entry for exactly this intent to Robolectric's package manager, so a
     * lookup for a handler now finds one. Before this, no app resolves the intent.
     */
    private void canHandle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "some.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Reads the default fill colour of the field's current background state. It throws
     * ClassCastException if that drawable is not a GradientDrawable.
     */
    private static int color(EditText field) {
        return ((GradientDrawable) field.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /** Types into the shown login dialog, presses the button, and returns the fields marked. */
    private static String submit(RegDialog dialog, int button, String user, String pass1, String pass2) throws Exception {
        View view = dialog.getView();
        // Selection is cleared first, so only the fields this click marks are reported. Names are
        // joined in id order with no separator, so "" means none was marked and "etUseretPass1"
        // means two were.
        String marked = "";
        for (int id : new int[] {R.id.etUser, R.id.etPass1, R.id.etPass2}) {
            ((EditText) view.findViewById(id)).setSelected(false);
        }
        ((EditText) view.findViewById(R.id.etUser)).setText(user);
        ((EditText) view.findViewById(R.id.etPass1)).setText(pass1);
        ((EditText) view.findViewById(R.id.etPass2)).setText(pass2);
        view.findViewById(R.id.etUser).requestFocus();
        view.findViewById(button).performClick();
        // Lets work posted by the click run before the selection is read.
        settle();
        for (int id : new int[] {R.id.etUser, R.id.etPass1, R.id.etPass2}) {
            if (view.findViewById(id).isSelected()) marked += view.getResources().getResourceEntryName(id);
        }
        return marked;
    }

    private static RegDialog openLogin(GirlKingdom activity) throws Exception {
        // The first string, gst12345, is the id that the guest login later passes to _doUserLogin.
        GirlKingdom.sendUIMessage(65537, new String[] {"gst12345", "", ""});
        settle();
        return activity.getRegDialog();
    }

    @Test
    public void loginDialogChecksItsFieldsThenLogsInRegistersOrPlaysAsGuest() throws Exception {
        // A device id is set before start. The second test sets none and expects the guest button
        // hidden.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("350000000000001");
        GirlKingdom activity = start(GirlKingdom.class, "").get();
        RegDialog first = openLogin(activity);
        assertTrue(first.getDialog().isShowing());
        // Opening again replaces the dialog: the first one is no longer added and only the new one
        // shows.
        RegDialog dialog = openLogin(activity);
        assertFalse(first.isAdded());
        assertTrue(dialog.getDialog().isShowing());
        View view = dialog.getView();
        EditText user = view.findViewById(R.id.etUser);
        assertEquals("Log in", ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.etPass2).getVisibility());
        assertEquals("Play as guest 12345", ((Button) view.findViewById(R.id.btnGuest)).getText().toString());

        // Rejected names are "ab" (two letters) and "al.ce" (a dot), and the rejected password is
        // "12". A marked field is drawn in a different colour from an unmarked one.
        assertEquals("etUser", submit(dialog, R.id.btnLogin, "ab", "secret", ""));
        assertNotEquals(color(user), color(view.findViewById(R.id.etPass1)));
        assertEquals("etUser", submit(dialog, R.id.btnLogin, "al.ce", "secret", ""));
        assertEquals("etPass1", submit(dialog, R.id.btnLogin, "alice", "12", ""));
        assertEquals("", submit(dialog, R.id.btnLogin, "alice", "secret", ""));
        // The first argument is 2 for log in, 1 for register and 3 for guest, as the three awaited
        // calls show. A valid login also closes the dialog.
        awaitNative("_doUserLogin(2, alice, secret)");
        assertFalse(dialog.isAdded());

        dialog = openLogin(activity);
        view = dialog.getView();
        // Switches the same dialog to register mode: second password shown, title and user hint
        // changed, and the login button relabelled to go back.
        view.findViewById(R.id.btnRegiste).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.etPass2).getVisibility());
        assertEquals("Create an account", ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("New account (3 or more letters)", ((EditText) view.findViewById(R.id.etUser)).getHint().toString());
        assertEquals("Go to Log in", ((Button) view.findViewById(R.id.btnLogin)).getText().toString());
        // Different passwords mark only the second password field.
        assertEquals("etPass2", submit(dialog, R.id.btnRegiste, "bob", "pw1", "pw2"));
        assertEquals("", submit(dialog, R.id.btnRegiste, "bob", "pw1", "pw1"));
        awaitNative("_doUserLogin(1, bob, pw1)");

        openLogin(activity).getView().findViewById(R.id.btnGuest).performClick();
        // A guest login passes null as the password.
        awaitNative("_doUserLogin(3, gst12345, null)");
    }

    @Test
    public void failedLoginShowsTheDialogAgainMarkedAndSuccessClosesIt() throws Exception {
        GirlKingdom activity = start(GirlKingdom.class, "").get();
        RegDialog dialog = openLogin(activity);
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.btnGuest).getVisibility());
        // Submitting closes the dialog before any answer arrives.
        submit(dialog, R.id.btnLogin, "alice", "secret", "");
        assertFalse(dialog.isAdded());
        // A result carrying an error text shows the same dialog object again, with user and
        // password marked. The empty result below closes it and clears getRegDialog().
        GirlKingdom.sendUIMessage(65538, new String[] {"Wrong password"});
        settle();
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(dialog.getView().findViewById(R.id.etUser).isSelected());
        assertTrue(dialog.getView().findViewById(R.id.etPass1).isSelected());
        GirlKingdom.sendUIMessage(65538, new String[0]);
        settle();
        assertFalse(dialog.isAdded());
        assertNull(activity.getRegDialog());
    }

    @Test
    public void webNoticeShowsThePageAndItsCloseButtonShowsTheLoginDialog() throws Exception {
        GirlKingdom activity = start(GirlKingdom.class, "").get();
        // Login data is sent first; the notice's close button then shows the login dialog.
        GirlKingdom.sendUIMessage(65537, new String[] {"", "", ""});
        // With type 1 the url is loaded and the panel (the WebView's parent) is shown. With type
        // 0, below, the url is loaded but the panel stays hidden.
        send(activity, 770, "type", 1, "url", NOTICE);
        settle();
        WebView web = activity.findViewById(R.id.webview);
        View panel = (View) web.getParent();
        assertEquals(NOTICE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.btnOK).performClick();
        settle();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(activity.getRegDialog().getDialog().isShowing());

        send(activity, 770, "type", 0, "url", NOTICE + "2");
        settle();
        assertEquals(NOTICE + "2", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void shareAndRateOpenTheirTargetsAndReportEachStep() throws Exception {
        DDSanguo activity = start(DDSanguo.class, "").get();
        // Shows a ShareMeDialog under tag "mysharedlg". The text "42" becomes the id in the share
        // sentence.
        send(activity, 273, "text", "42");
        settle();
        View view = ((ShareMeDialog) activity.getFragmentManager().findFragmentByTag("mysharedlg")).getView();
        assertEquals("Rate", ((Button) view.findViewById(R.id.gorate)).getText().toString());
        view.findViewById(R.id.shareme).performClick();
        settle();
        // No app resolves the share intent yet, so a toast is shown instead of an activity being
        // started.
        assertEquals("No app can share this.", ShadowToast.getTextOfLatestToast());

        canHandle(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        send(activity, 273, "text", "42");
        settle();
        ((ShareMeDialog) activity.getFragmentManager().findFragmentByTag("mysharedlg")).getView().findViewById(R.id.shareme).performClick();
        settle();
        // The share click starts a chooser wrapping an ACTION_SEND whose text is the sentence
        // followed by WEB_LINK.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Come and play with me! My id is 42. " + WEB_LINK,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        send(activity, 273, "text", "42");
        settle();
        ((ShareMeDialog) activity.getFragmentManager().findFragmentByTag("mysharedlg")).getView().findViewById(R.id.gorate).performClick();
        settle();
        // Rating first opens the market details URI for the package.
        assertEquals("market://details?id=com.galvelio.doudou", shadowOf(app).getNextStartedActivity().getDataString());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no activity resolves. The market URI now fails, and openRateActivity falls back to the
        // only registered target, WEB_LINK.
        shadowOf(app).checkActivities(true);
        canHandle(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_LINK)));
        activity.openRateActivity();
        assertEquals(WEB_LINK, shadowOf(app).getNextStartedActivity().getDataString());
        // substring(13, length - 1) strips "onUmengEvent(" and ")", for example
        // "onUmengEvent(gorate)" becomes "gorate". Each dialog shown logs sharedlg and each click
        // logs its button. The direct openRateActivity call adds nothing.
        assertEquals("[sharedlg, shareme, sharedlg, shareme, sharedlg, gorate]",
                logs("cocos2dcpp").stream().filter(m -> m.startsWith("onUmengEvent")).map(m -> m.substring(13, m.length() - 1)).toList().toString());
    }

    @Test
    public void twoBackPressesHideTheNoticeOrOpenTheExitDialog() throws Exception {
        DDSanguo activity = start(DDSanguo.class, "").get();
        // One press does nothing visible; only the second press opens the exit dialog.
        activity.onBackPressed();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onBackPressed();
        settle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        assertEquals("Leave the game now?", shadowOf(exit).getMessage().toString());
        assertEquals(R.drawable.icon, shadowOf(exit).getIconId());
        // The negative button only dismisses the dialog; the activity stays.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(exit.isShowing());

        send(activity, 770, "type", 1, "url", NOTICE);
        activity.onBackPressed();
        // While the notice panel shows, two presses hide it and create no new exit dialog, so the
        // latest dialog is still the old one.
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.webview).getParent()).getVisibility());
        assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        activity.onBackPressed();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the panel is hidden, two presses open the exit dialog again, and its positive
        // button ends the app natively.
        awaitNative("_endApp()");
    }
}
