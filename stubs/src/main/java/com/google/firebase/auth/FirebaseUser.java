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

    public Task<Void> delete() {
        FirebaseAuth.getInstance().delete(this);
        TaskCompletionSource<Void> t = new TaskCompletionSource<>();
        t.setResult(null);
        return t.getTask();
    }
}
