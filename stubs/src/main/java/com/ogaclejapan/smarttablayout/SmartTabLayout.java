// Stand-in for SmartTabLayout (com.ogaclejapan.smarttablayout): the served builds need AndroidX, which does not mix with
// the support library. A row of tabs, one per page of a ViewPager, titled with the adapter's page titles; tapping a
// tab selects its page, and the selected page's tab is highlighted.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private ViewPager pager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to the superclass, so the library's own stl_ styling (indicator,
     * divider, colours) is not read, and no indicator line is drawn under the selected tab as the
     * library draws one by default.
     */
    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) pager.removeOnPageChangeListener(pageListener);
        pager = viewPager;
        strip.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) return;
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            final int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            // Every tab gets an equal share of the width, whereas the library sizes tabs to their
            // titles unless distributeEvenly is set.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(pageListener);
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        View tab = strip.getChildAt(position);
        if (tab != null) smoothScrollTo(tab.getLeft(), 0);
    }
}
