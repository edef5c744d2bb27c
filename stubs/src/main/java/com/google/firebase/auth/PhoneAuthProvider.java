// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves:
// verifyPhoneNumber makes a 6-digit code (or the one set by FirebaseAuthSettings for that number), "sends" it by
// logging it (tag "FirebaseAuth"; getLastSmsCode, not Firebase's, reads it back), then calls onCodeSent and
// onVerificationCompleted on the main looper a second later, as an SMS read by the phone would. A credential made
// by getCredential(verificationId, code) holds only if the code is the one sent for that verification id.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.firebase.FirebaseException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    static final Map<String, String> CODES = new HashMap<>(), AUTO_CODES = new HashMap<>(), SENT = new HashMap<>();

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** Not Firebase's: the last code "sent" to this number, or null. */
    public static String getLastSmsCode(String phoneNumber) {
        synchronized (CODES) {
            return CODES.get(phoneNumber);
        }
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The check the auth service makes of a credential: its code is the one sent for its verification id. */
    static boolean holds(PhoneAuthCredential credential) {
        synchronized (CODES) {
            String sent = SENT.get(credential.verificationId);
            return sent != null && sent.equals(credential.getSmsCode());
        }
    }

    /** The server's answer (an SMS, or a refusal) comes after a round trip, not at once. */
    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, 1000);
    }

    /**
     * Timeout, unit and activity are ignored here; Firebase waits for automatic SMS retrieval only
     * until the timeout.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        if (!phoneNumber.matches("\\+[1-9]\\d{6,14}")) {
            later(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect. Please enter the phone number in a format that can be parsed into E.164 format.")));
            return;
        }
        String code, verificationId = UUID.randomUUID().toString();
        synchronized (CODES) {
            code = AUTO_CODES.get(phoneNumber);
            if (code == null) code = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));
            CODES.put(phoneNumber, code);
            SENT.put(verificationId, code);
        }
        Log.i("FirebaseAuth", "SMS to " + phoneNumber + " (language " + FirebaseAuth.getInstance().languageCode + "): verification code " + code);
        PhoneAuthCredential credential = new PhoneAuthCredential(verificationId, code);
        later(() -> {
            callbacks.onCodeSent(verificationId, new ForceResendingToken());
            // This is always called here; Firebase calls it only when the code is read
            // automatically or verification is instant.
            callbacks.onVerificationCompleted(credential);
        });
    }
}
