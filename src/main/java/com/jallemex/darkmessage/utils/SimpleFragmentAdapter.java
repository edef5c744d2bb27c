/*
 * Pager adapter over a list of fragments in the order they were added; getCount is the list size
 * and getItem returns the stored instance at that position.
 */
package com.jallemex.darkmessage.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

// This is simplest version of fragment adapter
public final class SimpleFragmentAdapter extends CachedFragmentPagerAdapter {
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Adding after the adapter is set on a pager needs notifyDataSetChanged before the new page
     * shows.
     */
    public final void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public SimpleFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
