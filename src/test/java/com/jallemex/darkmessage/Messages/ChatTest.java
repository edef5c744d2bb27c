/*
 * Tests direct messaging between two seeded accounts: the chat list, the chat screen and the
 * database paths they read and write. user signs up and seeds each account, and signIn switches
 * who is signed in. A single test can thus act as both sides in turn while activities launched
 * earlier stay alive and keep listening. Assertions read Messages/<owner>/<other>/<key> and
 * Chats/<owner>/<other> to check each side's copy. row lays out a RecyclerView so its rows can be
 * read.
 */
package com.jallemex.darkmessage.Messages;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.jallemex.darkmessage.AppTest;
import com.jallemex.darkmessage.Generic.UserProfileActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.Splash.WelcomeActivity;
import com.jallemex.darkmessage.SystemDialogs.SearchUserDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class ChatTest extends AppTest {

    /** A seeded user: account, Users record and User_Ids entry; returns its uid (signed in). */
    public static String user(String email, String nick, boolean online) {
        String uid = signUp(email);
        // Map.of builds an immutable map and rejects null values, so every seeded field needs a
        // value.
        put("Users/" + uid, Map.of("account_info", Map.of("nickname", nick, "banned", false, "ban_reason", "",
                "online_status", online, "last_active", 1000L), "user_info", Map.of("avatar", 1)));
        // User_Ids maps the nickname to the uid.
        put("User_Ids/" + nick, uid);
        return uid;
    }

    public static void signIn(String email) {
        // Uses the fixed password secret123, so it only works for accounts that were created with
        // it.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret123");
        idle();
    }

    /** Types the text key by key, as a user does, then taps send. */
    static void send(ChatActivity chat, String text) {
        EditText input = chat.findViewById(R.id.inputMessageContent);
        // Appending one character at a time fires a text change per keystroke, as typing does.
        // aPastedMessageCanBeSent covers a single whole-text change.
        for (char c : text.toCharArray()) input.append(String.valueOf(c));
        // The send button must already be visible before it is tapped.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sendMessageImageButton).getVisibility());
        chat.findViewById(R.id.sendMessageImageButton).performClick();
        idle();
    }

    /** The RecyclerView's row i after a layout pass. */
    public static View row(android.app.Activity a, int list, int i) {
        RecyclerView rv = a.findViewById(list);
        // Exact 480 by 2000 pixel measuring and layout make the RecyclerView create its child
        // views without a window. i indexes the laid-out children, and getChildAt gives null past
        // the last one.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ActivityController<ChatActivity> openRow(ActivityController<MessagesActivity> list) {
        // Tapping the first chat row starts ChatActivity. The list is then paused, as when
        // covered, and the started intent is launched.
        row(list.get(), R.id.chatsRecyclerView, 0).performClick();
        idle();
        list.pause();
        return launch(ChatActivity.class, nextStarted());
    }

    @Test
    public void twoUsersExchangeThreeMessages() {
        // The first account is created first and the second last, so the second is signed in when
        // listB launches.
        String a = user("a@x.com", "Ayse", true), b = user("b@x.com", "Bekir", false);
        ActivityController<MessagesActivity> listB = launch(MessagesActivity.class, new Intent(app, MessagesActivity.class));
        signIn("a@x.com");
        ActivityController<MessagesActivity> listA = launch(MessagesActivity.class, new Intent(app, MessagesActivity.class));
        listA.get().findViewById(R.id.addCheatImageMessagesActivity).performClick();
        idle();
        View dialog = ((SearchUserDialog) listA.get().getSupportFragmentManager().findFragmentByTag("addedSearchUserFragment")).getView();
        ((EditText) dialog.findViewById(R.id.userSearchView)).setText("bEKIR");
        dialog.findViewById(R.id.searchButton).performClick();
        idle();
        listA.pause();
        ActivityController<ChatActivity> chatA = launch(ChatActivity.class, nextStarted());
        send(chatA.get(), "Merhaba");
        // The only key in the sender's copy is looked up in the receiver's copy. The message must
        // therefore be written to both sides under the same key.
        assertEquals("Merhaba", get("Messages/" + b + "/" + a + "/" + ((Map<?, ?>) get("Messages/" + a + "/" + b)).keySet().iterator().next() + "/content"));
        View rowB = row(listB.get(), R.id.chatsRecyclerView, 0); // B's list, open meanwhile, updates live
        assertEquals("Merhaba", text(rowB, R.id.lastMessageSingleChat));
        assertEquals(View.VISIBLE, rowB.findViewById(R.id.viewedIconSingleChat).getVisibility());
        chatA.pause().stop().destroy();

        signIn("b@x.com");
        ActivityController<ChatActivity> chatB = openRow(listB);
        // Opening the chat as the receiver marks the receiver's Chats entry viewed.
        assertEquals(true, get("Chats/" + b + "/" + a + "/viewed"));
        assertEquals("az önce aktifti", ((TextView) chatB.get().findViewById(R.id.lastActiveChatActivity)).getText().toString());
        // Only the first message exists so far.
        assertEquals(1, ((RecyclerView) chatB.get().findViewById(R.id.messagesRecyclerView)).getAdapter().getItemCount());
        send(chatB.get(), "Selam");
        chatB.pause().stop().destroy();

        signIn("a@x.com");
        // The list is resumed so it shows the reply written while it was paused.
        listA.resume();
        idle();
        assertEquals("Selam", text(row(listA.get(), R.id.chatsRecyclerView, 0), R.id.lastMessageSingleChat));
        ChatActivity chatA2 = openRow(listA).get();
        // The first message and the reply.
        assertEquals(2, ((RecyclerView) chatA2.findViewById(R.id.messagesRecyclerView)).getAdapter().getItemCount());
        send(chatA2, "Nasılsın");

        signIn("b@x.com");
        rowB = row(listB.get(), R.id.chatsRecyclerView, 0);
        assertEquals("Nasılsın", text(rowB, R.id.lastMessageSingleChat));
        assertEquals(View.VISIBLE, rowB.findViewById(R.id.viewedIconSingleChat).getVisibility());
        // All three messages are in the second user's copy.
        assertEquals(3, ((Map<?, ?>) get("Messages/" + b + "/" + a)).size());
    }

    private ChatActivity openChat(String uid) {
        return launch(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("uid", uid).putExtra("statusIsNew", false)).get();
    }

    @Test
    public void chatShowsTheOtherSideLive() {
        // The second account created is signed in, so the chat is opened by that account with the
        // other.
        String b = user("b@x.com", "Bekir", true), a = user("a@x.com", "Ayse", true);
        // The same message goes into both copies under the key k1.
        Map<String, Object> msg = Map.of("user_id", a, "content", "hi", "viewed", false, "time", 5L, "type", "text");
        put("Messages/" + a + "/" + b + "/k1", msg);
        put("Messages/" + b + "/" + a + "/k1", msg);
        ChatActivity chat = openChat(b);
        assertEquals("Online", ((TextView) chat.findViewById(R.id.lastActiveChatActivity)).getText().toString());
        // The viewed indicator stays hidden while the other side's copy has viewed false. It shows
        // once that copy flips, so the screen watches the other side's copy.
        assertEquals(View.GONE, chat.findViewById(R.id.viewedContainer).getVisibility());
        put("Messages/" + b + "/" + a + "/k1/viewed", true); // B reads it on their phone
        assertEquals(View.VISIBLE, chat.findViewById(R.id.viewedContainer).getVisibility());
        // The other side's typing flag sits under its own Chats entry.
        put("Chats/" + b + "/" + a + "/typing", true);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.typingContainer).getVisibility());
        put("Chats/" + b + "/" + a + "/typing", false);
        assertEquals(View.GONE, chat.findViewById(R.id.typingContainer).getVisibility());
        ((EditText) chat.findViewById(R.id.inputMessageContent)).append("x");
        idle();
        // Typing in the input writes the signed-in side's own typing flag.
        assertEquals(true, get("Chats/" + a + "/" + b + "/typing"));
        chat.findViewById(R.id.targetNicknameChatActivity).performClick();
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(b, profile.getStringExtra("uid"));
    }

    @Test
    public void pullDownLoadsOlderMessagesAboveTheLoadedOnes() {
        String b = user("b@x.com", "Bekir", true), a = user("a@x.com", "Ayse", true);
        for (int i = 0; i < 25; i++)
            ref("Messages/" + a + "/" + b).push().setValue(Map.of("user_id", b, "content", "m" + i, "viewed", true, "time", 1000L + i, "type", "text"));
        ChatActivity chat = openChat(b);
        RecyclerView list = chat.findViewById(R.id.messagesRecyclerView);
        // The first load holds 20 messages.
        assertEquals(20, list.getAdapter().getItemCount());
        pull(chat);
        // The pull adds the remaining 5.
        assertEquals(25, list.getAdapter().getItemCount());
        // A fresh layout creates view holders for every position on the 2000 pixel tall list.
        row(chat, R.id.messagesRecyclerView, 0);
        for (int i = 0; i < 25; i++)
            assertEquals("m" + i, text(list.findViewHolderForAdapterPosition(i).itemView, R.id.sendingMessage));
    }

    private static void pull(ChatActivity chat) {
        // Lays the list out first so the refresh layout has a size to receive touches.
        row(chat, R.id.messagesRecyclerView, 0);
        View pull = chat.findViewById(R.id.recyclerRefreshForMessage);
        // DOWN at y 10, MOVE to y 300, UP at y 300, all at x 100 and time 0.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}})
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        idle();
    }

    @Test
    public void newMessagesAfterOlderOnesLoadedAreStillMarkedViewed() {
        String b = user("b@x.com", "Bekir", true), a = user("a@x.com", "Ayse", true);
        for (int i = 0; i < 25; i++)
            ref("Messages/" + a + "/" + b).push().setValue(Map.of("user_id", b, "content", "m" + i, "viewed", true, "time", 1000L + i, "type", "text"));
        ChatActivity chat = openChat(b);
        pull(chat);
        // The other side writes a new chat entry marked unviewed, plus a new message, as an
        // arriving reply would.
        put("Chats/" + a + "/" + b, Map.of("user_id", b, "last_message", "yeni", "time", 2000L, "viewed", false)); // B writes again
        ref("Messages/" + a + "/" + b).push().setValue(Map.of("user_id", b, "content", "yeni", "viewed", false, "time", 2000L, "type", "text"));
        idle();
        assertEquals(26, ((RecyclerView) chat.findViewById(R.id.messagesRecyclerView)).getAdapter().getItemCount());
        // The open chat must set viewed back to true even after an older page was loaded.
        assertEquals(true, get("Chats/" + a + "/" + b + "/viewed"));
        send(chat, "Tamam");
        // The other side's copy holds only the message just sent, since the 25 were pushed into
        // one copy only. Its first key is therefore that message.
        put("Messages/" + b + "/" + a + "/" + ((Map<?, ?>) get("Messages/" + b + "/" + a)).keySet().iterator().next() + "/viewed", true); // B reads it
        assertEquals(View.VISIBLE, chat.findViewById(R.id.viewedContainer).getVisibility());
    }

    @Test
    public void aPastedMessageCanBeSent() {
        String b = user("b@x.com", "Bekir", true), a = user("a@x.com", "Ayse", true);
        ChatActivity chat = openChat(b);
        ((EditText) chat.findViewById(R.id.inputMessageContent)).setText("Merhaba nasılsın");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.sendMessageImageButton).getVisibility());
        chat.findViewById(R.id.sendMessageImageButton).performClick();
        idle();
        // The message is written to the receiver's Chats entry.
        assertEquals("Merhaba nasılsın", get("Chats/" + b + "/" + a + "/last_message"));
    }

    @Test
    public void earlierMessagesAndALeftChatNoLongerMoveTheIndicators() {
        String b = user("b@x.com", "Bekir", true), a = user("a@x.com", "Ayse", true);
        ActivityController<ChatActivity> c = launch(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("uid", b).putExtra("statusIsNew", false));
        ChatActivity chat = c.get();
        send(chat, "Merhaba");
        Object mine = ((Map<?, ?>) get("Messages/" + b + "/" + a)).keySet().iterator().next();
        // push().getKey() only generates a key. The key is newer than the first message's, so the
        // reply sorts after it.
        String reply = ref("Messages").push().getKey(); // B answers before reading
        put("Messages/" + b + "/" + a + "/" + reply, Map.of("user_id", b, "content", "Selam", "viewed", true, "time", 2000L, "type", "text"));
        put("Messages/" + a + "/" + b + "/" + reply, Map.of("user_id", b, "content", "Selam", "viewed", false, "time", 2000L, "type", "text"));
        // The signed-in side's message is marked read only after the reply arrived.
        put("Messages/" + b + "/" + a + "/" + mine + "/viewed", true);
        assertEquals(View.GONE, chat.findViewById(R.id.viewedContainer).getVisibility()); // the last message is B's
        c.pause().stop().destroy();
        // After the chat screen is destroyed, a typing change must no longer show the indicator.
        put("Chats/" + b + "/" + a + "/typing", true);
        assertEquals(View.GONE, chat.findViewById(R.id.typingContainer).getVisibility());
    }

    @Test
    public void leavingAChatWhoseProfileNeverLoadedAfterSigningOut() {
        user("a@x.com", "Ayse", true);
        // This uid has no Users record, so the chat's profile never loads.
        ActivityController<ChatActivity> c = launch(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("uid", "deletedUser").putExtra("statusIsNew", false));
        FirebaseAuth.getInstance().signOut();
        idle();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Destroying the chat after sign-out must finish without throwing.
        c.pause().stop().destroy();
    }
}
