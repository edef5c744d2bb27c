/*
 * Robolectric tests of start-up routing. SplashScreen weighs the network state, the
 * READ_PHONE_STATE permission, the signed-in user and the account_info record, and starts
 * WelcomeActivity, BanActivity or PhoneCheckActivity next. WelcomeActivity either goes on to
 * RootActivity and saves device info, or plays music for a signed-out user. account seeds the
 * record the splash reads, and splash() launches the screen and lets 1100 ms pass before the test
 * reads the next started intent.
 */
package com.jallemex.darkmessage.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.jallemex.darkmessage.AppTest;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.Register.PhoneCheckActivity;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.SystemDialogs.BanActivity;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.MediaPlayerHolder;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

public class StartUpTest extends AppTest {

    private void permitPhoneState() {
        // The grant is made on the shadow application, so a later permission check by the app
        // succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static void account(String uid, boolean banned, boolean verified) {
        // ban_reason is "Spam" only for banned accounts. The nickname is always ayse and the
        // avatar is always 1, which the loaded-user test checks.
        Map<String, Object> info = new HashMap<>();
        info.put("user_id", uid);
        info.put("nickname", "ayse");
        info.put("banned", banned);
        info.put("ban_reason", banned ? "Spam" : "");
        info.put("verified_number", verified);
        put("Users/" + uid + "/account_info", info);
        put("Users/" + uid + "/user_info/avatar", 1);
    }

    private ActivityController<SplashScreen> splash() throws InterruptedException {
        ActivityController<SplashScreen> controller = launch(SplashScreen.class, new Intent(app, SplashScreen.class));
        idleFor(1100);
        return controller;
    }

    @Test
    public void signedOutPermittedUserGoesToWelcome() throws Exception {
        permitPhoneState();
        splash();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedInUserIsLoadedAndVerifiedOneGoesOn() throws Exception {
        permitPhoneState();
        String uid = signUp("ayse@example.com");
        account(uid, false, true);
        splash();
        // The splash loads account and user info into AppState; a verified, unbanned user still
        // goes to WelcomeActivity next.
        assertEquals("ayse", AppState.Companion.getCurrentAccount().getNickname());
        assertEquals(Integer.valueOf(1), AppState.Companion.getCurrentUserInfo().getAvatar());
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bannedAccountGoesToBanActivityWithItsReason() throws Exception {
        account(signUp("ban@example.com"), true, true);
        splash();
        Intent ban = nextStarted();
        assertEquals(BanActivity.class.getName(), ban.getComponent().getClassName());
        // The reason travels as the banReason extra and BanActivity shows it.
        assertEquals("Spam", ban.getStringExtra("banReason"));

        BanActivity screen = launch(BanActivity.class, ban).get();
        assertEquals("Spam", ((TextView) screen.findViewById(ResourceIds.ViewIds.reasonBanText)).getText().toString());
        // BanActivity starts the player held by MediaPlayerHolder.
        assertTrue(MediaPlayerHolder.MediaPlayerController.isPlaying());
    }

    @Test
    public void unverifiedAccountGoesToPhoneCheck() throws Exception {
        account(signUp("new@example.com"), false, false);
        splash();
        assertEquals(PhoneCheckActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedInUserWithoutRecordIsSignedOut() throws Exception {
        permitPhoneState();
        signUp("ghost@example.com");
        splash();
        // A signed-in user with no account_info is signed out and sent to WelcomeActivity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deviceOfABannedSimIsBannedWhenSignedOut() throws Exception {
        permitPhoneState();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // No one is signed in. The device's SIM serial matches the last_sim_serial of a banned
        // account, and that match alone routes to BanActivity.
        shadowOf(telephony).setSimSerialNumber("8990011");
        account("bannedUid", true, true);
        put("Users/bannedUid/account_info/last_sim_serial", "8990011");
        splash();
        assertEquals(BanActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsTheDialogWhoseOkClosesTheApp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen screen = splash().get();
        // The dialog is found by the tag the splash shows it under; its OK button must finish the
        // splash.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("OpenedCheckInternetDialog");
        assertNotNull(dialog);
        ((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionIsAskedWithTheCounterAndDenialShowsTheDialog() throws Exception {
        SplashScreen screen = splash().get();
        // The permission is not granted here, so the splash requests it with request code 1; the
        // test replies with the same code and a denial.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("AddedPermissionDialog"));
    }

    @Test
    public void welcomeSavesTheDeviceInfoOfASignedInUserAndGoesToRoot() throws Exception {
        permitPhoneState();
        String uid = signUp("dev@example.com");
        account(uid, false, true);
        ActivityController<WelcomeActivity> welcome = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        assertEquals(RootActivity.class.getName(), nextStarted().getComponent().getClassName());
        welcome.pause().stop().destroy(); // releases a player it never prepared
        // Waits for last_ip with up to 50 checks 100 ms apart, about 5 seconds in all.
        for (int i = 0; i < 50 && get("Users/" + uid + "/account_info/last_ip") == null; i++) idleFor(100);
        assertEquals("127.0.0.1", get("Users/" + uid + "/account_info/last_ip"));
        assertNotNull(get("Users/" + uid + "/account_info/last_active"));
        assertEquals(com.jaredrummler.android.device.DeviceName.getDeviceName(), get("Users/" + uid + "/account_info/last_system"));
    }

    @Test
    public void welcomePlaysItsMusicForASignedOutUserAndReleasesIt() throws Exception {
        ActivityController<WelcomeActivity> welcome = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        // For a signed-out user WelcomeActivity starts the player on launch, and destroy must stop
        // it.
        assertTrue(MediaPlayerHolder.MediaPlayerController.isPlaying());
        welcome.pause().stop().destroy();
        assertTrue(!MediaPlayerHolder.MediaPlayerController.isPlaying());
    }
}
