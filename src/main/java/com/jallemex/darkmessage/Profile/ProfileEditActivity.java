package com.jallemex.darkmessage.Profile;

import android.app.Activity;
import android.content.Context;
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

import java.io.Serializable;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class ProfileEditActivity extends AppCompatActivity {

    private HashMap _$_findViewCache;
    public FirebaseAuth auth;

    public FirebaseUser user;

    public DatabaseReference databaseRef;

    public EventModels.CrewInfo userDetails;

    // Enables the save button only when nickname or signature differ from the stored values
    private final TextWatcher textWatcher = (TextWatcher) new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            EditText nicknameInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEdit);
            if (Intrinsics.areEqual(nicknameInput.getText().toString(), getUserDetails().getNickname())) {
                EditText signatureInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputSignatureProfileEdit);
                if (Intrinsics.areEqual(signatureInput.getText().toString(), getUserDetails().getSignature())) {
                    AppUtils.Helpers.setSendButtonInactive((Button) _$_findCachedViewById(ResourceIds.ViewIds.saveButtonProfileEdit), (Activity) ProfileEditActivity.this);
                    return;
                }
            }
            AppUtils.Helpers.setSendButtonActive((Button) _$_findCachedViewById(ResourceIds.ViewIds.saveButtonProfileEdit), (Activity) ProfileEditActivity.this);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    private final void initListeners() {
        ((EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEdit)).addTextChangedListener(this.textWatcher);
        ((EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputSignatureProfileEdit)).addTextChangedListener(this.textWatcher);

        ((Button) _$_findCachedViewById(ResourceIds.ViewIds.saveButtonProfileEdit)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoadingDialogHolder.LoadingDialogController.showLoading(getSupportFragmentManager());
                EditText nicknameInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEdit);
                String nickname = nicknameInput.getText().toString();
                if (!Intrinsics.areEqual(nickname, getUserDetails().getNickname())) {
                    getDatabaseRef().child("Users").addListenerForSingleValueEvent((ValueEventListener) (new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                // The new nickname must not belong to any other user
                                boolean taken = false;
                                for (DataSnapshot child : snapshot.getChildren()) {
                                    UserAccountPair pair = child.getValue(UserAccountPair.class);
                                    if (pair == null) {
                                        throw new NullPointerException();
                                    }

                                    AccountInfo accountInfo = pair.getAccount_info();
                                    EditText input = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                    String typedNickname = input.getText().toString();
                                    if (accountInfo == null) {
                                        throw new NullPointerException();
                                    }

                                    String existingNickname = accountInfo.getNickname();
                                    if (existingNickname == null) {
                                        throw new NullPointerException();
                                    }

                                    if (Intrinsics.areEqual(typedNickname, existingNickname)) {
                                        taken = true;
                                        break;
                                    }
                                }

                                if (taken) {
                                    TextInputLayout nicknameLayout = (TextInputLayout) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                    nicknameLayout.setError((CharSequence) "Kullanıcı adı kullanımda!");
                                    TextInputLayout errorLayout = (TextInputLayout) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                    errorLayout.setErrorEnabled(true);
                                    LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                    AppUtils.Helpers.setSendButtonInactive((Button) _$_findCachedViewById(ResourceIds.ViewIds.saveButtonProfileEdit), (Activity) ProfileEditActivity.this);
                                } else {
                                    Regex regex = new Regex("[^A-Za-z0-9 ]");
                                    EditText input = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                    String noSpecialChar = regex.replace((CharSequence) input.getText().toString(), "");
                                    input = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                    if (!Intrinsics.areEqual(input.getText().toString(), noSpecialChar)) {
                                        LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                        TextInputLayout nicknameLayout = (TextInputLayout) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                        nicknameLayout.setError((CharSequence) "Kullanıcı adın uygun olmayan karakterler içeriyor!");
                                        TextInputLayout errorLayout = (TextInputLayout) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                        errorLayout.setErrorEnabled(true);
                                    } else {
                                        input = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                        if (input.getText().toString().isEmpty()) {
                                            // An empty name would address the whole User_Ids map
                                            LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                            TextInputLayout nicknameLayout = (TextInputLayout) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                            nicknameLayout.setError((CharSequence) "Bir kullanıcı adı seç!");
                                            nicknameLayout.setErrorEnabled(true);
                                        } else if (input.getText().toString().length() <= 12) {
                                            // Move the nickname -> uid mapping to the new nickname
                                            DatabaseReference userIds = getDatabaseRef().child("User_Ids");
                                            String oldNickname = getUserDetails().getNickname();
                                            if (oldNickname == null) {
                                                throw new NullPointerException();
                                            }

                                            userIds.child(oldNickname).removeValue();
                                            userIds = getDatabaseRef().child("User_Ids");
                                            input = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                            userIds.child(input.getText().toString()).setValue((Object) getCurrentUser().getUid());
                                            DatabaseReference users = getDatabaseRef().child("Users");
                                            FirebaseUser currentUser = getAuth().getCurrentUser();
                                            if (currentUser == null) {
                                                throw new NullPointerException();
                                            }

                                            DatabaseReference nicknameRef = users.child(currentUser.getUid()).child("account_info").child("nickname");
                                            input = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEdit);
                                            nicknameRef.setValue((Object) input.getText().toString());
                                            users = getDatabaseRef().child("Users");
                                            currentUser = getAuth().getCurrentUser();
                                            if (currentUser == null) {
                                                throw new NullPointerException();
                                            }

                                            DatabaseReference signatureRef = users.child(currentUser.getUid()).child("user_info").child("signature");
                                            EditText signatureInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputSignatureProfileEdit);
                                            signatureRef.setValue((Object) signatureInput.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public final void onComplete(Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                                        Toast.makeText((Context) ProfileEditActivity.this, (CharSequence) "Bilgilerin başarıyla güncellendi!", 0).show();
                                                        onBackPressed();
                                                    }

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public final void onFailure(Exception exception) {
                                                    Toast.makeText((Context) ProfileEditActivity.this, (CharSequence) "Bir hata oluştu", 0).show();
                                                    LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                                }
                                            });
                                        } else {
                                            LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                            TextInputLayout nicknameLayout = (TextInputLayout) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                            nicknameLayout.setError((CharSequence) "Kullanıcı adın en fazla 12 karakterten oluşabilir!");
                                            TextInputLayout errorLayout = (TextInputLayout) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEditLayout);
                                            errorLayout.setErrorEnabled(true);
                                        }
                                    }

                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                            Toast.makeText((Context) ProfileEditActivity.this, (CharSequence) "Bir hata oluştu", 0).show();
                        }
                    }));
                } else {
                    EditText signatureInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputSignatureProfileEdit);
                    String signature = signatureInput.getText().toString();
                    if (!Intrinsics.areEqual(signature, getUserDetails().getSignature())) {
                        DatabaseReference users = getDatabaseRef().child("Users");
                        FirebaseUser currentUser = getAuth().getCurrentUser();
                        if (currentUser == null) {
                            throw new NullPointerException();
                        }

                        DatabaseReference signatureRef = users.child(currentUser.getUid()).child("user_info").child("signature");
                        EditText newSignatureInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputSignatureProfileEdit);
                        signatureRef.setValue((Object) newSignatureInput.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public final void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                    Toast.makeText((Context) ProfileEditActivity.this, (CharSequence) "Bilgilerin başarıyla güncellendi!", 0).show();
                                    onBackPressed();
                                }

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public final void onFailure(Exception exception) {
                                Toast.makeText((Context) ProfileEditActivity.this, (CharSequence) "Bir hata oluştu", 0).show();
                                LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                            }
                        });
                    } else {
                        LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                        Toast.makeText((Context) ProfileEditActivity.this, (CharSequence) "Hiçbir değişiklik yapılmadı", 0).show();
                        onBackPressed();
                    }
                }

            }
        }));
        ((Button) _$_findCachedViewById(ResourceIds.ViewIds.changeAvatarButton)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intentForResultActivity = new Intent((Context) ProfileEditActivity.this, PhotoSelectActivity.class);
                intentForResultActivity.putExtra("isAvatar", true);
                intentForResultActivity.putExtra("avatar", (Serializable) getUserDetails().getAvatar());
                intentForResultActivity.putExtra("cover", (Serializable) getUserDetails().getCoverPhoto());
                startActivity(intentForResultActivity);
                finish();
            }
        }));
        ((Button) _$_findCachedViewById(ResourceIds.ViewIds.changeCoverButton)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intentForResultActivity = new Intent((Context) ProfileEditActivity.this, PhotoSelectActivity.class);
                intentForResultActivity.putExtra("isAvatar", false);
                intentForResultActivity.putExtra("avatar", (Serializable) getUserDetails().getAvatar());
                intentForResultActivity.putExtra("cover", (Serializable) getUserDetails().getCoverPhoto());
                startActivity(intentForResultActivity);
                finish();
            }
        }));
    }

    private final void populateViews() {
        EditText nicknameInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputNicknameProfileEdit);
        nicknameInput.setText((CharSequence) userDetails.getNickname());
        EditText degreeInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputDegreeProfileEdit);
        AppState.Companion userManager = AppState.Companion;
        Integer privacy = userDetails.getUserDegree();
        if (privacy == null) {
            throw new NullPointerException();
        }

        degreeInput.setText((CharSequence) userManager.getUserTitle(privacy.intValue()));
        EditText signatureInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputSignatureProfileEdit);
        signatureInput.setText((CharSequence) userDetails.getSignature());
        EditText crewNameInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputCrewNameProfileEdit);
        crewNameInput.setText((CharSequence) userDetails.getCrewName());
        TextView likeSize = (TextView) _$_findCachedViewById(ResourceIds.ViewIds.likeSizeProfileEdit);
        likeSize.setText((CharSequence) String.valueOf(userDetails.getLikeSize()));

        // Without a crew the crew field shows a placeholder and the info text is shown
        if (((CharSequence) userDetails.getCrewName()).length() == 0) {
            ((EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputCrewNameProfileEdit)).setBackgroundResource(R.drawable.input_edit_text_background_inactive);
            ((EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputCrewNameProfileEdit)).setText((CharSequence) "-");
            ((EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputCrewNameProfileEdit)).setTextColor(ContextCompat.getColor((Context) this, R.color.colorWhite));
            TextView crewInfo = (TextView) _$_findCachedViewById(ResourceIds.ViewIds.crewInfoTVProfileEdit);
            crewInfo.setVisibility(0);
        }

        Integer crewRank = userDetails.getCrewRank();
        EditText crewRankInput;
        String crewRankText;
        if (crewRank != null && crewRank.intValue() != 0) {
            crewRankInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputCrewRankProfileEdit);
            Integer rank = userDetails.getCrewRank();
            if (rank == null) {
                throw new NullPointerException();
            }

            crewRankText = String.valueOf(rank.intValue());
        } else {
            crewRankInput = (EditText) _$_findCachedViewById(ResourceIds.ViewIds.inputCrewRankProfileEdit);
            crewRankText = "-";
        }

        crewRankInput.setText((CharSequence) crewRankText);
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
        ImageLoaderConfig.Companion imageLoader = ImageLoaderConfig.Companion;
        ImageView upPhoto = (ImageView) _$_findCachedViewById(ResourceIds.ViewIds.upPhotoProfileEdit);
        imageLoader.loadImage(coverUrl, upPhoto, (ProgressBar) _$_findCachedViewById(ResourceIds.ViewIds.progressBarUpPhotoProfileEdit));
        imageLoader = ImageLoaderConfig.Companion;
        CircularImageView avatar = (CircularImageView) _$_findCachedViewById(ResourceIds.ViewIds.avatarProfileEdit);
        imageLoader.loadImage(avatarUrl, (ImageView) avatar, (ProgressBar) _$_findCachedViewById(ResourceIds.ViewIds.progressBarAvatarProfileEdit));
    }

    private final void initFirebase() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        auth = firebaseAuth;
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser == null) {
            throw new NullPointerException();
        }

        user = currentUser;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference reference = database.getReference();
        this.databaseRef = reference;
    }

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    public final FirebaseAuth getAuth() {
        return auth;
    }

    public final FirebaseUser getCurrentUser() {
        return user;
    }

    public final DatabaseReference getDatabaseRef() {
        return databaseRef;
    }

    public final EventModels.CrewInfo getUserDetails() {
        return userDetails;
    }

    @Subscribe(sticky = true)
    public final void getUserInfo$app_release(EventModels.CrewInfo comingInfo) {
        userDetails = comingInfo;
        populateViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_profile_edit);
        this.initFirebase();
        this.initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
