/*
 * Tests that an owner deletes a flow. The test seeds files in Firebase Storage, comments and
 * notifications for the flow, opens it from its row and confirms removal in a dialog. A first
 * cancel must leave the flow in place. The confirmed delete must then clear each path keyed by the
 * flow id and both files, leaving the owner's post count at one.
 */
package com.jallemex.darkmessage.Generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jallemex.darkmessage.R;

import org.junit.Test;

import java.io.File;
import java.util.Map;

public class DeleteFlowTest extends FlowsAppTest {

    private static File stored(String path) {
        StorageReference file = FirebaseStorage.getInstance().getReference().child(path);
        file.putBytes(new byte[]{1, 2, 3});
        idle();
        // getResult is read right after idle with no listener, so it relies on the upload having
        // finished in that looper pass; the download url's path is the local file checked later.
        return new File(file.getDownloadUrl().getResult().getPath());
    }

    @Test
    public void ownerDeletesTheirFlowAfterConfirming() throws Exception {
        String me = user("ayse@example.com", "ayse");
        String id = flow(me, "Selam", -1, "1234", "", ""); // private: its owner opens it without the password
        flow(me, "Öteki", null, null, "", "");
        File photo = stored("Flows/" + id + "/photo1.jpg"), video = stored("Flows/" + id + "/video1.mp4");
        put("Comments/" + id + "/c1", Map.of("user_id", me, "comment_id", "c1", "comment_content", "ilk", "comment_date", 1));
        put("Flow_Notifications/" + id + "/n1", Map.of("notification_type", 3, "user_id", me));
        tapRow(me, id, -1, "1234");
        FlowActivity screen = flowScreen();
        // Re-flow and report are hidden when the owner views their own flow.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.reFlowActivity).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.reportFlowActivity).getVisibility());

        screen.findViewById(R.id.deleteImageFlowActivity).performClick();
        // Cancelling keeps the flow, and only the second, confirmed tap deletes it.
        tapDialog("İptal");
        assertNotNull(get("Flows/" + id));
        screen.findViewById(R.id.deleteImageFlowActivity).performClick();
        tapDialog("Sil");
        idleFor(500);
        for (String path : new String[]{"Flows/", "Flow_Titles/", "Comments/", "Categories/Spor/", "User_Flows/" + me + "/",
                "Flow_Notifications/"}) assertNull(path, get(path + id));
        assertFalse(photo.exists() || video.exists());
        // Two flows were made and one was deleted, and the count is expected to read 1.
        assertEquals(1, ((Number) get("Users/" + me + "/user_info/post_size")).intValue());
        assertTrue(screen.isFinishing());
    }
}
