/*
 * Base class for flow tests. It writes users and flows to the database in the shape the app's own
 * screens leave them, then reaches FlowActivity by the same route a user takes. profile, user and
 * flow write Users, User_Ids, Flows and their index nodes. tapRow hosts a one-row FlowAdapter list
 * in a plain AppCompatActivity and clicks the row, and flowScreen builds FlowActivity from the
 * intent that click started. Controllers passed to keep are collected in open and torn down after
 * each test, and sticky EventBus events are cleared before each test.
 */
package com.jallemex.darkmessage.Generic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.ServerValue;
import com.jallemex.darkmessage.AppTest;
import com.jallemex.darkmessage.model.UserFlows;
import com.jallemex.darkmessage.utils.FlowAdapter;
import com.jallemex.darkmessage.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Users and flows as the app writes them, a flow's row in a list (FlowAdapter) and the screens it opens. */
public abstract class FlowsAppTest extends AppTest {
    /**
     * Holds the controllers registered through keep, in creation order, for closeScreens to shut
     * down.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void noStickyEvents() {
        // Sticky events stay in the default EventBus singleton across tests, so one test's events
        // would otherwise reach the next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A profile as registration leaves it; offline since two hours. */
    protected static void profile(String uid, String nick) {
        // The map has ten pairs, which is the most that Map.of accepts.
        Map<String, Object> info = new HashMap<>(Map.of("avatar", 1, "cover_photo", 1, "user_degree", 0, "signature", "selam",
                "crew_name", "", "crew_rank", 0, "post_size", 0, "user_color", -1, "follower", 0, "following", 0));
        // last_active is set to the current time minus 7,200,000 ms, two hours, which ReadFlowTest
        // checks against the screen's last-online text.
        put("Users/" + uid, Map.of("account_info", Map.of("user_id", uid, "nickname", nick, "online_status", false,
                "last_active", System.currentTimeMillis() - 7_200_000L, "account_type", 0), "user_info", info));
        // User_Ids maps each nickname to its uid; the mention tests pair a nickname that has an
        // entry with one, kimse, that has none.
        put("User_Ids/" + nick, uid);
    }

    /**
     * Signs up an account and gives it a profile; unlike EventsAppTest.user, it neither calls
     * signIn nor sets AppState.
     */
    protected static String user(String email, String nick) {
        String uid = signUp(email);
        profile(uid, nick);
        return uid;
    }

    /** A flow in category Spor as CreateFlowActivity leaves it ("" for no photo or video), with its index entries. */
    protected static String flow(String owner, String content, Integer privacy, String password, String photo, String video) {
        // push().getKey() only makes a new key on the client, and the flow is then written under
        // that key.
        String id = ref("Flows").push().getKey();
        Map<String, Object> f = new HashMap<>(Map.of("user_id", owner, "flow_id", id, "category", "Spor", "title", "Maç",
                "content", content, "photo_list", Map.of("photo1", photo, "photo2", "", "photo3", "", "photo4", "", "photo5", ""),
                "video_list", Map.of("video1", video), "shared_date", ServerValue.TIMESTAMP, "comment_count", 0,
                "last_interaction", ServerValue.TIMESTAMP));
        // privacy and password are added separately because either may be null, which Map.of
        // rejects: public flows pass null for both, and PrivateFlowTest passes -1 and a password.
        f.put("privacy", privacy);
        f.put("password", password);
        put("Flows/" + id, f);
        // These index entries share the flow's id: the owner's flow list, the Spor category and
        // the title list.
        put("User_Flows/" + owner + "/" + id, ServerValue.TIMESTAMP);
        put("Categories/Spor/" + id, owner);
        put("Flow_Titles/" + id, Map.of("title", "Maç", "user_id", owner, "shared_date", ServerValue.TIMESTAMP));
        return id;
    }

    /**
     * Registers the controller for teardown, lets pending work run, and returns the activity.
     */
    protected <T extends Activity> T keep(ActivityController<T> controller) {
        open.add(controller);
        idle();
        return controller.get();
    }

    /** The user taps the flow's row in a list (Trend, search, a profile show flows through FlowAdapter); returns the list's screen. */
    protected AppCompatActivity tapRow(String owner, String flowId, Integer privacy, String password) {
        // A bare AppCompatActivity hosts the list, giving FlowAdapter its context and the fragment
        // manager where PrivateFlowTest looks up the password dialog.
        AppCompatActivity list = keep(Robolectric.buildActivity(AppCompatActivity.class).setup());
        ImageLoader.getInstance().init(new ImageLoaderConfig(list).build()); // as the app's screens do
        long now = System.currentTimeMillis();
        // The row's nickname is always ayse, while privacy and password come from the caller, so a
        // private row carries its password.
        List<UserFlows> rows = new ArrayList<>(List.of(new UserFlows(owner, "ayse", false, 1, 1, 0, flowId, "Spor", "Maç",
                privacy, password, now, 0, now)));
        RecyclerView view = new RecyclerView(list);
        view.setLayoutManager(new LinearLayoutManager(list));
        view.setAdapter(new FlowAdapter(list, new ArrayList<>(rows), list.getSupportFragmentManager()));
        list.setContentView(view);
        // Measuring and laying out by hand at 480x800 makes the RecyclerView create its row now;
        // without a layout pass, getChildAt(0) would return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.getChildAt(0).performClick();
        idle();
        return list;
    }

    /** The flow screen the app started, started as the system does. */
    protected FlowActivity flowScreen() throws InterruptedException {
        // The click must have started FlowActivity, and the activity is built from that same
        // intent, so it receives the extras the app sent.
        Intent next = nextStarted();
        assertEquals(FlowActivity.class.getName(), next.getComponent().getClassName());
        FlowActivity flow = keep(Robolectric.buildActivity(FlowActivity.class, next).setup());
        // The 300 ms idle lets the screen's first database reads arrive before callers inspect it.
        idleFor(300);
        return flow;
    }

    /**
     * Searches depth-first for the first TextView whose text equals text exactly; contentEquals
     * compares against the CharSequence, so styled text matches as well.
     */
    protected static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the button of the dialog on top. */
    protected static void tapDialog(String button) {
        // Searches the latest dialog's whole decor view, so both alert buttons and custom layouts
        // are found; a label that is absent throws a NullPointerException.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        idle();
    }

    @After
    public void closeScreens() {
        // Controllers whose activity was already destroyed during the test are skipped.
        for (ActivityController<?> c : open) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        idle();
    }
}
