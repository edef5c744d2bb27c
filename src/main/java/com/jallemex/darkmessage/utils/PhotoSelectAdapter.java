/*
 * Shows a fixed number of selectable photos, each identified by a one-based number equal to its
 * row position plus one. Binding loads that photo and shows a tick on the row matching the current
 * avatar or cover choice. Tapping a photo writes its number to the signed-in user's avatar or
 * cover_photo field under Users/<uid>/user_info. Once the write succeeds, the hosting activity is
 * finished. The mode flag and both current choices are fixed at construction, and the RecyclerView
 * callbacks only delegate to inflateHolder and bindHolder.
 */
package com.jallemex.darkmessage.utils;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jallemex.darkmessage.R;

public final class PhotoSelectAdapter extends RecyclerView.Adapter<PhotoSelectAdapter.PhotoViewHolder> {

    /**
     * Holds the views of one photo cell, looked up once when the cell is created so that rebinding
     * a recycled cell needs no further findViewById calls.
     */
    public static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout itemLayout;
        private final ImageView photoView;
        private final ProgressBar progressBar;
        private final ImageView selectedTick;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            // The inflated row root must be a ConstraintLayout, otherwise this cast throws
            // ClassCastException.
            itemLayout = (ConstraintLayout) itemView;
            photoView = (ImageView) itemLayout.findViewById(R.id.singlePhotoSelect);
            progressBar = (ProgressBar) itemLayout.findViewById(R.id.imageSelectProgressBar);
            selectedTick = (ImageView) itemLayout.findViewById(R.id.selectedTickSinglePhoto);
        }

        public final ImageView getPhotoView() {
            return photoView;
        }

        public final ProgressBar getProgressBar() {
            return progressBar;
        }

        public final ImageView getSelectedTick() {
            return selectedTick;
        }
    }

    private Activity activity;
    /**
     * Row count reported by getItemCount, taken as given at construction rather than derived from
     * any data.
     */
    private int itemCount;
    /**
     * Mode flag that picks both which current choice gets the tick and which database field a tap
     * writes: true uses the avatar, false uses the cover photo.
     */
    private boolean selectingAvatar;
    private final FirebaseAuth auth;
    private final DatabaseReference database;
    /**
     * One-based number of the current avatar, compared with position + 1, so a value of 3 ticks
     * the row at position 2.
     */
    private int selectedAvatar;
    private int selectedCover;

    public PhotoSelectAdapter(Activity activity, int imageCount, boolean selectingAvatar, int selectedAvatar, int selectedCover) {
        super();

        this.activity = activity;
        this.itemCount = imageCount;
        this.selectingAvatar = selectingAvatar;
        this.selectedAvatar = selectedAvatar;
        this.selectedCover = selectedCover;
        this.auth = FirebaseAuth.getInstance();
        this.database = FirebaseDatabase.getInstance().getReference();
    }

    public final FirebaseAuth getAuth() {
        return this.auth;
    }

    /**
     * Inflates with the parent for layout params but without attaching, because RecyclerView
     * attaches the row itself.
     */
    public PhotoViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(
                LayoutInflater.from(activity)
                        .inflate(R.layout.single_select_photo_item, parent, false)
        );
    }

    public void bindHolder(final PhotoViewHolder holder, final int position) {
        // Photo numbering is one-based: position 0 loads image 1, and the holder's progress bar is
        // handed over with the image view.
        ImageLoaderConfig.Companion.loadImage(AppState.Companion.getImageUrl(position + 1), holder.getPhotoView(), holder.getProgressBar());

        // Both branches set the visibility because holders are recycled, so a tick left over from
        // an earlier row would otherwise remain.
        if ((selectingAvatar && selectedAvatar == position + 1)||(!selectingAvatar && selectedCover == position + 1)) {
            holder.getSelectedTick().setVisibility(View.VISIBLE);
        } else {
            holder.getSelectedTick().setVisibility(View.GONE);
        }


        // The click handler captures the bind-time position, and the value it stores is that
        // position plus one.
        holder.getPhotoView().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Task<Void> task;
                OnSuccessListener<Void> listener;
                if (PhotoSelectAdapter.this.isSelectingAvatar()){
                     // For a tap at position 3 this stores 4 at Users/<uid>/user_info/avatar, and
                     // getUid is called on getCurrentUser(), so a signed-in user is required.
                     task = PhotoSelectAdapter.this.getDatabase()
                            .child("Users")
                            .child(PhotoSelectAdapter.this.getAuth().getCurrentUser().getUid())
                            .child("user_info")
                            .child("avatar")
                            .setValue(position + 1);

                    // The screen closes only after the database confirms the write; only a success
                    // listener is added, so a failed write leaves the screen open.
                    listener = new OnSuccessListener<Void>() {
                        @Override
                        public final void onSuccess(Void result) {
                            PhotoSelectAdapter.this.getActivity().finish();
                        }
                    };

                } else {
                    // Same path as the avatar branch except for the final key, cover_photo.
                    task = PhotoSelectAdapter.this.getDatabase()
                            .child("Users")
                            .child(PhotoSelectAdapter.this.getAuth().getCurrentUser().getUid())
                            .child("user_info")
                            .child("cover_photo")
                            .setValue(position + 1);

                    listener = new OnSuccessListener<Void>() {
                        @Override
                        public final void onSuccess(Void result) {
                            PhotoSelectAdapter.this.getActivity().finish();
                        }
                    };
                }

                // Attaching after the write has started still works, because a Task also notifies
                // listeners that are added after it has completed.
                task.addOnSuccessListener(listener);
            }
        });  // set on click listener
    }

    public final DatabaseReference getDatabase() {
        return this.database;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final boolean isSelectingAvatar() {
        return this.selectingAvatar;
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
