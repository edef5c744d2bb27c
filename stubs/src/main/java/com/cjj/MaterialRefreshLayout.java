// Stand-in for MaterialRefreshLayout (com.cjj, android-cjj/Android-MaterialRefreshLayout), which no registry here
// serves: a layout around one scrolling child. Pulling down while the child is at its top shows a spinner at the top
// and calls onRefresh; with load-more on, pulling up while the child is at its end shows one at the bottom and calls
// onRefreshLoadMore. finishRefresh / finishRefreshLoadMore hide them again.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar header;
    private final ProgressBar footer;
    private final int touchSlop;
    private final float trigger;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 64 * getResources().getDisplayMetrics().density;
        header = spinner(context);
        footer = spinner(context);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) // app:isLoadMore, as the library reads it
            if ("isLoadMore".equals(attrs.getAttributeName(i))) loadMore = attrs.getAttributeBooleanValue(i, false);
    }

    private static ProgressBar spinner(Context context) {
        ProgressBar bar = new ProgressBar(context);
        bar.setVisibility(GONE);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // after the content child, so that the spinners draw over it
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        header.setVisibility(GONE);
    }

    public void finishRefreshLoadMore() {
        footer.setVisibility(GONE);
    }

    private boolean busy() {
        return header.getVisibility() == VISIBLE || footer.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || content == null || busy()) return false;
        float dy = ev.getY() - downY;
        return dy > touchSlop && !content.canScrollVertically(-1)
                || loadMore && dy < -touchSlop && !content.canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (ev.getActionMasked() != MotionEvent.ACTION_UP || busy()) return true;
        float dy = ev.getY() - downY;
        if (dy > trigger) {
            header.setVisibility(VISIBLE);
            if (listener != null) listener.onRefresh(this);
        } else if (loadMore && dy < -trigger) {
            footer.setVisibility(VISIBLE);
            if (listener != null) listener.onRefreshLoadMore(this);
        }
        return true;
    }
}
