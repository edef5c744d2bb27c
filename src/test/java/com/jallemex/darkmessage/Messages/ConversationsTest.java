package com.jallemex.darkmessage.Messages;

import static com.jallemex.darkmessage.Messages.ChatTest.row;
import static com.jallemex.darkmessage.Messages.ChatTest.text;
import static com.jallemex.darkmessage.Messages.ChatTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jallemex.darkmessage.AppTest;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.Splash.WelcomeActivity;
import com.jallemex.darkmessage.SystemDialogs.BanActivity;
import com.jallemex.darkmessage.SystemDialogs.SearchUserDialog;
import com.jallemex.darkmessage.model.Chat;
import com.jallemex.darkmessage.utils.ChatListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tests for the chat list in MessagesActivity: its order, unread marks, ban and sign-out
 * redirects, user search, and row reuse.
 */
public class ConversationsTest extends AppTest {

    private MessagesActivity open() {
        return launch(MessagesActivity.class, new Intent(app, MessagesActivity.class)).get();
    }

    @Test
    public void myChatsNewestFirstUnreadMarked() {
        // Chats are stored as Chats/<owner>/<partner>, and each test reads the chats under a, the
        // user made last.
        String b = user("b@x.com", "Bekir", true), c = user("c@x.com", "Cem", true), a = user("a@x.com", "Ayse", true);
        put("Chats/" + a + "/" + b, Map.of("user_id", b, "last_message", "eski", "time", 100L, "viewed", true));
        // Cem's chat has the later time (200 > 100) and is not viewed, so it must be row 0 and
        // show the unread icon.
        put("Chats/" + a + "/" + c, Map.of("user_id", c, "last_message", "yeni", "time", 200L, "viewed", false));
        MessagesActivity list = open();
        View top = row(list, R.id.chatsRecyclerView, 0), next = row(list, R.id.chatsRecyclerView, 1);
        assertEquals("yeni", text(top, R.id.lastMessageSingleChat));
        assertEquals("Cem", text(top, R.id.nicknameSingleChat));
        // The icon is visible only for a chat not yet viewed. The viewed chat in row 1 must have
        // it gone.
        assertEquals(View.VISIBLE, top.findViewById(R.id.viewedIconSingleChat).getVisibility());
        assertEquals("eski", text(next, R.id.lastMessageSingleChat));
        assertEquals(View.GONE, next.findViewById(R.id.viewedIconSingleChat).getVisibility());
        // Raising Bekir's time to 300, past Cem's 200, must reorder the open list without
        // reopening it.
        put("Chats/" + a + "/" + b + "/time", 300L); // a newer message moves the chat up
        assertEquals("eski", text(row(list, R.id.chatsRecyclerView, 0), R.id.lastMessageSingleChat));
    }

    @Test
    public void bannedUserIsSentToBanActivityWithTheReason() {
        String a = user("a@x.com", "Ayse", true);
        put("Users/" + a + "/account_info/banned", true);
        put("Users/" + a + "/account_info/ban_reason", "spam");
        open();
        // The ban screen must be started with the stored reason passed as the "banReason" extra.
        Intent ban = nextStarted();
        assertEquals(BanActivity.class.getName(), ban.getComponent().getClassName());
        assertEquals("spam", ban.getStringExtra("banReason"));
    }

    @Test
    public void searchForUnknownNicknameSaysNotFound() {
        user("a@x.com", "Ayse", true);
        MessagesActivity list = open();
        // idle lets the fragment transaction commit, so the dialog can be found by its tag.
        list.findViewById(R.id.addCheatImageMessagesActivity).performClick();
        idle();
        View dialog = ((SearchUserDialog) list.getSupportFragmentManager().findFragmentByTag("addedSearchUserFragment")).getView();
        EditText field = dialog.findViewById(R.id.userSearchView);
        // Typing and then clearing checks that the button turns off again after having had input,
        // not just at start.
        field.setText("x");
        field.setText("");
        assertFalse(dialog.findViewById(R.id.searchButton).isEnabled());
        field.setText("Bekir");
        assertTrue(dialog.findViewById(R.id.searchButton).isEnabled());
        dialog.findViewById(R.id.searchButton).performClick();
        idle();
        assertEquals("Kullanıcı Bulunamadı!", ShadowToast.getTextOfLatestToast());
        // A failed search only shows the toast. No screen is started.
        assertEquals(null, nextStarted());
    }

    @Test
    public void signedOutListGoesToWelcomeAndAClosedListStopsFollowingChats() {
        // With no signed-in user the list sends the user to WelcomeActivity.
        open(); // no one signed in
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        String b = user("b@x.com", "Bekir", true), a = user("a@x.com", "Ayse", true);
        // The list is taken all the way to destroy before the chat is written. allChats staying
        // empty shows its listeners were removed.
        MessagesActivity closed = launch(MessagesActivity.class, new Intent(app, MessagesActivity.class)).pause().stop().destroy().get();
        put("Chats/" + a + "/" + b, Map.of("user_id", b, "last_message", "selam", "time", 100L, "viewed", false));
        assertEquals(0, closed.allChats.size());
    }

    @Test
    public void aReusedRowShowsNoEarlierChatsSender() {
        String c = user("c@x.com", "Cem", true), a = user("a@x.com", "Ayse", true);
        MessagesActivity list = open();
        Chat cem = new Chat("selam", 100L, true), gone = new Chat("hey", 200L, true);
        cem.setUserId(c);
        // This id has no user record, so no profile comes back for it.
        gone.setUserId("deletedUser"); // a chat with an account deleted since
        ChatListAdapter adapter = new ChatListAdapter(list, new ArrayList<>(List.of(cem, gone)));
        ChatListAdapter.ChatViewHolder row = adapter.onCreateViewHolder(list.findViewById(R.id.chatsRecyclerView), 0);
        adapter.onBindViewHolder(row, 0);
        // The same holder is bound to row 0 and then row 1 before idle lets Cem's lookup answer.
        // The nickname must stay empty, so that late answer does not land on the reused row.
        adapter.onBindViewHolder(row, 1); // scrolled: the row is reused before Cem's profile came
        idle();
        assertEquals("", row.getNickname().getText().toString());
    }
}
