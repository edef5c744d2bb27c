/*
 * Builds the news screen: onCreateView inflates fragment_news, reads the signed-in Firebase user
 * and a root database reference, then fills the layout's ViewPager with a TitledFragmentAdapter
 * holding one SelfNewsFragment page titled "Sen". setupViewPager looks the pager up in rootView,
 * so inflation must come first. onDestroyView clears the cache map, and the clear is skipped while
 * the map is null.
 */
package com.jallemex.darkmessage.fragments;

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

public final class NewsFragment extends Fragment {
    public View rootView;

    public FirebaseUser user;
    public FirebaseAuth mAuth;
    public DatabaseReference databaseRef;

    private void setupViewPager() {
        // Using the child fragment manager makes the pages nested fragments of this one, so they
        // follow this fragment's lifecycle rather than the activity's.
        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getChildFragmentManager());
        adapter.addFragment(new SelfNewsFragment(), "Sen");

        // rootView must already hold the inflated layout; called before inflation this throws a
        // NullPointerException.
        ViewPager pager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.newsViewPager);
        pager.setAdapter(adapter);
    }

    private void setupFirebase() {
        mAuth = FirebaseAuth.getInstance();
        // Firebase returns null here when nobody is signed in, so user may be null.
        user = mAuth.getCurrentUser();
        databaseRef = FirebaseDatabase.getInstance().getReference();
    }

    private HashMap cache;

    public void clearCache() {
        // Guards the case where no map was ever assigned, so calling this early or twice does not
        // throw.
        if (cache != null)
            cache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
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
