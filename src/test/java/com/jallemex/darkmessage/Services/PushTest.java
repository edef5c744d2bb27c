/*
 * Robolectric tests of MyFirebaseMessagingService. deliver builds a RemoteMessage from a Bundle,
 * with a fixed title and body plus a messageType and the sender's uid as targetUri, and hands it
 * to a newly created service. posted reads every notification from the shadow NotificationManager,
 * and opens reads the intent saved in a notification's content PendingIntent. Tests therefore
 * check both that a notification appears and which screen and uid tapping it would open. Other
 * tests check that a resumed message list or chat holds message notifications back, and that a new
 * token is stored for the signed-in user.
 */
package com.jallemex.darkmessage.Services;

import static com.jallemex.darkmessage.Messages.ChatTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jallemex.darkmessage.AppTest;
import com.jallemex.darkmessage.Generic.UserProfileActivity;
import com.jallemex.darkmessage.Messages.ChatActivity;
import com.jallemex.darkmessage.Messages.MessagesActivity;
import com.jallemex.darkmessage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushTest extends AppTest {

    /** The host delivers an FCM message to the app's service, as Google Play services would. */
    private static void deliver(String type, String from) {
        Bundle b = new Bundle();
        b.putString("gcm.notification.title", "DarkMessage");
        b.putString("gcm.notification.body", "Ayse: Merhaba");
        b.putString("messageType", type);
        b.putString("targetUri", from);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        // Lets work the service posted run before posted() is read.
        idle();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void messagePushOpensThatChat() {
        String a = user("a@x.com", "Ayse", true), b = user("b@x.com", "Bekir", true);
        deliver("message", a);
        assertEquals(1, posted().size());
        // The notification's text is the body carried in the message bundle.
        assertEquals("Ayse: Merhaba", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent open = opens(posted().get(0));
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // Launching the tapped intent must open the chat with the sender, whose nickname the chat
        // shows.
        ChatActivity chat = launch(ChatActivity.class, open).get();
        assertEquals("Ayse", ((TextView) chat.findViewById(R.id.targetNicknameChatActivity)).getText().toString());
    }

    @Test
    public void noMessageNotificationWhileTheListOrAChatIsOpen() {
        String b = user("b@x.com", "Bekir", true), a = user("a@x.com", "Ayse", true);
        ActivityController<MessagesActivity> list = launch(MessagesActivity.class, new Intent(app, MessagesActivity.class));
        // While MessagesActivity is resumed, a message push posts nothing.
        deliver("message", b);
        list.pause();
        ActivityController<ChatActivity> chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("uid", b));
        // The list was paused just before, so here the resumed chat with b alone keeps b's message
        // from being posted.
        deliver("message", b);
        assertEquals(0, posted().size());
        chat.pause(); // a new chat left before any message: notifications come again
        // Pausing the chat clears the isChatVisible flag on ChatActivity's companion; after that
        // the same push posts one notification.
        assertFalse(ChatActivity.Companion.isChatVisible());
        deliver("message", b);
        assertEquals(1, posted().size());
    }

    @Test
    public void followerPushOpensTheirProfile() {
        String b = user("b@x.com", "Bekir", true), a = user("a@x.com", "Ayse", true);
        deliver("followerAdded", b);
        Intent open = opens(posted().get(0));
        assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());
        // The follower notification carries the follower's uid as the uid extra.
        assertEquals(b, open.getStringExtra("uid"));
    }

    @Test
    public void newTokenIsStoredForTheSignedInUser() {
        String a = user("a@x.com", "Ayse", true);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok123");
        idle();
        // onNewToken writes the token under the signed-in user's account_info.
        assertEquals("tok123", get("Users/" + a + "/account_info/fcm_token"));
    }

    @Test
    public void pushesFromTwoPeopleEachOpenTheirOwn() throws Exception {
        String a = user("a@x.com", "Ayse", true), b = user("b@x.com", "Bekir", true);
        // Both screens are opened and then paused, so neither is visible and every push below must
        // post.
        launch(MessagesActivity.class, new Intent(app, MessagesActivity.class)).pause();
        launch(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("uid", a)).pause(); // the user left the app
        deliver("message", a);
        deliver("message", b);
        deliver("followerAdded", a);
        // Time passes between the two follower pushes; the check below requires only that each
        // notification maps to its own screen and uid.
        idleFor(100);
        deliver("followerAdded", b);
        Set<String> opened = new HashSet<>();
        // Each notification is reduced to its target class and uid. The set must hold exactly
        // these four pairs, so no notification may replace or reuse another's target.
        for (Notification n : posted()) opened.add(opens(n).getComponent().getClassName() + " " + opens(n).getStringExtra("uid"));
        assertEquals(Set.of(ChatActivity.class.getName() + " " + a, ChatActivity.class.getName() + " " + b,
                UserProfileActivity.class.getName() + " " + a, UserProfileActivity.class.getName() + " " + b), opened);
    }
}
