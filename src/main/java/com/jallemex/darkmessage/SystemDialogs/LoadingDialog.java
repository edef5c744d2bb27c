/*
 * A dialog fragment that only inflates the loading layout and adds no click handling.
 * onDestroyView clears a view cache that this class never fills.
 */
package com.jallemex.darkmessage.SystemDialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.darkmessage.R;

import java.util.HashMap;

public final class LoadingDialog extends DialogFragment {

    private HashMap viewCache;

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view.
        return inflater.inflate(R.layout.fragment_loading_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

}
