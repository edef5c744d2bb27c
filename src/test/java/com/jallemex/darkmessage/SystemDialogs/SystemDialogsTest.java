/*
 * Checks under Robolectric that a ConnectionErrorDialog, shown through a bare AppCompatActivity's
 * support fragment manager, is no longer showing once its OK button is clicked.
 */
package com.jallemex.darkmessage.SystemDialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jallemex.darkmessage.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemDialogsTest {

    @Test
    public void connectionErrorDialogClosesOnOk() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConnectionErrorDialog dialog = new ConnectionErrorDialog();
        dialog.show(activity.getSupportFragmentManager(), "AddedConnectionErrorDialog");
        // show() only queues a fragment transaction. Running it now creates the dialog, so
        // getDialog() is not null for the first assertion.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());

        View ok = dialog.getView().findViewById(ResourceIds.ViewIds.connectionOkButton);
        ok.performClick();
        // Drains the main looper so that a dismissal posted by the click has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // A dismissed dialog may be gone or only hidden, and either state passes.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }
}
