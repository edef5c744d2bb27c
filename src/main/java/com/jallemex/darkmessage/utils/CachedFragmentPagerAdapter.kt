/*
 * Pager adapter base that records the live fragment at each page position, adding it when a page
 * is instantiated and removing it when the page is destroyed. Subclasses still supply getItem and
 * getCount.
 */
package com.jallemex.darkmessage.utils

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray
import android.view.ViewGroup

abstract class CachedFragmentPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    // Fragments currently instantiated, by position
    private val fragments = SparseArray<Fragment>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base class reuses a fragment the FragmentManager already holds, or creates one
        // through getItem.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments.put(position,fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, `object`)
    }
}
