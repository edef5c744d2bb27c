/*
 * Robolectric tests of the explore tab: filtering flows by category and by title, searching users
 * by nickname, and dropping answers that arrive after the activity is destroyed. Each test seeds
 * records through RootScreen's put, user and flow helpers and opens RootActivity on the explore
 * tab. It then drives a search box through search() and reads counts, row texts, visibility and
 * the latest toast. The users page is reached by moving the ViewPager to item 1.
 */
package com.jallemex.darkmessage.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.darkmessage.Generic.UserProfileActivity;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.Home.RootScreen;
import com.jallemex.darkmessage.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ExploreTest extends RootScreen {

    /**
     * Runs a query the way the keyboard's search key would, then idles so that the answer has been
     * handled before the caller asserts.
     */
    private static void search(RootActivity root, int input, String query) throws InterruptedException {
        EditText box = root.findViewById(input);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleFor(300);
    }

    @Test
    public void categoryAndTitleSearchShowFlowsWithTheirCountOrTheEmptyState() throws Exception {
        user("ali", "ali");
        flow("f1", "ali", "Teknoloji", "Yeni telefon", 0);
        flow("f2", "ali", "Spor", "Derbi maçı", 0);
        // Only f1 is filed under a category, so Teknoloji should list one flow. Both titles go
        // into Flow_Titles for the title search.
        put("Categories/Teknoloji/f1", "ali");
        put("Flow_Titles/f1", map("title", "Yeni telefon", "user_id", "ali", "shared_date", NOW));
        put("Flow_Titles/f2", map("title", "Derbi maçı", "user_id", "ali", "shared_date", NOW));
        RootActivity root = root();
        tab(root, R.id.exploreNavigation);
        TextView count = root.findViewById(R.id.totalFilteredFlowCount);
        View flows = root.findViewById(R.id.flowsRecyclerViewExploreActivity);
        View empty = root.findViewById(R.id.emptyFlowContainerExploreActivity);

        assertNotNull(((ImageView) root.findViewById(R.id.photoCategory)).getDrawable()); // a GifImageView drawing its placeholder
        tapRow(root.findViewById(R.id.categoriesRecyclerView), "Teknoloji");
        // The category has a single entry (f1), so the count reads 1 and f2's "Derbi" must not
        // appear.
        assertEquals("1", count.getText().toString());
        assertInOrder(flows, "Yeni telefon");
        assertFalse(texts(flows).contains("Derbi"));

        // The upper-case "MAÇ" is expected to match "Derbi maçı" and not "Yeni telefon", so the
        // title match ignores case.
        search(root, R.id.searchFlowInput, "MAÇ");
        assertEquals("1", count.getText().toString());
        assertInOrder(flows, "Derbi maçı");
        assertFalse(texts(flows).contains("telefon"));

        // "yok" matches neither title. The count drops to 0 and the empty-state container is
        // shown.
        search(root, R.id.searchFlowInput, "yok");
        assertEquals("0", count.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void userSearchCountsUsersFindsByNicknameAndOpensTheProfile() throws Exception {
        user("ali", "ali");
        user("veli", "veli");
        RootActivity root = root();
        tab(root, R.id.exploreNavigation);
        ((ViewPager) root.findViewById(R.id.searchFragmentViewPager)).setCurrentItem(1); // swipe to the users
        TextView count = root.findViewById(R.id.resultSizeSearchActivity);
        // Only two users are made in this method yet three are counted, so one user record comes
        // from setup outside it.
        assertEquals("3", count.getText().toString());

        // "AL" is expected to find only "ali", so the nickname match also ignores case.
        search(root, R.id.searchUserInput, "AL");
        assertEquals("1", count.getText().toString());
        View rows = root.findViewById(R.id.searchedUserRecyclerView);
        assertFalse(texts(rows).contains("veli"));
        tapRow(rows, "ali");
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ali", profile.getStringExtra("uid"));

        put("Users", null); // no users at all: the search ends too
        search(root, R.id.searchUserInput, "AL");
        // Even with no Users branch, the search is expected to remove its progress fragment and
        // tell the user by toast that nothing was found.
        assertNull(root.getSupportFragmentManager().findFragmentByTag("AddedProgressBarFragment"));
        assertEquals("Kullanıcı Bulunamadı!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryAndTitleSearchPassOverDeletedFlowsAndMissingOwners() throws Exception {
        user("ali", "ali");
        flow("f2", "ali", "Ekonomi", "Borsa", 0);
        flow("f3", "gone", "Ekonomi", "Faiz", 0); // its owner's record is gone
        // Three entries are filed under Ekonomi: f2 is whole, f3 has no owner record, and f4 has
        // no flow.
        put("Categories/Ekonomi/f2", "ali");
        put("Categories/Ekonomi/f3", "gone");
        put("Categories/Ekonomi/f4", "ali"); // a flow deleted since
        put("Flow_Titles/f4", map("title", "Silinen flow", "user_id", "ali", "shared_date", NOW));
        RootActivity root = root();
        tab(root, R.id.exploreNavigation);
        TextView count = root.findViewById(R.id.totalFilteredFlowCount);

        tapRow(root.findViewById(R.id.categoriesRecyclerView), "Ekonomi");
        // The spinner being gone shows that skipping the two broken entries still lets the load
        // finish.
        assertEquals(View.GONE, root.findViewById(R.id.flowLoadingProgressBarExploreActivity).getVisibility());
        // Only f2 survives, so the count is 1 and "Borsa" is the only row.
        assertEquals("1", count.getText().toString());
        assertInOrder(root.findViewById(R.id.flowsRecyclerViewExploreActivity), "Borsa");

        // f4 keeps its Flow_Titles entry, but its flow was deleted, so a match on "silinen" must
        // still count 0.
        search(root, R.id.searchFlowInput, "silinen");
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void searchesAnsweredAfterTheScreenIsGoneAreDropped() throws Exception {
        put("Flow_Titles/f1", map("title", "Yeni telefon", "user_id", "ali", "shared_date", NOW));
        ActivityController<RootActivity> controller = launch(RootActivity.class, new Intent(app, RootActivity.class));
        RootActivity root = controller.get();
        tab(root, R.id.exploreNavigation);
        ((ViewPager) root.findViewById(R.id.searchFragmentViewPager)).setCurrentItem(1);
        idle();
        // Both searches are fired before teardown. "e" matches the seeded title "Yeni telefon", so
        // the flow search has a result to deliver late.
        for (int input : new int[] {R.id.searchFlowInput, R.id.searchUserInput}) {
            EditText box = root.findViewById(input);
            box.setText("e");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        controller.pause().stop().destroy(); // the user leaves before the database answers
        // Runs the pending answers after destroy, when any handler still touching the screen's
        // views would fail the test.
        idleFor(300);
    }
}
