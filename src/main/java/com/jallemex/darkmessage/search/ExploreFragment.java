/*
 * A fragment for the explore screen, with two tabs in a ViewPager: one for flow search and one for
 * user search. onCreateView first inflates the layout into rootView. It then reads the signed-in
 * Firebase user and a database root reference into public fields. Last, it builds the tab adapter
 * and attaches it to the pager in rootView. This order is required because setupViewPager reads
 * rootView. There must be a signed-in user, or creating the view throws.
 */
package com.jallemex.darkmessage.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.utils.TitledFragmentAdapter;

import java.util.HashMap;

public final class ExploreFragment extends Fragment {

    /**
     * Reference to the database root. It is set in onCreateView and is not used elsewhere in this
     * class.
     */
    public DatabaseReference databaseRef;
    public FirebaseUser user;
    public FirebaseAuth auth;
    /**
     * Set by onCreateView. setupViewPager reads it, so it must be assigned before that call.
     */
    public View rootView;

    private HashMap viewCache;

    private void initFirebase() {
        auth = FirebaseAuth.getInstance();

        //Getting current user
        FirebaseUser user = auth.getCurrentUser();
        // A missing signed-in user is treated as a fatal precondition: view creation throws
        // instead of showing the screen.
        if (user == null) {
            throw new NullPointerException();
        }
        this.user = user;

        //Firebase Database
        databaseRef = FirebaseDatabase.getInstance().getReference();

    }

    private void setupViewPager() {
        // Uses the child fragment manager, so the tab fragments are owned by this fragment and
        // follow its lifecycle.
        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getChildFragmentManager());

        // Tabs keep the order they are added in: "Flow" is at index 0 and "Kullanıcı" is at index
        // 1.
        adapter.addFragment(new SearchFlowFragment(), "Flow");
        adapter.addFragment(new SearchUserFragment(), "Kullanıcı");

        // The pager is looked up in rootView, not through getView(), because getView() is still
        // null inside onCreateView.
        ViewPager viewPager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.searchFragmentViewPager);
        viewPager.setAdapter(adapter);

    }


    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);

        //Setup
        initFirebase();
        setupViewPager();

        return this.rootView;
    }


    @Override
    public void onResume() {
        // Only calls through to the superclass; no state is refreshed on resume.
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view cache is never filled in this class, so this call does nothing unless other
        // code fills it.
        clearViewCache();
    }
}
