package com.jallemex.darkmessage.Register;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import b.c.b.g;

import com.c.a.e;
import com.g.a.b.d_2;
import com.google.firebase.a.c_2;
import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.o;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jallemex.darkmessage.Profile.PhotoSelectActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.model.AccountInfo;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.model.UserInfo;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.ImageLoaderConfig;

import java.util.HashMap;

public final class SetupProfileActivity extends AppCompatActivity {
    public FirebaseAuth mAuth;
    public o mUser;
    public e_2 mDatabaseRef;

    private int avatarId;

    private int coverId;

    private int pendingIndex = -1;

    private final void loadUserProfile()
    {
        e_2 ref = this.mDatabaseRef;

        if (ref == null)
        {
            b.c.b.g.b("mDatabaseRef");
        }

        ref = ref.a("Users");
        o user = this.mUser;

        if (user == null)
        {
            b.c.b.g.b("mUser");
        }

        ref = ref.a(user.a());
        ref.a((p) (new p() {
            @Override
            public void a(com.google.firebase.a.b_2 snapshot) {
                b.c.b.g.b(snapshot, "p0");
                if (snapshot.a()) {
                    Object value = snapshot.a(UserAccountPair.class);
                    if (value == null) {
                        b.c.b.g.a();
                    }

                    b.c.b.g.a(value, "p0.getValue(Authentication::class.java)!!");
                    UserAccountPair userPair = (UserAccountPair) value;
                    TextView nicknameView = (TextView) findCachedView(ResourceIds.ViewIds.nicknameSetupProfile);
                    b.c.b.g.a(nicknameView, "nicknameSetupProfile");
                    AccountInfo accountInfo = userPair.getAccount_info();
                    if (accountInfo == null) {
                        b.c.b.g.a();
                    }

                    String nickname = accountInfo.getNickname();
                    if (nickname == null) {
                        b.c.b.g.a();
                    }

                    nicknameView.setText((CharSequence) nickname);
                    TextView coloredNicknameView = (TextView) findCachedView(ResourceIds.ViewIds.nicknameSetupProfile);
                    UserInfo userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        b.c.b.g.a();
                    }

                    Integer userColor = userInfo.getUser_color();
                    if (userColor == null) {
                        b.c.b.g.a();
                    }

                    coloredNicknameView.setTextColor(userColor.intValue());
                    EditText signatureInput = (EditText) findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                    userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        b.c.b.g.a();
                    }

                    String signature = userInfo.getSignature();
                    if (signature == null) {
                        b.c.b.g.a();
                    }

                    signatureInput.setText((CharSequence) signature);
                    ImageLoaderConfig.Companion loader = ImageLoaderConfig.Companion;
                    AppState.Companion userManager = AppState.Companion;
                    userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        b.c.b.g.a();
                    }

                    Integer avatar = userInfo.getAvatar();
                    if (avatar == null) {
                        b.c.b.g.a();
                    }

                    String avatarUrl = userManager.getImageUrl(avatar.intValue());
                    CircularImageView avatarView = (CircularImageView) findCachedView(ResourceIds.ViewIds.avatarSetupProfile);
                    b.c.b.g.a(avatarView, "avatarSetupProfile");
                    loader.loadImage(avatarUrl, (ImageView) avatarView, (ProgressBar) (SetupProfileActivity.this.findCachedView(ResourceIds.ViewIds.progressBarAvatar)));
                    loader = ImageLoaderConfig.Companion;
                    userManager = AppState.Companion;
                    userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        b.c.b.g.a();
                    }

                    Integer coverPhoto = userInfo.getCover_photo();
                    if (coverPhoto == null) {
                        b.c.b.g.a();
                    }

                    String coverUrl = userManager.getImageUrl(coverPhoto.intValue());
                    ImageView coverView = (ImageView) findCachedView(ResourceIds.ViewIds.coverPhotoSetupProfile);
                    b.c.b.g.a(coverView, "coverPhotoSetupProfile");
                    loader.loadImage(coverUrl, coverView, (ProgressBar)(SetupProfileActivity.this.findCachedView(ResourceIds.ViewIds.progressBarCoverPhoto)));
                    SetupProfileActivity activity = SetupProfileActivity.this;
                    userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        b.c.b.g.a();
                    }

                    Integer avatarValue = userInfo.getAvatar();
                    if (avatarValue == null) {
                        b.c.b.g.a();
                    }

                    activity.setAvatarId(avatarValue.intValue());
                    activity = SetupProfileActivity.this;
                    userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        b.c.b.g.a();
                    }

                    Integer coverValue = userInfo.getCover_photo();
                    if (coverValue == null) {
                        b.c.b.g.a();
                    }

                    activity.setCoverId(coverValue.intValue());
                } else {
                    Toast.makeText((Context) SetupProfileActivity.this, (CharSequence)"Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void a(c_2 error) {
                b.c.b.g.b(error, "p0");

            }
        }));
    }

    private final void initImageLoader() {
        ImageLoaderConfig config = new ImageLoaderConfig((Context)this);
        d_2.a().a(config.build());
    }

    private final void setupListeners() {
        ((Button)findCachedView(ResourceIds.ViewIds.changeAvatarButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent((Context)SetupProfileActivity.this, PhotoSelectActivity.class);
                intent.putExtra("isAvatar", true);
                intent.putExtra("avatar", SetupProfileActivity.this.getAvatarId());
                intent.putExtra("cover", SetupProfileActivity.this.getCoverId());
                SetupProfileActivity.this.startActivity(intent);
            }
        });
        ((Button)findCachedView(ResourceIds.ViewIds.changeCoverButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent((Context)SetupProfileActivity.this, PhotoSelectActivity.class);
                intent.putExtra("isAvatar", false);
                intent.putExtra("avatar", SetupProfileActivity.this.getAvatarId());
                intent.putExtra("cover", SetupProfileActivity.this.getCoverId());
                SetupProfileActivity.this.startActivity(intent);
            }
        });
        ((Button)findCachedView(ResourceIds.ViewIds.changeColorButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                com.c.a.a.b_2.a((Context)SetupProfileActivity.this).a("Renk Seç").a(ContextCompat.getColor((Context)SetupProfileActivity.this, R.color.toolbar_color)).a(com.c.a.c_2.a_2.FLOWER).b(12).a((com.c.a.e)(new com.c.a.e() {
                    @Override
                    public final void a(int it) {
                        String colorText = String.valueOf(it);
                        Toast.makeText((Context)SetupProfileActivity.this, (CharSequence)colorText, Toast.LENGTH_SHORT).show();
                    }
                })).a((CharSequence)"Seç", (com.c.a.a.a_2)(new com.c.a.a.a_2() {
                    @Override
                    public void a(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        ((TextView)findCachedView(ResourceIds.ViewIds.nicknameSetupProfile)).setTextColor(selectedColor);
                    }
                })).a((CharSequence)"İptal", (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog == null) {
                            b.c.b.g.a();
                        }

                        dialog.dismiss();
                    }
                })).a().show();
            }
        });
        EditText signatureInput = (EditText)this.findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
        g.a(signatureInput, "inputSignatureProfileEdit");
        signatureInput.setCursorVisible(false);
        ((EditText)this.findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Keeps the cursor at the end of the signature text
                EditText target = (EditText)SetupProfileActivity.this.findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                EditText source = (EditText)SetupProfileActivity.this.findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                g.a(source, "inputSignatureProfileEdit");
                target.setSelection(source.getText().length());
            }
        });
        ((Button)findCachedView(ResourceIds.ViewIds.saveButtonProfileEdit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                e_2 userColorRef = SetupProfileActivity.this.getDatabaseRef().a("Users").a(SetupProfileActivity.this.getUser().a()).a("user_info").a("user_color");
                TextView textView = (TextView)findCachedView(ResourceIds.ViewIds.nicknameSetupProfile);
                g.a(textView, "nicknameSetupProfile");
                userColorRef.a(Integer.valueOf(textView.getCurrentTextColor()));
                e_2 signatureRef = SetupProfileActivity.this.getDatabaseRef().a("Users").a(SetupProfileActivity.this.getUser().a()).a("user_info").a("signature");
                EditText signatureText = (EditText)findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                g.a(signatureText, "inputSignatureProfileEdit");
                signatureRef.a((Object) signatureText.getText().toString());
                SetupProfileActivity.this.finish();
            }
        });
        ((EditText)this.findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    g.a();
                }

                // Drops the last character once the signature reaches the length limit
                if (s.length() >= 32) {
                    s.delete(s.length() - 1, s.length());
                }

                TextView textView = (TextView)findCachedView(ResourceIds.ViewIds.characterCountSignature);
                g.a(textView, "characterCountSignature");
                textView.setText((CharSequence)(s.length() + "/32"));
            }
        });
    }

    private final void initFirebase() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        g.a(auth, "FirebaseAuth.getInstance()");
        this.mAuth = auth;
        auth = this.mAuth;
        o currentUser;

        if (auth == null) {
            g.b("mAuth");
        }

        currentUser = auth.a();

        if (currentUser == null) {
            g.a();
        }

        this.mUser = currentUser;
        g_2 database = g_2.a();
        g.a(database, "FirebaseDatabase.getInstance()");
        e_2 rootRef = database.b();
        g.a(rootRef, "FirebaseDatabase.getInstance().reference");
        this.mDatabaseRef = rootRef;
    }

    public final o getUser() {
        o user = this.mUser;

        if (user == null) {
            g.b("mUser");
        }

        return user;
    }

    public final void setAvatarId(int id) {
        this.avatarId = id;
    }

    public final e_2 getDatabaseRef() {
        e_2 ref = this.mDatabaseRef;

        if (ref == null) {
            g.b("mDatabaseRef");
        }

        return ref;
    }

    public final void setCoverId(int id) {
        this.coverId = id;
    }

    public final int getAvatarId() {
        return this.avatarId;
    }

    private HashMap viewCache;

    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public final int getCoverId() {
        return this.coverId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setup_profile);
        this.initImageLoader();
        this.initFirebase();
        this.loadUserProfile();
        this.setupListeners();
    }
}
