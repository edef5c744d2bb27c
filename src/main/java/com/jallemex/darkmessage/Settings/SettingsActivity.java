/*
 * Drives a settings screen with three controls, all wired once in setupListeners after the layout
 * is set. A sign-out button asks for confirmation, then marks the user offline, signs out of
 * Firebase Auth and restarts the app at SplashScreen in a new task. A back image closes the
 * screen. An online switch stores its inverse as isOnlineBlock in shared preferences, copies it
 * into OnlineBlockSetting and marks the user online or offline through AppState. onResume marks
 * the user online and reads the user's record once to set the switch, and onPause marks the user
 * offline.
 */
package com.jallemex.darkmessage.Settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.Splash.SplashScreen;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.OnlineBlockSetting;

import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;
import java.util.HashMap;

/**
 * Displays application settings and allows toggling online status.
 */
public final class SettingsActivity extends AppCompatActivity {

    /**
     * Set in onCreate; supplies the current user's uid for loadOnlineStatus and performs the
     * sign-out.
     */
    public FirebaseAuth auth;

    public DatabaseReference databaseReference;

    /**
     * Created lazily by findCachedView and maps a view id to its view, so each id is searched in
     * the layout only once.
     */
    private HashMap viewCache;

    /**
     * Must run after setContentView, because every control is looked up through findCachedView and
     * would not be found before the layout is inflated.
     */
    private void setupListeners() {
        Button button = (Button) findCachedView(ResourceIds.ViewIds.signOutButtonSettings);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The dialog is cancellable, so dismissing it or pressing the negative button
                // leaves the user signed in; only the positive button acts.
                new FancyGifDialog.Builder(SettingsActivity.this)
                        .setTitle("Çıkış Yap")
                        .setMessage("Bu hesaptan çıkış yapmak istediğine emin misin?")
                        .setNegativeBtnText("İptal")
                        .setPositiveBtnBackground("#590C0C")
                        .setPositiveBtnText("Çık")
                        .setNegativeBtnBackground("#FFA9A7A8")
                        .setGifResource(R.drawable.warninggif)
                        .isCancellable(true)
                        .OnPositiveClicked(new FancyGifDialogListener() {

                            @Override
                            public final void OnClick() {
                                // The user is marked offline before signOut, while the current
                                // user is still signed in.
                                AppState.Companion.markOffline(SettingsActivity.this);
                                getAuth().signOut();
                                Intent loginIntent = new Intent(SettingsActivity.this, SplashScreen.class);
                                // Clearing the task removes this screen and everything below it,
                                // so Back from SplashScreen cannot return to a signed-out settings
                                // page.
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                            }
                        })
                        .OnNegativeClicked(new FancyGifDialogListener() {

                            @Override
                            public final void OnClick() {
                            }
                        })
                        .build();
            }
        });

        ImageView imageView = (ImageView) findCachedView(ResourceIds.ViewIds.backImageSettings);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                finish();
            }
        });

        SwitchCompat switchCompat = (SwitchCompat) findCachedView(ResourceIds.ViewIds.switchOnlineSettingsActivity);
        switchCompat.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                SwitchCompat switchOnlineSettingsActivity = (SwitchCompat) findCachedView(ResourceIds.ViewIds.switchOnlineSettingsActivity);
                switchOnlineSettingsActivity.setChecked(switchOnlineSettingsActivity.isChecked());
            }
        });

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Uses the same preferences file and key that SplashScreen reads at startup to
                // restore OnlineBlockSetting.
                SharedPreferences.Editor edit = getSharedPreferences("com.jallemex.darkmessage", MODE_PRIVATE).edit();
                SwitchCompat switchOnlineSettingsActivity = (SwitchCompat) findCachedView(ResourceIds.ViewIds.switchOnlineSettingsActivity);
                // A checked switch means online is allowed, so the stored flag is the inverse:
                // checked stores isOnlineBlock false, and unchecked stores true.
                if (switchOnlineSettingsActivity.isChecked()) {

                    OnlineBlockSetting.companion.setOnlineBlocked(false);
                    edit.putBoolean("isOnlineBlock", false);
                    AppState.Companion.markOnline(SettingsActivity.this);
                } else {

                    OnlineBlockSetting.companion.setOnlineBlocked(true);
                    edit.putBoolean("isOnlineBlock", true);
                    AppState.Companion.markOffline(SettingsActivity.this);
                }
                // apply saves in the background; the in-memory OnlineBlockSetting and AppState
                // calls above already took effect.
                edit.apply();
            }
        });
    }

    /**
     * Reads Users/<uid> once, not as a live listener, and assumes a signed-in user because
     * getCurrentUser is used without a check.
     */
    private void loadOnlineStatus() {
        DatabaseReference userRef = databaseReference.child("Users");
        FirebaseUser currentUser = auth.getCurrentUser();
        userRef.child(currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    UserAccountPair user = snapshot.getValue(UserAccountPair.class);
                    SwitchCompat switchOnlineSettingsActivity = (SwitchCompat) findCachedView(ResourceIds.ViewIds.switchOnlineSettingsActivity);
                    Boolean onlineStatus = user.getAccount_info().getOnline_status();
                    // setChecked fires onCheckedChanged only when the value changes. Loading
                    // therefore also rewrites the preference and online state: if the stored
                    // status is false after onResume marked the user online, the switch turns off,
                    // isOnlineBlock becomes true and the user is marked offline.
                    switchOnlineSettingsActivity.setChecked(onlineStatus.booleanValue());
                } else {
                    // A user without a record gets a short toast, and the switch keeps its
                    // previous state.
                    Toast.makeText(SettingsActivity.this, "Kullanıcı bilgileri getirilirken bir hata oluştu!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Both Firebase handles are set here, before setupListeners and before onResume calls
        // loadOnlineStatus, which need them.
        auth = FirebaseAuth.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        setupListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState.Companion.markOffline(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the user online first, so the load that follows can turn the user back offline if
        // the stored status says so.
        AppState.Companion.markOnline(this);
        loadOnlineStatus();
    }

    /**
     * If findViewById returns null, null is stored, and the next call finds no cached view and
     * searches the layout again.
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

    /**
     * Gives the dialog's anonymous listener access to the sign-out handle.
     */
    public final FirebaseAuth getAuth() {
        return auth;
    }
}
