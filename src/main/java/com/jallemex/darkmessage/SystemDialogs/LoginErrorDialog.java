/*
 * A dialog fragment for login errors. The try-again button dismisses the dialog. The
 * forgot-password text gets a listener that does nothing. onDestroyView clears a view cache that
 * is never filled here.
 */
package com.jallemex.darkmessage.SystemDialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;

import java.util.HashMap;

public final class LoginErrorDialog extends DialogFragment {

    private HashMap viewCache;

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lookups are cast without null checks, so the layout must contain tryAgainButton and
        // forgotPasswordText, or a NullPointerException is thrown. Setting the no-op listener
        // makes the text clickable, but a click does nothing.
        View view = inflater.inflate(R.layout.fragment_login_error_dialog, container, false);
        ((Button)view.findViewById(ResourceIds.ViewIds.tryAgainButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only closes the dialog, leaving the caller to handle another login attempt.
                LoginErrorDialog.this.getDialog().dismiss();
            }
        });
        ((TextView)view.findViewById(ResourceIds.ViewIds.forgotPasswordText)).setOnClickListener(NoOpClickListener.instance);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

}
