/*
 * Robolectric tests of the profile page inside RootActivity and of the edit and photo-picking
 * screens opened from it. Each test seeds database paths with put, acts on the views, then reads
 * paths back with get or checks what the screens show. profile() launches RootActivity and
 * switches to the profile tab. Each later screen is built only from the intent the previous screen
 * started, through launch(nextStarted()). idle() after a click lets posted work and database
 * callbacks run before the assertions read their results.
 */
package com.jallemex.darkmessage.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.Home.RootScreen;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.utils.AppState;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ProfileTest extends RootScreen {

    /** RootActivity on its profile page. */
    public static ActivityController<RootActivity> profile() throws InterruptedException {
        ActivityController<RootActivity> root = launch(RootActivity.class, new Intent(RuntimeEnvironment.getApplication(), RootActivity.class));
        // Switches RootActivity to its profile page; the profile views looked up on root, such as
        // editProfileButton, are read only after this.
        tab(root.get(), R.id.profileNavigation);
        return root;
    }

    public static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** ProfileEditActivity, opened from the profile page's button. */
    private ProfileEditActivity edit(RootActivity root) {
        // The click only records a started intent; nothing builds the edit screen until launch is
        // handed that intent.
        root.findViewById(R.id.editProfileButton).performClick();
        return launch(ProfileEditActivity.class, nextStarted()).get();
    }

    @Test
    public void myProfileShowsMeAndMyDaysAndLetsGoOfItsListenersWhenClosed() throws Exception {
        // Seeds my user_info so the header can be checked: user_color 0xFF00FF00 must become the
        // nickname's text colour, and follower 5, post_size 7 and following 2 must appear in that
        // order below it.
        put("Users/" + me + "/user_info", map("avatar", 3, "cover_photo", 4, "user_color", 0xFF00FF00, "follower", 5, "following", 2,
                "post_size", 7, "crew_name", "", "crew_rank", 0, "like_size", 0, "user_degree", 2, "signature", "merhaba"));
        // f1 is listed under User_Flows an hour ago and f2 under User_Reflows a day and an hour
        // ago, so only f1 is shown at first and f2 appears only after the previous day is loaded.
        flow("f1", me, "Spor", "Derbi", 0);
        flow("f2", me, "Tarih", "Eski", 0);
        put("User_Flows/" + me + "/f1", NOW - HOUR);
        put("User_Reflows/" + me + "/f2", NOW - DAY - HOUR);
        ActivityController<RootActivity> controller = profile();
        RootActivity root = controller.get();
        assertEquals(0xFF00FF00, ((TextView) root.findViewById(R.id.nicknameProfileTV)).getCurrentTextColor());
        // assertInOrder checks the whole window, from the nickname down to the text of the f1 row.
        assertInOrder(root.findViewById(R.id.nicknameProfileTV).getRootView(), "ben", "Deneyimli", "merhaba", "5", "7", "2", "Derbi");
        View list = root.findViewById(R.id.flowsRecyclerRefreshLayout);
        assertFalse(texts(list).contains("Eski"));
        drag(list, -300); // pull up: the day before
        assertInOrder(list, "Derbi", "Eski");
        drag(list, 300); // pull down: from now again
        assertFalse(texts(list).contains("Eski"));

        ProfileFragment page = null;
        for (Fragment f : root.getSupportFragmentManager().getFragments()) if (f instanceof ProfileFragment) page = (ProfileFragment) f;
        // The row count is taken before teardown; a listener that outlived destroy would add a row
        // for f3 and break the equality below.
        int shown = page.getAllShowCase().size();
        controller.pause().stop().destroy();
        put("User_Flows/" + me + "/f3", NOW); // after the profile is gone, its listeners hear nothing
        assertEquals(shown, page.getAllShowCase().size());
    }

    private static ProfileFragment page(RootActivity root) {
        for (Fragment f : root.getSupportFragmentManager().getFragments()) if (f instanceof ProfileFragment) return (ProfileFragment) f;
        return null;
    }

    private static boolean lists(ProfileFragment page, String flowId) {
        for (com.jallemex.darkmessage.model.ShowCase item : page.getAllShowCase()) if (flowId.equals(item.getFlow_id())) return true;
        return false;
    }

    @Test
    public void resumedProfileListsANewItemOnceAndAStrayRemovalTakesNoOtherItem() throws Exception {
        flow("f1", me, "Spor", "Derbi", 0);
        flow("f2", me, "Tarih", "Eski", 0);
        put("User_Flows/" + me + "/f1", NOW - HOUR);
        ActivityController<RootActivity> controller = profile();
        controller.pause().resume(); // the user leaves the profile and comes back
        // Lets the listeners attached again on resume settle before the new reflow is written.
        idle();
        ProfileFragment page = page(controller.get());
        // A reflow of f2 two hours ago must make exactly two rows; a listener attached twice by
        // the pause and resume would add duplicates and push the size above 2.
        put("User_Reflows/" + me + "/f2", NOW - 2 * HOUR);
        assertEquals(2, page.getAllShowCase().size());
        put("User_Reflows/" + me + "/f2", NOW - 3 * HOUR); // reflowed again from another device: its row keeps the first time
        put("User_Reflows/" + me + "/f2", null); // then taken back
        // Taking f2 back must not remove f1's row with it; only f1's presence is checked, not f2's
        // absence.
        assertTrue(lists(page, "f1"));
    }

    @Test
    public void renameRefusesTakenBadAndLongNamesThenMovesTheNickname() throws Exception {
        // User_Ids maps each nickname to its owner's uid: ali belongs to the uid ali and ben
        // belongs to me, so ali counts as taken.
        user("ali", "ali");
        put("User_Ids/ali", "ali");
        put("User_Ids/ben", me);
        ProfileEditActivity edit = edit(profile().get());
        View save = edit.findViewById(R.id.saveButtonProfileEdit);
        // Save starts disabled while nothing has been edited.
        assertFalse(save.isEnabled());
        EditText nickname = edit.findViewById(R.id.inputNicknameProfileEdit);
        // Each pair is an input and the exact error it must show: a taken name, one with a
        // non-ASCII letter, a 13-character name (one more than the 12 allowed) and an empty one.
        String[][] refused = {{"ali", "Kullanıcı adı kullanımda!"}, {"bén", "Kullanıcı adın uygun olmayan karakterler içeriyor!"},
                {"benbenbenbenb", "Kullanıcı adın en fazla 12 karakterten oluşabilir!"}, {"", "Bir kullanıcı adı seç!"}};
        for (String[] name : refused) {
            nickname.setText(name[0]);
            save.performClick();
            idle();
            assertEquals(name[1], ((TextInputLayout) edit.findViewById(R.id.inputNicknameProfileEditLayout)).getError().toString());
            // A refused name must leave my entry in the nickname index untouched.
            assertEquals(me, get("User_Ids/ben"));
        }
        nickname.setText("yeniben");
        ((EditText) edit.findViewById(R.id.inputSignatureProfileEdit)).setText("selam");
        save.performClick();
        idle();
        // A valid rename moves the index entry: the old key is removed and the new one points at
        // me. The same save also writes the account_info nickname and the user_info signature.
        assertNull(get("User_Ids/ben"));
        assertEquals(me, get("User_Ids/yeniben"));
        assertEquals("yeniben", get("Users/" + me + "/account_info/nickname"));
        assertEquals("selam", get("Users/" + me + "/user_info/signature"));
        // After a successful save the edit screen finishes itself.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void signatureAloneIsSavedAndSaveWaitsForAChange() throws Exception {
        put("Users/" + me + "/user_info/crew_rank", null); // no rank in a crew
        ProfileEditActivity edit = edit(profile().get());
        // A missing crew_rank is shown as a dash.
        assertEquals("-", text(edit, R.id.inputCrewRankProfileEdit));
        EditText signature = edit.findViewById(R.id.inputSignatureProfileEdit);
        signature.setText("imza");
        // The save button follows the text: enabled after typing, disabled again once the field is
        // empty.
        assertTrue(edit.findViewById(R.id.saveButtonProfileEdit).isEnabled());
        signature.setText("");
        assertFalse(edit.findViewById(R.id.saveButtonProfileEdit).isEnabled());
        signature.setText("yeni imza");
        edit.findViewById(R.id.saveButtonProfileEdit).performClick();
        idle();
        assertEquals("yeni imza", get("Users/" + me + "/user_info/signature"));
        // Only the signature is written; the nickname stays ben.
        assertEquals("ben", get("Users/" + me + "/account_info/nickname"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void pickedAvatarIsWrittenAndShownOnReturn() throws Exception {
        put("Users/" + me + "/user_info/avatar", 7);
        ActivityController<RootActivity> root = profile();
        ProfileEditActivity edit = edit(root.get());
        // RootActivity is paused while the edit screen covers it, so root.resume() below checks
        // that it refreshes on return.
        root.pause();
        // Changing the avatar finishes the edit screen and starts the photo picker.
        edit.findViewById(R.id.changeAvatarButton).performClick();
        assertTrue(edit.isFinishing());
        PhotoSelectActivity pick = launch(PhotoSelectActivity.class, nextStarted()).get();
        RecyclerView grid = pick.findViewById(R.id.imageSelectRecyclerView);
        assertEquals(145, grid.getAdapter().getItemCount());
        // Measuring and laying out the grid at 480 by 3000 makes it bind view holders;
        // findViewHolderForAdapterPosition returns null for positions that were never laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 3000);
        // With avatar 7 stored, only position 6 is ticked, so a grid position is the avatar number
        // minus one. Clicking position 11 below therefore writes 12.
        for (int i = 0; i < 12; i++)
            assertEquals(i == 6, grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.selectedTickSinglePhoto).getVisibility() == View.VISIBLE);
        grid.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.singlePhotoSelect).performClick();
        idle();
        // Numbers come back from the database as Long, hence 12L.
        assertEquals(12L, get("Users/" + me + "/user_info/avatar"));
        assertTrue(pick.isFinishing());
        // The resumed root must reload the avatar: ImageLoader's loading URI for the avatar view
        // has to start with the image URL for number 12.
        root.resume();
        idle();
        ImageView avatar = root.get().findViewById(R.id.circleProfilePhoto);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar).startsWith(AppState.Companion.getImageUrl(12)));
    }
}
