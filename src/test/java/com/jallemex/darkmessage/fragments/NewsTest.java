package com.jallemex.darkmessage.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.jallemex.darkmessage.Generic.UserProfileActivity;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.Home.RootScreen;
import com.jallemex.darkmessage.R;

import org.junit.Test;

import java.util.Map;

public class NewsTest extends RootScreen {

    private static Map<String, Object> note(int type, String from, long date) {
        return map("notification_type", type, "user_id", from, "item_id", "c1", "main_item_id", "f1", "viewed", false, "date", date);
    }

    @Test
    public void newsShowsMyWeekAndFollowedFlowsNewestFirstMarkedViewed() throws Exception {
        user("ali", "ali");
        user("veli", "veli");
        user("eski", "eski");
        put("Self_Notifications/" + me + "/n1", note(1, "ali", NOW - HOUR));
        put("Self_Notifications/" + me + "/n2", note(2, "veli", NOW - 2 * DAY));
        put("Self_Notifications/" + me + "/n0", note(1, "eski", NOW - 10 * DAY));
        put("Following_Flows/" + me + "/f1", NOW - 3 * DAY);
        put("Flow_Notifications/f1/n3", note(3, "veli", NOW - 3 * HOUR));
        RootActivity root = root();
        tab(root, R.id.newsNavigation);
        View news = root.findViewById(R.id.selfNewsRecyclerView);
        assertInOrder(news, "ali", "seni takip etmeye başladı.", "veli", "takip ettiğin bir flowa yorum bıraktı.",
                "veli", "seni takip etmeyi bıraktı.");
        assertFalse(texts(news).contains("eski"));
        assertEquals(true, get("Self_Notifications/" + me + "/n1/viewed"));
        assertEquals(true, get("Flow_Notifications/f1/n3/viewed"));

        tapRow(news, "seni takip etmeye");
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ali", profile.getStringExtra("uid"));
    }
}
