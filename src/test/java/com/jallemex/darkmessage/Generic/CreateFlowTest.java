/*
 * Tests flow publishing through CreateFlowActivity in three cases: two photos, one video and a
 * mention; a photo whose file disappears before upload; and a missing title. The helpers mimic the
 * app around the screen. create posts the category before the screen opens, pick goes through the
 * permission screen and the chooser that the manifest resolves, and stored checks that a saved url
 * names a real file. The assertions then read the database paths written on share and the activity
 * started afterwards.
 */
package com.jallemex.darkmessage.Generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.hendraanggrian.widget.SocialAutoCompleteTextView;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.utils.EventModels;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class CreateFlowTest extends FlowsAppTest {

    /** RootActivity's share step: category and privacy posted sticky, then the create screen. */
    private CreateFlowActivity create() {
        // The event is posted sticky, so the screen created after it still receives it during
        // setup and shows the category on its label.
        EventBus.getDefault().postSticky(new EventModels.CategoryInfo("Spor", 0, null));
        return keep(Robolectric.buildActivity(CreateFlowActivity.class, new Intent(app, CreateFlowActivity.class)).setup());
    }

    /** Starts the activity that the manifest gives for the intent, as the system does. */
    private Activity system(Intent intent) throws Exception {
        // With no flags, resolveActivity gives null when no manifest entry matches, and the assert
        // turns that into a failure that names the intent.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity answers " + intent, target);
        return keep(Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup());
    }

    /**
     * Taps a media slot: until the permissions are granted, Dexter's screen asks for them and the user grants them.
     * Then picks a file in the system's chooser; the picker hands its saved copy to the screen.
     */
    private void pick(CreateFlowActivity screen, int slot, String name) throws Exception {
        // An 8 by 8 bitmap compressed as JPEG at quality 90 makes a small real file, and the same
        // writer is used for the video name, so that slot receives JPEG bytes too.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This is read before the click because once the first slot grants the permissions, later
        // slots skip the request screen; CAMERA alone is checked for the whole group.
        boolean asks = app.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        screen.findViewById(slot).performClick();
        idle();
        if (asks) {
            Activity dexter = system(nextStarted());
            ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // new int[n] is all zeros, which equals PERMISSION_GRANTED, so every requested
            // permission is reported granted, matching the grant just made.
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            idle();
        }
        // The chooser started after the permissions is run, and the activity it starts in turn is
        // answered with RESULT_OK and the file uri.
        Intent picker = nextStarted();
        Activity p = system(picker);
        shadowOf(p).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picker's result code and intent are delivered to the screen as the answer to the
        // intent that started the picker.
        shadowOf(screen).receiveResult(picker, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle();
    }

    /**
     * True only when the url's path names an existing regular file, so an empty slot or a deleted
     * upload gives false.
     */
    private static boolean stored(Object url) {
        return new File(Uri.parse((String) url).getPath()).isFile();
    }

    @Test
    public void publishesAFlowWithTwoPhotosAndAVideo() throws Exception {
        String uid = user("ayse@example.com", "ayse");
        CreateFlowActivity screen = create();
        assertEquals("Spor", ((TextView) screen.findViewById(R.id.categoryTVCreateFlow)).getText().toString());
        ImageView photo1 = screen.findViewById(R.id.selectedPhoto1);
        Drawable empty = photo1.getDrawable();
        pick(screen, R.id.selectedPhoto1, "a.jpg");
        pick(screen, R.id.selectedPhoto2, "b.jpg");
        pick(screen, R.id.selectedVideo1, "v.mp4");
        // idleFor runs the looper and sleeps in turn, which gives the background preview loads
        // time to finish before the drawable is compared with the empty one captured earlier.
        idleFor(500);
        assertNotSame(empty, photo1.getDrawable()); // the picked photo's preview

        ((TextView) screen.findViewById(R.id.inputTitleCreateFlow)).setText("Maç");
        SocialAutoCompleteTextView content = screen.findViewById(R.id.inputContentCreateFlow);
        content.setText("Harika maç @a");
        // Characters are typed one at a time with the cursor at the end, so the mention adapter
        // reacts to each step. After 300 ms its first suggestion is the user's nickname, and the
        // last character completes the mention for the content check.
        content.setSelection(content.length());
        content.append("y");
        idle();
        content.append("s");
        idleFor(300);
        assertEquals("ayse", content.getAdapter().getItem(0).toString()); // @ayse offered
        content.append("e");
        screen.findViewById(R.id.shareFloatButton).performClick();
        idleFor(2000);

        // The user's flow list holds one entry, and its only key is the flow id used in every
        // later path.
        String key = ((Map<String, ?>) get("User_Flows/" + uid)).keySet().iterator().next();
        Map<String, Object> flow = (Map<String, Object>) get("Flows/" + key);
        assertEquals("Maç", flow.get("title"));
        assertEquals("Harika maç @ayse", flow.get("content"));
        assertEquals(uid, flow.get("user_id"));
        Map<String, Object> photos = (Map<String, Object>) flow.get("photo_list");
        // Unused photo slots are stored as empty strings rather than left out, so photo3 is an
        // empty string while the other two point at files.
        assertTrue(stored(photos.get("photo1")) && stored(photos.get("photo2")) && "".equals(photos.get("photo3")));
        assertTrue(stored(((Map<String, Object>) flow.get("video_list")).get("video1")));
        assertEquals(uid, get("Categories/Spor/" + key));
        assertEquals("Maç", get("Flow_Titles/" + key + "/title"));
        assertEquals(1, ((Number) get("Users/" + uid + "/user_info/post_size")).intValue());
        assertEquals(RootActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedPhotoUploadIsReportedNotACrash() throws Exception {
        user("ayse@example.com", "ayse");
        CreateFlowActivity screen = create();
        pick(screen, R.id.selectedPhoto1, "a.jpg");
        // The slot's tag holds the uri of the picked copy, and deleting that file makes the later
        // upload fail.
        new File(Uri.parse((String) screen.findViewById(R.id.selectedPhoto1).getTag()).getPath()).delete(); // gone before the upload
        ((TextView) screen.findViewById(R.id.inputTitleCreateFlow)).setText("Maç");
        ((TextView) screen.findViewById(R.id.inputContentCreateFlow)).setText("Harika maç");
        screen.findViewById(R.id.shareFloatButton).performClick();
        idleFor(1000);
        assertEquals("Bir hata oluştu!", ShadowToast.getTextOfLatestToast());
        // After the failure, the progress fragment is gone and the toast is the only report.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("AddedProgressBarFragment"));
    }

    @Test
    public void emptyTitleIsRefused() {
        user("ayse@example.com", "ayse");
        CreateFlowActivity screen = create();
        ((TextView) screen.findViewById(R.id.inputContentCreateFlow)).setText("Harika maç");
        screen.findViewById(R.id.shareFloatButton).performClick();
        idle();
        assertEquals("Başlık ve içerik boş bırakılamaz!", ShadowToast.getTextOfLatestToast());
        // A refused share writes nothing, so Flows is still null.
        assertNull(get("Flows"));
    }
}
