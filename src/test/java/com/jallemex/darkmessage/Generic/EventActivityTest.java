package com.jallemex.darkmessage.Generic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.utils.EventModels;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventActivityTest extends EventsAppTest {
    /**
     * Lists, and the view each row is read by: idea text in the idea lists, nickname in People.
     */
    private static final int POPULAR = R.id.popularIdeasRecyclerView, LATEST = R.id.lastIdeasRecyclerView, IDEA = R.id.commentContentSingleComment;
    private static final int PEOPLE = R.id.eventUsersRecyclerView, NICK = R.id.nicknameSingleUserSearchActivity;

    /** ayse creates #deneme with an idea; bora adds two from the event page (which comes back after each) and likes hers. */
    private EventActivity deneme(int onTab) throws InterruptedException {
        user("ayse@x.com", "ayse");
        write(new Intent(app, CreateEventActivity.class), "deneme", "ilk fikir");
        user("bora@x.com", "bora");
        // Sharing starts the event page; the hashtag from that intent opens bora's copy of it.
        EventActivity a = event(nextStarted().getStringExtra("hashtag"));
        tab(a, onTab);
        for (String idea : new String[]{"ikinci", "ucuncu"}) {
            a.findViewById(R.id.goCreateEventButton).performClick();
            // The form opened from the event page already has its hashtag, so only the content is
            // filled.
            write(nextStarted(), null, idea);
            // Closes the form and restarts the event page, so each idea arrives at a page that was
            // stopped and came back.
            back();
        }
        return a;
    }

    @Test
    public void tabsShowIdeasByLikesAndTimeAndTheirWriters() throws Exception {
        EventActivity a = deneme(0);
        // All three have no likes, so the tie shows newest first.
        assertEquals(List.of("ucuncu", "ikinci", "ilk fikir"), rows(a, POPULAR, IDEA)); // live, once each
        row(a, POPULAR, IDEA, "ilk fikir").findViewById(R.id.likeCommentImage).performClick();
        idle();

        String ayse = signIn("ayse@x.com"); // she opens the page from bora's like notification
        // Her only notification is bora's like; its main_item_id is the hashtag that opens the
        // page.
        Map<?, ?> note = (Map<?, ?>) ((Map<?, ?>) get("Self_Notifications/" + ayse)).values().iterator().next();
        EventActivity b = event((String) note.get("main_item_id"));
        assertEquals("#deneme", ((TextView) b.findViewById(R.id.hashtagEventActivity)).getText().toString());
        // With one like, ilk fikir rises above the two newer ideas.
        assertEquals(List.of("ilk fikir", "ucuncu", "ikinci"), rows(b, POPULAR, IDEA));
        tab(b, 1);
        assertEquals(List.of("ucuncu", "ikinci", "ilk fikir"), rows(b, LATEST, IDEA));
        tab(b, 2);
        // Writers are listed newest first: bora wrote last.
        assertEquals(List.of("bora", "ayse"), rows(b, PEOPLE, NICK));
    }

    /** An idea as CreateEventActivity writes it on another device, liked there by that many users. */
    private static void idea(String uid, String key, String content, long date, int likes) {
        Map<String, String> likers = new HashMap<>();
        for (int i = 0; i < likes; i++) likers.put("u" + i, "u" + i);
        put("Ideas/deneme/" + key, Map.of("user_id", uid, "idea_id", key, "hashtag", "deneme", "content", content, "shared_date", date,
                "comment_count", 0, "like_count", likes, "unlike_count", 0, "likes_users", likers));
        // The writer entry holds the idea's time, not a user record.
        put("Event_Users/deneme/" + uid, date);
    }

    @Test
    public void listsShowNewIdeasAndWritersOnceAfterThePageCameBack() throws Exception {
        String cem = user("cem@x.com", "cem");
        EventActivity a = deneme(1); // on Latest: Popular and People stay alive beside it
        // A push key and the current time make this the newest idea.
        idea(cem, ref("Ideas").push().getKey(), "cem fikri", System.currentTimeMillis(), 0);
        assertEquals(List.of("cem fikri", "ucuncu", "ikinci", "ilk fikir"), rows(a, LATEST, IDEA));
        assertEquals(List.of("cem fikri", "ucuncu", "ikinci", "ilk fikir"), rows(a, POPULAR, IDEA));
        assertEquals(List.of("cem", "bora", "ayse"), rows(a, PEOPLE, NICK));
        tab(a, 2);
        row(a, PEOPLE, NICK, "ayse").performClick();
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(get("User_Ids/ayse"), profile.getStringExtra("uid"));
        put("Event_Users/deneme/" + get("User_Ids/bora"), null); // its value is a time, not a user record
        // Removing bora's writer entry drops him alone.
        assertEquals(List.of("cem", "ayse"), rows(a, PEOPLE, NICK));
    }

    @Test
    public void popularAndLatestShowTheMostLikedAndNewestOfMany() throws Exception {
        String ayse = user("ayse@x.com", "ayse");
        long now = System.currentTimeMillis();
        // 31 ideas, one more than the newest 30 that Latest holds: k00..k29 at first.
        for (int i = 0; i <= 30; i++) idea(ayse, String.format("k%02d", i), "fikir " + i, now - i * 1000L, i); // k00 newest, k30 most liked
        EventActivity a = event("deneme");
        assertEquals("fikir 30", rows(a, POPULAR, IDEA).get(0));
        tab(a, 1);
        assertEquals("fikir 0", rows(a, LATEST, IDEA).get(0));
        put("Ideas/deneme/k00", null); // the oldest comes back into the newest 30, at the bottom
        // With k00 gone, k01 is newest and k30 fills the last place.
        assertEquals("fikir 1", rows(a, LATEST, IDEA).get(0));
    }

    @Test
    public void popularKeepsTheRankingAsIdeasComeAndTheirLikesChange() throws Exception {
        String ayse = user("ayse@x.com", "ayse");
        long now = System.currentTimeMillis();
        idea(ayse, "k1", "iki", now, 2);
        idea(ayse, "k2", "sifir", now, 0);
        EventActivity a = event("deneme");
        idea(ayse, "k3", "bir", now, 1); // comes in below the top
        assertEquals(List.of("iki", "bir", "sifir"), rows(a, POPULAR, IDEA));
        put("Ideas/deneme/k2/likes_users", Map.of("u0", "u0", "u1", "u1", "u2", "u2")); // liked on other devices: its row counts them
        assertEquals(List.of("sifir", "iki", "bir"), rows(a, POPULAR, IDEA));
        // The row writes back the likes it counted: three likers, like_count 3.
        assertEquals(3L, get("Ideas/deneme/k2/like_count"));
    }

    @Test
    public void listsKeepEachEntryOnceWhenTheHashtagComesAgainOrAnUnlistedWriterLeaves() throws Exception {
        String cem = user("cem@x.com", "cem");
        EventActivity a = deneme(1); // on Latest: Popular and People stay alive beside it
        EventBus.getDefault().postSticky(new EventModels.EventIdHolder("deneme")); // as a page of the same event opened over this one
        idle();
        idea(cem, ref("Ideas").push().getKey(), "cem fikri", System.currentTimeMillis(), 0);
        assertEquals(List.of("cem fikri", "ucuncu", "ikinci", "ilk fikir"), rows(a, LATEST, IDEA));
        assertEquals(List.of("cem fikri", "ucuncu", "ikinci", "ilk fikir"), rows(a, POPULAR, IDEA));
        assertEquals(List.of("cem", "bora", "ayse"), rows(a, PEOPLE, NICK));
        // Added then removed, the entry leaves People as it was.
        put("Event_Users/deneme/nobody", System.currentTimeMillis()); // a writer with no profile record: never listed
        put("Event_Users/deneme/nobody", null);
        assertEquals(List.of("cem", "bora", "ayse"), rows(a, PEOPLE, NICK));
    }
}
