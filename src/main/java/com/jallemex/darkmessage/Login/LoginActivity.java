/*
 * Checks an e-mail and password form, signs in with Firebase Auth and on success restarts the app
 * at SplashScreen in a fresh task. Validation stops at the first failing check and marks only that
 * field. Views come from findCachedView, which looks each id up once.
 */
package com.jallemex.darkmessage.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.Splash.SplashScreen;
import com.jallemex.darkmessage.utils.AppUtils;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.ConnectionErrorDialogHolder;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.LoadingDialogHolder;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.LoginErrorDialogHolder;

import java.util.HashMap;

/**
 * Sign-in screen: e-mail and password.
 */
public final class LoginActivity extends AppCompatActivity {

    public FirebaseAuth auth;

    /**
     * View id to View, created lazily by findCachedView.
     */
    private HashMap viewCache;

    private void setupButtons() {
        findCachedView(ResourceIds.ViewIds.loginBackContainer).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        findCachedView(ResourceIds.ViewIds.signInButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                signIn();
            }
        });
    }

    /**
     * Clears earlier field errors, then checks in order: a valid e-mail, a non-empty password, a
     * network connection. The loading dialog opens only when all three pass.
     */
    private void signIn() {
        String email = ((EditText) findCachedView(ResourceIds.ViewIds.inputEmail)).getText().toString().trim();
        // The password is not trimmed, so leading and trailing spaces count.
        String password = ((EditText) findCachedView(ResourceIds.ViewIds.inputPassword)).getText().toString();
        ((TextInputLayout) findCachedView(ResourceIds.ViewIds.inputEmailLayout)).setErrorEnabled(false);
        ((TextInputLayout) findCachedView(ResourceIds.ViewIds.inputPasswordLayout)).setErrorEnabled(false);
        if (!AppUtils.Helpers.isValidEmail(email)) {
            showError(ResourceIds.ViewIds.inputEmailLayout, "Geçerli bir e-posta adresi gir!");
        } else if (password.isEmpty()) {
            showError(ResourceIds.ViewIds.inputPasswordLayout, "Şifreni gir!");
        } else if (!AppUtils.Helpers.isNetworkConnected(this)) {
            ConnectionErrorDialogHolder.ConnectionErrorDisplay.showConnectionError(getSupportFragmentManager());
        } else {
            LoadingDialogHolder.LoadingDialogController.showLoading(getSupportFragmentManager());
            auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {

                @Override
                public final void onComplete(Task<AuthResult> task) {
                    // The loading dialog is hidden on both outcomes before the screen routes on.
                    LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                    if (task.isSuccessful()) {
                        // Splash checks the signed-in account (ban, verified number) and routes it on
                        Intent intent = new Intent(LoginActivity.this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // With the flags above, the new task replaces the whole back stack, so
                        // Back cannot return to the login screen.
                        startActivity(intent);
                        finish();
                    } else {
                        LoginErrorDialogHolder.LoginErrorDisplay.showLoginError(getSupportFragmentManager());
                    }
                }
            });
        }
    }

    private void showError(int layoutId, String message) {
        TextInputLayout layout = (TextInputLayout) findCachedView(layoutId);
        layout.setErrorEnabled(true);
        layout.setError(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        auth = FirebaseAuth.getInstance();
        setupButtons();
    }

    /**
     * Looks the view up once and keeps it in viewCache. A null result is stored too, but it reads
     * as missing and is looked up again next time.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
