/*
 * Inflates the home tab and fills its ViewPager with ShowCaseFragment and TrendFlowFragment as
 * titled pages. setupViewPager reads rootView, so it runs only after the inflate in onCreateView.
 */
package com.jallemex.darkmessage.Home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.utils.TitledFragmentAdapter;

// Home page of RootActivity: the feed of followed users and the trending flows
public final class HomeFragment extends Fragment {
    public View rootView;

    private void setupViewPager() {
        // The child fragment manager ties the inner pages to this fragment's lifecycle rather than
        // the activity's.
        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getChildFragmentManager());
        adapter.addFragment(new ShowCaseFragment(), "Akış");
        adapter.addFragment(new TrendFlowFragment(), "Trend");
        ViewPager pager = (ViewPager) rootView.findViewById(ResourceIds.ViewIds.homeViewPager);
        pager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        setupViewPager();
        return rootView;
    }
}
