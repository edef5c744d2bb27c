/*
 * Exercises the home screen's showcase feed and trend list under Robolectric. Each test seeds
 * users, flows and per-user entry paths through the RootScreen helpers, launches RootActivity and
 * reads back what the views show. Feed checks use texts and assertInOrder, which flatten the
 * visible TextViews into one string. They also use drag, which sends touch events so the refresh
 * layout reacts as it would to a finger. Tests idle after seeding or touching, so asynchronous
 * listeners deliver before anything is asserted.
 */
package com.jallemex.darkmessage.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jallemex.darkmessage.Generic.FlowActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.model.ShowCase;
import com.jallemex.darkmessage.utils.ImageLoaderConfig;
import com.jallemex.darkmessage.utils.ShowcaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class HomeFeedTest extends RootScreen {

    @Test
    public void feedShowsFollowedUsersNewestFirstPullsUpTheDayBeforeAndRefreshes() throws Exception {
        user("ali", "ali");
        user("veli", "veli");
        // Only the followed user's entries reach the feed. The second user is never followed, so
        // its flow appears only through the followed user's reflow.
        put("Following/" + me + "/ali", true);
        flow("f1", "ali", "Spor", "Derbi", 0);
        flow("f2", "veli", "Tarih", "Osmanlı", 0);
        flow("f3", "ali", "Bilim", "Uzay", 0);
        put("Events/kitap", map("idea_count", 1, "last_interaction", NOW, "last_written", "ali"));
        // Entry times set the order checked below: the event at NOW minus 30 minutes, then the
        // flow at minus one hour, then the reflow at minus two hours. The f3 flow, eight and a
        // half days back, must stay off the first page.
        put("User_Flows/ali/f1", NOW - HOUR);
        put("User_Reflows/ali/f2", NOW - 2 * HOUR);
        put("User_Last_Events/ali/kitap", NOW - HOUR / 2);
        put("User_Flows/ali/f3", NOW - 8 * DAY - 12 * HOUR);
        View feed = root().findViewById(R.id.refreshLayoutShowcase);
        assertInOrder(feed, "bir event için idea bıraktı.", "#kitap", "yeni bir flow yazdı.", "Derbi",
                "veli kullanıcısını reflowladı.", "Osmanlı");
        assertFalse(texts(feed).contains("Uzay"));

        // A negative dy moves the finger upward at the bottom of the list. This loads older
        // entries, which must follow the ones already shown.
        drag(feed, -300); // pull up at the end: the day before
        assertInOrder(feed, "Derbi", "Osmanlı", "Uzay");

        drag(feed, 300); // pull down: the feed again from now
        assertInOrder(feed, "#kitap", "Derbi", "Osmanlı");
        // Uzay missing again shows that the refresh replaced the list rather than appending to the
        // older page.
        assertFalse(texts(feed).contains("Uzay"));
    }

    @Test
    public void pullingTheFeedOfSomeoneWhoFollowsNobodyStopsTheSpinners() throws Exception {
        // Held as a ViewGroup so its children can be indexed. With nobody followed, nothing loads,
        // and each spinner must be hidden once its empty load ends.
        ViewGroup feed = root().findViewById(R.id.refreshLayoutShowcase);
        drag(feed, 300);
        assertEquals(View.GONE, feed.getChildAt(1).getVisibility()); // the spinner at the top
        drag(feed, -300);
        assertEquals(View.GONE, feed.getChildAt(2).getVisibility()); // the one at the bottom
    }

    @Test
    public void feedSkipsAReflowWhoseOwnerIsGoneAndRefreshOrRemovalMixesUpNoEntries() throws Exception {
        user("ali", "ali");
        put("Following/" + me + "/ali", true);
        flow("f1", "ali", "Spor", "Derbi", 0);
        // No user() call is made for this owner, so it has no Users record.
        flow("f2", "gone", "Tarih", "Sahipsiz", 0); // its owner's account is deleted
        flow("f3", "ali", "Bilim", "Uzay", 0);
        put("User_Flows/ali/f1", NOW - HOUR);
        put("User_Reflows/ali/f2", NOW - 2 * HOUR);
        View feed = root().findViewById(R.id.refreshLayoutShowcase);
        assertInOrder(feed, "Derbi");
        assertFalse(texts(feed).contains("Sahipsiz"));

        drag(feed, 300); // pull down: the feed again
        // Written after the refresh started, so the live listener and the reloading page can both
        // meet f3.
        put("User_Flows/ali/f3", NOW - HOUR / 2);
        idleFor(300);
        // With limit -1, split keeps trailing empty pieces. One occurrence of Uzay gives 2 pieces
        // and two occurrences give 3.
        assertEquals(2, texts(feed).split("Uzay", -1).length); // shown once

        put("User_Flows/ali/f1", NOW - HOUR / 4); // touched, then deleted
        put("User_Flows/ali/f1", null);
        idleFor(300);
        // Only Uzay is asserted afterwards. Rewriting and then removing f1's entry must leave f3's
        // row in place.
        assertInOrder(feed, "Uzay");
    }

    @Test
    public void aShowcaseRowReboundWhileLoadingShowsOnlyItsNewItem() throws Exception {
        user("ali", "ali");
        user("veli", "veli");
        flow("f1", "veli", "Spor", "Derbi", 0);
        flow("f2", "veli", "Tarih", "Osmanlı", 0);
        RootActivity root = root();
        // Built directly with an empty list, so a single view holder can be bound by hand without
        // the feed's own loading.
        ShowcaseAdapter adapter = new ShowcaseAdapter(root, new ArrayList<>(), root.getSupportFragmentManager());
        ShowcaseAdapter.ShowcaseViewHolder row = adapter.onCreateShowcaseViewHolder(new FrameLayout(root), 0);
        row.bind(new ShowCase(2, "ali", "f2", null, NOW)); // ali's reflow: three reads
        row.bind(new ShowCase(0, "veli", "f1", null, NOW)); // scrolled: veli's new flow, two reads
        // Nothing idles between the two binds, so both sets of reads are still pending here. The
        // row must end up showing only the second binding's nickname and text.
        idle();
        assertEquals("veli", row.getNickname().getText().toString());
        assertEquals("yeni bir flow yazdı.", row.getInfoText().getText().toString());
    }

    @Test
    public void trendListWhoseViewIsMadeAgainListsANewFlowOnce() throws Exception {
        user("ali", "ali");
        flow("f1", "ali", "Spor", "Derbi", 1);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageLoader.getInstance().init(new ImageLoaderConfig(host).build()); // as the app's screens do
        TrendFlowFragment trend = new TrendFlowFragment();
        // commitNow applies each transaction at once. Detaching destroys the fragment's view and
        // attaching builds a new one, while the same fragment instance and its allFlowList stay.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, trend).commitNow();
        host.getSupportFragmentManager().beginTransaction().detach(trend).commitNow(); // left, e.g. for the back stack
        host.getSupportFragmentManager().beginTransaction().attach(trend).commitNow(); // and back: a new view
        idle();
        flow("f2", "ali", "Tarih", "Osmanlı", 4);
        idleFor(300);
        // f1 plus f2 make 2. A count of 3 would mean f2 was listed twice.
        assertEquals(2, trend.allFlowList.size());
    }

    @Test
    public void trendingShowsFlowsByCommentCountHighestFirst() throws Exception {
        user("ali", "ali");
        // Comment counts 1, 12 and 5 are seeded out of order, so the expected order matches
        // neither insertion order nor flow id order.
        flow("f1", "ali", "Spor", "Az konuşulan", 1);
        flow("f2", "ali", "Spor", "Çok konuşulan", 12);
        flow("f3", "ali", "Spor", "Orta", 5);
        RootActivity root = root();
        ((ViewPager) root.findViewById(R.id.homeViewPager)).setCurrentItem(1); // swipe to the trends
        idleFor(300);
        assertInOrder(root.findViewById(R.id.trendFlowRecyclerView), "Çok konuşulan", "Orta", "Az konuşulan");
        // The progress view must be hidden once the list has loaded.
        assertEquals(View.GONE, root.findViewById(R.id.trendFlowProgress).getVisibility());
        tapRow(root.findViewById(R.id.trendFlowRecyclerView), "Çok konuşulan");
        assertEquals(FlowActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
