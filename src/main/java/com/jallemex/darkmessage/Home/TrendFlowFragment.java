/*
 * Shows up to twenty flows with the most comments, ranked highest first, in a vertical list.
 * onCreateView builds the list, connects to Firebase and attaches a child listener on the Flows
 * query. Each added flow then triggers a one-time read of its owner's record under Users. Only
 * when that read returns is a merged UserFlows entry inserted into allFlowList, which the adapter
 * displays. Owner reads can finish in any order, so each entry is placed by findInsertIndex rather
 * than by arrival order.
 */
package com.jallemex.darkmessage.Home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.google.firebase.database.ValueEventListener;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.model.AccountInfo;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.model.Flow;
import com.jallemex.darkmessage.model.UserFlows;
import com.jallemex.darkmessage.model.UserInfo;
import com.jallemex.darkmessage.utils.FlowAdapter;

import java.util.ArrayList;
import java.util.Objects;

public final class TrendFlowFragment extends Fragment {

    /**
     * Inflated layout; the callbacks find the recycler view and the progress indicator in it by
     * id.
     */
    public View rootView;

    public FirebaseAuth mAuth;

    /**
     * Returned by addChildEventListener and handed back in onDestroyView to detach the Flows
     * query.
     */
    public ChildEventListener mFlowListener;

    public FirebaseUser currentUser;

    public DatabaseReference mDatabaseRef;

    /**
     * Passed to the adapter at construction and kept in descending comment_total order; each
     * insert is followed by an adapter notification with the same index.
     */
    public ArrayList<UserFlows> allFlowList;

    public FlowAdapter adapter;

    // Position before the first flow that has no more comments, keeping the list sorted highest first
    private int findInsertIndex(UserFlows flow) {
        // Example: totals [9, 5, 3] and a new 5 stop at index 1, giving [9, new 5, 5, 3], so ties
        // go before existing equal entries; a new 2 passes every entry and returns 3, appending;
        // an empty list returns 0.
        int index = 0;
        for (UserFlows currentFlow : allFlowList) {
            if (flow.getComment_total() >= currentFlow.getComment_total()) {
                break;
            }
            index++;
        }
        return index;
    }

    private void setupRecyclerView() {
        allFlowList.clear();
        // Throws NullPointerException if the fragment is not attached to an activity, so this must
        // run while attached, as it does from onCreateView.
        Context context = Objects.requireNonNull(getActivity());
        adapter = new FlowAdapter(context, allFlowList, getChildFragmentManager());
        ((RecyclerView) rootView.findViewById(ResourceIds.ViewIds.trendFlowRecyclerView)).setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) rootView.findViewById(ResourceIds.ViewIds.trendFlowRecyclerView)).setAdapter(adapter);
    }

    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
        // Throws NullPointerException when nobody is signed in, so the fragment can only be
        // created after sign-in.
        currentUser = Objects.requireNonNull(mAuth.getCurrentUser());
        mDatabaseRef = FirebaseDatabase.getInstance().getReference();
    }

    private void attachFlowListener() {
        // The adapter must exist before the listener is added, because each insert notifies it.
        setupRecyclerView();
        // limitToLast(20) on comment_count selects the twenty flows with the highest counts; the
        // initial matches and any later entrants into that top twenty each arrive through
        // onChildAdded.
        mFlowListener = mDatabaseRef.child("Flows")
                .orderByChild("comment_count")
                .limitToLast(20)
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot flowSnapshot, @Nullable String previousChildName) {

                        Flow flow = flowSnapshot.getValue(Flow.class);

                        assert flow != null;

                        // One extra single read per added flow, under Users keyed by the flow's
                        // user_id; requireNonNull throws if a flow has no user_id.
                        mDatabaseRef.child("Users")
                                .child(Objects.requireNonNull(flow.getUser_id()))
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot userSnapshot) {

                                        UserAccountPair user = userSnapshot.getValue(UserAccountPair.class);

                                        if (user == null) return; // the flow's owner's account is gone

                                        AccountInfo accountInfo = user.getAccount_info();

                                        assert accountInfo != null;

                                        UserInfo userInfo = user.getUser_info();

                                        assert userInfo != null;

                                        // Merges the owner's account and profile fields with the
                                        // flow's own fields into one row model for the adapter.
                                        UserFlows userFlow = new UserFlows();

                                        userFlow.setUser_id(accountInfo.getUser_id());
                                        userFlow.setAvatar(userInfo.getAvatar());
                                        userFlow.setBanned(accountInfo.getBanned());
                                        userFlow.setCover_photo(userInfo.getCover_photo());
                                        userFlow.setNickname(accountInfo.getNickname());
                                        userFlow.setUser_degree(userInfo.getUser_degree());
                                        userFlow.setFlow_id(flow.getFlow_id());
                                        userFlow.setLast_interaction(flow.getLast_interaction());
                                        userFlow.setCategory(flow.getCategory());
                                        userFlow.setTitle(flow.getTitle());
                                        userFlow.setPrivacy(flow.getPrivacy());
                                        userFlow.setPassword(flow.getPassword());
                                        // comment_count is stored as comment_total, the value
                                        // findInsertIndex compares, so the on-screen order follows
                                        // the same field the query ranks by.
                                        userFlow.setComment_total(flow.getComment_count());
                                        userFlow.setShared_date(flow.getShared_date());

                                        int index = findInsertIndex(userFlow);

                                        // Inserting and notifying with the same index lets the
                                        // adapter update only that row; the list is then scrolled
                                        // to the top after every insert.
                                        allFlowList.add(index, userFlow);
                                        adapter.notifyItemInserted(index);
                                        ((RecyclerView) rootView.findViewById(ResourceIds.ViewIds.trendFlowRecyclerView)).scrollToPosition(0);

                                        // Hidden once the first flow with an existing owner is
                                        // shown; it stays visible if none arrives.
                                        rootView.findViewById(ResourceIds.ViewIds.trendFlowProgress).setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    }

                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trend_flow, container, false);
        allFlowList = new ArrayList<>();
        initFirebase();
        attachFlowListener();
        return rootView;
    }

    @Override
    public void onDestroyView() { // the listener is added again with the view
        super.onDestroyView();
        // Rebuilt with the same path, order and limit as in attachFlowListener; keep both in step
        // when changing the query.
        mDatabaseRef.child("Flows")
                .orderByChild("comment_count")
                .limitToLast(20)
                .removeEventListener(mFlowListener);
    }

}
