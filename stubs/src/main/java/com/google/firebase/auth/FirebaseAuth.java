// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves:
// accounts (email, password, uid) and the signed-in user live in this process; auth-state listeners are called on
// the main looper when added and on every sign-in or sign-out, as on a phone.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, String[]> ACCOUNTS = new HashMap<>(); // email -> {password, uid}
    private static Handler main;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();
    /**
     * Kept only in this process, so a restarted app starts signed out; Firebase keeps the
     * signed-in user on the device.
     */
    private FirebaseUser user;
    String languageCode;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    static synchronized void post(Runnable r) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(r);
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public String getUid() {
        return user == null ? null : user.getUid();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(() -> { if (listeners.contains(listener)) listener.onAuthStateChanged(this); });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        setUser(null);
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    private synchronized void setUser(FirebaseUser newUser) {
        if (user == newUser) return;
        user = newUser;
        for (AuthStateListener l : listeners) post(() -> { if (listeners.contains(l)) l.onAuthStateChanged(this); });
    }

    /**
     * Sets the user before returning an already completed Task, whereas Firebase completes it
     * later, after the server answers.
     */
    private Task<AuthResult> signedIn(FirebaseUser newUser) {
        setUser(newUser);
        TaskCompletionSource<AuthResult> t = new TaskCompletionSource<>();
        t.setResult(() -> newUser);
        return t.getTask();
    }

    private static Task<AuthResult> failed(Exception e) {
        TaskCompletionSource<AuthResult> t = new TaskCompletionSource<>();
        t.setException(e);
        return t.getTask();
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return failed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        // Firebase fails here with its FirebaseAuthWeakPasswordException subclass; this stub uses
        // the parent class itself.
        if (password.length() < 6)
            return failed(new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"));
        String uid;
        synchronized (ACCOUNTS) {
            // Firebase reports a taken email as FirebaseAuthUserCollisionException; here it is a
            // plain FirebaseAuthException.
            if (ACCOUNTS.containsKey(key))
                return failed(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
            StringBuilder b = new StringBuilder();
            Random r = new SecureRandom();
            while (b.length() < 28) b.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(r.nextInt(62)));
            uid = b.toString();
            ACCOUNTS.put(key, new String[]{password, uid});
        }
        return signedIn(new FirebaseUser(uid, key));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        String[] account;
        synchronized (ACCOUNTS) {
            account = ACCOUNTS.get(key);
        }
        // Firebase reports an unknown email as FirebaseAuthInvalidUserException; here it is a
        // plain FirebaseAuthException.
        if (account == null)
            return failed(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
        if (!account[0].equals(password))
            return failed(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
        return signedIn(new FirebaseUser(account[1], key));
    }

    /** Not Firebase's: adds an account with a known uid, as the console's user import does. */
    public static void addAccount(String email, String password, String uid) {
        synchronized (ACCOUNTS) {
            ACCOUNTS.put(email.trim().toLowerCase(Locale.ROOT), new String[]{password, uid});
        }
    }

    /** Not Firebase's: forgets every account, the signed-in user and the listeners (a fresh process, for tests). */
    public static void reset() {
        synchronized (ACCOUNTS) {
            ACCOUNTS.clear();
        }
        INSTANCE.listeners.clear();
        INSTANCE.user = null;
        main = null;
    }

    /** FirebaseUser.delete(): the account goes, and its user is signed out if signed in. */
    void delete(FirebaseUser deleted) {
        synchronized (ACCOUNTS) {
            ACCOUNTS.remove(deleted.email);
        }
        if (user != null && user.getUid().equals(deleted.getUid())) signOut();
    }
}
