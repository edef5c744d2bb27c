package com.jallemex.darkmessage.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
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

    public DatabaseReference databaseRef;
    public FirebaseUser user;
    public FirebaseAuth auth;
    public View rootView;

    private HashMap viewCache;

    private void initFirebase() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        auth = mAuth;

        //Getting current user
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            throw new NullPointerException();
        }
        this.user = user;

        //Firebase Database
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseRef = firebaseDatabase.getReference();
        this.databaseRef = databaseRef;

    }

    private void setupViewPager() {
        FragmentManager childFragmentManager = getChildFragmentManager();

        TitledFragmentAdapter adapter = new TitledFragmentAdapter(childFragmentManager);

        Fragment fragment = (Fragment) (new SearchFlowFragment());
        adapter.addFragment(fragment, "Flow");
        fragment = (Fragment) (new SearchUserFragment());
        adapter.addFragment(fragment, "Kullanıcı");
        View currentView = this.rootView;

        ViewPager viewPager = (ViewPager)currentView.findViewById(ResourceIds.ViewIds.searchFragmentViewPager);
        viewPager.setAdapter((PagerAdapter)adapter);

    }


    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        rootView = view;

        //Setup
        initFirebase();
        setupViewPager();

        return this.rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
