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

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout itemLayout;
        private final ImageView photoView;
        private final ProgressBar progressBar;
        private final ImageView selectedTick;

        public PhotoViewHolder(View itemView) {
            super(itemView);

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
    private int itemCount;
    private boolean singleSelect;
    private final FirebaseAuth auth;
    private final DatabaseReference database;
    private int firstSelectedPosition;
    private int secondSelectedPosition;

    public PhotoSelectAdapter(Activity context, int imageCount, boolean singleSelect, int selectedIndexSingle, int selectedIndexDouble) {
        super();

        this.activity = context;
        this.itemCount = imageCount;
        this.singleSelect = singleSelect;
        this.firstSelectedPosition = selectedIndexSingle;
        this.secondSelectedPosition = selectedIndexDouble;
        this.auth = FirebaseAuth.getInstance();
        FirebaseDatabase instance = FirebaseDatabase.getInstance();
        DatabaseReference reference = instance.getReference();
        this.database = reference;
    }

    public final FirebaseAuth getAuth() {
        return this.auth;
    }

    public PhotoViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(
                LayoutInflater.from(activity)
                        .inflate(R.layout.single_select_photo_item, parent, false)
        );
    }

    public void bindHolder(final PhotoViewHolder holder, final int position) {
        ImageLoaderConfig.Companion.loadImage(AppState.Companion.getImageUrl(position + 1), holder.getPhotoView(), holder.getProgressBar());

        if ((singleSelect && firstSelectedPosition == position + 1)||(!singleSelect && secondSelectedPosition == position + 1)) {
            holder.getSelectedTick().setVisibility(View.VISIBLE);
        } else {
            holder.getSelectedTick().setVisibility(View.GONE);
        }


        holder.getPhotoView().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View it) {
                Task<Void> task;
                OnSuccessListener<Void> listener;
                if (PhotoSelectAdapter.this.isSingleSelect()){
                     task = PhotoSelectAdapter.this.getDatabase()
                            .child("Users")
                            .child(PhotoSelectAdapter.this.getAuth().getCurrentUser().getUid())
                            .child("user_info")
                            .child("avatar")
                            .setValue(position + 1);

                    listener = new OnSuccessListener<Void>() {
                        @Override
                        public final void onSuccess(Void result) {
                            PhotoSelectAdapter.this.getActivity().finish();
                        }
                    };

                } else {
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

    public final boolean isSingleSelect() {
        return this.singleSelect;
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
