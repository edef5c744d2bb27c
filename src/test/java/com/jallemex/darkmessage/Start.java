/*
 * A single test that drives the app the way a device would. On each 250 ms tick it builds
 * activities for the intents the app started, pops finished activities and resumes the one below,
 * answers the top activity's newest permission request, and echoes new FirebaseAuth log lines and
 * newly shown dialogs. It then advances the main looper. stack holds the activity stack by hand,
 * and top is the last screen printed, so a screen is printed again when it returns to the top.
 * shown holds both permission requests and dialogs, so each is answered or printed only once.
 */
package com.jallemex.darkmessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's start (README): Robolectric plays Android's part. It loads the database stand-in from the JSON file
 * named by -Ddb (empty without), signs in -Duser=email:password:uid if given, launches the manifest's launcher
 * activity, then runs the main looper for -Dseconds (10) and prints each screen that comes up, with its texts.
 * A permission the app asks for is granted, as a user would, unless -Dgrant=false. An SMS code the auth stand-in
 * "sends" is printed too.
 * Surefire runs it only when asked (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String db = System.getProperty("db");
        FirebaseDatabase.loadJson(db == null ? null : new String(Files.readAllBytes(Paths.get(db)), StandardCharsets.UTF_8));
        String user = System.getProperty("user");
        if (user != null) {
            // The value is split on colons into email, password and uid. The account is added
            // first so the sign-in can find it.
            String[] account = user.split(":");
            FirebaseAuth.addAccount(account[0], account[1], account[2]);
            FirebaseAuth.getInstance().signInWithEmailAndPassword(account[0], account[1]);
        }
        checkip.CheckIpServer.start();
        // Every media source gets a MediaInfo with a 100 ms duration and no preparation delay, so
        // the app's player can prepare whatever source it sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Resolves to this package's launcher activity, which becomes the bottom of the stack.
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Any value other than the exact string "false" grants, including no value at all.
        boolean grant = !"false".equals(System.getProperty("grant"));
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        Set<Object> shown = new LinkedHashSet<>();
        Object top = null;
        int smsShown = 0;
        // This is looper time, not wall time: with the default 10 seconds the loop runs for t = 0,
        // 250, ..., 10000, which is 41 ticks.
        long end = Long.getLong("seconds", 10) * 1000;
        for (long t = 0; t <= end; t += 250) {
            while (next != null) {
                // The covered activity is paused and stopped as Android would do; a finishing one
                // is left for the pop loop below to destroy.
                if (!stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) stack.get(stack.size() - 1).pause().stop();
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                // Such an intent is neither built nor reported as unanswered; the request is
                // answered below through getLastRequestedPermission.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    // the system's permission dialog: answered below
                } else if (target == null) {
                    System.out.println("== intent that no activity here answers: " + next);
                } else {
                    Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
                    // setup() runs the activity through create, start, postCreate and resume and
                    // makes it visible, so the printed texts are those of a shown screen.
                    stack.add(Robolectric.buildActivity(type, next).setup());
                    top = stack.get(stack.size() - 1).get();
                    print("screen " + type.getSimpleName(), ((Activity) top).getWindow().getDecorView());
                }
                // Reading the next started intent inside the inner loop handles chains in the same
                // tick, such as a screen that starts another while it is being set up.
                next = shadowOf(app).getNextStartedActivity();
            }
            // Finished screens are destroyed from the top down. Each newly exposed screen is
            // restarted and resumed unless it is finishing too.
            while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) stack.get(stack.size() - 1).restart().resume();
            }
            // An empty stack means every screen has finished, which ends the run before the time
            // limit.
            if (stack.isEmpty()) break;
            Activity activity = stack.get(stack.size() - 1).get();
            if (activity != top) {
                top = activity;
                print("screen " + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the same request object on later ticks,
            // so shown.add lets each request be answered only once.
            if (request != null && shown.add(request)) {
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    // Granting on the shadow application as well keeps later permission checks in
                    // line with the result passed to onRequestPermissionsResult.
                    if (grant) shadowOf(app).grantPermissions(request.requestedPermissions[i]);
                    results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                System.out.println("== permission " + String.join(", ", request.requestedPermissions) + (grant ? ": granted" : ": denied"));
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // smsShown is the index of the first FirebaseAuth log line not yet printed, so each
            // line is printed once.
            List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("FirebaseAuth");
            while (smsShown < sms.size()) System.out.println("== " + sms.get(smsShown++).msg);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Each dialog is printed on the first tick it is seen showing.
                if (dialog.isShowing() && shown.add(dialog)) {
                    print("dialog", dialog.getWindow().getDecorView());
                }
            }
            // Advances the main looper by one tick's 250 ms, running the delayed posts that fall
            // due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20); // lets the app's own threads (network, storage) hand their results to the looper
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void print(String title, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + title + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field contributes its hint instead; texts and hints that are empty are
            // dropped.
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            // Recursion is depth-first in child order, so texts are listed in the order the views
            // are nested.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
