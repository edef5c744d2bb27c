/*
 * Shows a landing screen with buttons that open LoginActivity or RegisterActivity, leaving this
 * screen on the back stack. An auth listener, active between onStart and onStop, sends a signed-in
 * user to RootActivity after asking AppState to fetch the public IP, and closes itself. While no
 * one is signed in, it plays a sound through the shared MediaPlayerController, which onDestroy
 * releases.
 */
package com.jallemex.darkmessage.Splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.Login.LoginActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.Register.RegisterActivity;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.AppUtils;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.MediaPlayerHolder;

import java.util.HashMap;

/**
 * Landing screen allowing users to authenticate or register.
 */
public final class WelcomeActivity extends AppCompatActivity {

    public FirebaseAuth auth;

    private HashMap viewCache;

    public DatabaseReference databaseReference;

    /**
     * Built in onCreate and registered only while started, so it runs again with the current state
     * on each onStart.
     */
    private FirebaseAuth.AuthStateListener authStateListener;

    private void setupButtons() {
        Button signInButton = (Button) findCachedView(ResourceIds.ViewIds.goSignIn);
        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                // This screen is not finished here, so Back from login or registration returns to
                // it.
                startActivity(loginIntent);
            }
        });

        Button signUpButton = (Button) findCachedView(ResourceIds.ViewIds.goSignUp);
        signUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent registerIntent = new Intent(WelcomeActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
            }
        });
    }

    private void setupAuthStateListener() {
        authStateListener = new FirebaseAuth.AuthStateListener() {

            @Override
            public final void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    // The IP fetch is started before RootActivity opens, using this activity as
                    // context.
                    AppState.Companion.fetchPublicIp(WelcomeActivity.this);
                    Intent rootIntent = new Intent(WelcomeActivity.this, RootActivity.class);
                    startActivity(rootIntent);
                    finish();
                } else if (!MediaPlayerHolder.MediaPlayerController.isPlaying()) {
                    MediaPlayerHolder.MediaPlayerController.prepare(WelcomeActivity.this, R.raw.darkmessage);
                    MediaPlayerHolder.MediaPlayerController.play();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        auth = FirebaseAuth.getInstance();

        databaseReference = FirebaseDatabase.getInstance().getReference();

        AppUtils.Helpers.setFullscreen(this);
        setupButtons();
        setupAuthStateListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        auth.addAuthStateListener(authStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        auth.removeAuthStateListener(authStateListener);
    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only here, not in onStop, so it keeps playing while the login or
        // registration screens are on top.
        MediaPlayerHolder.MediaPlayerController.release();
    }
}
