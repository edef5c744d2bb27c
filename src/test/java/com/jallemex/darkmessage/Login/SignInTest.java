/*
 * Drives sign-in from the welcome screen through the login form. signIn registers one account,
 * taps through to LoginActivity, submits the email with a given password and returns the login
 * screen. The tests then check who is signed in, what activity was started next, and which error
 * dialog fragment is showing.
 */
package com.jallemex.darkmessage.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.jallemex.darkmessage.AppTest;
import com.jallemex.darkmessage.ResourceIds.ViewIds;
import com.jallemex.darkmessage.Splash.SplashScreen;
import com.jallemex.darkmessage.Splash.WelcomeActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SignInTest extends AppTest {

    /** Welcome, "Giriş Yap", the pair typed and sent; returns the login screen. */
    private LoginActivity signIn(String password) {
        // The account is registered with secret123, and each test submits either that or another
        // password.
        FirebaseAuth.addAccount("ali@example.com", "secret123", "uidAli");
        ActivityController<WelcomeActivity> welcome = launch(WelcomeActivity.class, null);
        welcome.get().findViewById(ViewIds.goSignIn).performClick();
        // The welcome screen is paused and stopped before the login screen launches, as happens
        // when it is covered.
        welcome.pause().stop(); // covered by the next screen
        // The intent the button started is launched, so the real LoginActivity runs with it.
        LoginActivity login = launch(LoginActivity.class, nextStarted()).get();
        ((EditText) login.findViewById(ViewIds.inputEmail)).setText("ali@example.com");
        ((EditText) login.findViewById(ViewIds.inputPassword)).setText(password);
        login.findViewById(ViewIds.signInButton).performClick();
        // idle lets the sign-in result reach the screen before the caller asserts.
        idle();
        return login;
    }

    private static boolean showing(LoginActivity login, String tag) {
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(tag);
        // True only when a fragment exists under the tag and its dialog is currently showing.
        return dialog != null && dialog.getDialog().isShowing();
    }

    @Test
    public void signInGoesOnThroughSplash() {
        signIn("secret123");
        assertEquals("uidAli", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(SplashScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsLoginError() {
        LoginActivity login = signIn("wrong");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(showing(login, "AddedLoginErrorFragment"));
        assertNull(nextStarted());
    }

    @Test
    public void noNetworkShowsConnectionError() {
        // A null active network reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = signIn("secret123");
        assertTrue(showing(login, "AddedConnectionErrorDialog"));
        // No user is signed in even though the password was correct.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
