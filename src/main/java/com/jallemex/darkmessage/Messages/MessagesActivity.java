/*
 * Lists the signed-in user's chats from Chats/<uid> and keeps the most recently active one at the
 * top. onCreate connects to Firebase, builds the adapter over allChats and attaches chatListener
 * to a query ordered by time. The listener's add, change and remove callbacks edit allChats and
 * notify the adapter at the same index, using the snapshot key as each chat's identity. An auth
 * listener, active between onStart and onStop, sends a signed-out user to the welcome screen and
 * checks a signed-in user for a ban. A static flag, read through Companion, records whether an
 * instance is between onResume and onPause.
 */
package com.jallemex.darkmessage.Messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.Splash.WelcomeActivity;
import com.jallemex.darkmessage.SystemDialogs.BanActivity;
import com.jallemex.darkmessage.SystemDialogs.SearchUserDialog;
import com.jallemex.darkmessage.model.Chat;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.ChatListAdapter;
import com.jallemex.darkmessage.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.Objects;

public final class MessagesActivity extends AppCompatActivity {

    /**
     * Created in onCreate but registered only from onStart to onStop, so auth changes are handled
     * only in that window.
     */
    public FirebaseAuth.AuthStateListener mAuthStateListener;

    /**
     * Passed to the adapter at construction; index 0 holds the chat with the newest activity.
     */
    public ArrayList<Chat> allChats;

    public ChatListAdapter messagesAdapter;

    public FirebaseAuth mAuth;

    public DatabaseReference mDatabaseRef;

    /**
     * Kept so onDestroy removes chatListener from the same query it was added to; stays null when
     * nobody was signed in at onCreate.
     */
    private Query chatsQuery;

    /**
     * Static holder exposing isActivityResumed; its private constructor makes this field the only
     * instance.
     */
    public static final Companion Companion = new Companion();


    private ChildEventListener chatListener = new ChildEventListener() {
        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            Chat chat = snapshot.getValue(Chat.class);
            assert chat != null;

            // The snapshot key becomes the chat's userId, which indexOfChat matches on.
            String userId = snapshot.getKey();
            Objects.requireNonNull(userId);
            chat.setUserId(userId);

            // An index of -1 means the chat was never listed, so nothing changes.
            int index = indexOfChat(chat.getUserId());
            if (index != -1) {
                allChats.remove(index);
                messagesAdapter.notifyItemRemoved(index);
            }

        }

        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            Chat chat = snapshot.getValue(Chat.class);
            assert chat != null;

            String userId = snapshot.getKey();
            Objects.requireNonNull(userId);
            chat.setUserId(userId);

            // The query sorts by ascending time, so the initial chats arrive oldest first and
            // prepending each one reverses them: times 1, 2, 3 arriving in order give the list 3,
            // 2, 1.
            allChats.add(0, chat);
            messagesAdapter.notifyItemInserted(0);

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            Chat chat = snapshot.getValue(Chat.class);
            assert chat != null;

            String userId = snapshot.getKey();
            Objects.requireNonNull(userId);
            chat.setUserId(userId);

            // Move the chat to the top of the list
            int index = indexOfChat(chat.getUserId());
            if (index != -1) {
                // Removing and reinserting moves the row to the top and replaces it with the new
                // snapshot's values; a chat missing from the list is ignored here.
                allChats.remove(index);
                messagesAdapter.notifyItemRemoved(index);
                allChats.add(0, chat);
                messagesAdapter.notifyItemInserted(0);
            }

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }
    };

    private int indexOfChat(String userId) {
        int index = 0;
        // First match wins; Objects.equals also matches two null ids.
        for (Chat chat : allChats) {
            if (Objects.equals(chat.getUserId(), userId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private void attachChatListener() {
        if (mAuth.getCurrentUser() == null) return; // the auth listener sends the user to the welcome screen
        // orderByChild("time") makes onChildAdded deliver the existing chats in ascending time,
        // which the prepend in onChildAdded relies on.
        chatsQuery = mDatabaseRef.child("Chats").child(mAuth.getCurrentUser().getUid())
                .orderByChild("time");
        chatsQuery.addChildEventListener(chatListener);
    }

    private void setupRecyclerView() {
        messagesAdapter = new ChatListAdapter(this, allChats);
        ((RecyclerView) findViewById(ResourceIds.ViewIds.chatsRecyclerView)).setAdapter(messagesAdapter);
        ((RecyclerView) findViewById(ResourceIds.ViewIds.chatsRecyclerView)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void setupAuthListener() {
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    // A signed-in user is checked for a ban on every auth callback, including the
                    // one Firebase delivers when the listener is registered.
                    observeBanStatus();
                } else {
                    Intent intent = new Intent(MessagesActivity.this, WelcomeActivity.class);
                    // These flags clear the task, so Back cannot return to this screen after
                    // sign-out.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        };
    }

    private void observeBanStatus() {
        AppState.Companion.checkBanned(new AppState.BanCheckCallback() {
            @Override
            public void onBanChecked(boolean banned, @NonNull String reason) {
                if (banned) {
                    Intent intent = new Intent(MessagesActivity.this, BanActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The ban reason travels as the "banReason" extra; finish then closes this
                    // screen.
                    intent.putExtra("banReason", reason);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void initImageLoader() {
        ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig(this);
        // Initializes the Universal Image Loader singleton from ImageLoaderConfig; onCreate runs
        // this before the adapter is created.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfig.build());
    }

    private void setupClickListeners() {
        findViewById(ResourceIds.ViewIds.addCheatImageMessagesActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SearchUserDialog().show(getSupportFragmentManager(), "addedSearchUserFragment");
            }
        });
        findViewById(ResourceIds.ViewIds.backImageMessagesActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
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
        setContentView(R.layout.activity_messages);
        // Order matters: mAuth and mDatabaseRef must be set before attachChatListener, allChats
        // before setupRecyclerView hands it to the adapter, and the adapter before
        // attachChatListener because every callback notifies it.
        mAuth = FirebaseAuth.getInstance();
        mDatabaseRef = FirebaseDatabase.getInstance().getReference();
        setupAuthListener();
        allChats = new ArrayList<>();
        initImageLoader();
        setupClickListeners();
        setupRecyclerView();
        attachChatListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(mAuthStateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatsQuery != null) chatsQuery.removeEventListener(chatListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume and each pause also reports this activity to AppState.
        AppState.Companion.markOnline(this);
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState.Companion.markOffline(this);
        resumed = false;
    }

    /**
     * Static, so it is shared by every instance of this activity; only onResume and onPause write
     * it.
     */
    private static boolean resumed;

    public static final class Companion {
        private Companion() {
        }

        public final boolean isActivityResumed() {
            return resumed;
        }
    }

}
