/*
 * Shows the screen for one hashtag event: it reads the hashtag from the launching intent, sets up
 * Firebase handles, builds a three-tab pager and fills in the header. onCreate stores the hashtag
 * first because both the pager setup and the header read it through getHashtag. The tab fragments
 * get the hashtag from a sticky EventBus event, not from fragment arguments. While the activity is
 * visible, onStart and onStop report the user online and offline through AppState.
 */
package com.jallemex.darkmessage.Generic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.EventModels;
import com.jallemex.darkmessage.utils.NonSwipeableViewPager;
import com.jallemex.darkmessage.utils.TitledFragmentAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public final class EventActivity extends AppCompatActivity {
    /**
     * Created on first use; maps a view id to the view found for it by findCachedViewById.
     */
    private HashMap viewCache;

    /**
     * Set only in onCreate from the intent; getHashtag throws if it is read before that.
     */
    public String hashtag;

    public FirebaseAuth mAuth;

    public FirebaseUser mUser;

    public DatabaseReference mDatabaseRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // The intent must carry a "hashtag" extra; if it does not, the check on the next line
        // throws and the activity fails to start.
        String stringExtra = getIntent().getStringExtra("hashtag");
        Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(\"hashtag\")");
        hashtag = stringExtra;
        // initFirebase throws when no user is signed in, so the pager and header are never built
        // without a current user.
        initFirebase();
        setupViewPager();
        setupHeader();
    }

    /**
     * Writes the hashtag with a leading '#', so "party" shows as "#party". The create button opens
     * CreateEventActivity for this hashtag, and the back image acts like the system back key.
     */
    private void setupHeader() {
        TextView hashtagEventTextView = (TextView) findCachedViewById(ResourceIds.ViewIds.hashtagEventActivity);
        Intrinsics.checkExpressionValueIsNotNull(hashtagEventTextView, "hashtagEventActivity");
        hashtagEventTextView.setText(new StringBuilder().append('#').append(hashtag).toString());
        View createEventButton = findCachedViewById(ResourceIds.ViewIds.goCreateEventButton);
        createEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(EventActivity.this, CreateEventActivity.class);
                intent.putExtra("hashtag", EventActivity.this.getHashtag());
                // Passes the same hashtag plus an "addIdea" extra of "yes" for CreateEventActivity
                // to read.
                intent.putExtra("addIdea", "yes");
                EventActivity.this.startActivity(intent);
            }
        });
        View backImage = findCachedViewById(ResourceIds.ViewIds.backImageEventActivity);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Throws an uninitialized-property exception rather than returning null when onCreate has not
     * stored a hashtag.
     */
    public final String getHashtag() {
        String currentHashtag = this.hashtag;
        if (currentHashtag == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hashtag");
        }
        return currentHashtag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with markOffline in onStop, so the online mark covers only the time the screen is
        // visible.
        AppState.Companion.markOnline(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppState.Companion.markOffline(this);
    }

    /**
     * Adds three tabs in a fixed order: popular, latest, and people. The pager position of each
     * fragment is its insertion order.
     */
    private void setupViewPager() {
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        TitledFragmentAdapter tabsAdapter = new TitledFragmentAdapter(supportFragmentManager);
        Fragment fragment = new PopularIdeasFragment();
        tabsAdapter.addFragment(fragment, "#Popüler");
        fragment = new LastIdeasFragment();
        tabsAdapter.addFragment(fragment, "#En Son");
        fragment = new EventUsersFragment();
        tabsAdapter.addFragment(fragment, "Kişiler");
        // The tab fragments pick up the hashtag from this event once they register.
        EventBus.getDefault().postSticky(new EventModels.EventIdHolder(getHashtag()));
        // The adapter is set before the tab strip is bound to the pager, so the strip has the
        // three titles to show. The second lookup of the pager returns the cached instance.
        NonSwipeableViewPager pager = (NonSwipeableViewPager) findCachedViewById(ResourceIds.ViewIds.eventPagerAdapter);
        Intrinsics.checkExpressionValueIsNotNull(pager, "eventPagerAdapter");
        pager.setAdapter(tabsAdapter);
        SmartTabLayout tabs = (SmartTabLayout) findCachedViewById(ResourceIds.ViewIds.tabs);
        tabs.setViewPager((NonSwipeableViewPager) findCachedViewById(ResourceIds.ViewIds.eventPagerAdapter));
    }

    /**
     * Stores the FirebaseAuth instance, the current user and the database root. A null current
     * user throws, so this needs a signed-in session.
     */
    private void initFirebase() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(auth, "FirebaseAuth.getInstance()");
        mAuth = auth;
        auth = mAuth;
        if (auth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAuth");
        }
        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser == null) {
            Intrinsics.throwNpe();
        }

        mUser = currentUser;
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        Intrinsics.checkExpressionValueIsNotNull(reference, "FirebaseDatabase.getInstance().reference");
        mDatabaseRef = reference;
    }

    /**
     * Searches the layout once per id and then answers from the map. A null result is stored too,
     * but because get then returns null, the next call for that id searches again.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
