/*
 * Tests ideas on an event page: liking and disliking one, deleting one's own after confirming,
 * opening profiles from @mentions, and keeping a reused list row tied to the idea it was last
 * bound to. Most tests use EventsAppTest's screen stack. Ayse writes an idea through
 * CreateEventActivity, the screen that share started is consumed, another user signs in and
 * EventActivity opens on #deneme. Rows are found in the popular list by the text of their content
 * view, and the state is read back from Ideas/deneme, Events/deneme and Self_Notifications.
 */
package com.jallemex.darkmessage.Generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.model.Idea;
import com.jallemex.darkmessage.utils.IdeaAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IdeaTest extends EventsAppTest {
    /**
     * These are the list and the content view that every row lookup in this class uses.
     */
    private static final int LIST = R.id.popularIdeasRecyclerView, TEXT = R.id.commentContentSingleComment;

    /**
     * Holds ayse's uid, so the notification checks know whose Self_Notifications to read.
     */
    private String ayse;

    /** ayse writes an idea on #deneme; bora opens the page. */
    private EventActivity ideaSeenByBora(String content) {
        // Ayse signs up and signs in first, so the idea written next is hers.
        ayse = user("ayse@x.com", "ayse");
        write(new Intent(app, CreateEventActivity.class), "deneme", content);
        // This consumes the screen the share started, so later nextStarted checks see only what
        // follows.
        nextStarted();
        // Bora signs in last, so the page opens as bora's view.
        user("bora@x.com", "bora");
        return event("deneme");
    }

    /**
     * Returns the first child value of a keyed node and ignores its key; it is used where one
     * notification is expected.
     */
    private static Map<?, ?> only(Object children) {
        return (Map<?, ?>) ((Map<?, ?>) children).values().iterator().next();
    }

    @Test
    public void likeThenDislikeMovesTheCountsAndTheNotification() throws Exception {
        EventActivity a = ideaSeenByBora("ilk fikir");
        View row = row(a, LIST, TEXT, "ilk fikir");
        // The idea's id is the only key under Ideas/deneme, since ayse wrote a single idea.
        String id = (String) ((Map<?, ?>) get("Ideas/deneme")).keySet().iterator().next();
        // Bora's like sets like_count to 1 in the database and on the row, and gives ayse a type 7
        // notification that carries the idea id, the hashtag and bora's uid.
        row.findViewById(R.id.likeCommentImage).performClick();
        idle();
        assertEquals(1L, get("Ideas/deneme/" + id + "/like_count"));
        assertEquals("1", ((TextView) row.findViewById(R.id.likeCountSingleComment)).getText().toString());
        Map<?, ?> note = only(get("Self_Notifications/" + ayse));
        assertEquals(List.of(7L, id, "deneme", get("User_Ids/bora")),
                List.of(note.get("notification_type"), note.get("item_id"), note.get("main_item_id"), note.get("user_id")));

        // Disliking the liked idea moves the counts, so like_count goes back to 0 and unlike_count
        // becomes 1, and ayse's first notification now has type 8.
        row.findViewById(R.id.unlikeCommentImage).performClick();
        idle();
        assertEquals(0L, get("Ideas/deneme/" + id + "/like_count"));
        assertEquals(1L, get("Ideas/deneme/" + id + "/unlike_count"));
        assertEquals("0", ((TextView) row.findViewById(R.id.likeCountSingleComment)).getText().toString());
        assertEquals(8L, only(get("Self_Notifications/" + ayse)).get("notification_type"));
    }

    @Test
    public void iDeleteMyOwnIdeaAfterConfirming() throws Exception {
        EventActivity seen = ideaSeenByBora("ilk fikir");
        row(seen, LIST, TEXT, "ilk fikir").findViewById(R.id.unlikeCommentImage).performClick(); // a disliked idea leaves no counts behind
        // Bora's second idea goes through the page's create button, and write receives no hashtag,
        // so the hashtag must come from the intent that button built.
        seen.findViewById(R.id.goCreateEventButton).performClick();
        write(nextStarted(), null, "ikinci");
        // With ayse signed in again and a new page open, she is the viewer, so bora's idea
        // "ikinci" shows no delete icon.
        signIn("ayse@x.com");
        EventActivity a = event("deneme");
        assertEquals(View.GONE, row(a, LIST, TEXT, "ikinci").findViewById(R.id.deleteCommentImage).getVisibility());
        // Each pass first taps the dialog's warning text, which fails through get(0) if the text
        // is not there. The first answer leaves both ideas, and the second, Sil, leaves one.
        for (String answer : new String[]{"\u0130ptal", "Sil"}) {
            row(a, LIST, TEXT, "ilk fikir").findViewById(R.id.deleteCommentImage).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            tap(dialog, "Idea silme i\u015flemi ger\u00e7ekle\u015ftirildikten sonra geri al\u0131namaz. Silmek istiyor musun?");
            tap(dialog, answer);
            assertEquals(answer.equals("Sil") ? 1 : 2, ((Map<?, ?>) get("Ideas/deneme")).size());
        }
        // After two ideas were written and one deleted, idea_count ends at 1.
        assertEquals(1L, get("Events/deneme/idea_count"));
        assertEquals(List.of("ikinci"), rows(a, LIST, TEXT));
    }

    @Test
    public void aMentionOpensThatProfile() throws Exception {
        // Bora's uid is kept for the profile check; ayse signs in last and writes the idea.
        String bora = user("bora@x.com", "bora");
        user("ayse@x.com", "ayse");
        write(new Intent(app, CreateEventActivity.class), "deneme", "@bora harika @kimse");
        // The hashtag is read from the intent the share started, which also consumes that intent
        // before the mention clicks.
        EventActivity a = event(nextStarted().getStringExtra("hashtag"));
        // In "@bora harika @kimse", @bora covers offsets 0–5 and @kimse covers 13–19, so each
        // range below overlaps a single mention and getSpans(...)[0] picks it.
        TextView content = (TextView) row(a, LIST, TEXT, "@bora harika @kimse").findViewById(TEXT);
        ((Spanned) content.getText()).getSpans(14, 19, ClickableSpan.class)[0].onClick(content); // a name no user has
        idle();
        assertNull(nextStarted());
        ((Spanned) content.getText()).getSpans(0, 5, ClickableSpan.class)[0].onClick(content);
        idle();
        // The @bora mention starts UserProfileActivity with bora's uid as the uid extra.
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bora, profile.getStringExtra("uid"));
    }

    /** The list binds a row to bora's idea, then (once it showed, or before it could) to ayse's own: the row is hers alone. */
    @Test
    public void aRowBoundAgainShowsOnlyItsNewIdea() throws Exception {
        String bora = user("bora@x.com", "bora");
        String ayse = user("ayse@x.com", "ayse");
        long now = System.currentTimeMillis();
        ArrayList<Idea> ideas = new ArrayList<>();
        // The two ideas are written to the database and mirrored into the adapter's list, so
        // position 0 is bora's k1 and position 1 is ayse's k2.
        for (String[] i : new String[][]{{bora, "k1", "onun"}, {ayse, "k2", "benim"}}) {
            put("Ideas/deneme/" + i[1], Map.of("user_id", i[0], "idea_id", i[1], "hashtag", "deneme", "content", i[2], "shared_date", now,
                    "comment_count", 0, "like_count", 0, "unlike_count", 0));
            ideas.add(new Idea(i[0], "deneme", i[1], i[2], 0, 0, 0, now));
        }
        EventActivity a = event("deneme");
        IdeaAdapter adapter = new IdeaAdapter(a, ideas);
        for (boolean soon : new boolean[]{false, true}) {
            // Each pass makes a new holder, so the first pass's callbacks cannot affect the second
            // pass.
            IdeaAdapter.IdeaViewHolder row = adapter.onCreateViewHolder((ViewGroup) a.findViewById(LIST), 0);
            adapter.onBindViewHolder(row, 0);
            if (!soon) idle();
            adapter.onBindViewHolder(row, 1);
            idle();
            // The key differs per pass ("ufalse", then "utrue"), so each pass adds a new like to
            // k1. The holder, now on k2, must still show "benim" with 0 likes and a visible delete
            // icon, since ayse owns k2.
            put("Ideas/deneme/k1/likes_users/u" + soon, "u" + soon); // someone likes bora's idea
            assertEquals(List.of("benim", "0", View.VISIBLE), List.of(row.getContent().getText().toString(),
                    row.getLikeCount().getText().toString(), row.getDeleteImage().getVisibility()));
        }
    }
}
