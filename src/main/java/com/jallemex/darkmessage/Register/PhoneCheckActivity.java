/*
 * Runs phone-number verification for the signed-in account. The user types a 10-digit number, and
 * the whole Users tree is scanned so that a number already registered is refused. Otherwise an SMS
 * code is requested, and the callbacks built in setupPhoneCallbacks store the verification id and
 * reveal the code input. Confirming the typed 6-digit code updates the auth user's phone number,
 * writes verified_number and phone_number under account_info, saves the messaging token and opens
 * the home screen. A separate path deletes the user's database record, the matching User_Ids entry
 * and the auth account, then returns to the splash screen. onCreate must fill auth, databaseRef
 * and firebaseAuthSettings, and build the callbacks and watchers, before setupClickListeners
 * attaches them.
 */
package com.jallemex.darkmessage.Register;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import com.chaos.view.PinView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthSettings;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.Splash.SplashScreen;
import com.jallemex.darkmessage.model.AccountInfo;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.utils.AppUtils;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.ProgressBarDialogHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * The Firebase handles below are assigned in onCreate; their getters throw Kotlin's
 * uninitialized-property error if one is read first.
 */
public final class PhoneCheckActivity extends AppCompatActivity {

    /**
     * Maps each view id to its View. It is created on first use by findCachedView and never
     * cleared, so each id is looked up in the layout only once.
     */
    private HashMap viewCache;

    /**
     * Passed to verifyPhoneNumber, so setupPhoneCallbacks must have run before the send button can
     * trigger sendVerificationCode.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    public FirebaseAuth auth;

    public TextWatcher codeWatcher;

    public TextWatcher phoneWatcher;

    public DatabaseReference databaseRef;

    public FirebaseAuthSettings firebaseAuthSettings;

    /**
     * Holds the SMS code captured by auto-retrieval. It keeps its initial placeholder until
     * onVerificationCompleted receives a credential that carries a code.
     */
    private String verificationCode = "NOT INJECT";

    /**
     * Assigned only in onCodeSent. The code button reads it to build the credential, so it is null
     * until a code has been sent.
     */
    private String verificationId;

    /**
     * Holds the number without the +90 prefix, copied from the input in onCodeSent. It stays empty
     * until then, and the code-confirm path writes it back with the prefix.
     */
    private String phoneNumber = "";


    /**
     * Stores the token at Users/<uid>/account_info/fcm_token for the current auth user. It throws
     * if databaseRef is unset or no user is signed in. The write is fired without waiting for its
     * result.
     */
    private final void saveFcmToken(String fcmToken) {
        DatabaseReference reference = this.databaseRef;

        if (reference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDatabaseRef");
        }

        FirebaseAuth firebaseAuth = this.auth;

        if (firebaseAuth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAuth");
        }

        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if (currentUser == null) {
            Intrinsics.throwNpe();
        }

        reference.child("Users").child(currentUser.getUid()).child("account_info").child("fcm_token").setValue(fcmToken);
    }

    /**
     * Expects the raw 10 digits from the input, so "5551234567" is sent as "+905551234567". The
     * request times out after 60 seconds, and its outcome arrives only through callbacks.
     */
    private final void sendVerificationCode(String phoneNumber) {
        String formattedNumber = "+90" + phoneNumber;
        PhoneAuthProvider.getInstance().verifyPhoneNumber(formattedNumber, 60L, TimeUnit.SECONDS, this, callbacks);
    }

    /**
     * Builds both watchers but attaches neither. setupClickListeners reads these fields and throws
     * if this method has not run first.
     */
    private final void setupTextWatchers() {
        phoneWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    Intrinsics.throwNpe();
                }

                // Counts characters, not digits. Exactly 10 enables the send button; 9 or 11
                // characters disable it again.
                if (s.length() == 10) {
                    AppUtils.Helpers helpers = AppUtils.Helpers;
                    Button button = (Button) findCachedView(ResourceIds.ViewIds.inputPhoneButton);
                    Intrinsics.checkExpressionValueIsNotNull(button, "inputPhoneButton");
                    helpers.setSendButtonActive(button, PhoneCheckActivity.this);
                } else {
                    AppUtils.Helpers helpers = AppUtils.Helpers;
                    Button button = (Button) findCachedView(ResourceIds.ViewIds.inputPhoneButton);
                    Intrinsics.checkExpressionValueIsNotNull(button, "inputPhoneButton");
                    helpers.setSendButtonInactive(button, PhoneCheckActivity.this);
                }

                // Clears the "number in use" error set by the send handler as soon as the user
                // edits the number.
                TextInputLayout layout = (TextInputLayout) findCachedView(ResourceIds.ViewIds.inputPhoneNumberLayout);
                Intrinsics.checkExpressionValueIsNotNull(layout, "inputPhoneNumberLayout");
                layout.setErrorEnabled(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        codeWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    Intrinsics.throwNpe();
                }

                // The code button is enabled only at exactly 6 characters, which is the length the
                // pin view collects.
                if (s.length() == 6) {
                    AppUtils.Helpers helpers = AppUtils.Helpers;
                    Button button = (Button) findCachedView(ResourceIds.ViewIds.inputCodeButton);
                    Intrinsics.checkExpressionValueIsNotNull(button, "inputCodeButton");
                    helpers.setSendButtonActive(button, PhoneCheckActivity.this);
                } else {
                    AppUtils.Helpers helpers = AppUtils.Helpers;
                    Button button = (Button) findCachedView(ResourceIds.ViewIds.inputCodeButton);
                    Intrinsics.checkExpressionValueIsNotNull(button, "inputCodeButton");
                    helpers.setSendButtonInactive(button, PhoneCheckActivity.this);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    /**
     * Asks for the instance id asynchronously. The token is saved only from the success listener,
     * so nothing is written unless the fetch succeeds.
     */
    private final void fetchFcmToken() {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instanceId, "FirebaseInstanceId.getInstance()");
        instanceId.getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            public final void onSuccess(InstanceIdResult result) {
                Intrinsics.checkExpressionValueIsNotNull(result, "it");
                String token = result.getToken();
                Intrinsics.checkExpressionValueIsNotNull(token, "it.token");
                saveFcmToken(token);
            }

        });
    }

    /**
     * Attaches the two watchers, then wires four clicks: send number, confirm code, back, and
     * remove account. The two watchers are read through their fields, so setupTextWatchers must
     * run before this method.
     */
    private final void setupClickListeners() {
        EditText phoneInput = (EditText) this.findCachedView(ResourceIds.ViewIds.inputPhoneNumber);
        TextWatcher phoneTextWatcher = this.phoneWatcher;
        if (phoneTextWatcher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("phoneWatcher");
        }

        phoneInput.addTextChangedListener(phoneTextWatcher);
        PinView codeInput = (PinView) this.findCachedView(ResourceIds.ViewIds.inputCode);
        TextWatcher codeTextWatcher = this.codeWatcher;
        if (codeTextWatcher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("codeWatcher");
        }

        codeInput.addTextChangedListener(codeTextWatcher);
        ((Button) this.findCachedView(ResourceIds.ViewIds.inputPhoneButton)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Reads the entire Users subtree once per press. The duplicate-number check is
                // done here on the device by walking every child.
                getDatabaseRef().child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) {
                        Intrinsics.checkParameterIsNotNull(snapshot, "p0");
                        boolean found;
                        if (snapshot.exists()) {
                            found = false;

                            Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();

                            // Look for another user that already uses the entered number
                            while (iterator.hasNext()) {
                                DataSnapshot child = iterator.next();

                                // Each child is mapped to UserAccountPair. A child that maps to
                                // null, or that has no account_info, throws and ends the scan.
                                UserAccountPair user = child.getValue(UserAccountPair.class);
                                if (user == null) {
                                    Intrinsics.throwNpe();
                                }

                                AccountInfo accountInfo = user.getAccount_info();
                                if (accountInfo == null) {
                                    Intrinsics.throwNpe();
                                }

                                EditText numberInput = (EditText) findCachedView(ResourceIds.ViewIds.inputPhoneNumber);
                                Intrinsics.checkExpressionValueIsNotNull(numberInput, "inputPhoneNumber");
                                // Rebuilt from the current input on every pass and compared with
                                // the stored value including the prefix. For example, input
                                // "5551234567" matches a stored "+905551234567". Entries without
                                // phone_number are skipped.
                                String enteredNumber = "+90" + numberInput.getText().toString();
                                String storedNumber = accountInfo.getPhone_number();
                                if (storedNumber == null) {
                                    continue;
                                }

                                if (Intrinsics.areEqual(enteredNumber, storedNumber)) {
                                    found = true;

                                    // The first match is enough, so the scan stops here.
                                    break;
                                }
                            }

                            // The error stays on the layout until phoneWatcher clears it on the
                            // next edit.
                            if (found) {
                                TextInputLayout layout = (TextInputLayout) findCachedView(ResourceIds.ViewIds.inputPhoneNumberLayout);
                                Intrinsics.checkExpressionValueIsNotNull(layout, "inputPhoneNumberLayout");
                                layout.setErrorEnabled(true);
                                layout = (TextInputLayout) findCachedView(ResourceIds.ViewIds.inputPhoneNumberLayout);
                                Intrinsics.checkExpressionValueIsNotNull(layout, "inputPhoneNumberLayout");
                                layout.setError("Bu telefon numarası kullanımda!");
                            } else {
                                // Passes the raw digits; sendVerificationCode adds the prefix
                                // itself.
                                sendVerificationCode(((EditText) findCachedView(ResourceIds.ViewIds.inputPhoneNumber)).getText().toString());
                                AppUtils.Helpers helpers = AppUtils.Helpers;
                                Activity activity = PhoneCheckActivity.this;
                                helpers.hideKeyboard(activity);
                                Button button = (Button) findCachedView(ResourceIds.ViewIds.inputPhoneButton);
                                Intrinsics.checkExpressionValueIsNotNull(button, "inputPhoneButton");
                                // Locks the number input and turns the send button into a
                                // 60-second countdown, matching the timeout given to
                                // verifyPhoneNumber.
                                PhoneCheckActivity.this.startResendTimer(button);
                                AppUtils.Helpers.ProgressBarDialogHolder.ProgressBarDialogController progressDialog = ProgressBarDialogHolder.ProgressBarDialogController;
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");
                                // The progress dialog stays up until onCodeSent or
                                // onVerificationFailed hides it.
                                progressDialog.showProgressBar(fragmentManager);
                            }
                        }
                    }

                    public void onCancelled(DatabaseError error) {
                        Intrinsics.checkParameterIsNotNull(error, "p0");
                    }
                });
            }
        });
        ((Button) this.findCachedView(ResourceIds.ViewIds.inputCodeButton)).setOnClickListener(new View.OnClickListener() {
            // Pairs the id stored by onCodeSent with the typed pin and applies the result to the
            // current auth user. The database is written only if that update succeeds.
            public final void onClick(View view) {
                PinView codeView = (PinView) findCachedView(ResourceIds.ViewIds.inputCode);
                Intrinsics.checkExpressionValueIsNotNull(codeView, "inputCode");
                String enteredCode = String.valueOf(codeView.getText());
                // The auth service checks the typed code against the one it sent for this verification
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, enteredCode);
                getAuth().getCurrentUser().updatePhoneNumber(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
                    public final void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // verified_number is written without waiting for its result. Only the
                            // phone_number write below has a success listener, and that listener
                            // leads on to the home screen.
                            getDatabaseRef().child("Users").child(getAuth().getCurrentUser().getUid()).child("account_info").child("verified_number").setValue(true);
                            DatabaseReference usersRef = getDatabaseRef().child("Users");
                            FirebaseUser currentUser = getAuth().getCurrentUser();
                            if (currentUser == null) {
                                Intrinsics.throwNpe();
                            }

                            Intrinsics.checkExpressionValueIsNotNull(currentUser, "mAuth.currentUser!!");
                            // Uses the number captured in onCodeSent, not the current input text,
                            // with the prefix added again.
                            usersRef.child(currentUser.getUid()).child("account_info").child("phone_number").setValue(("+90" + getPhoneNumber())).addOnSuccessListener(new OnSuccessListener<Void>() {
                                public final void onSuccess(Void result) {
                                    // The token is fetched asynchronously and saved later through
                                    // saveFcmToken, possibly after this activity has finished.
                                    fetchFcmToken();
                                    Toast.makeText(PhoneCheckActivity.this, "Kaydedildi!", Toast.LENGTH_SHORT).show();
                                    // These flags clear the task, so pressing back from the home
                                    // screen does not return to this screen.
                                    Intent intent = new Intent(PhoneCheckActivity.this, RootActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    PhoneCheckActivity.this.startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            // Any failure of updatePhoneNumber is reported with this single
                            // message.
                            Toast.makeText(PhoneCheckActivity.this, "Girdiğiniz kod hatalı!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
        ((ImageView) this.findCachedView(ResourceIds.ViewIds.backImagePhone)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });
        ((TextView) this.findCachedView(ResourceIds.ViewIds.removeAccountTV)).setOnClickListener(new View.OnClickListener() {
            // Removes the account in a strict chain: read the nickname, delete Users/<uid>, delete
            // User_Ids/<nickname>, then delete the auth user. Each step starts only after the
            // previous one succeeds, and a failure shows a toast and stops the chain.
            public final void onClick(View view) {
                DatabaseReference usersRef = getDatabaseRef().child("Users");
                FirebaseUser currentUser = getAuth().getCurrentUser();
                if (currentUser == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(currentUser, "mAuth.currentUser!!");
                usersRef.child(currentUser.getUid()).child("account_info").child("nickname").addListenerForSingleValueEvent(new ValueEventListener() {
                    // The snapshot is final because the nested listener reads the nickname after
                    // the Users record holding it has been removed. The nickname therefore has to
                    // be read first.
                    public void onDataChange(final DataSnapshot snapshot) {
                        Intrinsics.checkParameterIsNotNull(snapshot, "p0");
                        DatabaseReference userRef = getDatabaseRef().child("Users");
                        FirebaseUser user = getAuth().getCurrentUser();
                        if (user == null) {
                            Intrinsics.throwNpe();
                        }

                        Intrinsics.checkExpressionValueIsNotNull(user, "mAuth.currentUser!!");
                        userRef.child(user.getUid()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            public final void onComplete(Task<Void> task) {
                                Intrinsics.checkParameterIsNotNull(task, "it");
                                if (task.isSuccessful()) {
                                    // Uses the nickname text from the first read as the key under
                                    // User_Ids.
                                    getDatabaseRef().child("User_Ids").child(String.valueOf(snapshot.getValue())).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        public final void onComplete(Task<Void> task) {
                                            Intrinsics.checkParameterIsNotNull(task, "it");
                                            // Throws if no user is signed in at this point, before
                                            // the task result is even checked.
                                            FirebaseUser signedInUser = getAuth().getCurrentUser();
                                            if (signedInUser == null) {
                                                Intrinsics.throwNpe();
                                            }

                                            if (!task.isSuccessful()) {
                                                Toast.makeText(PhoneCheckActivity.this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            // The auth account is deleted last, only after both
                                            // database removals have succeeded.
                                            signedInUser.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                public final void onComplete(Task<Void> task) {
                                                    if (!task.isSuccessful()) {
                                                        Toast.makeText(PhoneCheckActivity.this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // Clears the task and opens the splash screen. On a
                                                    // failed delete the user stays here with a toast.
                                                    Intent intent = new Intent(PhoneCheckActivity.this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    PhoneCheckActivity.this.startActivity(intent);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    Toast.makeText(PhoneCheckActivity.this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }

                    public void onCancelled(DatabaseError error) {
                        Intrinsics.checkParameterIsNotNull(error, "p0");
                    }
                });
            }
        });
    }

    /**
     * Builds the callbacks object that sendVerificationCode passes to the provider. It handles
     * three outcomes: completion, failure and code sent.
     */
    private final void setupPhoneCallbacks() {
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Returns early when the credential carries no SMS code. Otherwise it stores the code
            // and registers it with the auth settings for "+90" plus phoneNumber, which onCodeSent
            // filled from the input.
            public void onVerificationCompleted(final PhoneAuthCredential phoneAuthCredential) {
                Intrinsics.checkParameterIsNotNull(phoneAuthCredential, "credential");
                PhoneCheckActivity activity = PhoneCheckActivity.this;
                String smsCode = phoneAuthCredential.getSmsCode();
                if (smsCode == null) {
                    return; // instant verification: no code was sent
                }

                activity.setVerificationCode(smsCode);
                getFirebaseAuthSettings().setAutoRetrievedSmsCodeForPhoneNumber("+90" + getPhoneNumber(), getVerificationCode());
            }

            // Hides the progress dialog first, then branches on the exception type. Invalid
            // credentials and any other error show the localized message as a toast; too many
            // requests opens a dialog instead.
            public void onVerificationFailed(final FirebaseException e) {
                Intrinsics.checkParameterIsNotNull(e, "e");
                AppUtils.Helpers.ProgressBarDialogHolder.ProgressBarDialogController progressDialog;
                FragmentManager fragmentManager;
                ProgressBarDialogHolder.ProgressBarDialogController.hideProgressBar(getSupportFragmentManager());
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(PhoneCheckActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    progressDialog = ProgressBarDialogHolder.ProgressBarDialogController;
                    fragmentManager = getSupportFragmentManager();
                    Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");
                    // This hides the dialog a second time; it was already hidden before the
                    // branch.
                    progressDialog.hideProgressBar(fragmentManager);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PhoneCheckActivity.this);
                    builder.setTitle("İstek Aşımı!").setMessage("Çok fazla sayıda doğrulama isteği yolladınız. Daha sonra tekrar deneyin.").setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            finish();
                            // finish alone would only close this screen; System.exit then ends the
                            // whole process.
                            System.exit(0);
                        }
                    }).create();
                    builder.show();
                } else {
                    Toast.makeText(PhoneCheckActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            // Stores the id needed by the code button, reveals the code title, pin view and code
            // button, makes the pin focusable, captures the number and hides the progress dialog.
            public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                Intrinsics.checkParameterIsNotNull(token, "token");
                verificationId = id;
                TextView codeTitle = (TextView) PhoneCheckActivity.this.findCachedView(ResourceIds.ViewIds.inputCodeTitle);
                Intrinsics.checkExpressionValueIsNotNull(codeTitle, "inputCodeTitle");
                codeTitle.setVisibility(View.VISIBLE);
                PinView codeView = (PinView) PhoneCheckActivity.this.findCachedView(ResourceIds.ViewIds.inputCode);
                Intrinsics.checkExpressionValueIsNotNull(codeView, "inputCode");
                codeView.setVisibility(View.VISIBLE);
                codeView = (PinView) PhoneCheckActivity.this.findCachedView(ResourceIds.ViewIds.inputCode);
                Intrinsics.checkExpressionValueIsNotNull(codeView, "inputCode");
                codeView.setFocusable(true);
                Button codeButton = (Button) PhoneCheckActivity.this.findCachedView(ResourceIds.ViewIds.inputCodeButton);
                Intrinsics.checkExpressionValueIsNotNull(codeButton, "inputCodeButton");
                codeButton.setVisibility(View.VISIBLE);
                PhoneCheckActivity activity = PhoneCheckActivity.this;
                EditText numberInput = (EditText) PhoneCheckActivity.this.findCachedView(ResourceIds.ViewIds.inputPhoneNumber);
                Intrinsics.checkExpressionValueIsNotNull(numberInput, "inputPhoneNumber");
                // Saves the number as it was when the code went out. The confirm path later writes
                // this value, not the live input.
                activity.setPhoneNumber(numberInput.getText().toString());
                AppUtils.Helpers.ProgressBarDialogHolder.ProgressBarDialogController progressDialog = ProgressBarDialogHolder.ProgressBarDialogController;
                FragmentManager fragmentManager = getSupportFragmentManager();
                Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");
                progressDialog.hideProgressBar(fragmentManager);
            }
        };
    }

    /**
     * Caches whatever findViewById returns on the first lookup, including null for an id absent
     * from the layout, and returns the same object on every later call.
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

    /**
     * The "state" extra decides whether the back container shows: "new" hides it and "update"
     * shows it. Any other value, or no extra at all, leaves the layout's default.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_phone_check);
        String stateVal = PhoneCheckActivity.this.getIntent().getStringExtra("state");
        if (Intrinsics.areEqual(stateVal, "new")) {
            ConstraintLayout backContainer = (ConstraintLayout) this.findCachedView(ResourceIds.ViewIds.backContainer);
            Intrinsics.checkExpressionValueIsNotNull(backContainer, "backContainer");
            backContainer.setVisibility(View.INVISIBLE);
        } else if (Intrinsics.areEqual(stateVal, "update")) {
            ConstraintLayout backContainer = (ConstraintLayout) this.findCachedView(ResourceIds.ViewIds.backContainer);
            Intrinsics.checkExpressionValueIsNotNull(backContainer, "backContainer");
            backContainer.setVisibility(View.VISIBLE);
        }

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(firebaseAuth, "FirebaseAuth.getInstance()");
        this.auth = firebaseAuth;
        firebaseAuth = this.auth;
        if (firebaseAuth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAuth");
        }

        // Sets the language the auth service uses for the messages it sends, such as the
        // verification SMS.
        firebaseAuth.setLanguageCode("tr");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(database, "FirebaseDatabase.getInstance()");
        DatabaseReference reference = database.getReference();
        Intrinsics.checkExpressionValueIsNotNull(reference, "FirebaseDatabase.getInstance().reference");
        this.databaseRef = reference;
        firebaseAuth = this.auth;
        if (firebaseAuth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAuth");
        }

        // Kept in a field so onVerificationCompleted can register auto-retrieved codes without
        // fetching the settings again.
        FirebaseAuthSettings settings = firebaseAuth.getFirebaseAuthSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings, "mAuth.firebaseAuthSettings");
        this.firebaseAuthSettings = settings;
        // The order matters. Callbacks and watchers must exist before setupClickListeners reads
        // the watcher fields and the send button can use the callbacks.
        this.setupPhoneCallbacks();
        this.setupTextWatchers();
        this.setupClickListeners();
    }

    /**
     * Disables the button and the number input for 60 seconds and shows the remaining seconds on
     * the button. When the timer ends, the original label is restored and the input is re-enabled.
     */
    public final void startResendTimer(final Button button) {
        Intrinsics.checkParameterIsNotNull(button, "button");
        // The label is captured before the countdown overwrites it, so onFinish can put it back.
        final CharSequence originalMessage = button.getText();
        AppUtils.Helpers helpers = AppUtils.Helpers;
        Activity activity = PhoneCheckActivity.this;
        helpers.setSendButtonInactive(button, activity);
        ((EditText) findCachedView(ResourceIds.ViewIds.inputPhoneNumber)).setClickable(false);
        final EditText editText = (EditText) findCachedView(ResourceIds.ViewIds.inputPhoneNumber);
        Intrinsics.checkExpressionValueIsNotNull(editText, "inputPhoneNumber");
        editText.setFocusable(false);
        ((EditText) findCachedView(ResourceIds.ViewIds.inputPhoneNumber)).setBackgroundResource(R.drawable.input_edit_text_background_inactive);
        ((EditText) findCachedView(ResourceIds.ViewIds.inputPhoneNumber)).setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        // Runs for 60000 ms and ticks every 1000 ms, matching the 60-second verification timeout.
        new CountDownTimer(60000L, 1000L) {
            public void onFinish() {
                AppUtils.Helpers.setSendButtonActive(button, PhoneCheckActivity.this);
                button.setText(originalMessage);
                ((EditText) findCachedView(ResourceIds.ViewIds.inputPhoneNumber)).setClickable(true);
                editText.setFocusable(true);
                ((EditText) findCachedView(ResourceIds.ViewIds.inputPhoneNumber)).setBackgroundResource(R.drawable.input_edit_text_background_red);
                editText.setTextColor(ContextCompat.getColor(PhoneCheckActivity.this, android.R.color.black));
            }

            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so a tick with 59500 ms left shows "59".
                button.setText(String.valueOf(millisUntilFinished / 1000L));
            }
        }.start();
    }

    /**
     * Reached from the listeners, so every use after onCreate sees the instance assigned there. A
     * read before onCreate throws.
     */
    public final FirebaseAuth getAuth() {
        FirebaseAuth firebaseAuth = this.auth;
        if (firebaseAuth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAuth");
        }

        return firebaseAuth;
    }

    public final void setVerificationCode(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.verificationCode = value;
    }

    public final DatabaseReference getDatabaseRef() {
        DatabaseReference reference = this.databaseRef;
        if (reference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDatabaseRef");
        }

        return reference;
    }

    public final void setPhoneNumber(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.phoneNumber = value;
    }

    /**
     * Returns the placeholder until onVerificationCompleted stores a real code.
     */
    public final String getVerificationCode() {
        return this.verificationCode;
    }

    public final FirebaseAuthSettings getFirebaseAuthSettings() {
        FirebaseAuthSettings settings = this.firebaseAuthSettings;
        if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAuthSettings");
        }

        return settings;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }
}
