/*
 * Shows a full-screen ban screen. onCreate loads the ban layout, puts the reason text from the
 * launching Intent into the layout and sets up the protest button. It then starts the shared media
 * player with the ban sound, unless that player is already playing. onDestroy releases the player
 * only if it is still playing. The two setup methods look up views through a map from view id to
 * view that is built on first use.
 */
package com.jallemex.darkmessage.SystemDialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.utils.AppUtils;
import com.jallemex.darkmessage.utils.AppUtils.Helpers.MediaPlayerHolder;

import java.util.HashMap;

public final class BanActivity extends AppCompatActivity {

    /**
     * Filled from the Intent's "banReason" extra; it is null when the extra is missing.
     */
    public String banReason;

    /**
     * Raw map from boxed view id to the View found for it. It is created on the first lookup.
     */
    private HashMap viewCache;


    /** Handles the "Protest" button clicks */
    private void setupProtestButton() {
        Button button = (Button) findCachedView(ResourceIds.ViewIds.sendBanProtest);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
                // Ends the whole process, not just this screen, so the app does not go back to any
                // earlier activity.
                System.exit(0);
            }
        });

    }

    /** Shows the ban reason passed in the Intent */
    private void showBanReason() {
        // start to prepare the message
        banReason = getIntent().getStringExtra("banReason");

        TextView reasonText = (TextView) findCachedView(ResourceIds.ViewIds.reasonBanText);
        reasonText.setText(banReason);
    }


    /**
     * Stores whatever findViewById returns. A null result is stored too, so a missing id is looked
     * up again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //General setup
        super.onCreate(savedInstanceState);

        // Must run before showBanReason and setupProtestButton. Until the content view is set,
        // findViewById returns null and the casts and calls that follow throw.
        setContentView(R.layout.activity_ban);
        //Making this activity fullscreen
        AppUtils.Helpers.setFullscreen(this);

        //Initializing the structures
        showBanReason();
        setupProtestButton();

        //Starting media player with the ban sound

        MediaPlayerHolder.MediaPlayerController holder = MediaPlayerHolder.MediaPlayerController;

        // The player holder is shared, so this check stops a sound that is already playing from
        // being prepared and restarted.
        if (!holder.isPlaying()){
            holder.prepare(this, R.raw.ban);
            holder.play();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Stopping media player
        MediaPlayerHolder.MediaPlayerController holder = MediaPlayerHolder.MediaPlayerController;
        // Release happens only while the sound is still playing. A sound that has already finished
        // is not released here.
        if (holder.isPlaying()) {
            holder.release();
        }
    }
}
