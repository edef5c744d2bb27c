/*
 * Builds a standard AlertDialog in onCreateDialog instead of inflating a layout. The title,
 * message and button label are fixed Turkish strings, and the dialog shows the app logo as its
 * icon. Pressing the positive button finishes the host activity, so the user leaves that screen
 * and does not just close the dialog. The view cache is cleared in onDestroyView but is never
 * filled in this class.
 */
package com.jallemex.darkmessage.SystemDialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.jallemex.darkmessage.R;

import java.util.HashMap;

public final class NoInternetDialog extends DialogFragment {

    private HashMap viewCache;

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = this.getActivity();
        // AlertDialog.Builder needs a Context, so the fragment must be attached to an activity
        // when the dialog is created.
        if (activity == null) {
            throw new NullPointerException();
        }
        AlertDialog dialog = (new AlertDialog.Builder(activity)).setTitle("Bağlantı Hatası").setIcon(R.drawable.darkmeslogo).setMessage("Dark Message sunucularına bağlanmak için internet bağlantısı gerekli.\n  \n  \nİnternet bağlantını kontrol et ve tekrar dene.").setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                FragmentActivity activity = NoInternetDialog.this.getActivity();
                // By the time of the click the fragment may have been detached, so the activity is
                // checked again.
                if (activity == null) {
                    throw new NullPointerException();
                }

                // Finishes the host activity itself. The dialog closes with it.
                activity.finish();
            }
        }).create();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

}
