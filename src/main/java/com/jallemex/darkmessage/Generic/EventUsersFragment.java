/*
 * Lists the users attached to an event hashtag in a RecyclerView. The hashtag arrives as a sticky
 * EventBus event once onStart registers the fragment. getEventHashtag then attaches a child
 * listener to Event_Users/<hashtag>, limited to 100 entries by value. Each added key triggers a
 * one-time read of Users/<key>, and the profile it returns is inserted at the top of allUsers.
 * Removed keys are matched back to list positions by user id. onStop and onDestroy detach the
 * listener from an identically built query. onCreateView must run before any of this because it
 * creates the list and the Firebase handles that every later step uses.
 */
package com.jallemex.darkmessage.Generic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.model.AccountInfo;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.utils.EventModels;
import com.jallemex.darkmessage.utils.UserSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class EventUsersFragment extends Fragment {
    public View rootView;

    public FirebaseAuth mAuth;

    public FirebaseUser mUser;

    public DatabaseReference mDatabaseRef;

    /**
     * The listener attached to the Event_Users query, kept so that it can be removed from a query
     * built the same way.
     */
    public ChildEventListener mEventListener;

    /**
     * The list shared with usersAdapter; every insert and removal is paired with the matching
     * adapter notification.
     */
    public ArrayList<UserAccountPair> allUsers;

    public UserSearchAdapter usersAdapter;
    /**
     * The hashtag whose listener is attached. It stays null until the first event arrives, and the
     * removal steps skip it while it is null.
     */
    private String hashtag;

    private boolean firstLoad = true;
    private HashMap viewCache;

    // Receives the hashtag posted by EventActivity and loads the users of that event.
    @Subscribe(sticky = true)
    public final void getEventHashtag(EventModels.EventIdHolder eventHashtag) {
        Intrinsics.checkParameterIsNotNull(eventHashtag, "eventHashtag");
        if (hashtag != null) { // a hashtag posted again while started: the listener attached for the one before goes
            mDatabaseRef.child("Event_Users").child(hashtag).orderByValue().limitToLast(100).removeEventListener(mEventListener);
        }
        // attachUsersListener clears the list and builds a new adapter before attaching, so a
        // repeated hashtag starts from an empty list.
        attachUsersListener(eventHashtag.getEventId());
    }

    /**
     * Rebuilds the recycler view, attaches the child listener, and then records both the listener
     * and the hashtag so that later removals can rebuild the same query.
     */
    private final void attachUsersListener(final String hashtag) {
        setupRecyclerView();
        // With orderByValue, limitToLast(100) keeps the 100 children with the largest values. When
        // more children exist, those that fall out of that window arrive as removals.
        ChildEventListener listener = mDatabaseRef.child("Event_Users").child(hashtag).orderByValue().limitToLast(100).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildRemoved(final DataSnapshot snapshot) {
                Intrinsics.checkParameterIsNotNull(snapshot, "p0");
                Object value = new UserAccountPair(new AccountInfo(), null); // Event_Users/<h>/<uid> holds a time: the uid is the key
                if (value == null) {
                    Intrinsics.throwNpe();
                }
                ((UserAccountPair) value).getAccount_info().setUser_id(snapshot.getKey());

                Intrinsics.checkExpressionValueIsNotNull(value, "p0.getValue(Authentication::class.java)!!");
                UserAccountPair newEventUser = (UserAccountPair) value;
                // Only the user id is set on the pair built above, because indexOfUser compares
                // nothing else.
                int userPos = EventUsersFragment.this.indexOfUser(newEventUser);
                if (userPos == -1) return; // never listed (no profile, or it left before its lookup answered)
                // Removes and notifies the same position, so the adapter stays in step with the
                // list.
                EventUsersFragment.this.getAllUsers().remove(userPos);
                EventUsersFragment.this.getUsersAdapter().notifyItemRemoved(userPos);
            }

            @Override
            public void onCancelled(final DatabaseError error) {
                Intrinsics.checkParameterIsNotNull(error, "p0");
            }

            @Override
            public void onChildAdded(final DataSnapshot snapshot, String previousChildName) {
                Intrinsics.checkParameterIsNotNull(snapshot, "p0");
                // The child key is the user id; a null key throws.
                String userId = snapshot.getKey();
                if (userId == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(userId, "p0.key!!");
                // Makes one read per added id. Replies can come back in any order, so the list
                // order follows reply arrival, not the query order.
                EventUsersFragment.this.getDatabaseRef().child("Users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot userSnapshot) {
                        Intrinsics.checkParameterIsNotNull(userSnapshot, "p0");
                        // An id with no Users node is skipped, so it never appears in the list,
                        // and its later removal finds index -1.
                        if (userSnapshot.exists()) {
                            Object value = userSnapshot.getValue(UserAccountPair.class);
                            if (value == null) {
                                Intrinsics.throwNpe();
                            }

                            Intrinsics.checkExpressionValueIsNotNull(value, "p0.getValue(Authentication::class.java)!!");
                            UserAccountPair user = (UserAccountPair) value;
                            // Each reply goes to the top: replies for a and then b leave the list
                            // as [b, a].
                            EventUsersFragment.this.getAllUsers().add(0, user);
                            EventUsersFragment.this.getUsersAdapter().notifyItemInserted(0);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        Intrinsics.checkParameterIsNotNull(error, "p0");
                    }
                });
            }

            // Changed and moved children, like cancellations, are ignored; the list reacts only to
            // adds and removals.
            @Override
            public void onChildChanged(final DataSnapshot snapshot, String previousChildName) {
                Intrinsics.checkParameterIsNotNull(snapshot, "p0");
            }

            @Override
            public void onChildMoved(final DataSnapshot snapshot, String previousChildName) {
                Intrinsics.checkParameterIsNotNull(snapshot, "p0");
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(listener, "mDatabaseRef.child(\"Even…    }\n\n                })");
        mEventListener = listener;
        this.hashtag = hashtag;
    }

    // Position of the last entry with the same user id; -1 when none matches.
    private final int indexOfUser(UserAccountPair newEventUser) {
        ArrayList<UserAccountPair> users = allUsers;
        if (users == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allUsers");
        }

        // Scans the whole list without stopping early, so with duplicates the later index wins.
        // For ids [x, y, x], a search for x gives 2.
        int position = -1;
        int index = 0;
        Iterator<UserAccountPair> iterator = users.iterator();

        while (iterator.hasNext()) {
            UserAccountPair item = iterator.next();
            int currentIndex = index++;
            // An entry with a null account_info throws instead of being skipped.
            AccountInfo accountInfo = newEventUser.getAccount_info();
            if (accountInfo == null) {
                Intrinsics.throwNpe();
            }

            String newUserId = accountInfo.getUser_id();
            accountInfo = item.getAccount_info();
            if (accountInfo == null) {
                Intrinsics.throwNpe();
            }

            if (Intrinsics.areEqual(newUserId, accountInfo.getUser_id())) {
                position = currentIndex;
            }
        }

        return position;
    }

    /**
     * Clears allUsers, wraps it in a new adapter and installs a vertical LinearLayoutManager. It
     * needs rootView to be set and the fragment to be attached to an activity, or it throws.
     */
    private final void setupRecyclerView() {
        ArrayList<UserAccountPair> users = allUsers;
        if (users == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allUsers");
        }
        users.clear();
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        Context context = activity;
        usersAdapter = new UserSearchAdapter(context, allUsers);

        View root = rootView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }
        RecyclerView recyclerView = (RecyclerView) root.findViewById(com.jallemex.darkmessage.ResourceIds.ViewIds.eventUsersRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rootView.eventUsersRecyclerView");
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        context = activity;
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        root = rootView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }
        recyclerView = (RecyclerView) root.findViewById(com.jallemex.darkmessage.ResourceIds.ViewIds.eventUsersRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rootView.eventUsersRecyclerView");
        UserSearchAdapter adapter = usersAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("usersAdapter");
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same setup as in the activity: this throws when no user is signed in, and it stores the
     * database root that every query here starts from.
     */
    private void initFirebase() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(auth, "FirebaseAuth.getInstance()");
        mAuth = auth;
        auth = mAuth;
        if (auth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAuth");
        }
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser == null) {
            Intrinsics.throwNpe();
        }

        mUser = currentUser;
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Intrinsics.checkExpressionValueIsNotNull(reference, "FirebaseDatabase.getInstance().reference");
        mDatabaseRef = reference;
    }

    /**
     * The accessors below throw instead of returning null, so a callback that runs before
     * onCreateView fails immediately.
     */
    public final DatabaseReference getDatabaseRef() {
        DatabaseReference databaseRef = mDatabaseRef;
        if (databaseRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDatabaseRef");
        }
        return databaseRef;
    }

    public final ArrayList<UserAccountPair> getAllUsers() {
        ArrayList<UserAccountPair> users = allUsers;
        if (users == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allUsers");
        }
        return users;
    }

    public final UserSearchAdapter getUsersAdapter() {
        UserSearchAdapter adapter = usersAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("usersAdapter");
        }
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_event_users, container, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou…_users, container, false)");
        rootView = view;
        // Each view creation makes a new empty list. Nothing is attached here; loading waits for
        // the sticky hashtag event after onStart.
        allUsers = new ArrayList();
        initFirebase();
        View root = rootView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        firstLoad = true;
        ArrayList<UserAccountPair> users = allUsers;
        if (users == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allUsers");
        }
        users.clear();
        if (hashtag != null) {
            DatabaseReference databaseRef = mDatabaseRef;
            if (databaseRef == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mDatabaseRef");
            }
            DatabaseReference eventUsersRef = databaseRef.child("Event_Users");
            String currentHashtag = hashtag;
            if (currentHashtag == null) {
                Intrinsics.throwNpe();
            }

            // Built the same way as in attachUsersListener: same path, value ordering and limit of
            // 100, so that the removal targets the query the listener was added to.
            Query query = eventUsersRef.child(currentHashtag).orderByValue().limitToLast(100);
            ChildEventListener listener = mEventListener;
            if (listener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mEventListener");
            }

            query.removeEventListener(listener);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the sticky hashtag at once, which attaches a listener; this is why
        // onStop detaches it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (hashtag != null) { // the sticky hashtag comes again on the next start and attaches a new listener
            mDatabaseRef.child("Event_Users").child(hashtag).orderByValue().limitToLast(100).removeEventListener(mEventListener);
        }
    }

    /**
     * Empties the view map while keeping the map object for reuse.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }

    }
}
