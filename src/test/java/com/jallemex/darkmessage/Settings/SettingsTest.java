/*
 * Robolectric test of SettingsActivity, opened from the profile page's settings icon. The online
 * switch writes account_info/online_status and an isOnlineBlock flag in shared preferences.
 * Sign-out first asks in a dialog, then signs out of FirebaseAuth and starts SplashScreen. press
 * taps a button in the latest dialog by its label.
 */
package com.jallemex.darkmessage.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.jallemex.darkmessage.Home.RootScreen;
import com.jallemex.darkmessage.Profile.ProfileTest;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.Splash.SplashScreen;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class SettingsTest extends RootScreen {

    /** Taps the button of the dialog on screen that reads exactly this. */
    public static void press(String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively and by substring, so the loop below clicks
        // only Buttons whose text equals the label exactly; if none match, nothing is clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof Button && ((Button) v).getText().toString().equals(label)) v.performClick();
        idle();
    }

    @Test
    public void switchHidesMyOnlineStateAndSignOutAsksFirstThenGoesToSplash() throws Exception {
        // The profile is paused first, as it would be while settings covers it.
        ProfileTest.profile().pause().get().findViewById(R.id.settingsIcon).performClick();
        ActivityController<SettingsActivity> settings = launch(SettingsActivity.class, nextStarted());
        SwitchCompat online = settings.get().findViewById(R.id.switchOnlineSettingsActivity);
        assertTrue(online.isChecked());
        online.performClick();
        idle();
        assertFalse(online.isChecked());
        assertEquals(false, get("Users/" + me + "/account_info/online_status"));
        // With the default false, this passes only if isOnlineBlock was stored as true.
        assertTrue(app.getSharedPreferences("com.jallemex.darkmessage", 0).getBoolean("isOnlineBlock", false));
        settings.pause().resume(); // coming back does not show me online again
        idle();
        assertFalse(online.isChecked());
        assertEquals(false, get("Users/" + me + "/account_info/online_status"));
        online.performClick();
        idle();
        assertEquals(true, get("Users/" + me + "/account_info/online_status"));
        // With the default true, this passes only if the flag was stored as false, not merely
        // missing.
        assertFalse(app.getSharedPreferences("com.jallemex.darkmessage", 0).getBoolean("isOnlineBlock", true));

        settings.get().findViewById(R.id.signOutButtonSettings).performClick();
        press("İptal");
        // Cancel leaves the same user signed in.
        assertEquals(me, FirebaseAuth.getInstance().getUid());
        settings.get().findViewById(R.id.signOutButtonSettings).performClick();
        press("Çık");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = nextStarted();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        // The splash intent clears the task, so no earlier screen is left behind it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
