/*
 * A dialog fragment that inflates the connection-error layout. Its OK button dismisses the dialog.
 * viewCache is never filled in this class, so clearing it in onDestroyView does nothing unless
 * other code fills it.
 */
package com.jallemex.darkmessage.SystemDialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;

import java.util.HashMap;

public final class ConnectionErrorDialog extends DialogFragment {

    private HashMap viewCache;

    /** Setup the OK button */
    private void setupOkButton(View view) {
        // Fails at once if inflation gave no view, before any child lookup.
        if (view == null) throw new NullPointerException();
        Button okButton = (Button) view.findViewById(ResourceIds.ViewIds.connectionOkButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closes the dialog this fragment is shown in. The host activity stays open.
                getDialog().dismiss();
            }
        });

    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment framework adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_connection_error_dialog, container, false);

        //Setup view elements
        setupOkButton(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check inside clearViewCache covers the map never having been created.
        clearViewCache();
    }
}
