/*
 * Lets the signed-in user edit their profile: a nickname and a signature stored in the Firebase
 * Realtime Database, plus links to avatar and cover photo selection. onCreate inflates the layout,
 * captures the FirebaseAuth user and database root, and wires listeners, but the profile data
 * itself arrives later as a sticky EventBus CrewInfo event delivered after registration in
 * onStart, which fills the views. A text watcher keeps the save button active only while a field
 * differs from that stored profile. Saving checks the nickname against every stored user,
 * validates it, rewrites the nickname-to-uid index and the account and signature nodes, and closes
 * the screen once the signature write succeeds.
 */
package com.jallemex.darkmessage.Profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.model.AccountInfo;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.EventModels;
import com.jallemex.darkmessage.utils.AppUtils;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.LoadingDialogHolder;
import com.jallemex.darkmessage.utils.ImageLoaderConfig;

import java.util.HashMap;
import java.util.Objects;

import kotlin.text.Regex;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Views are resolved through findCachedView, and every handler reads the stored profile through
 * getUserDetails, so none of them can run safely before onUserInfo has assigned userDetails.
 */
public final class ProfileEditActivity extends AppCompatActivity {

    /**
     * Raw map from view id to View, created lazily on first lookup so each findViewById runs at
     * most once per id that resolves.
     */
    private HashMap viewCache;
    /**
     * Set in initFirebase; later reads go through getAuth to fetch the current user again at write
     * time.
     */
    public FirebaseAuth auth;

    /**
     * Signed-in user captured once in initFirebase; its uid becomes the value stored under
     * User_Ids when the nickname changes.
     */
    public FirebaseUser user;

    /**
     * Root reference of the default database; all reads and writes below are built from it with
     * child paths.
     */
    public DatabaseReference databaseRef;

    /**
     * Stays null until the sticky CrewInfo event arrives, and it is the baseline that the text
     * watcher and save handler compare edits against.
     */
    public EventModels.CrewInfo userDetails;

    // Enables the save button only when nickname or signature differ from the stored values
    private final TextWatcher textWatcher = new TextWatcher() {
        // Runs for both inputs, so each keystroke re-evaluates both fields; for example, nickname
        // unchanged but signature edited leaves the first check true, fails the second, and falls
        // through to activate the button.
        @Override
        public void afterTextChanged(Editable editable) {
            EditText nicknameInput = (EditText) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEdit);
            if (Objects.equals(nicknameInput.getText().toString(), getUserDetails().getNickname())) {
                EditText signatureInput = (EditText) findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                if (Objects.equals(signatureInput.getText().toString(), getUserDetails().getSignature())) {
                    // Returning here skips the activation below, so the button is inactive only
                    // when both fields match the stored values exactly.
                    AppUtils.Helpers.setSendButtonInactive((Button) findCachedView(ResourceIds.ViewIds.saveButtonProfileEdit), ProfileEditActivity.this);
                    return;
                }
            }
            AppUtils.Helpers.setSendButtonActive((Button) findCachedView(ResourceIds.ViewIds.saveButtonProfileEdit), ProfileEditActivity.this);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    /**
     * Called from onCreate right after the layout is set, because every listener here is attached
     * to a view looked up from that layout.
     */
    private void initListeners() {
        ((EditText) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEdit)).addTextChangedListener(this.textWatcher);
        ((EditText) findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit)).addTextChangedListener(this.textWatcher);

        ((Button) findCachedView(ResourceIds.ViewIds.saveButtonProfileEdit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown before any branch, so each path below that ends the
                // attempt hides it again, whether on a validation error, a completed write, or a
                // failure.
                LoadingDialogHolder.LoadingDialogController.showLoading(getSupportFragmentManager());
                EditText nicknameInput = (EditText) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEdit);
                String nickname = nicknameInput.getText().toString();
                // A changed nickname needs the full validation and index rewrite; an unchanged one
                // falls to the signature-only branch further down.
                if (!Objects.equals(nickname, getUserDetails().getNickname())) {
                    // Reads the whole Users node once, without keeping a listener attached, to
                    // compare the typed nickname with every stored account.
                    getDatabaseRef().child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                // The new nickname must not belong to any other user
                                boolean taken = false;
                                // Stops at the first account whose nickname equals the typed text;
                                // the comparison is exact and case-sensitive, so "Ali" and "ali"
                                // do not collide.
                                for (DataSnapshot child : snapshot.getChildren()) {
                                    UserAccountPair pair = child.getValue(UserAccountPair.class);
                                    if (pair == null) {
                                        throw new NullPointerException();
                                    }

                                    // The typed text is re-read for each account, so the value
                                    // compared is whatever the field holds when the snapshot
                                    // arrives, not when save was tapped.
                                    AccountInfo accountInfo = pair.getAccount_info();
                                    EditText input = (EditText) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                    String typedNickname = input.getText().toString();
                                    if (accountInfo == null) {
                                        throw new NullPointerException();
                                    }

                                    String existingNickname = accountInfo.getNickname();
                                    if (existingNickname == null) {
                                        throw new NullPointerException();
                                    }

                                    if (Objects.equals(typedNickname, existingNickname)) {
                                        taken = true;
                                        break;
                                    }
                                }

                                // Validation runs in a fixed order: taken, then forbidden
                                // characters, then empty, then longer than 12, and only the first
                                // failing rule reports its error.
                                if (taken) {
                                    TextInputLayout nicknameLayout = (TextInputLayout) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                    nicknameLayout.setError("Kullanıcı adı kullanımda!");
                                    nicknameLayout.setErrorEnabled(true);
                                    // The button is switched off here but not on the other error
                                    // paths; the text watcher turns it back on at the next edit
                                    // that differs from the stored values.
                                    LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                    AppUtils.Helpers.setSendButtonInactive((Button) findCachedView(ResourceIds.ViewIds.saveButtonProfileEdit), ProfileEditActivity.this);
                                } else {
                                    // Matches any character outside ASCII letters, digits and
                                    // space, so stripping them and comparing with the original
                                    // detects forbidden input; for example "ali_42" becomes
                                    // "ali42", differs, and is rejected, while "Ali 42" is
                                    // unchanged and passes.
                                    Regex regex = new Regex("[^A-Za-z0-9 ]");
                                    EditText input = (EditText) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                    String noSpecialChar = regex.replace(input.getText().toString(), "");
                                    input = (EditText) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                    if (!Objects.equals(input.getText().toString(), noSpecialChar)) {
                                        LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                        TextInputLayout nicknameLayout = (TextInputLayout) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                        nicknameLayout.setError("Kullanıcı adın uygun olmayan karakterler içeriyor!");
                                        nicknameLayout.setErrorEnabled(true);
                                    } else {
                                        input = (EditText) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                        // Checked after the character filter, since an empty
                                        // string passes that filter unchanged.
                                        if (input.getText().toString().isEmpty()) {
                                            // An empty name would address the whole User_Ids map
                                            LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                            TextInputLayout nicknameLayout = (TextInputLayout) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                            nicknameLayout.setError("Bir kullanıcı adı seç!");
                                            nicknameLayout.setErrorEnabled(true);
                                        } else if (input.getText().toString().length() <= 12) {
                                            // Move the nickname -> uid mapping to the new nickname
                                            DatabaseReference userIds = getDatabaseRef().child("User_Ids");
                                            // Order matters here: the old index entry is removed
                                            // before the new one is written, which matters in
                                            // particular when the old nickname is the key that
                                            // gets reused.
                                            String oldNickname = getUserDetails().getNickname();
                                            if (oldNickname == null) {
                                                throw new NullPointerException();
                                            }

                                            // These writes are fired without waiting on their
                                            // results; only the final signature write reports back
                                            // to the user.
                                            userIds.child(oldNickname).removeValue();
                                            userIds = getDatabaseRef().child("User_Ids");
                                            input = (EditText) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                            // The index maps nickname to uid, using the uid
                                            // captured in initFirebase rather than the one fetched
                                            // for the Users paths below.
                                            userIds.child(input.getText().toString()).setValue(getCurrentUser().getUid());
                                            DatabaseReference users = getDatabaseRef().child("Users");
                                            FirebaseUser currentUser = getAuth().getCurrentUser();
                                            if (currentUser == null) {
                                                throw new NullPointerException();
                                            }

                                            // Updates the nickname inside the user's own
                                            // account_info node so the Users scan above sees it on
                                            // the next save.
                                            DatabaseReference nicknameRef = users.child(currentUser.getUid()).child("account_info").child("nickname");
                                            input = (EditText) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                            nicknameRef.setValue(input.getText().toString());
                                            users = getDatabaseRef().child("Users");
                                            currentUser = getAuth().getCurrentUser();
                                            if (currentUser == null) {
                                                throw new NullPointerException();
                                            }

                                            // The signature is written even if it is unchanged,
                                            // because this path always finishes with the signature
                                            // write whose completion closes the screen.
                                            DatabaseReference signatureRef = users.child(currentUser.getUid()).child("user_info").child("signature");
                                            EditText signatureInput = (EditText) findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                                            signatureRef.setValue(signatureInput.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    // On a successful write the dialog is hidden, a
                                                    // success toast is shown, and the activity closes
                                                    // through onBackPressed.
                                                    if (task.isSuccessful()) {
                                                        LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                                        Toast.makeText(ProfileEditActivity.this, "Bilgilerin başarıyla güncellendi!", Toast.LENGTH_SHORT).show();
                                                        onBackPressed();
                                                    }

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception exception) {
                                                    Toast.makeText(ProfileEditActivity.this, "Bir hata oluştu", Toast.LENGTH_SHORT).show();
                                                    LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                                }
                                            });
                                        } else {
                                            // Reached for names of 13 or more characters; for
                                            // example "abcdefghijkl" (12) saves, while
                                            // "abcdefghijklm" (13) lands here.
                                            LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                            TextInputLayout nicknameLayout = (TextInputLayout) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                            nicknameLayout.setError("Kullanıcı adın en fazla 12 karakterten oluşabilir!");
                                            nicknameLayout.setErrorEnabled(true);
                                        }
                                    }

                                }
                            }
                        }

                        // A cancelled read, such as one denied by database rules, hides the dialog
                        // and shows a generic error toast.
                        @Override
                        public void onCancelled(DatabaseError error) {
                            LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                            Toast.makeText(ProfileEditActivity.this, "Bir hata oluştu", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Nickname unchanged, so only the signature can differ; no nickname validation
                    // or index change is needed on this path.
                    EditText signatureInput = (EditText) findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                    String signature = signatureInput.getText().toString();
                    if (!Objects.equals(signature, getUserDetails().getSignature())) {
                        DatabaseReference users = getDatabaseRef().child("Users");
                        FirebaseUser currentUser = getAuth().getCurrentUser();
                        if (currentUser == null) {
                            throw new NullPointerException();
                        }

                        // Same signature path as in the nickname branch, under Users, the user's
                        // uid, then user_info.
                        DatabaseReference signatureRef = users.child(currentUser.getUid()).child("user_info").child("signature");
                        EditText newSignatureInput = (EditText) findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
                        signatureRef.setValue(newSignatureInput.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                    Toast.makeText(ProfileEditActivity.this, "Bilgilerin başarıyla güncellendi!", Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                Toast.makeText(ProfileEditActivity.this, "Bir hata oluştu", Toast.LENGTH_SHORT).show();
                                LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                            }
                        });
                    } else {
                        // Neither field changed: the dialog is hidden, a toast is shown, and the
                        // screen closes without any database write.
                        LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                        Toast.makeText(ProfileEditActivity.this, "Hiçbir değişiklik yapılmadı", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }

            }
        });
        ((Button) findCachedView(ResourceIds.ViewIds.changeAvatarButton)).setOnClickListener(new View.OnClickListener() {
            // Both photo buttons open PhotoSelectActivity, differing only in the isAvatar flag,
            // and pass the current avatar and cover ids so the other picture can be kept.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileEditActivity.this, PhotoSelectActivity.class);
                intent.putExtra("isAvatar", true);
                intent.putExtra("avatar", getUserDetails().getAvatar());
                intent.putExtra("cover", getUserDetails().getCoverPhoto());
                startActivity(intent);
                // Finishing here means returning from photo selection does not resume this
                // instance, so any unsaved text edits are lost.
                finish();
            }
        });
        ((Button) findCachedView(ResourceIds.ViewIds.changeCoverButton)).setOnClickListener(new View.OnClickListener() {
            // Cover variant: isAvatar is false, with the same two extras as the avatar button.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileEditActivity.this, PhotoSelectActivity.class);
                intent.putExtra("isAvatar", false);
                intent.putExtra("avatar", getUserDetails().getAvatar());
                intent.putExtra("cover", getUserDetails().getCoverPhoto());
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Fills every view from userDetails; it is invoked only from onUserInfo, after the field has
     * been assigned.
     */
    private void populateViews() {
        EditText nicknameInput = (EditText) findCachedView(ResourceIds.ViewIds.inputNicknameProfileEdit);
        nicknameInput.setText(userDetails.getNickname());
        EditText degreeInput = (EditText) findCachedView(ResourceIds.ViewIds.inputDegreeProfileEdit);
        Integer degree = userDetails.getUserDegree();
        if (degree == null) {
            throw new NullPointerException();
        }

        // The numeric degree is shown as a title string resolved by AppState rather than as the
        // raw number.
        degreeInput.setText(AppState.Companion.getUserTitle(degree.intValue()));
        EditText signatureInput = (EditText) findCachedView(ResourceIds.ViewIds.inputSignatureProfileEdit);
        signatureInput.setText(userDetails.getSignature());
        EditText crewNameInput = (EditText) findCachedView(ResourceIds.ViewIds.inputCrewNameProfileEdit);
        crewNameInput.setText(userDetails.getCrewName());
        TextView likeSize = (TextView) findCachedView(ResourceIds.ViewIds.likeSizeProfileEdit);
        likeSize.setText(String.valueOf(userDetails.getLikeSize()));

        // Without a crew the crew field shows a placeholder and the info text is shown
        if (userDetails.getCrewName().length() == 0) {
            ((EditText) findCachedView(ResourceIds.ViewIds.inputCrewNameProfileEdit)).setBackgroundResource(R.drawable.input_edit_text_background_inactive);
            ((EditText) findCachedView(ResourceIds.ViewIds.inputCrewNameProfileEdit)).setText("-");
            ((EditText) findCachedView(ResourceIds.ViewIds.inputCrewNameProfileEdit)).setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            // The crew info text is made visible only here, when the crew name is empty; the code
            // never hides it again.
            TextView crewInfo = (TextView) findCachedView(ResourceIds.ViewIds.crewInfoTVProfileEdit);
            crewInfo.setVisibility(View.VISIBLE);
        }

        // A missing rank and a rank of 0 are both shown as "-"; for example rank 3 shows "3" and
        // rank 0 shows "-".
        Integer crewRank = userDetails.getCrewRank();
        EditText crewRankInput;
        String crewRankText;
        if (crewRank != null && crewRank.intValue() != 0) {
            crewRankInput = (EditText) findCachedView(ResourceIds.ViewIds.inputCrewRankProfileEdit);
            Integer rank = userDetails.getCrewRank();
            if (rank == null) {
                throw new NullPointerException();
            }

            crewRankText = String.valueOf(rank.intValue());
        } else {
            crewRankInput = (EditText) findCachedView(ResourceIds.ViewIds.inputCrewRankProfileEdit);
            crewRankText = "-";
        }

        crewRankInput.setText(crewRankText);
        // Cover and avatar are stored as integer ids and turned into URLs by AppState before
        // loading.
        Integer coverId = userDetails.getCoverPhoto();
        if (coverId == null) {
            throw new NullPointerException();
        }

        String coverUrl = AppState.Companion.getImageUrl(coverId.intValue());
        Integer avatarId = userDetails.getAvatar();
        if (avatarId == null) {
            throw new NullPointerException();
        }

        String avatarUrl = AppState.Companion.getImageUrl(avatarId.intValue());
        // Each image loads with its own progress bar, which is handed to ImageLoaderConfig
        // alongside the target view.
        ImageView upPhoto = (ImageView) findCachedView(ResourceIds.ViewIds.upPhotoProfileEdit);
        ImageLoaderConfig.Companion.loadImage(coverUrl, upPhoto, (ProgressBar) findCachedView(ResourceIds.ViewIds.progressBarUpPhotoProfileEdit));
        CircularImageView avatar = (CircularImageView) findCachedView(ResourceIds.ViewIds.avatarProfileEdit);
        ImageLoaderConfig.Companion.loadImage(avatarUrl, avatar, (ProgressBar) findCachedView(ResourceIds.ViewIds.progressBarAvatarProfileEdit));
    }

    /**
     * Throws if no one is signed in, so this screen assumes authentication has already happened
     * before it is opened.
     */
    private void initFirebase() {
        auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser == null) {
            throw new NullPointerException();
        }

        user = currentUser;
        databaseRef = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Results are cached by id; a lookup that returns null is stored as null and retried on the
     * next call, because a null entry reads the same as a miss.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final FirebaseAuth getAuth() {
        return auth;
    }

    /**
     * Returns the user captured once in initFirebase, whereas getAuth().getCurrentUser() re-reads
     * the auth state each time it is called.
     */
    public final FirebaseUser getCurrentUser() {
        return user;
    }

    public final DatabaseReference getDatabaseRef() {
        return databaseRef;
    }

    public final EventModels.CrewInfo getUserDetails() {
        return userDetails;
    }

    /**
     * Because the subscription is sticky, registering in onStart delivers the latest posted
     * CrewInfo at once, and it arrives again after every stop and start, which resets the fields
     * to the stored values.
     */
    @Subscribe(sticky = true)
    public final void onUserInfo(EventModels.CrewInfo comingInfo) {
        // Assigned before populateViews so that the text watcher, fired by setText on the inputs,
        // compares against the new profile instead of null.
        userDetails = comingInfo;
        populateViews();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish ensures this activity is closed; the save paths
        // also call this method to leave the screen.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initListeners, since every listener is attached to a view
        // inside it.
        this.setContentView(R.layout.activity_profile_edit);
        // Firebase references are set up before the listeners so that the handlers and later
        // writes find them assigned.
        this.initFirebase();
        this.initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so profile events are received only while
        // the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering in onStop pairs with the onStart registration, so a stopped activity
        // receives no events and registering again in onStart does not fail.
        EventBus.getDefault().unregister(this);
    }
}
