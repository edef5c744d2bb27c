package com.jallemex.darkmessage.Generic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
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
    private HashMap _$_findViewCache;

    public String hashtag;

    public FirebaseAuth mAuth;

    public FirebaseUser mUser;

    public DatabaseReference mDatabaseRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        String stringExtra = getIntent().getStringExtra("hashtag");
        Intrinsics.checkExpressionValueIsNotNull((Object) stringExtra, "intent.getStringExtra(\"hashtag\")");
        hashtag = stringExtra;
        initFirebase();
        setupViewPager();
        setupHeader();
    }

    private void setupHeader() {
        TextView hashtagEventTextView = (TextView) _$_findCachedViewById(ResourceIds.ViewIds.hashtagEventActivity);
        Intrinsics.checkExpressionValueIsNotNull((Object) hashtagEventTextView, "hashtagEventActivity");
        hashtagEventTextView.setText(new StringBuilder().append('#').append(hashtag).toString());
        View createEventButton = _$_findCachedViewById(ResourceIds.ViewIds.goCreateEventButton);
        ((FloatingActionButton) createEventButton).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent((Context) EventActivity.this, CreateEventActivity.class);
                intent.putExtra("hashtag", EventActivity.this.getHashtag());
                intent.putExtra("addIdea", "yes");
                EventActivity.this.startActivity(intent);
            }
        }));
        View backImage = _$_findCachedViewById(ResourceIds.ViewIds.backImageEventActivity);
        ((ImageView) backImage).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EventActivity.this.onBackPressed();
            }
        }));
    }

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
        AppState.Companion.markOnline((Context) this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppState.Companion.markOffline((Context) this);
    }

    private void setupViewPager() {
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull((Object) supportFragmentManager, "supportFragmentManager");
        TitledFragmentAdapter eventActivityManager = new TitledFragmentAdapter(supportFragmentManager);
        Fragment fragment = (Fragment) (new PopularIdeasFragment());
        eventActivityManager.addFragment(fragment, "#Popüler");
        fragment = (Fragment) (new LastIdeasFragment());
        eventActivityManager.addFragment(fragment, "#En Son");
        fragment = (Fragment) (new EventUsersFragment());
        eventActivityManager.addFragment(fragment, "Kişiler");
        // The tab fragments pick up the hashtag from this event once they register.
        EventBus.getDefault().postSticky(new EventModels.EventIdHolder(getHashtag()));
        NonSwipeableViewPager pager = (NonSwipeableViewPager) _$_findCachedViewById(ResourceIds.ViewIds.eventPagerAdapter);
        Intrinsics.checkExpressionValueIsNotNull((Object) pager, "eventPagerAdapter");
        pager.setAdapter((PagerAdapter) eventActivityManager);
        SmartTabLayout tabs = (SmartTabLayout) _$_findCachedViewById(ResourceIds.ViewIds.tabs);
        tabs.setViewPager((NonSwipeableViewPager) _$_findCachedViewById(ResourceIds.ViewIds.eventPagerAdapter));
    }

    private void initFirebase() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) auth, "FirebaseAuth.getInstance()");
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
        Intrinsics.checkExpressionValueIsNotNull((Object) reference, "FirebaseDatabase.getInstance().reference");
        mDatabaseRef = reference;
    }

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }
}
