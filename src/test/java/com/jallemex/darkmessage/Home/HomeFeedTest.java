package com.jallemex.darkmessage.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jallemex.darkmessage.Generic.FlowActivity;
import com.jallemex.darkmessage.R;

import org.junit.Test;

public class HomeFeedTest extends RootScreen {

    @Test
    public void feedShowsFollowedUsersNewestFirstPullsUpTheDayBeforeAndRefreshes() throws Exception {
        user("ali", "ali");
        user("veli", "veli");
        put("Following/" + me + "/ali", true);
        flow("f1", "ali", "Spor", "Derbi", 0);
        flow("f2", "veli", "Tarih", "Osmanlı", 0);
        flow("f3", "ali", "Bilim", "Uzay", 0);
        put("Events/kitap", map("idea_count", 1, "last_interaction", NOW, "last_written", "ali"));
        put("User_Flows/ali/f1", NOW - HOUR);
        put("User_Reflows/ali/f2", NOW - 2 * HOUR);
        put("User_Last_Events/ali/kitap", NOW - HOUR / 2);
        put("User_Flows/ali/f3", NOW - 8 * DAY - 12 * HOUR);
        View feed = root().findViewById(R.id.refreshLayoutShowcase);
        assertInOrder(feed, "bir event için idea bıraktı.", "#kitap", "yeni bir flow yazdı.", "Derbi",
                "veli kullanıcısını reflowladı.", "Osmanlı");
        assertFalse(texts(feed).contains("Uzay"));

        drag(feed, -300); // pull up at the end: the day before
        assertInOrder(feed, "Derbi", "Osmanlı", "Uzay");

        drag(feed, 300); // pull down: the feed again from now
        assertInOrder(feed, "#kitap", "Derbi", "Osmanlı");
        assertFalse(texts(feed).contains("Uzay"));
    }

    @Test
    public void trendingShowsFlowsByCommentCountHighestFirst() throws Exception {
        user("ali", "ali");
        flow("f1", "ali", "Spor", "Az konuşulan", 1);
        flow("f2", "ali", "Spor", "Çok konuşulan", 12);
        flow("f3", "ali", "Spor", "Orta", 5);
        RootActivity root = root();
        ((ViewPager) root.findViewById(R.id.homeViewPager)).setCurrentItem(1); // swipe to the trends
        idleFor(300);
        assertInOrder(root.findViewById(R.id.trendFlowRecyclerView), "Çok konuşulan", "Orta", "Az konuşulan");
        assertEquals(View.GONE, root.findViewById(R.id.trendFlowProgress).getVisibility());
        tapRow(root.findViewById(R.id.trendFlowRecyclerView), "Çok konuşulan");
        assertEquals(FlowActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
