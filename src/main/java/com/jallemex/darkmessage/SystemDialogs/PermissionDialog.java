/*
 * A dialog fragment for the permission message. Its OK button finishes the host activity and then
 * ends the whole process, so the app cannot continue past this dialog. The view cache is cleared
 * in onDestroyView but is never filled in this class.
 */
package com.jallemex.darkmessage.SystemDialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;

import java.util.HashMap;

public final class PermissionDialog extends DialogFragment {

    private HashMap viewCache;

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain permissionOkButton, because the lookup result is cast and used
        // without a null check.
        View view = inflater.inflate(R.layout.fragment_permission_dialog, container, false);
        ((Button)view.findViewById(ResourceIds.ViewIds.permissionOkButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentActivity activity = PermissionDialog.this.getActivity();
                // getActivity() is null once the fragment is detached, so this check fails fast
                // before finish.
                if (activity == null) {
                    throw new NullPointerException();
                }

                activity.finish();
                // Kills the process after finish, so nothing in the app keeps running.
                System.exit(0);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

}
