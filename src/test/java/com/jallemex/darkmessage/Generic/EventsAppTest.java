package com.jallemex.darkmessage.Generic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jallemex.darkmessage.AppTest;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/** Users, the event screens as the app opens them, and what their lists show (on a screen tall enough for every row). */
@Config(qualifiers = "h2000dp")
public abstract class EventsAppTest extends AppTest {
    /**
     * Screens opened by open(), top first; only the top one is resumed.
     */
    private final Deque<ActivityController<?>> stack = new ArrayDeque<>();

    /** Signs a new account in with its profile (as registration leaves it). */
    protected static String user(String email, String nick) {
        String uid = signUp(email);
        Map<String, Object> info = Map.of("avatar", 1, "cover_photo", 1, "user_color", -16777216, "user_degree", 0, "signature", "",
                "crew_name", "", "crew_rank", 0, "follower", 0);
        put("Users/" + uid, Map.of("account_info", Map.of("user_id", uid, "nickname", nick, "online_status", false), "user_info", info));
        // Nickname to uid index; tests read it back to get a user's uid.
        put("User_Ids/" + nick, uid);
        // Signed in only after the profile exists, since signIn reads the account from it.
        return signIn(email);
    }

    /** Signs an account in; AppState's account is then read from its record, as SplashScreen does at start-up. */
    protected static String signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret123");
        String uid = FirebaseAuth.getInstance().getUid();
        // A single read; the idle() below runs it, so AppState holds the account when signIn
        // returns. On a cancelled read the account is left as it was.
        ref("Users/" + uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                AppState.Companion.setCurrentAccount(s.getValue(UserAccountPair.class).getAccount_info());
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        return uid;
    }

    /** Starts a screen over the current one, which stops. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // The screen below is paused and stopped first, as when a new screen covers it. On an
        // empty stack nothing is stopped.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        ActivityController<T> c = launch(type, intent);
        stack.push(c);
        return c.get();
    }

    /** The top screen has finished: it goes, and the one below comes back. */
    protected void back() {
        // Needs a screen below: with only one, peek() returns null and the restart fails.
        stack.pop().pause().stop().destroy();
        stack.peek().restart().resume();
        idle();
    }

    /** EventActivity as EventAdapter, IdeaAdapter's notifications and CreateEventActivity open it. */
    protected EventActivity event(String hashtag) {
        ImageLoader.getInstance().init(new ImageLoaderConfig(app).build()); // RootActivity, below every way in, has set it up
        return open(EventActivity.class, new Intent(app, EventActivity.class).putExtra("hashtag", hashtag));
    }

    /** Fills CreateEventActivity (started by intent) and taps share. */
    protected CreateEventActivity write(Intent intent, String hashtag, String content) {
        CreateEventActivity a = open(CreateEventActivity.class, intent);
        // A null hashtag leaves the field as the intent filled it.
        if (hashtag != null) ((TextView) a.findViewById(R.id.inputHashtagCreateEvent)).setText(hashtag);
        ((TextView) a.findViewById(R.id.inputContentCreateEvent)).setText(content);
        a.findViewById(R.id.shareFloatButton).performClick();
        // Lets the share's writes and the screen it starts run before returning.
        idle();
        return a;
    }

    /** Taps the tab at position (0 Popular, 1 Latest, 2 People) and lets the pager settle. */
    protected static void tab(Activity a, int position) throws InterruptedException {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        // The tab strip is the first child of the tabs view, holding one view per tab; the second
        // wait lets the pager's move finish.
        idleFor(1000);
    }

    /** The rows of a list once it has settled, top first; each row as the text of its view textId. */
    protected static List<String> rows(Activity a, int listId, int textId) throws InterruptedException {
        // Waits for pending database events and layout before rows are read.
        idleFor(500);
        RecyclerView.LayoutManager list = ((RecyclerView) a.findViewById(listId)).getLayoutManager();
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read; the h2000dp screen keeps every row laid out.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    /**
     * The row whose text is text, found in the order rows() reads them.
     */
    protected static View row(Activity a, int listId, int textId, String text) throws InterruptedException {
        return ((RecyclerView) a.findViewById(listId)).getLayoutManager().getChildAt(rows(a, listId, textId).indexOf(text));
    }

    /** Taps the view under root that shows exactly text (fails if there is none). */
    protected static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches views that only contain the text, ignoring case; only
        // exact matches stay.
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        found.get(0).performClick();
        idle();
    }

    @After
    public void closeScreens() {
        // Only the top screen is resumed, so it alone is paused and stopped; all are then
        // destroyed.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        for (ActivityController<?> c : stack) c.destroy();
        idle();
    }
}
