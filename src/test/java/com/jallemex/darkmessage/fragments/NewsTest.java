/*
 * Robolectric tests of the news tab and of NotificationAdapter, built on RootScreen's helpers that
 * write and read values at database paths and open RootActivity. The first test seeds the user's
 * own notifications and those of a followed flow. It opens the tab and checks the order, that a
 * ten-day-old entry is left out, the viewed flags written back, and the profile a row opens. The
 * second test destroys the activity and checks that later notifications stay unviewed. The third
 * binds adapter rows directly to check that a reused row keeps nothing from the notification it
 * showed before.
 */
package com.jallemex.darkmessage.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.jallemex.darkmessage.Generic.UserProfileActivity;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.Home.RootScreen;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.model.Notification;
import com.jallemex.darkmessage.utils.NotificationAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class NewsTest extends RootScreen {

    /**
     * Only the type, sender and date vary between notes; item_id and main_item_id are always c1
     * and f1, and viewed always starts false.
     */
    private static Map<String, Object> note(int type, String from, long date) {
        return map("notification_type", type, "user_id", from, "item_id", "c1", "main_item_id", "f1", "viewed", false, "date", date);
    }

    @Test
    public void newsShowsMyWeekAndFollowedFlowsNewestFirstMarkedViewed() throws Exception {
        user("ali", "ali");
        user("veli", "veli");
        user("eski", "eski");
        // The ages are one hour (n1), two days (n2) and ten days (n0), and only n0 is expected to
        // be missing from the list.
        put("Self_Notifications/" + me + "/n1", note(1, "ali", NOW - HOUR));
        put("Self_Notifications/" + me + "/n2", note(2, "veli", NOW - 2 * DAY));
        put("Self_Notifications/" + me + "/n0", note(1, "eski", NOW - 10 * DAY));
        // Following f1 brings its Flow_Notifications branch into the feed; the value stored here
        // is a time, three days back.
        put("Following_Flows/" + me + "/f1", NOW - 3 * DAY);
        put("Flow_Notifications/f1/n3", note(3, "veli", NOW - 3 * HOUR));
        RootActivity root = root();
        tab(root, R.id.newsNavigation);
        View news = root.findViewById(R.id.selfNewsRecyclerView);
        // Newest first: n1 at one hour, then the flow note n3 at three hours, then n2 at two days.
        // Each row shows its sender and then the text for its type (1, 3 and 2).
        assertInOrder(news, "ali", "seni takip etmeye başladı.", "veli", "takip ettiğin bir flowa yorum bıraktı.",
                "veli", "seni takip etmeyi bıraktı.");
        assertFalse(texts(news).contains("eski"));
        // Showing the list writes viewed back as true, both under the user's own branch and under
        // the followed flow's branch.
        assertEquals(true, get("Self_Notifications/" + me + "/n1/viewed"));
        assertEquals(true, get("Flow_Notifications/f1/n3/viewed"));

        // The type-1 row is expected to open the sender's profile, passing the sender id "ali" as
        // the uid extra.
        tapRow(news, "seni takip etmeye");
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ali", profile.getStringExtra("uid"));
    }

    @Test
    public void newsStopsListeningWhenItsScreenIsGone() throws Exception {
        user("ali", "ali");
        put("Following_Flows/" + me + "/f1", NOW - 3 * DAY);
        ActivityController<RootActivity> controller = launch(RootActivity.class, new Intent(app, RootActivity.class));
        tab(controller.get(), R.id.newsNavigation);
        // Takes the activity through the whole teardown so the news screen is gone before new
        // notes arrive. idle() then runs whatever that teardown posted.
        controller.pause().stop().destroy();
        idle();

        put("Self_Notifications/" + me + "/n1", note(1, "ali", NOW));
        put("Flow_Notifications/f1/n2", note(3, "ali", NOW));
        // The flag still being false shows that no listener is left to mark the new entries as
        // viewed.
        assertEquals(false, get("Self_Notifications/" + me + "/n1/viewed"));
        assertEquals(false, get("Flow_Notifications/f1/n2/viewed"));
    }

    @Test
    public void notificationRowsShowOnlyTheirOwnNotification() throws Exception {
        user("ali", "ali");
        user("veli", "veli");
        RootActivity root = root();
        // Positions 0 to 6 have the types 7, 9, 5, 4, 1, 1 and null. The sender "gone" is never
        // created with user(), so no user record exists for it.
        ArrayList<Notification> list = new ArrayList<>(Arrays.asList(new Notification(7, "ali", false, NOW),
                new Notification(9, "veli", false, NOW), new Notification(5, "ali", false, NOW), new Notification(4, "veli", false, NOW),
                new Notification(1, "ali", false, NOW), new Notification(1, "gone", false, NOW), new Notification(null, "ali", false, NOW)));
        NotificationAdapter adapter = new NotificationAdapter(root, list, null);
        FrameLayout parent = new FrameLayout(root);
        // an idea row and a comment row rebound to a type that has no label of its own
        for (int first : new int[] {0, 2}) {
            // Each row is first bound as "ali | …" and then rebound to the next position. It must
            // then read just "veli", with no leftover label from the first binding.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(first));
            adapter.onBindViewHolder(row, first);
            idle();
            assertTrue(texts(row.itemView).startsWith("ali | "));
            adapter.onBindViewHolder(row, first + 1);
            idle();
            assertEquals("veli", texts(row.itemView));
        }
        // a row rebound before its first user was read (the second user has no record)
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(4));
        adapter.onBindViewHolder(row, 4);
        // No idle() runs between the two binds, so the lookup for position 4's sender is still
        // pending. An empty text shows that its late answer does not fill the row now bound to
        // position 5.
        adapter.onBindViewHolder(row, 5);
        idle();
        assertEquals("", texts(row.itemView));
        // a notification without a type gets the error row
        assertEquals("Bildirim yüklenemedi.", texts(adapter.onCreateViewHolder(parent, adapter.getItemViewType(6)).itemView));
    }
}
