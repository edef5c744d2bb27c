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

import java.util.HashMap;

/**
 * Displays application settings and allows toggling online status.
 */
public final class SettingsActivity extends AppCompatActivity {

    public FirebaseAuth auth;

    public DatabaseReference databaseReference;

    private HashMap _$_findViewCache;

    private void setupListeners() {
        View view = findCachedView(ResourceIds.ViewIds.signOutButtonSettings);
        Button button = (Button) view;
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View it) {
                new com.h.a.a.a_2.a_3(SettingsActivity.this)
                        .a("Çıkış Yap")
                        .b("Bu hesaptan çıkış yapmak istediğine emin misin?")
                        .e("İptal")
                        .d("#590C0C")
                        .c("Çık")
                        .f("#FFA9A7A8")
                        .a(R.drawable.warninggif)
                        .a(true)
                        .a((com.h.a.a.b_2) new com.h.a.a.b_2() {

                            @Override
                            public final void a() {
                                AppState.Companion.markOffline(SettingsActivity.this);
                                getAuth().signOut();
                                Intent loginIntent = new Intent(SettingsActivity.this, SplashScreen.class);
                                loginIntent.addFlags(67108864 | 268435456 | 32768);
                                startActivity(loginIntent);
                            }
                        })
                        .b((com.h.a.a.b_2) new com.h.a.a.b_2() {

                            @Override
                            public final void a() {
                            }
                        })
                        .a();
            }
        });

        View view2 = findCachedView(ResourceIds.ViewIds.backImageSettings);
        ImageView imageView = (ImageView) view2;
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View it) {
                finish();
            }
        });

        View view3 = findCachedView(ResourceIds.ViewIds.switchOnlineSettingsActivity);
        SwitchCompat switchCompat = (SwitchCompat) view3;
        switchCompat.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View it) {
                SwitchCompat switchOnlineSettingsActivity = (SwitchCompat) findCachedView(ResourceIds.ViewIds.switchOnlineSettingsActivity);
                SwitchCompat switchOnlineSettingsActivity2 = (SwitchCompat) findCachedView(ResourceIds.ViewIds.switchOnlineSettingsActivity);
                switchOnlineSettingsActivity.setChecked(switchOnlineSettingsActivity2.isChecked());
            }
        });

        View view4 = findCachedView(ResourceIds.ViewIds.switchOnlineSettingsActivity);
        SwitchCompat switchCompat2 = (SwitchCompat) view4;
        switchCompat2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                SharedPreferences.Editor edit = getSharedPreferences("com.jallemex.darkmessage", 0).edit();
                SwitchCompat switchOnlineSettingsActivity = (SwitchCompat) findCachedView(ResourceIds.ViewIds.switchOnlineSettingsActivity);
                if (switchOnlineSettingsActivity.isChecked()) {

                    OnlineBlockSetting.companion.setOnlineBlocked(false);
                    edit.putBoolean("isOnlineBlock", false);
                    AppState.Companion.markOnline(SettingsActivity.this);
                } else {

                    OnlineBlockSetting.companion.setOnlineBlocked(true);
                    edit.putBoolean("isOnlineBlock", true);
                    AppState.Companion.markOffline(SettingsActivity.this);
                }
                edit.apply();
            }
        });
    }

    private void loadOnlineStatus() {
        DatabaseReference userRef = databaseReference.child("Users");
        FirebaseAuth firebaseAuth = auth;
        FirebaseUser userInfo = firebaseAuth.getCurrentUser();
        userRef.child(userInfo.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    Object userObj = snapshot.getValue(UserAccountPair.class);
                    UserAccountPair user = (UserAccountPair) userObj;
                    SwitchCompat switchOnlineSettingsActivity = (SwitchCompat) findCachedView(ResourceIds.ViewIds.switchOnlineSettingsActivity);
                    Boolean onlineStatus = user.getAccount_info().getOnline_status();
                    switchOnlineSettingsActivity.setChecked(onlineStatus.booleanValue());
                } else {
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
        FirebaseAuth instance = FirebaseAuth.getInstance();
        auth = instance;
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference reference = firebaseDatabase.getReference();
        databaseReference = reference;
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
        AppState.Companion.markOnline(this);
        loadOnlineStatus();
    }

    public View findCachedView(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final FirebaseAuth getAuth() {
        FirebaseAuth firebaseAuth = auth;
        return firebaseAuth;
    }
}
