/*
 * Pager adapter that keeps two parallel lists, fragments and titles, and serves page i from index
 * i of each. addFragment appends to both, so the lists stay the same length and getPageTitle can
 * feed tab labels with the title given for each fragment.
 */
package com.jallemex.darkmessage.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class TitledFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    @Override
    public int getItemPosition(Object object) {
        // Keeps the default, which reports every page as unchanged, so notifyDataSetChanged does
        // not recreate pages already shown.
        return super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the page's fragment is not already held by the
        // fragment manager.
        return this.fragments.get(position);
    }

    /**
     * Both lists grow together, so index i pairs a fragment with its title; e.g. adding ("Sen")
     * first gives title "Sen" at position 0.
     */
    public final void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    public TitledFragmentAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        this.fragments = new ArrayList<>();
        this.titles = new ArrayList<>();
    }
}
