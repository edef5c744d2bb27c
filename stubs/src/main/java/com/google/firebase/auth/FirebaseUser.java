// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {
    private final String uid;
    final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Always succeeds here; Firebase may refuse it when the sign-in is old.
     */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().delete(this);
        TaskCompletionSource<Void> t = new TaskCompletionSource<>();
        t.setResult(null);
        return t.getTask();
    }

    /** Fails, as Firebase does, unless the auth service finds the credential's code to be the one it sent. */
    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        TaskCompletionSource<Void> t = new TaskCompletionSource<>();
        if (PhoneAuthProvider.holds(credential)) t.setResult(null);
        else t.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                "The sms verification code used to create the phone auth credential is invalid. Please resend the verification code sms and be sure use the verification code provided by the user."));
        return t.getTask();
    }
}
