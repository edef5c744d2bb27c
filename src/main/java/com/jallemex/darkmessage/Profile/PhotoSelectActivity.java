/*
 * Shows a four-column grid of selectable images for choosing an avatar or cover, configured from
 * intent extras, and reports presence while the screen is visible. onCreate inflates the layout,
 * goes fullscreen, obtains the Firebase auth and root database reference, then builds the grid.
 * The grid's RecyclerView is looked up through findCachedView's lazily created map.
 */
package com.jallemex.darkmessage.Profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.utils.AppState;
import com.jallemex.darkmessage.utils.AppUtils;
import com.jallemex.darkmessage.utils.PhotoSelectAdapter;

import java.util.HashMap;

/**
 * Activity for selecting cover or profile photo
 */

public final class PhotoSelectActivity extends AppCompatActivity {
    public FirebaseAuth auth;
    public DatabaseReference databaseReference;
    private HashMap viewCache;

    /**
     * Passes isAvatar, avatar and cover through to the adapter unchanged, together with the image
     * count held in AppState.
     */
    private void setupImageGrid(boolean isAvatar, int avatar, int cover) {
        RecyclerView imageGrid = (RecyclerView) findCachedView(ResourceIds.ViewIds.imageSelectRecyclerView);
        imageGrid.setAdapter(new PhotoSelectAdapter(this, AppState.Companion.getImageCount(), isAvatar, avatar, cover));
        imageGrid.setLayoutManager(new GridLayoutManager(this, 4));
    }

    /**
     * Calls findViewById once per id and keeps the result keyed by id; the map is created on first
     * use. A null result is stored, yet get returns null for it, so that id is looked up again.
     */
    public View findCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photo_select);
        AppUtils.Helpers.setFullscreen(this);
        auth = FirebaseAuth.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Missing extras fall back to false and 0.
        setupImageGrid(getIntent().getBooleanExtra("isAvatar", false), getIntent().getIntExtra("avatar", 0), getIntent().getIntExtra("cover", 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so presence follows visibility.
        AppState.Companion.markOffline(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.Companion.markOnline(this);
    }
}
