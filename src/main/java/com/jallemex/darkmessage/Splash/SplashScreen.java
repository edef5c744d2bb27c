/*
 * Runs the startup sequence and chooses the first screen. onCreate restores the isOnlineBlock
 * preference into OnlineBlockSetting, animates the logo and text, sets up Firebase and the image
 * loader, and builds an auth listener that is active only between onStart and onStop. Without a
 * network the listener shows NoInternetDialog. Otherwise it starts a timer that reveals a progress
 * bar. A signed-in user's profile is loaded into AppState and passes a ban check and an account
 * check; a signed-out user passes only a ban listener. Both paths end in navigateAfterDelay, which
 * needs READ_PHONE_STATE before moving on to WelcomeActivity.
 */
package com.jallemex.darkmessage.Splash;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.Register.PhoneCheckActivity;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.SystemDialogs.BanActivity;
import com.jallemex.darkmessage.SystemDialogs.NoInternetDialog;
import com.jallemex.darkmessage.model.AccountInfo;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.model.UserInfo;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.AppUtils;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.PermissionDialogHolder;
import com.jallemex.darkmessage.utils.OnlineBlockSetting;
import com.jallemex.darkmessage.utils.ImageLoaderConfig;

import java.util.HashMap;

/**
 * Entry point activity that runs startup checks and decides navigation.
 */
public final class SplashScreen extends AppCompatActivity {

    public FirebaseAuth auth;

    private HashMap viewCache;

    public DatabaseReference mDatabaseReference;

    /**
     * Built in onCreate but registered only in onStart. Firebase calls it on registration with the
     * current state, so each onStart runs the whole check sequence again.
     */
    public FirebaseAuth.AuthStateListener mAuthStateListener;

    private void setupAuthStateListener() {
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {

            @Override
            public final void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                boolean isNetworkConnected = AppUtils.Helpers.isNetworkConnected(SplashScreen.this);
                // Without a network only the dialog is shown: no timer starts and no navigation
                // happens from this callback.
                if (!isNetworkConnected) {
                    NoInternetDialog noInternetDialog = new NoInternetDialog();
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    noInternetDialog.show(supportFragmentManager, "OpenedCheckInternetDialog");
                } else {
                    // The timer runs alongside the checks below and is never cancelled, so it
                    // fires even if navigation starts first.
                    startLoadingIndicatorTimer();
                    if (firebaseAuth.getCurrentUser() != null) {
                        fetchUserProfile();
                    } else {
                        checkBanAndNavigate();
                    }
                }
            }
        };
    }

    /**
     * 3000 ms total with 1000 ms ticks; the ticks do nothing, and after three seconds onFinish
     * makes the progress bar visible.
     */
    private void startLoadingIndicatorTimer() {
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ProgressBar progressBar = (ProgressBar) findCachedView(ResourceIds.ViewIds.splashProgressBar);
                progressBar.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Called only when getCurrentUser is non-null, so the uid lookup has a user. The record is
     * read once.
     */
    private void fetchUserProfile() {
        DatabaseReference userRef = mDatabaseReference.child("Users");
        FirebaseUser user = auth.getCurrentUser();
        userRef.child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The whole record is stored first, then its account_info and user_info parts
                    // are copied into their own AppState fields from that stored pair.
                    AppState.Companion.setCurrentAccountPair((UserAccountPair) snapshot.getValue(UserAccountPair.class));

                    AccountInfo account_info = AppState.Companion.getCurrentAccountPair().getAccount_info();
                    AppState.Companion.setCurrentAccount(account_info);
                    UserInfo user_info = AppState.Companion.getCurrentAccountPair().getUser_info();
                    AppState.Companion.setCurrentUserInfo(user_info);
                    checkBanBeforePhoneCheck();
                } else {
                    // A signed-in user with no record is signed out. If the auth listener is still
                    // registered, it fires again with no user and takes the checkBanAndNavigate
                    // path.
                    getAuth().signOut();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private void checkBanBeforePhoneCheck() {
        AppState.Companion.checkBanned(new AppState.BanCheckCallback() {

            @Override
            public void onBanChecked(boolean banned, String reason) {
                if (banned) {
                    // A banned user goes to BanActivity in a fresh task with the reason under
                    // banReason, and this screen finishes.
                    Intent intent = new Intent(SplashScreen.this, BanActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("banReason", reason);
                    startActivity(intent);
                    finish();
                } else {
                    // Only users who are not banned reach the account check.
                    checkPhoneRegistration();
                }
            }
        });
    }

    private void checkPhoneRegistration() {
        AppState.Companion.loadAccountInfo(new AppState.AccountCheckCallback() {

            @Override
            public void onAccountChecked(boolean hasAccount) {
                if (hasAccount) {
                    // With an account, the sequence continues to the permission gate and then the
                    // one-second navigation.
                    navigateAfterDelay(1000);
                } else {
                    // Without an account, the user is sent to PhoneCheckActivity in a fresh task,
                    // skipping WelcomeActivity.
                    Intent intent = new Intent(SplashScreen.this, PhoneCheckActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Used for signed-out users and again after READ_PHONE_STATE is granted. It gets its result
     * from AppState.listenForBan with this activity as context.
     */
    private void checkBanAndNavigate() {
        AppState.Companion.listenForBan(this, new AppState.BanStatusListener() {

            @Override
            public void onBanStatus(boolean banned, String reason) {
                if (banned) {
                    Intent intent = new Intent(SplashScreen.this, BanActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("banReason", reason);
                    startActivity(intent);
                    finish();
                } else {
                    navigateAfterDelay(1000);
                }
            }
        });
    }

    /**
     * If the permission is missing, this only requests it and returns; the flow resumes in
     * onRequestPermissionsResult. If it is granted, a timer with delay 1000 and interval 1000
     * reaches onFinish after about one second, then opens WelcomeActivity and finishes the splash.
     */
    private void navigateAfterDelay(final long delay) {
        int permissionStatus = ContextCompat.checkSelfPermission(SplashScreen.this, "android.permission.READ_PHONE_STATE");
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, OnlineBlockSetting.Companion.PermissionRequest.getRequestCode());
        } else {

            // Permission granted, proceed with navigation
            new CountDownTimer(delay, 1000) {

                @Override
                public void onFinish() {
                    Intent intent = new Intent(SplashScreen.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

    /**
     * Initializes the shared ImageLoader singleton with this app's configuration before any later
     * screen loads images.
     */
    private void initImageLoader() {
        ImageLoaderConfig config = new ImageLoaderConfig(this);
        ImageLoader.getInstance().init(config.build());
    }

    private void fadeInView(ImageView view) {
        Animation fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
        view.startAnimation(fadeAnimation);
    }

    private void slideUpView(TextView view) {
        Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_up);
        view.startAnimation(slideAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        SharedPreferences preferences = getSharedPreferences("com.jallemex.darkmessage", MODE_PRIVATE);
        // Defaults to false when the key has never been written, i.e. online is not blocked until
        // the settings switch is turned off.
        OnlineBlockSetting.companion.setOnlineBlocked(preferences.getBoolean("isOnlineBlock", false));

        // Apply fullscreen mode
        AppUtils.Helpers.setFullscreen(this);

        // Initialize views
        ImageView logo = (ImageView) findCachedView(ResourceIds.ViewIds.splashLogo);
        fadeInView(logo);
        slideUpView((TextView) findCachedView(ResourceIds.ViewIds.splashUrlText));

        // Initialize Firebase
        auth = FirebaseAuth.getInstance();

        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        // Only creates the listener; nothing runs until onStart registers it.
        setupAuthStateListener();
        initImageLoader();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored.
        if (requestCode != OnlineBlockSetting.Companion.PermissionRequest.getRequestCode()) {
            return;
        }

        // An empty permissions array, as on an interrupted request, counts as a denial and shows
        // the permission dialog. A grant re-enters checkBanAndNavigate, which passes the
        // permission check in navigateAfterDelay this time.
        if ((!(permissions.length == 0)) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkBanAndNavigate();
        } else {
            // Show permission dialog
            PermissionDialogHolder.PermissionDialogController.showPermissionDialog(getSupportFragmentManager());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        auth.addAuthStateListener(mAuthStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listener in onStop stops auth changes from restarting the sequence while
        // the screen is hidden.
        auth.removeAuthStateListener(mAuthStateListener);
    }

    /**
     * Same lazy id-to-view cache as the other screens; a null result is looked up again on the
     * next call.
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

    public final FirebaseAuth getAuth() {
        return auth;
    }
}
