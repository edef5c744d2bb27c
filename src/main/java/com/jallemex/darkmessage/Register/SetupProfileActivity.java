/*
 * Shows and edits the signed-in user's profile, stored in Firebase Realtime Database under
 * Users/<uid>. onCreate inflates the layout, sets up the image loader and Firebase, then starts a
 * live listener that fills in the nickname, nickname colour, signature, avatar and cover from each
 * snapshot. It also wires the buttons: the avatar and cover buttons open PhotoSelectActivity with
 * the stored ids, the colour button recolours the nickname, and save writes the colour and
 * signature back and closes the screen. The avatar and cover ids and the profileShown flag are
 * shared between the listener and the buttons, and onDestroy removes the listener.
 */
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

import kotlin.jvm.internal.Intrinsics;

import com.flask.colorpicker.OnColorSelectedListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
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
    /**
     * Assigned only by initFirebase; the getters throw if they are read before onCreate has run
     * it.
     */
    public FirebaseAuth mAuth;
    public FirebaseUser mUser;
    public DatabaseReference mDatabaseRef;

    /**
     * Avatar number from the latest snapshot, 0 until the first one arrives; both photo buttons
     * pass it to PhotoSelectActivity.
     */
    private int avatarId;

    /**
     * Cover number from the latest snapshot, 0 until the first one arrives; passed to
     * PhotoSelectActivity along with the avatar number.
     */
    private int coverId;

    private int pendingIndex = -1;

    // The live listener on the user's node, removed when the screen is destroyed
    private ValueEventListener userListener;

    // Set once the stored colour and signature are shown; later updates leave the user's edits alone
    private boolean profileShown;

    /**
     * Needs initFirebase to have run first, since it reads mDatabaseRef and mUser to build the
     * path Users/<uid>.
     */
    private final void loadUserProfile()
    {
        DatabaseReference ref = this.mDatabaseRef;

        // throwUninitializedPropertyAccessException throws, so a null reference ends the call here
        // instead of going on.
        if (ref == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("mDatabaseRef");
        }

        ref = ref.child("Users");
        FirebaseUser user = this.mUser;

        if (user == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("mUser");
        }

        ref = ref.child(user.getUid());
        // The listener fires once with the current data and again after every change to the node,
        // so every step below reruns on each update.
        userListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                Intrinsics.checkParameterIsNotNull(snapshot, "p0");
                // A missing user node skips all view updates and only shows a short error toast.
                if (snapshot.exists()) {
                    // Each throwNpe in this branch throws NullPointerException, so a record
                    // lacking account_info, nickname, user_info, user_color, signature, avatar or
                    // cover_photo stops the update at that point.
                    Object value = snapshot.getValue(UserAccountPair.class);
                    if (value == null) {
                        Intrinsics.throwNpe();
                    }

                    Intrinsics.checkExpressionValueIsNotNull(value, "p0.getValue(Authentication::class.java)!!");
                    UserAccountPair userPair = (UserAccountPair) value;
                    TextView nicknameView = (TextView) findCachedView(ResourceIds.ViewIds.nicknameSetupProfile);
                    Intrinsics.checkExpressionValueIsNotNull(nicknameView, "nicknameSetupProfile");
                    AccountInfo accountInfo = userPair.getAccount_info();
                    if (accountInfo == null) {
                        Intrinsics.throwNpe();
                    }

                    String nickname = accountInfo.getNickname();
                    if (nickname == null) {
                        Intrinsics.throwNpe();
                    }

                    nicknameView.setText(nickname);
                    TextView coloredNicknameView = (TextView) findCachedView(ResourceIds.ViewIds.nicknameSetupProfile);
                    UserInfo userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        Intrinsics.throwNpe();
                    }

                    Integer userColor = userInfo.getUser_color();
                    if (userColor == null) {
                        Intrinsics.throwNpe();
                    }

                    // On later snapshots this keeps a colour picked in the dialog but not yet
                    // saved from being overwritten.
                    if (!profileShown) {
                        coloredNicknameView.setTextColor(userColor.intValue());
                    }
                    EditText signatureInput = (EditText) findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                    userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        Intrinsics.throwNpe();
                    }

                    String signature = userInfo.getSignature();
                    if (signature == null) {
                        Intrinsics.throwNpe();
                    }

                    if (!profileShown) {
                        signatureInput.setText(signature);
                    }
                    ImageLoaderConfig.Companion loader = ImageLoaderConfig.Companion;
                    AppState.Companion userManager = AppState.Companion;
                    userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        Intrinsics.throwNpe();
                    }

                    Integer avatar = userInfo.getAvatar();
                    if (avatar == null) {
                        Intrinsics.throwNpe();
                    }

                    // The record stores the avatar as an integer, and AppState turns it into the
                    // image URL that the loader fetches while its progress bar shows.
                    String avatarUrl = userManager.getImageUrl(avatar.intValue());
                    CircularImageView avatarView = (CircularImageView) findCachedView(ResourceIds.ViewIds.avatarSetupProfile);
                    Intrinsics.checkExpressionValueIsNotNull(avatarView, "avatarSetupProfile");
                    loader.loadImage(avatarUrl, avatarView, (ProgressBar) (SetupProfileActivity.this.findCachedView(ResourceIds.ViewIds.progressBarAvatar)));
                    loader = ImageLoaderConfig.Companion;
                    userManager = AppState.Companion;
                    userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        Intrinsics.throwNpe();
                    }

                    Integer coverPhoto = userInfo.getCover_photo();
                    if (coverPhoto == null) {
                        Intrinsics.throwNpe();
                    }

                    // The cover photo goes the same way as the avatar: integer id, then URL, then
                    // loaded into the cover view with its own progress bar.
                    String coverUrl = userManager.getImageUrl(coverPhoto.intValue());
                    ImageView coverView = (ImageView) findCachedView(ResourceIds.ViewIds.coverPhotoSetupProfile);
                    Intrinsics.checkExpressionValueIsNotNull(coverView, "coverPhotoSetupProfile");
                    loader.loadImage(coverUrl, coverView, (ProgressBar)(SetupProfileActivity.this.findCachedView(ResourceIds.ViewIds.progressBarCoverPhoto)));
                    SetupProfileActivity activity = SetupProfileActivity.this;
                    userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        Intrinsics.throwNpe();
                    }

                    Integer avatarValue = userInfo.getAvatar();
                    if (avatarValue == null) {
                        Intrinsics.throwNpe();
                    }

                    // Storing the ids here lets the photo buttons open the picker on the user's
                    // current choices.
                    activity.setAvatarId(avatarValue.intValue());
                    activity = SetupProfileActivity.this;
                    userInfo = userPair.getUser_info();
                    if (userInfo == null) {
                        Intrinsics.throwNpe();
                    }

                    Integer coverValue = userInfo.getCover_photo();
                    if (coverValue == null) {
                        Intrinsics.throwNpe();
                    }

                    activity.setCoverId(coverValue.intValue());
                    // Set only after every field was read without throwing, so a failed first
                    // snapshot lets the next one still fill the colour and signature.
                    profileShown = true;
                } else {
                    Toast.makeText(SetupProfileActivity.this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                Intrinsics.checkParameterIsNotNull(error, "p0");

            }
        });
    }

    /**
     * Must run before loadUserProfile, whose callbacks load images through the shared ImageLoader
     * instance.
     */
    private final void initImageLoader() {
        ImageLoaderConfig config = new ImageLoaderConfig(this);
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Reads views through findCachedView, so it needs setContentView to have run; the save handler
     * also needs initFirebase.
     */
    private final void setupListeners() {
        ((Button)findCachedView(ResourceIds.ViewIds.changeAvatarButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Both photo buttons start the same activity; only the isAvatar flag differs, and
                // both ids are sent either way.
                Intent intent = new Intent(SetupProfileActivity.this, PhotoSelectActivity.class);
                intent.putExtra("isAvatar", true);
                intent.putExtra("avatar", SetupProfileActivity.this.getAvatarId());
                intent.putExtra("cover", SetupProfileActivity.this.getCoverId());
                SetupProfileActivity.this.startActivity(intent);
            }
        });
        ((Button)findCachedView(ResourceIds.ViewIds.changeCoverButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(SetupProfileActivity.this, PhotoSelectActivity.class);
                intent.putExtra("isAvatar", false);
                intent.putExtra("avatar", SetupProfileActivity.this.getAvatarId());
                intent.putExtra("cover", SetupProfileActivity.this.getCoverId());
                SetupProfileActivity.this.startActivity(intent);
            }
        });
        ((Button)findCachedView(ResourceIds.ViewIds.changeColorButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The dialog opens on the toolbar colour resource, not on the nickname's current
                // colour, with a flower wheel at density 12.
                com.flask.colorpicker.builder.ColorPickerDialogBuilder.with((Context)SetupProfileActivity.this).setTitle("Renk Seç").initialColor(ContextCompat.getColor((Context)SetupProfileActivity.this, R.color.toolbar_color)).wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener((com.flask.colorpicker.OnColorSelectedListener)(new com.flask.colorpicker.OnColorSelectedListener() {
                    @Override
                    public final void onColorSelected(int it) {
                        // Choosing a colour on the wheel only shows its int value in a toast; the
                        // nickname changes only when the positive button is pressed.
                        String colorText = String.valueOf(it);
                        Toast.makeText((Context)SetupProfileActivity.this, (CharSequence)colorText, Toast.LENGTH_SHORT).show();
                    }
                })).setPositiveButton((CharSequence)"Seç", (com.flask.colorpicker.builder.ColorPickerClickListener)(new com.flask.colorpicker.builder.ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        ((TextView)findCachedView(ResourceIds.ViewIds.nicknameSetupProfile)).setTextColor(selectedColor);
                    }
                })).setNegativeButton((CharSequence)"İptal", (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null dialog throws NullPointerException here instead of being skipped.
                        if (dialog == null) {
                            Intrinsics.throwNpe();
                        }

                        dialog.dismiss();
                    }
                })).build().show();
            }
        });
        EditText signatureInput = (EditText)this.findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
        Intrinsics.checkExpressionValueIsNotNull(signatureInput, "inputSignatureProfileEdit");
        // The cursor stays hidden, and the click handler below moves the selection to the end of
        // the text.
        signatureInput.setCursorVisible(false);
        ((EditText)this.findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Keeps the cursor at the end of the signature text
                EditText target = (EditText)SetupProfileActivity.this.findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                EditText source = (EditText)SetupProfileActivity.this.findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                Intrinsics.checkExpressionValueIsNotNull(source, "inputSignatureProfileEdit");
                // For a signature of "hello" the length is 5, so the selection is set to position
                // 5, just after the final character.
                target.setSelection(source.getText().length());
            }
        });
        ((Button)findCachedView(ResourceIds.ViewIds.saveButtonProfileEdit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The colour saved is whatever the nickname view shows now: the picked colour, or
                // else the stored one applied from the first snapshot.
                DatabaseReference userColorRef = SetupProfileActivity.this.getDatabaseRef().child("Users").child(SetupProfileActivity.this.getCurrentUser().getUid()).child("user_info").child("user_color");
                TextView textView = (TextView)findCachedView(ResourceIds.ViewIds.nicknameSetupProfile);
                Intrinsics.checkExpressionValueIsNotNull(textView, "nicknameSetupProfile");
                // setValue is asynchronous; the writes are issued and the screen closes below
                // without waiting for them to finish.
                userColorRef.setValue(Integer.valueOf(textView.getCurrentTextColor()));
                // The signature is saved as the field's plain text, already held to 32 characters
                // by the watcher below.
                DatabaseReference signatureRef = SetupProfileActivity.this.getDatabaseRef().child("Users").child(SetupProfileActivity.this.getCurrentUser().getUid()).child("user_info").child("signature");
                EditText signatureText = (EditText)findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                Intrinsics.checkExpressionValueIsNotNull(signatureText, "inputSignatureProfileEdit");
                signatureRef.setValue(signatureText.getText().toString());
                // The live listener still set on this node is removed in onDestroy.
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
                // Throws NullPointerException for a null Editable before any length check.
                if (s == null) {
                    Intrinsics.throwNpe();
                }

                // Drops the last character once the signature reaches the length limit
                if (s.length() > 32) {
                    // With 33 characters the last one is removed, leaving 32. Editing the Editable
                    // calls this watcher again, so a longer paste is cut one character per call
                    // down to 32.
                    s.delete(s.length() - 1, s.length());
                }

                TextView textView = (TextView)findCachedView(ResourceIds.ViewIds.characterCountSignature);
                Intrinsics.checkExpressionValueIsNotNull(textView, "characterCountSignature");
                // The counter shows the length after trimming, so 33 typed characters show as
                // 32/32.
                textView.setText(s.length() + "/32");
            }
        });
    }

    /**
     * Must run before loadUserProfile and before any save, since both build paths from mUser and
     * mDatabaseRef.
     */
    private final void initFirebase() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(auth, "FirebaseAuth.getInstance()");
        this.mAuth = auth;
        auth = this.mAuth;
        FirebaseUser currentUser;

        if (auth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAuth");
        }

        currentUser = auth.getCurrentUser();

        // A signed-out user has no current user, and this throws NullPointerException, so the
        // screen expects a signed-in account.
        if (currentUser == null) {
            Intrinsics.throwNpe();
        }

        this.mUser = currentUser;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(database, "FirebaseDatabase.getInstance()");
        // The root reference; callers add Users/<uid> and the field names themselves.
        DatabaseReference rootRef = database.getReference();
        Intrinsics.checkExpressionValueIsNotNull(rootRef, "FirebaseDatabase.getInstance().reference");
        this.mDatabaseRef = rootRef;
    }

    /**
     * Throws UninitializedPropertyAccessException if initFirebase has not run, and never returns
     * null.
     */
    public final FirebaseUser getCurrentUser() {
        FirebaseUser user = this.mUser;

        if (user == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUser");
        }

        return user;
    }

    public final void setAvatarId(int id) {
        this.avatarId = id;
    }

    /**
     * Same contract as getCurrentUser: throws until initFirebase has stored the root reference.
     */
    public final DatabaseReference getDatabaseRef() {
        DatabaseReference ref = this.mDatabaseRef;

        if (ref == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDatabaseRef");
        }

        return ref;
    }

    public final void setCoverId(int id) {
        this.coverId = id;
    }

    public final int getAvatarId() {
        return this.avatarId;
    }

    /**
     * Maps an Integer view id to the View found for it; created on first use by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Repeated lookups of the same id return the stored view without calling findViewById again.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        // An id with no view stores null, which reads back as a miss, so findViewById is tried
        // again on the next call.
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
        // The layout must be set before any findCachedView call, because a lookup that returns
        // null would leave the caller with no view.
        this.setContentView(R.layout.activity_setup_profile);
        // The order matters: the image loader and Firebase are set up before the listener that
        // uses both, and the listeners come last.
        this.initImageLoader();
        this.initFirebase();
        this.loadUserProfile();
        this.setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the value listener from the same Users/<uid> reference it was added to, so
        // callbacks stop after the screen is gone.
        getDatabaseRef().child("Users").child(getCurrentUser().getUid()).removeEventListener(userListener);
    }
}
