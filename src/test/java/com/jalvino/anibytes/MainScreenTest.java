/*
 * Checks the splash and main screens under Robolectric: the splash hands off to the main screen,
 * and the first-start notice leads to the storage request and appears once. It also covers rate,
 * share and more-apps links, the stored notification setting and back. Most tests start through
 * startMain, which grants storage and waits for the scan; the notice test builds the screen
 * directly so it sees the ungranted first start. Stored preferences persist between steps within
 * one test, which the notice and settings tests depend on.
 */
package com.jalvino.anibytes;

import static com.jalvino.anibytes.AppTestSupport.startMain;
import static com.jalvino.anibytes.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jalvino.anibytes.Activity.CleanerWAActivity;
import com.jalvino.anibytes.Activity.SplashActivity;
import com.jalvino.anibytes.Utils.SharedPreferencesManager;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The same key the reminder receiver reads; when nothing is stored, that receiver treats it as
     * on.
     */
    private static final String NOTIFICATION_PREF = "com.richlabs.statussavercleaner.user_notification_pref";

    @Test
    public void splashOpensMainScreenAndFinishes() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first TextView under the content view is taken as the splash's label and must show
        // the app name.
        TextView shown = AppTestSupport.find(splash.findViewById(android.R.id.content), TextView.class);
        assertEquals(splash.getString(R.string.app_name), shown.getText().toString());
        // The splash finishes by itself; waitUntil idles the main looper until it does, for up to
        // 20 seconds.
        waitUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CleanerWAActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noticeShowsOnFirstStartOnlyAndItsYesAsksForStorage() {
        // Built directly rather than through startMain, so no permission is granted and the
        // first-start notice appears.
        CleanerWAActivity main = Robolectric.buildActivity(CleanerWAActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        ShadowActivity.PermissionsRequest before = shadowOf(main).getLastRequestedPermission();

        notice.findViewById(R.id.btn_yes).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Comparing with the request seen before the tap shows the yes button made a new request.
        assertNotSame(before, asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertFalse(notice.isShowing());

        int shown = ShadowDialog.getShownDialogs().size();
        // A second main screen in the same test shows no new dialog, because the first start was
        // recorded in stored state.
        Robolectric.buildActivity(CleanerWAActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateShowsToastThenOpensStorePage() throws Exception {
        CleanerWAActivity main = startMain();
        // Rating shows a toast asking for five stars and opens the app's store page.
        main.findViewById(R.id.starlayout).performClick();
        assertEquals("Please rate 5 stars!", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.jalvino.anibytes", intent.getDataString());
    }

    @Test
    public void shareOpensChooserWithAppText() throws Exception {
        CleanerWAActivity main = startMain();
        main.findViewById(R.id.sharebtn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the end of the shared text is checked, the store address ending in this app's id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.jalvino.anibytes"));
    }

    @Test
    public void moreAppsOpensItsAddress() throws Exception {
        CleanerWAActivity main = startMain();
        main.findViewById(R.id.moreapps).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://apps.example/download/index.html", intent.getDataString());
    }

    @Test
    public void settingsSwitchShowsAndStoresTheNotificationPreference() throws Exception {
        CleanerWAActivity main = startMain();
        main.findViewById(R.id.settingsButton).performClick();
        // Nothing is stored yet, so the switch starts checked, matching the default the receiver
        // uses.
        Switch unset = ShadowDialog.getLatestDialog().findViewById(R.id.notification_switch);
        assertTrue(unset.isChecked());

        unset.setChecked(false);
        // Reading with default true and getting false proves the change was written at once.
        assertFalse(SharedPreferencesManager.getBooleanPreference(NOTIFICATION_PREF, true));

        main.findViewById(R.id.settingsButton).performClick();
        Switch stored = ShadowDialog.getLatestDialog().findViewById(R.id.notification_switch);
        // Reopening the dialog reads the stored false, and setting it back is checked with the
        // opposite default.
        assertFalse(stored.isChecked());
        stored.setChecked(true);
        assertTrue(SharedPreferencesManager.getBooleanPreference(NOTIFICATION_PREF, false));
    }

    @Test
    public void backLeavesTheMainScreen() throws Exception {
        CleanerWAActivity main = startMain();
        // Back finishes the main screen rather than going to another screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
