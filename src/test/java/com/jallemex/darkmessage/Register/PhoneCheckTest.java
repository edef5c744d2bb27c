package com.jallemex.darkmessage.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.jallemex.darkmessage.AppTest;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.ResourceIds.ViewIds;
import com.jallemex.darkmessage.Splash.SplashScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests for phone number verification after sign-up: sending and checking the code, refusals, and
 * removing the account.
 */
public class PhoneCheckTest extends AppTest {

    private PhoneCheckActivity screen;
    private String uid;

    /** Signs up through the screens, then types the number on the phone check and asks for the code. */
    private void sendCode(String number) throws InterruptedException {
        // Signs up through the earlier screens, then opens the phone check with the intent they
        // produced.
        screen = launch(PhoneCheckActivity.class, SignUpTest.signUpThroughScreens("ali@example.com", "Ali")).get();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        EditText input = (EditText) screen.findViewById(ViewIds.inputPhoneNumber);
        // Focus is set here as a user's tap would set it. Another test checks that sending also
        // works with nothing focused.
        shadowOf(screen).setCurrentFocus(input); // the user taps the field
        input.setText(number);
        assertTrue(screen.findViewById(ViewIds.inputPhoneButton).isEnabled());
        screen.findViewById(ViewIds.inputPhoneButton).performClick();
        idleFor(1500); // the SMS comes
    }

    private void enterCode(String code) {
        ((EditText) screen.findViewById(ViewIds.inputCode)).setText(code);
        screen.findViewById(ViewIds.inputCodeButton).performClick();
        idle();
    }

    private boolean progressShowing() {
        // The progress dialog counts as showing only if the fragment exists, has a dialog, and
        // that dialog is showing.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AddedProgressBarFragment");
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    @Test
    public void sentCodeVerifiesTheNumber() throws Exception {
        sendCode("5551234567");
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.inputCode).getVisibility());
        assertFalse(progressShowing());
        // The number is typed without a country code and sent with +90, so "5551234567" becomes
        // "+905551234567".
        enterCode(PhoneAuthProvider.getLastSmsCode("+905551234567"));
        assertEquals(true, get("Users/" + uid + "/account_info/verified_number"));
        assertEquals("+905551234567", get("Users/" + uid + "/account_info/phone_number"));
        // A successful check also writes the messaging token before moving on to RootActivity.
        assertNotNull(get("Users/" + uid + "/account_info/fcm_token"));
        assertEquals(RootActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void codeTypedByHandIsCheckedByTheAuthService() throws Exception {
        screen = launch(PhoneCheckActivity.class, SignUpTest.signUpThroughScreens("ali@example.com", "Ali")).get();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The screen's callbacks are swapped before sending. The automatic completion is dropped,
        // so only the typed code can verify the number, and the other events still reach the
        // screen.
        PhoneAuthProvider.OnVerificationStateChangedCallbacks own = screen.callbacks;
        screen.callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() { // this phone does not read the SMS itself
            public void onVerificationCompleted(PhoneAuthCredential credential) {
            }

            public void onVerificationFailed(FirebaseException e) {
                own.onVerificationFailed(e);
            }

            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                own.onCodeSent(verificationId, token);
            }
        };
        shadowOf(screen).setCurrentFocus(screen.findViewById(ViewIds.inputPhoneNumber));
        ((EditText) screen.findViewById(ViewIds.inputPhoneNumber)).setText("5551234567");
        screen.findViewById(ViewIds.inputPhoneButton).performClick();
        idleFor(1500);
        enterCode(PhoneAuthProvider.getLastSmsCode("+905551234567"));
        assertEquals(true, get("Users/" + uid + "/account_info/verified_number"));
        assertEquals(RootActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void codeIsSentWithNoFieldFocusedPastUsersWithoutANumber() throws Exception {
        // veli has no phone_number. The in-use check must pass over such users and still send the
        // code.
        put("Users/veli/account_info/nickname", "Veli"); // signed up, number not verified yet
        screen = launch(PhoneCheckActivity.class, SignUpTest.signUpThroughScreens("ali@example.com", "Ali")).get();
        ((EditText) screen.findViewById(ViewIds.inputPhoneNumber)).setText("5551234567"); // typed while no view has focus
        screen.findViewById(ViewIds.inputPhoneButton).performClick();
        idleFor(1500);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.inputCode).getVisibility());
    }

    @Test
    public void instantVerificationWithoutACodeKeepsTheScreen() throws Exception {
        sendCode("5551234567");
        // The credential has no SMS code. The screen must stay open and keep the code field shown.
        java.lang.reflect.Constructor<PhoneAuthCredential> instant = PhoneAuthCredential.class.getDeclaredConstructor(String.class, String.class);
        instant.setAccessible(true); // the auth service's credential when it verifies the number without an SMS
        screen.callbacks.onVerificationCompleted(instant.newInstance(null, null));
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.inputCode).getVisibility());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        sendCode("5551234567");
        String code = PhoneAuthProvider.getLastSmsCode("+905551234567");
        // This picks a code that is sure to differ from the one sent.
        enterCode(code.equals("000000") ? "111111" : "000000");
        assertEquals("Girdiğiniz kod hatalı!", ShadowToast.getTextOfLatestToast());
        // verified_number stays false, the value set at sign-up.
        assertEquals(false, get("Users/" + uid + "/account_info/verified_number"));
        assertNull(nextStarted());
    }

    @Test
    public void numberInUseIsRefused() throws Exception {
        // Another account already holds the number in the same +90 form.
        put("Users/other/account_info/phone_number", "+905551234567");
        sendCode("5551234567");
        assertEquals("Bu telefon numarası kullanımda!", ((TextInputLayout) screen.findViewById(ViewIds.inputPhoneNumberLayout)).getError());
        assertEquals(View.GONE, screen.findViewById(ViewIds.inputCode).getVisibility());
    }

    @Test
    public void failedVerificationClosesTheProgressDialog() throws Exception {
        // A malformed number makes verification fail. The progress dialog must close and the code
        // field stay hidden.
        sendCode("555 123 45");
        assertFalse(progressShowing());
        assertEquals(View.GONE, screen.findViewById(ViewIds.inputCode).getVisibility());
    }

    @Test
    public void removeAccountDeletesItAndRestarts() {
        screen = launch(PhoneCheckActivity.class, SignUpTest.signUpThroughScreens("ali@example.com", "Ali")).get();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        screen.findViewById(ViewIds.removeAccountTV).performClick();
        idle();
        // Removal deletes the user record, the nickname's User_Ids entry and the auth user, then
        // restarts from the splash screen.
        assertNull(get("Users/" + uid));
        assertNull(get("User_Ids/Ali"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SplashScreen.class.getName(), nextStarted().getComponent().getClassName());
    }
}
