/*
 * Tests the comment section of FlowActivity from the reader's side. Each test calls open, which
 * seeds two profiles, signs in a reader, writes one comment c1 under Comments/<flowId> and taps
 * the flow's row so that the app starts FlowActivity. The test then acts on the screen's comment
 * list and reads the database back through get, checking the comments themselves, the flow's
 * comment_count and the Flow_Notifications and Self_Notifications entries. The fields me and id
 * are set by open and read by the assertions that follow it.
 */
package com.jallemex.darkmessage.Generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.database.ServerValue;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.utils.CommentAdapter;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class FlowCommentsTest extends FlowsAppTest {
    /**
     * Both fields are empty until open runs: me holds the signed-in reader's uid and id holds the
     * flow's key.
     */
    private String me, id;

    /** ayse's flow with zeynep's comment (and its dislikes), opened by mehmet from a list. */
    private FlowActivity open(String commenter, Map<String, Object> dislikes) throws Exception {
        // The order matters here: both profiles exist before user signs mehmet in, and c1 is
        // written before tapRow, so the screen finds it when it loads. A null commenter makes c1
        // mehmet's own comment.
        profile("ownerUid", "ayse");
        profile("otherUid", "zeynep");
        me = user("mehmet@example.com", "mehmet");
        id = flow("ownerUid", "Selam", null, null, "", "");
        Map<String, Object> c = new HashMap<>(Map.of("user_id", commenter == null ? me : commenter, "comment_id", "c1",
                "comment_content", "ilk", "like_count", 0, "unlike_count", 0, "comment_date", ServerValue.TIMESTAMP));
        // This is added after construction because Map.of throws on a null value, and
        // open("otherUid", null) passes a null dislikes map.
        c.put("unlikes_users", dislikes);
        put("Comments/" + id + "/c1", c);
        tapRow("ownerUid", id, null, null);
        return flowScreen();
    }

    /**
     * Returns the bound comment row whose view tree holds a TextView with exactly this content, or
     * null when no row shows it, so callers then fail with a NullPointerException.
     */
    private static View row(FlowActivity screen, String content) {
        RecyclerView list = screen.findViewById(R.id.commentRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (withText(list.getChildAt(i), content) != null) return list.getChildAt(i);
        return null;
    }

    private static void send(FlowActivity screen, String text) throws InterruptedException {
        ((TextView) screen.findViewById(R.id.inputCommentFlowActivity)).setText(text);
        // Asserting that the button shows once text is typed makes a hidden button fail here, not
        // later as a missing comment; the 500 ms idle gives the writes and the list refresh time
        // to run.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sendCommentButton).getVisibility());
        screen.findViewById(R.id.sendCommentButton).performClick();
        idleFor(500);
    }

    private static int count(String path) {
        // Counters come back from get as Long (IdeaTest compares them with 1L), so the value is
        // read through Number.
        return ((Number) get(path)).intValue();
    }

    /**
     * Returns the one child of a keyed node such as Flow_Notifications/<id> and drops its key; the
     * test fails unless exactly one child exists.
     */
    private static Map<String, Object> only(String path) {
        Map<String, Map<String, Object>> all = (Map<String, Map<String, Object>>) get(path);
        assertEquals(1, all.size());
        return all.values().iterator().next();
    }

    @Test
    public void commentLikeAndDeleteOwnComment() throws Exception {
        // Zeynep owns c1, so her row hides the delete icon from mehmet.
        FlowActivity screen = open("otherUid", null);
        View theirs = row(screen, "ilk");
        assertEquals(View.GONE, theirs.findViewById(R.id.deleteCommentImage).getVisibility());
        // With c1 already present, one sent comment leaves two comments, a comment_count of 2 and
        // exactly one flow notification of type 3 from me.
        send(screen, "güzel");
        assertEquals(2, ((Map<?, ?>) get("Comments/" + id)).size());
        assertEquals(2, count("Flows/" + id + "/comment_count"));
        Map<String, Object> news = only("Flow_Notifications/" + id);
        assertEquals(3, ((Number) news.get("notification_type")).intValue());
        assertEquals(me, news.get("user_id"));

        // Like and dislike act on zeynep's comment: a like gives like_count 1 and a type 5
        // notification for her, a second tap resets both, and a dislike gives unlike_count 1 and a
        // type 6 notification.
        theirs.findViewById(R.id.likeCommentImage).performClick();
        idle();
        assertEquals(1, count("Comments/" + id + "/c1/like_count"));
        assertEquals(5, ((Number) only("Self_Notifications/otherUid").get("notification_type")).intValue());
        theirs.findViewById(R.id.likeCommentImage).performClick(); // like taken back
        idle();
        assertEquals(0, count("Comments/" + id + "/c1/like_count"));
        assertNull(get("Self_Notifications/otherUid"));
        theirs.findViewById(R.id.unlikeCommentImage).performClick();
        idle();
        assertEquals(1, count("Comments/" + id + "/c1/unlike_count"));
        assertEquals(6, ((Number) only("Self_Notifications/otherUid").get("notification_type")).intValue());

        // Deleting mehmet's own comment goes through the confirmation dialog, after which the
        // stored comments, comment_count and visible rows each drop back to one.
        row(screen, "güzel").findViewById(R.id.deleteCommentImage).performClick();
        tapDialog("Sil");
        idleFor(500);
        assertEquals(1, ((Map<?, ?>) get("Comments/" + id)).size());
        assertEquals(1, count("Flows/" + id + "/comment_count"));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.commentRecyclerView)).getChildCount());
    }

    @Test
    public void aReboundRowFollowsOnlyItsNewCommentAndAnUnknownMentionOpensNothing() throws Exception {
        FlowActivity screen = open("otherUid", null);
        put("Comments/" + id + "/c2", Map.of("user_id", "otherUid", "comment_id", "c2", "comment_content", "bak @kimse",
                "like_count", 0, "unlike_count", 0, "comment_date", ServerValue.TIMESTAMP));
        // A second adapter over the screen's comments reproduces recycling: a single holder is
        // bound to position 1 (c1) and then bound again to position 0 (c2).
        CommentAdapter adapter = new CommentAdapter(screen, screen.getAllComment(), "ownerUid"); // newest first: c2, c1
        CommentAdapter.CommentViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(row, 1);
        idle();
        adapter.onBindViewHolder(row, 0); // scrolled: the row shows c2 now
        idle();
        // This like lands on c1 after the holder moved to c2, so the holder must keep showing c2's
        // 0 likes.
        put("Comments/" + id + "/c1/likes_users/ownerUid", "ownerUid");
        assertEquals("0", row.getLikeCount().getText().toString());

        // The only clickable span in "bak @kimse" is the mention, and no profile named kimse was
        // seeded.
        TextView content = row.getContent();
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        idle();
        assertNull(nextStarted()); // no user is called kimse
    }

    @Test
    public void myCommentInARecycledRowHasItsDeleteButton() throws Exception {
        FlowActivity screen = open("otherUid", null);
        // Once zeynep's comment is gone the list empties, and mehmet's new comment then fills a
        // row the list reuses.
        ref("Comments/" + id + "/c1").removeValue(); // zeynep deleted hers
        idleFor(1000);
        send(screen, "güzel");
        assertEquals(View.VISIBLE, row(screen, "güzel").findViewById(R.id.deleteCommentImage).getVisibility());
    }

    @Test
    public void deletingADislikedCommentLeavesNothingBehind() throws Exception {
        // Passing a null commenter makes c1 mehmet's own comment, carrying a dislike from
        // otherUid; deleting it must remove the whole Comments/<id> node and leave comment_count
        // at 0.
        FlowActivity screen = open(null, Map.of("otherUid", "otherUid"));
        row(screen, "ilk").findViewById(R.id.deleteCommentImage).performClick();
        tapDialog("Sil");
        idleFor(500);
        assertNull(get("Comments/" + id));
        assertEquals(0, count("Flows/" + id + "/comment_count"));
    }
}
