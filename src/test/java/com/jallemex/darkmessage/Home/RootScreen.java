/*
 * Base class for the home screen tests. Before each test it signs up a user and seeds a Users
 * record with the nickname "ben". It supplies seeding helpers, a launcher that waits for the
 * screen's first loads, and view helpers that tap, drag and read text as a user would. Seeded
 * timestamps are offsets from one shared NOW, so tests can order entries relative to a single
 * moment.
 */
package com.jallemex.darkmessage.Home;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallemex.darkmessage.AppTest;

import org.junit.Before;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A signed-in user "ben" on RootActivity; a screen tall enough that every row of a page is laid out. */
@Config(qualifiers = "w360dp-h3000dp")
public abstract class RootScreen extends AppTest {
    /**
     * NOW is read once when the class loads, so every timestamp in a run shares the same base.
     * HOUR is 3,600,000 ms and DAY is 86,400,000 ms.
     */
    protected static final long HOUR = 3600000L, DAY = 24 * HOUR, NOW = System.currentTimeMillis();
    protected String me;

    @Before
    public void signedIn() {
        // me holds the uid returned by signUp. Tests build paths from it, such as
        // Following/<me>/<uid>.
        me = signUp("ben@example.com");
        user(me, "ben");
    }

    protected static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key, a non-String key throws
        // ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    protected static void user(String uid, String nickname) {
        // Every seeded user gets the same fixed profile values; only the uid and nickname vary.
        put("Users/" + uid, map("account_info", map("user_id", uid, "nickname", nickname, "banned", false, "account_type", 0, "online_status", false),
                "user_info", map("avatar", 1, "cover_photo", 2, "user_color", -16777216, "follower", 0, "following", 0,
                        "post_size", 0, "crew_name", "", "crew_rank", 0, "like_size", 0, "user_degree", 0, "signature", "")));
    }

    protected static void flow(String id, String owner, String category, String title, int comments) {
        // shared_date and last_interaction are both NOW. The comments argument sets comment_count,
        // which the trend ordering is checked against.
        put("Flows/" + id, map("user_id", owner, "flow_id", id, "category", category, "title", title, "content", "…",
                "privacy", 0, "comment_count", comments, "shared_date", NOW, "last_interaction", NOW));
    }

    protected RootActivity root() throws InterruptedException {
        RootActivity root = launch(RootActivity.class, new Intent(app, RootActivity.class)).get();
        // The 500 ms wait gives the screen's first asynchronous loads time to arrive before any
        // assertion.
        idleFor(500);
        return root;
    }

    /** Taps a bottom navigation item, as the user does. */
    protected static void tab(RootActivity root, int item) throws InterruptedException {
        root.findViewById(item).performClick();
        idleFor(500);
    }

    /** The visible texts under a view, in layout order. */
    protected static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        // Example: visible texts "a" and "b" give "a | b".
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Returning here skips the whole subtree of a hidden view. Only the view's own visibility
        // is checked.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are left out, so they add no extra separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Each of the texts is shown under view, in this order. */
    protected static void assertInOrder(View view, String... expected) {
        String shown = texts(view);
        int at = -1;
        for (String text : expected) {
            // The search starts one past the previous match, so each text must begin after the one
            // before it. A missing text gives -1, which fails the check. Matching is by substring,
            // so a text can also match inside a longer one.
            int next = shown.indexOf(text, at + 1);
            assertTrue("'" + text + "' after position " + at + " in: " + shown, next > at);
            at = next;
        }
    }

    /** Taps the row that shows this text (the nearest ancestor that listens for taps). */
    protected static void tapRow(View parent, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view showing the text. At least one must exist, and the loop needs some
        // ancestor with a click listener.
        View row = found.get(0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        idleFor(300);
    }

    /** Drags a finger vertically over a view by dy pixels (down is positive). */
    protected static void drag(View view, float dy) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Touches go to the view's center.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With dy 300, the four moves land at y+75, y+150, y+225 and y+300, 10 ms apart. The UP
        // event then follows at t+50 on the final y.
        for (int i = 1; i <= 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        idleFor(500);
    }
}
