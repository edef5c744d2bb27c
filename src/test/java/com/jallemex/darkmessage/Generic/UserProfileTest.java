/*
 * Tests UserProfileActivity as the signed-in user me sees another account, ali. It covers the
 * page's contents, following and unfollowing with their counters, notifications and feed entry,
 * opening a chat, two follows at once, and the confirmation dialogs for block and report. Each
 * test builds ali through the ali helper and launches the profile with ali's uid as its extra.
 * Assertions read back the Following, Users, Self_Notifications, Blocked_Users and Reported_Users
 * nodes, and some tests switch the signed-in account through FirebaseAuth to see the other side.
 */
package com.jallemex.darkmessage.Generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.Home.RootScreen;
import com.jallemex.darkmessage.Messages.ChatActivity;
import com.jallemex.darkmessage.Profile.ProfileTest;
import com.jallemex.darkmessage.R;

import org.junit.Test;

import java.util.Map;

import static com.jallemex.darkmessage.Settings.SettingsTest.press;

public class UserProfileTest extends RootScreen {

    private UserProfileActivity ali() {
        // last_active is set two hours before NOW, so the page's activity line reads a fixed
        // value; the profile then opens for uid ali.
        user("ali", "ali");
        put("Users/ali/account_info/last_active", NOW - 2 * HOUR);
        return launch(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("uid", "ali")).get();
    }

    private static Map<?, ?> lastNotification(String uid) {
        // Keys are sorted as strings in a TreeSet, so the result is the child with the greatest
        // key.
        Map<?, ?> all = (Map<?, ?>) get("Self_Notifications/" + uid);
        return (Map<?, ?>) all.get(new java.util.TreeSet<>((java.util.Set<String>) all.keySet()).last());
    }

    @Test
    public void followIsCountedNotifiedAndFillsMyFeedAndMessageOpensTheChat() throws Exception {
        flow("f1", "ali", "Spor", "Derbi", 0);
        put("User_Flows/ali/f1", NOW - HOUR);
        UserProfileActivity profile = ali();
        View page = profile.findViewById(R.id.nicknameProfileTV).getRootView();
        // The page's texts in screen order are the nickname, the last-active line, a label, three
        // counters at 0, the follow button and the flow title.
        assertInOrder(page, "ali", "2 saat önce aktifti", "Çaylak", "0", "0", "0", "Takip Et", "Derbi");

        // A follow writes Following/<me>/ali, raises ali's follower count and my following count
        // to 1, updates the counter and button on screen, and leaves a type 1 notification from
        // me.
        profile.findViewById(R.id.editFollowButton).performClick();
        idle();
        assertNotNull(get("Following/" + me + "/ali"));
        assertEquals(1L, get("Users/ali/user_info/follower"));
        assertEquals(1L, get("Users/" + me + "/user_info/following"));
        assertEquals("1", ProfileTest.text(profile, R.id.followerProfile));
        assertEquals("Takibi Bırak", ProfileTest.text(profile, R.id.editFollowButton));
        assertEquals(1L, lastNotification("ali").get("notification_type"));
        assertEquals(me, lastNotification("ali").get("user_id"));
        // The followed user's flow now shows in my feed on the root screen.
        assertInOrder(root().findViewById(R.id.refreshLayoutShowcase), "ali", "yeni bir flow yazdı.", "Derbi");

        // The message button starts ChatActivity with ali's uid and statusIsNew set to true.
        profile.findViewById(R.id.sendMessageUserProfile).performClick();
        idle();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ali", chat.getStringExtra("uid"));
        assertEquals(true, chat.getBooleanExtra("statusIsNew", false));

        // A second tap unfollows: the record is removed, follower drops to 0, and the
        // greatest-keyed notification has type 2.
        profile.findViewById(R.id.editFollowButton).performClick();
        idle();
        assertNull(get("Following/" + me + "/ali"));
        assertEquals(0L, get("Users/ali/user_info/follower"));
        assertEquals(2L, lastNotification("ali").get("notification_type"));

        FirebaseAuth.addAccount("ali@x.com", "secret123", "ali"); // ali sees both on their news page
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ali@x.com", "secret123");
        // Both the follow notification and the unfollow notification appear in the text of ali's
        // news tab.
        RootActivity root = root();
        tab(root, R.id.newsNavigation);
        String news = texts(root.findViewById(R.id.newsNavigation).getRootView());
        assertTrue(news.contains("ben | seni takip etmeye başladı.") && news.contains("ben | seni takip etmeyi bıraktı."));
    }

    @Test
    public void twoFollowsAtOnceAreBothCounted() throws Exception {
        UserProfileActivity mine = ali();
        // Cem signs in after my screen of ali's profile is open, so two profile screens for ali
        // exist at once, one opened while each user was signed in.
        user("cem", "cem");
        FirebaseAuth.addAccount("cem@x.com", "secret123", "cem");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("cem@x.com", "secret123");
        UserProfileActivity cems = launch(UserProfileActivity.class, new Intent(app, UserProfileActivity.class).putExtra("uid", "ali")).get();
        // Both follows are tapped before any idle, so both writes are pending together; follower
        // must end at 2, not 1.
        mine.findViewById(R.id.editFollowButton).performClick();
        cems.findViewById(R.id.editFollowButton).performClick();
        idle();
        assertEquals(2L, get("Users/ali/user_info/follower"));
    }

    @Test
    public void blockAndReportAskFirstAndASecondTapTakesThemBack() throws Exception {
        UserProfileActivity profile = ali();
        // Each block tap asks first: cancelling writes nothing, confirming writes
        // Blocked_Users/<me>/ali, and a tap while ali is blocked offers the option that removes
        // the block.
        profile.findViewById(R.id.blockUserImage).performClick();
        idle();
        press("İptal");
        assertNull(get("Blocked_Users/" + me + "/ali"));
        profile.findViewById(R.id.blockUserImage).performClick();
        idle();
        press("Engelle");
        assertNotNull(get("Blocked_Users/" + me + "/ali"));
        profile.findViewById(R.id.blockUserImage).performClick();
        idle();
        press("Engeli Kaldır");
        assertNull(get("Blocked_Users/" + me + "/ali"));

        // Reporting also asks first, and confirming records me under Reported_Users/ali.
        profile.findViewById(R.id.reportUserImage).performClick();
        idle();
        press("Şikayet Et");
        assertNotNull(get("Reported_Users/ali/" + me));
    }
}
