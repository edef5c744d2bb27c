/*
 * Tests FlowActivity as seen by a reader who is not the flow's owner: what the screen shows on
 * open, four action buttons and the records they write, mention links, and whether a destroyed
 * screen keeps following database changes. The first two tests reach the screen through
 * FlowsAppTest's tapRow, which starts FlowActivity from a FlowAdapter row. A third test runs a
 * Flow model through Java serialisation and back.
 */
package com.jallemex.darkmessage.Generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.model.Flow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class ReadFlowTest extends FlowsAppTest {

    @Test
    public void readerSeesTheFlowAndTogglesBellArchiveReflowAndReport() throws Exception {
        profile("ownerUid", "ayse");
        String me = user("mehmet@example.com", "mehmet");
        // The flow has one photo and no video, so below it the photo list holds one item, the
        // video container is gone, and the delete icon is hidden from this non-owner.
        String id = flow("ownerUid", "Selam @ayse", null, null, "file:///sdcard/p1.jpg", "");
        tapRow("ownerUid", id, null, null);
        FlowActivity screen = flowScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rootLayoutFlowActivity).getVisibility());
        assertEquals("ayse", ((TextView) screen.findViewById(R.id.nicknameFlowActivity)).getText().toString());
        // profile() set last_active two hours back, and the screen renders it as this text.
        assertEquals("2 saat önce aktifti", ((TextView) screen.findViewById(R.id.lastOnlineFlowActivity)).getText().toString());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.photoRecyclerViewFlowActivity)).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.videoContainer).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.deleteImageFlowActivity).getVisibility());

        // All four buttons are clicked before one idle; each leaves a record keyed by my uid and
        // the flow id.
        for (int button : new int[]{R.id.openNotificationFlowActivity, R.id.addArchiveFlowActivity, R.id.reFlowActivity,
                R.id.reportFlowActivity}) screen.findViewById(button).performClick();
        idle();
        assertNotNull(get("Following_Flows/" + me + "/" + id));
        assertNotNull(get("Archived_Flows/" + me + "/" + id));
        assertNotNull(get("User_Reflows/" + me + "/" + id));
        assertNotNull(get("Reported_Flows/" + id + "/" + me));
        // Only the first child of the owner's Self_Notifications is read: type 10 from me about
        // this flow.
        Map<String, Object> news = ((Map<String, Map<String, Object>>) get("Self_Notifications/ownerUid")).values().iterator().next();
        assertEquals(10, ((Number) news.get("notification_type")).intValue());
        assertEquals(id, news.get("main_item_id"));
        assertEquals(me, news.get("user_id"));

        screen.findViewById(R.id.reFlowActivity).performClick(); // re-flow taken back
        idle();
        // Taking the re-flow back clears both my User_Reflows node and the owner's notifications,
        // so the type 10 entry came from the re-flow.
        assertNull(get("User_Reflows/" + me));
        assertNull(get("Self_Notifications/ownerUid"));

        // The only mention in "Selam @ayse" opens ayse's profile, whose uid is ownerUid.
        TextView content = screen.findViewById(R.id.contentFlowActivity);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        idle();
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ownerUid", profile.getStringExtra("uid"));
    }

    @Test
    public void unknownMentionOpensNothingAndAClosedScreenNoLongerFollowsTheFlow() throws Exception {
        profile("ownerUid", "ayse");
        user("mehmet@example.com", "mehmet");
        String id = flow("ownerUid", "Selam @kimse", null, null, "", "");
        tapRow("ownerUid", id, null, null);
        // The screen is built without keep, so the test drives its lifecycle itself and can
        // destroy it.
        ActivityController<FlowActivity> screen = Robolectric.buildActivity(FlowActivity.class, nextStarted()).setup();
        idleFor(300);
        TextView content = screen.get().findViewById(R.id.contentFlowActivity);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        idle();
        assertNull(nextStarted()); // no user is called kimse

        // After destroy, the title change must not reach the destroyed screen, whose view keeps
        // "Maç" from flow().
        screen.pause().stop().destroy();
        put("Flows/" + id + "/title", "Yeni başlık");
        idleFor(300);
        assertEquals("Maç", ((TextView) screen.get().findViewById(R.id.titleFlowActivity)).getText().toString());
    }

    @Test
    public void aFlowWithItsPhotoAndVideoListsSerializes() throws Exception {
        // The Flow carries a nested photo list and video list; ObjectOutputStream throws
        // NotSerializableException if Flow or any nested type is not Serializable.
        Flow flow = new Flow("ownerUid", "f1", "Spor", "Maç", "Selam", 0, "", new Flow.PhotoList("file:///p1.jpg", "", "", "", ""),
                new Flow.VideoList(""), 1L, 0, 1L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(flow); // as a Bundle or an Intent extra writes it
        Flow back = (Flow) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("file:///p1.jpg", back.getPhoto_list().getPhoto1());
    }
}
