/*
 * Validates the sign-up form, checks the nickname under User_Ids, then creates the Firebase Auth
 * account. It writes the Users record, claims the nickname and opens PhoneCheckActivity with state
 * "new" in a fresh task. Each step starts only after the previous one succeeds, and a failure in
 * any of the later steps hides the loading dialog and shows the error through failureListener.
 */
package com.jallemex.darkmessage.Register;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.model.AccountInfo;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.model.UserInfo;
import com.jallemex.darkmessage.utils.AppUtils;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.ConnectionErrorDialogHolder;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.LoadingDialogHolder;

import java.util.HashMap;

/**
 * Sign-up screen: creates the account, its Users record and its nickname, then goes on to phone verification.
 */
public final class RegisterActivity extends AppCompatActivity {

    public FirebaseAuth auth;

    /**
     * View id to View, created lazily by findCachedView.
     */
    private HashMap viewCache;

    public DatabaseReference databaseReference;

    /**
     * Shared by the account creation, the Users write and the User_Ids write, so each failure path
     * ends the same way.
     */
    private final OnFailureListener failureListener = new OnFailureListener() {

        @Override
        public final void onFailure(Exception e) {
            LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
            Toast.makeText(RegisterActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    private void setupButtons() {
        findCachedView(ResourceIds.ViewIds.registerBackContainer).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        findCachedView(ResourceIds.ViewIds.signUpButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                signUp();
            }
        });
    }

    private String inputText(int id) {
        return ((EditText) findCachedView(id)).getText().toString();
    }

    /**
     * Clears earlier errors, then checks in order, stopping at the first failure: e-mail, a
     * nickname present, nickname characters, passwords equal, terms accepted, network.
     */
    private void signUp() {
        final String email = inputText(ResourceIds.ViewIds.inputEmail).trim();
        final String nickname = inputText(ResourceIds.ViewIds.inputNickname);
        for (int id : new int[]{ResourceIds.ViewIds.inputEmailLayout, ResourceIds.ViewIds.inputNicknameLayout, ResourceIds.ViewIds.inputPasswordAgainLayout}) {
            ((TextInputLayout) findCachedView(id)).setErrorEnabled(false);
        }
        if (!AppUtils.Helpers.isValidEmail(email)) {
            showError(ResourceIds.ViewIds.inputEmailLayout, "Geçerli bir e-posta adresi gir!");
        } else if (nickname.trim().isEmpty()) {
            showError(ResourceIds.ViewIds.inputNicknameLayout, "Bir kullanıcı adı seç!");
        } else if (!nickname.matches("[A-Za-z0-9 ]+")) {
            showError(ResourceIds.ViewIds.inputNicknameLayout, "Kullanıcı adın uygun olmayan karakterler içeriyor!");
        } else if (!inputText(ResourceIds.ViewIds.inputPassword).equals(inputText(ResourceIds.ViewIds.inputPasswordAgain))) {
            showError(ResourceIds.ViewIds.inputPasswordAgainLayout, "Şifreler eşleşmiyor!");
        } else if (!((CheckBox) findCachedView(ResourceIds.ViewIds.acceptCheckBox)).isChecked()) {
            Toast.makeText(this, "Kullanım koşullarını kabul etmelisin!", Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.Helpers.isNetworkConnected(this)) {
            ConnectionErrorDialogHolder.ConnectionErrorDisplay.showConnectionError(getSupportFragmentManager());
        } else {
            LoadingDialogHolder.LoadingDialogController.showLoading(getSupportFragmentManager());
            // User_Ids maps nickname to uid, so an existing child means the nickname is taken; the
            // lookup and the later claim are separate steps.
            databaseReference.child("User_Ids").child(nickname).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                        showError(ResourceIds.ViewIds.inputNicknameLayout, "Kullanıcı adı kullanımda!");
                    } else {
                        createAccount(email, nickname);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                    Toast.makeText(RegisterActivity.this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void createAccount(final String email, final String nickname) {
        // The password is read again from the field at this point rather than captured during
        // validation.
        auth.createUserWithEmailAndPassword(email, inputText(ResourceIds.ViewIds.inputPassword)).addOnCompleteListener(new OnCompleteListener<AuthResult>() {

            @Override
            public final void onComplete(Task<AuthResult> task) {
                // A failed account creation goes through failureListener with the task's
                // exception.
                if (!task.isSuccessful()) {
                    failureListener.onFailure(task.getException());
                    return;
                }
                final String uid = task.getResult().getUser().getUid();
                long now = System.currentTimeMillis();
                AccountInfo accountInfo = new AccountInfo(uid, nickname, email, null, "", false, false, false, false, "", 0,
                        null, null, null, "", 0, 0, null, now, now, false, 0);
                UserInfo userInfo = new UserInfo(1, 1, 0, ContextCompat.getColor(RegisterActivity.this, R.color.colorWhite),
                        0, 0, 0, "", 0, 0, 0, "");
                // Users/uid is written before the nickname is claimed, so a User_Ids entry written
                // here always points to a uid whose record exists.
                databaseReference.child("Users").child(uid).setValue(new UserAccountPair(accountInfo, userInfo)).addOnSuccessListener(new OnSuccessListener<Void>() {

                    @Override
                    public final void onSuccess(Void result) {
                        databaseReference.child("User_Ids").child(nickname).setValue(uid).addOnSuccessListener(new OnSuccessListener<Void>() {

                            @Override
                            public final void onSuccess(Void result) {
                                LoadingDialogHolder.LoadingDialogController.hideLoading(getSupportFragmentManager());
                                // The flags clear the back stack, so Back from phone verification
                                // cannot return to sign-up.
                                Intent intent = new Intent(RegisterActivity.this, PhoneCheckActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("state", "new");
                                startActivity(intent);
                                finish();
                            }
                        }).addOnFailureListener(failureListener);
                    }
                }).addOnFailureListener(failureListener);
            }
        });
    }

    private void showError(int layoutId, String message) {
        TextInputLayout layout = (TextInputLayout) findCachedView(layoutId);
        layout.setErrorEnabled(true);
        layout.setError(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        auth = FirebaseAuth.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();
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
