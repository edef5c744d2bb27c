// Stand-in for MaterialRefreshListener of MaterialRefreshLayout (com.cjj, android-cjj/Android-MaterialRefreshLayout),
// which no registry here serves: called when the user pulls to refresh or, with load-more on, pulls up at the end.
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
