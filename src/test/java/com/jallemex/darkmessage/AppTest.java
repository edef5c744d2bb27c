package com.jallemex.darkmessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.MediaPlayerHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** What every test of the app starts from: an empty database, no accounts, the host's media player. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    /**
     * Static singletons are reset before each test, so data, accounts and player state cannot
     * carry over from an earlier one.
     */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        // Every media source reports a 100 ms duration with no preparation delay, so the shadow
        // player can prepare any source it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        checkip.CheckIpServer.start();
        MediaPlayerHolder.MediaPlayerController.release();
    }

    /** Creates an account through the auth stand-in, signs it in and returns its uid. */
    protected static String signUp(String email) {
        // getCurrentUser is read straight after, with no idle(), so this relies on sign-up
        // completing synchronously.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    protected static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** Writes a value at a path, as another device would. */
    protected static void put(String path, Object value) {
        // Running the looper lets the write and any listeners it triggers finish before the test
        // moves on.
        ref(path).setValue(value);
        idle();
    }

    /** The value at a path now (maps, lists, boxed values as Firebase returns them). */
    protected static Object get(String path) {
        // The anonymous listener can only capture effectively final locals, hence the holder. It
        // stays null when the path is empty.
        AtomicReference<Object> value = new AtomicReference<>();
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, giving the app's own threads (network, storage) time to answer. */
    protected static void idleFor(long millis) throws InterruptedException {
        // Each round advances looper time by 100 ms and sleeps 10 ms of real time so background
        // threads can post results. Counts round up: 250 ms runs three steps.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts an activity as the system would for this intent, and runs the looper. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }
}
