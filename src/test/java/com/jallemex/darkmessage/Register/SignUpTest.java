/*
 * Robolectric tests of registration through the screens a new user sees. WelcomeActivity's sign-up
 * button starts RegisterActivity, the helper fills and sends the form, and each test reads the
 * outcome from the next started intent, the database and FirebaseAuth. signUpThroughScreens leaves
 * the RegisterActivity it used in register, so a test can read the form's errors after the call
 * returns.
 */
package com.jallemex.darkmessage.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.jallemex.darkmessage.AppTest;
import com.jallemex.darkmessage.ResourceIds.ViewIds;
import com.jallemex.darkmessage.Splash.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SignUpTest extends AppTest {

    /**
     * Holds the RegisterActivity built by the latest signUpThroughScreens call; each call replaces
     * it.
     */
    static Activity register;

    /** A new user's way in: Welcome, "Kayıt Ol", the form filled and sent; returns the screen started next. */
    static Intent signUpThroughScreens(String email, String nickname) {
        ActivityController<WelcomeActivity> welcome = launch(WelcomeActivity.class, null);
        welcome.get().findViewById(ViewIds.goSignUp).performClick();
        welcome.pause().stop(); // covered by the next screen
        // The register screen is built from the intent that the Welcome click started.
        register = launch(RegisterActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        ((EditText) register.findViewById(ViewIds.inputEmail)).setText(email);
        ((EditText) register.findViewById(ViewIds.inputNickname)).setText(nickname);
        ((EditText) register.findViewById(ViewIds.inputPassword)).setText("secret123");
        ((EditText) register.findViewById(ViewIds.inputPasswordAgain)).setText("secret123");
        ((CheckBox) register.findViewById(ViewIds.acceptCheckBox)).setChecked(true);
        // idle lets the sign-up work finish. The return value is null when the form was refused
        // and no screen was started.
        register.findViewById(ViewIds.signUpButton).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void signUpWritesTheAccountThenAsksForThePhone() {
        Intent next = signUpThroughScreens("ali@example.com", "Ali");
        assertEquals(PhoneCheckActivity.class.getName(), next.getComponent().getClassName());
        // PhoneCheckActivity is told through the state extra that it serves a new account.
        assertEquals("new", next.getStringExtra("state"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Ali", get("Users/" + uid + "/account_info/nickname"));
        // The new account starts unverified at degree 0, and User_Ids maps the nickname to the new
        // uid. The degree is read through Number so any stored numeric type passes.
        assertEquals(false, get("Users/" + uid + "/account_info/verified_number"));
        assertEquals(0L, ((Number) get("Users/" + uid + "/user_info/user_degree")).longValue());
        assertEquals(uid, get("User_Ids/Ali"));
    }

    @Test
    public void takenNicknameIsRefused() {
        // The nickname is already indexed to another uid, so the form must show the in-use error,
        // start nothing and leave no user signed in.
        put("User_Ids/Ali", "someoneElse");
        assertNull(signUpThroughScreens("ali@example.com", "Ali"));
        assertEquals("Kullanıcı adı kullanımda!", ((TextInputLayout) register.findViewById(ViewIds.inputNicknameLayout)).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
