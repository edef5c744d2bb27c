/*
 * Checks RootActivity's entry points: the profile tab with the online presence flag, the message
 * and event buttons, and the create-flow dialog with its category and privacy pickers. Most checks
 * read the intent a click started through nextStarted instead of running the next screen. For
 * create flow, that intent is launched so the test can see the data it carried.
 */
package com.jallemex.darkmessage.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.jallemex.darkmessage.Generic.CreateEventActivity;
import com.jallemex.darkmessage.Generic.CreateFlowActivity;
import com.jallemex.darkmessage.Messages.MessagesActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.utils.AdvancedListPickerBox;
import com.jallemex.darkmessage.utils.EventModels;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RootEntriesTest extends RootScreen {

    @Test
    public void profileItemShowsMyProfileAndPresenceFollowsTheScreen() throws Exception {
        // Launched through a controller rather than root() so the test can pause it afterwards.
        ActivityController<RootActivity> controller = launch(RootActivity.class, new Intent(app, RootActivity.class));
        RootActivity root = controller.get();
        // Presence is true while the screen is resumed and must turn false once it pauses.
        assertEquals(true, get("Users/" + me + "/account_info/online_status"));
        tab(root, R.id.profileNavigation);
        // The profile item selects page 3 of rootViewPager. The nickname shown is the one seeded
        // in signedIn.
        assertEquals(3, ((ViewPager) root.findViewById(R.id.rootViewPager)).getCurrentItem());
        assertEquals("ben", ((TextView) root.findViewById(R.id.nicknameProfileTV)).getText().toString());
        controller.pause();
        assertEquals(false, get("Users/" + me + "/account_info/online_status"));
    }

    @Test
    public void messageAndEventEntriesOpenTheirScreens() throws Exception {
        RootActivity root = root();
        root.findViewById(R.id.directMessageHomeActivity).performClick();
        assertEquals(MessagesActivity.class.getName(), nextStarted().getComponent().getClassName());
        root.findViewById(R.id.createEvntBtn).performClick();
        assertEquals(CreateEventActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Clicking the box opens a framework AlertDialog list, unlike the share dialog, which is a
     * support AlertDialog. The Robolectric shadow clicks the item at index, and idle lets the
     * choice apply.
     */
    private static void pick(AdvancedListPickerBox box, int index) {
        box.performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(list).clickOnItem(index);
        idle();
    }

    @Test
    public void createFlowPicksCategoryAndPrivacyThenOpensCreateFlowWithThem() throws Exception {
        RootActivity root = root();
        root.findViewById(R.id.createFlwBtn).performClick();
        android.support.v7.app.AlertDialog share = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        pick((AdvancedListPickerBox) share.findViewById(R.id.ds_category_picker), 2);
        pick((AdvancedListPickerBox) share.findViewById(R.id.ds_privacy_picker), 1);
        // With the privacy item at index 1 picked, next needs a password. Pressing it with an
        // empty field shows a toast and starts nothing.
        share.findViewById(R.id.nextButtonShare).performClick();
        assertEquals("Şifreli flow için bir şifre gir!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        ((EditText) share.findViewById(R.id.inputPassword)).setText("1234");
        share.findViewById(R.id.nextButtonShare).performClick();
        Intent next = nextStarted();
        assertEquals(CreateFlowActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is launched so the test can check that CreateFlowActivity shows the
        // category picked at index 2.
        CreateFlowActivity create = launch(CreateFlowActivity.class, next).get();
        assertEquals("Teknoloji", ((TextView) create.findViewById(R.id.categoryTVCreateFlow)).getText().toString());
        // The choices also travel as a sticky EventBus CategoryInfo. The privacy picked comes out
        // as -1, and the password as typed.
        EventModels.CategoryInfo info = EventBus.getDefault().getStickyEvent(EventModels.CategoryInfo.class);
        assertEquals(Integer.valueOf(-1), info.getPrivacy());
        assertEquals("1234", info.getPassword());
    }
}
