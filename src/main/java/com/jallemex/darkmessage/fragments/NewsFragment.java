package com.jallemex.darkmessage.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public final class NewsFragment extends Fragment {
    public View rootView;

    public FirebaseUser user;
    public FirebaseAuth mAuth;
    public DatabaseReference databaseRef;

    private final void setupViewPager() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        final TitledFragmentAdapter adapter = new TitledFragmentAdapter(fragmentManager);
        adapter.addFragment(new SelfNewsFragment(), "Sen");
        final View root = this.rootView;

        final ViewPager pager = (ViewPager) root.findViewById(ResourceIds.ViewIds.newsViewPager);
        pager.setAdapter(adapter);
    }

    private final void setupFirebase() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        this.mAuth = auth;
        FirebaseAuth currentAuth = this.mAuth;
        this.user = currentAuth.getCurrentUser();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference reference = database.getReference();
        this.databaseRef = reference;
    }

    private HashMap cache;

    public void clearCache() {
        if (cache != null)
            cache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        this.rootView = view;
        this.setupFirebase();
        this.setupViewPager();


        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
