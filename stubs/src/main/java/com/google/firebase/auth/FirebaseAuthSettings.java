// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves.
package com.google.firebase.auth;

public class FirebaseAuthSettings {
    FirebaseAuthSettings() {
    }

    /** The next verifyPhoneNumber(phoneNumber, ...) uses this code instead of a random one. */
    public void setAutoRetrievedSmsCodeForPhoneNumber(String phoneNumber, String smsCode) {
        synchronized (PhoneAuthProvider.CODES) {
            PhoneAuthProvider.AUTO_CODES.put(phoneNumber, smsCode);
        }
    }
}
