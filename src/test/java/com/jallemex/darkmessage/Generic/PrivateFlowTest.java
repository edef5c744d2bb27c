/*
 * Checks that a private flow's row asks for its password before opening. A wrong entry shows an
 * error toast and starts nothing, while the right one, entered after tapping the row again, opens
 * FlowActivity showing the flow's content. enter fills in and confirms the dialog found by its tag
 * in the list's fragment manager.
 */
package com.jallemex.darkmessage.Generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallemex.darkmessage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PrivateFlowTest extends FlowsAppTest {

    private static void enter(AppCompatActivity list, String password) {
        // Pending fragment transactions run first, so the dialog the row click added can be found
        // by its tag.
        list.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("AddedPasswordFragment");
        ((TextView) dialog.getView().findViewById(R.id.inputPasswordFlowFragment)).setText(password);
        dialog.getView().findViewById(R.id.okButton).performClick();
        idle();
    }

    @Test
    public void wrongPasswordIsRefusedRightOneOpensTheFlow() throws Exception {
        profile("ownerUid", "ayse");
        user("mehmet@example.com", "mehmet");
        // A privacy of -1 with password 1234 goes into both the stored flow and the row.
        String id = flow("ownerUid", "Gizli içerik", -1, "1234", "", "");
        AppCompatActivity list = tapRow("ownerUid", id, -1, "1234");
        enter(list, "0000");
        assertEquals("HATALI ŞİFRE", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        ((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        // The row was tapped again just above, reached through the content view, then the
        // RecyclerView, then its first child.
        enter(list, "1234");
        FlowActivity screen = flowScreen();
        assertEquals("Gizli içerik", ((TextView) screen.findViewById(R.id.contentFlowActivity)).getText().toString());
    }
}
