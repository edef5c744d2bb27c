/*
 * Shows the 30 most recently shared ideas of one hashtag in a vertical RecyclerView, newest at the
 * top, and keeps that list live from the Realtime Database. onCreateView inflates the layout,
 * creates the empty list and gets the Firebase handles, so it must run before onStart. In onStart
 * the fragment registers with EventBus, and because getEventHashtag takes sticky events, the last
 * posted EventIdHolder arrives right away. Each hashtag event clears the list, binds a fresh
 * adapter and attaches a child listener whose add and remove callbacks edit allIdeas in place and
 * notify the adapter at the same index. onStop unregisters and detaches that listener.
 */
package com.jallemex.darkmessage.Generic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.model.Idea;
import com.jallemex.darkmessage.utils.EventModels;
import com.jallemex.darkmessage.utils.IdeaAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class LastIdeasFragment extends Fragment {

    public View rootView;
    public FirebaseAuth mAuth;
    public FirebaseUser mUser;
    public DatabaseReference mDatabaseRef;
    public ArrayList<Idea> allIdeas;
    public IdeaAdapter ideasAdapter;
    public ChildEventListener mEventListener;
    /**
     * Event id whose ideas are listened to; null until the first event. It is kept after onStop so
     * the same query can be rebuilt to remove the listener.
     */
    private String hashtag;
    private HashMap cache;
    private boolean firstLoad = true;

    /**
     * Empties the shared list before a new listener is attached, since the database replays
     * onChildAdded for every child already in the query; without this, ideas of the old hashtag,
     * or second copies of the same ones, would stay. A new adapter is bound over the same list
     * each time.
     */
    private void setupRecyclerView() {
        allIdeas.clear();
        ideasAdapter = new IdeaAdapter(getActivity(), allIdeas);
        ((RecyclerView) rootView.findViewById(ResourceIds.ViewIds.lastIdeasRecyclerView))
                .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) rootView.findViewById(ResourceIds.ViewIds.lastIdeasRecyclerView))
                .setAdapter(ideasAdapter);
    }

    private void attachLastIdeasListener(String eventId) {
        setupRecyclerView();

        // Attach listener
        mEventListener = mDatabaseRef.child("Ideas").child(eventId)
                .orderByChild("shared_date")
                .limitToLast(30)
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onCancelled(DatabaseError error) {
                    }

                    @Override
                    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
                    }

                    @Override
                    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                    }

                    @Override
                    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                        Idea idea = snapshot.getValue(Idea.class);
                        // The list runs from the newest down: the idea goes just above previousChildName, the one shared before it.
                        int index = previousChildName == null ? getAllIdeas().size() : indexOfKey(previousChildName);
                        getAllIdeas().add(index, idea);
                        getIdeasAdapter().notifyItemInserted(index);
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot snapshot) {
                        Idea idea = snapshot.getValue(Idea.class);
                        // Found by user, date and content rather than by the snapshot key.
                        int index = findIdeaPosition(idea);
                        if (index == -1) return; // not listed
                        getAllIdeas().remove(index);
                        getIdeasAdapter().notifyItemRemoved(index);
                    }

                });

    }

    // Position of the idea with this key (its idea_id); -1 when none has it.
    private int indexOfKey(String key) {
        for (int i = 0; i < allIdeas.size(); i++)
            if (key.equals(allIdeas.get(i).getIdea_id())) return i;
        return -1;
    }

    /**
     * Scans every idea and keeps the last one whose user_id, shared_date and content all equal the
     * given idea's (null equals null). With duplicates, the lowest-listed copy wins; -1 when none
     * match.
     */
    private int findIdeaPosition(Idea idea) {
        int index = -1;
        int i = 0;
        for (Idea value : allIdeas) {
            if (Objects.equals(idea.getUser_id(), value.getUser_id())
                    && Objects.equals(idea.getShared_date(), value.getShared_date())
                    && Objects.equals(idea.getContent(), value.getContent()))
                index = i;
            i++;
        }
        return index;
    }

    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        mDatabaseRef = FirebaseDatabase.getInstance().getReference();
    }

    public final ArrayList<Idea> getAllIdeas() {
        return allIdeas;
    }

    public final IdeaAdapter getIdeasAdapter() {
        return ideasAdapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the sticky hashtag event to getEventHashtag at once, which attaches
        // the listener.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (hashtag != null) {
            // Rebuilds the same path, order and limit used when attaching, so the removal
            // addresses that query.
            mDatabaseRef.child("Ideas").child(hashtag)
                    .orderByChild("shared_date")
                    .limitToLast(30).removeEventListener(mEventListener);
        }

    }

    @Subscribe(sticky = true)
    public final void getEventHashtag(EventModels.EventIdHolder eventHashtag) {
        if (hashtag != null) { // a hashtag posted again while started: the listener attached for the one before goes
            mDatabaseRef.child("Ideas").child(hashtag).orderByChild("shared_date").limitToLast(30).removeEventListener(mEventListener);
        }
        // hashtag is updated only after attaching, so the removal above still used the previous
        // one.
        attachLastIdeasListener(eventHashtag.getEventId());
        hashtag = eventHashtag.getEventId();
    }

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_last_ideas, container, false);
        allIdeas = new ArrayList<>();
        initFirebase();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();

    }
}
