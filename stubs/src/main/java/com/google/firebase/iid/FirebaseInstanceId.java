// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which no registry here serves:
// one random registration token per process, shaped like an FCM token.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.Random;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token;

    private FirebaseInstanceId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        Random r = new SecureRandom();
        StringBuilder b = new StringBuilder();
        while (b.length() < 152) b.append(b.length() == 11 ? ":APA91b" : chars.charAt(r.nextInt(64)));
        token = b.toString();
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> t = new TaskCompletionSource<>();
        // This task is complete at once, while Firebase's may complete later.
        t.setResult(() -> token);
        return t.getTask();
    }
}
