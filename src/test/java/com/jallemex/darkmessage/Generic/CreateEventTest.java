/*
 * Tests event creation through CreateEventActivity in three cases: a new hashtag opened from an
 * intent with no extras, a second idea added from the event page, and an empty idea. Each test
 * drives the screen with write. It then reads the database paths that the screen fills and checks
 * which activity, if any, starts next.
 */
package com.jallemex.darkmessage.Generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jallemex.darkmessage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CreateEventTest extends EventsAppTest {

    @Test
    public void newEventFromTheRootEntryOpensItsPage() {
        String uid = user("ayse@x.com", "ayse");
        CreateEventActivity a = write(new Intent(app, CreateEventActivity.class), "deneme!", "ilk fikir"); // no extras, as RootActivity
        assertEquals("deneme", ((TextView) a.findViewById(R.id.inputHashtagCreateEvent)).getText().toString()); // the filter drops "!"
        assertEquals("#deneme", ((TextView) a.findViewById(R.id.inputTitleCreateEvent)).getText().toString());
        // The last writer is stored by the nickname given to user, not by uid.
        Map<?, ?> event = (Map<?, ?>) get("Events/deneme");
        assertEquals(1L, event.get("idea_count"));
        assertEquals("ayse", event.get("last_written"));
        assertTrue(event.get("last_interaction") instanceof Long);
        // The idea sits under a generated key, so the test takes the only value under the hashtag,
        // and its idea_id then links it to User_Events.
        Map<?, ?> idea = (Map<?, ?>) ((Map<?, ?>) get("Ideas/deneme")).values().iterator().next();
        assertEquals(uid, idea.get("user_id"));
        assertEquals("ilk fikir", idea.get("content"));
        assertEquals(0L, idea.get("like_count"));
        assertTrue(((Map<?, ?>) get("User_Events/" + uid + "/deneme")).containsKey(idea.get("idea_id")));
        assertTrue(get("Event_Users/deneme/" + uid) instanceof Long);
        assertTrue(get("User_Last_Events/" + uid + "/deneme") instanceof Long);
        // The first idea of a new hashtag opens the event page with a hashtag extra and finishes
        // the create screen.
        Intent next = nextStarted();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("deneme", next.getStringExtra("hashtag"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void addingAnIdeaCountsItAndGoesBackToThePage() {
        user("ayse@x.com", "ayse");
        write(new Intent(app, CreateEventActivity.class), "deneme", "ilk fikir");
        // Drains the event page intent left by the first write, so that the later nextStarted sees
        // only what the second write starts.
        nextStarted();
        user("bora@x.com", "bora");
        event("deneme").findViewById(R.id.goCreateEventButton).performClick();
        Intent add = nextStarted();
        assertEquals("yes", add.getStringExtra("addIdea"));
        // A null hashtag is passed here, yet the title still reads #deneme.
        CreateEventActivity a = write(add, null, "ikinci");
        assertEquals("#deneme", ((TextView) a.findViewById(R.id.inputTitleCreateEvent)).getText().toString());
        assertEquals(2L, get("Events/deneme/idea_count"));
        assertEquals("bora", get("Events/deneme/last_written"));
        // Adding an idea to an existing event starts nothing, and finishing the screen returns to
        // the page beneath it.
        assertNull(nextStarted());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anEmptyIdeaIsRefused() {
        user("ayse@x.com", "ayse");
        CreateEventActivity a = write(new Intent(app, CreateEventActivity.class), "deneme", "");
        assertEquals("Başlık, içerik ve #Hashtag boş bırakılamaz!", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any write, so the whole Ideas node stays null.
        assertNull(get("Ideas"));
        assertFalse(a.isFinishing());
    }
}
