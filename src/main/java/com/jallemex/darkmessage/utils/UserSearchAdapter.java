/*
 * Renders UserAccountPair search results as cards showing nickname, a title derived from the
 * user's degree, follower count, avatar and cover images, and an online or offline avatar style.
 * The list is kept by reference and getItemCount reads its size on each call, so whoever changes
 * the list has to notify the adapter. Tapping a card opens RootActivity for the signed-in user's
 * own entry, or UserProfileActivity with a "uid" extra for anyone else. A null required field
 * throws NullPointerException during binding or on click.
 */
package com.jallemex.darkmessage.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jallemex.darkmessage.Generic.UserProfileActivity;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.model.AccountInfo;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.model.UserInfo;

import java.util.ArrayList;

public final class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> {
    /**
     * Holds the views of one result card. The constructor checks each lookup so that a layout
     * missing any expected id fails as soon as the holder is created, not later during binding.
     */
    public static final class UserViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final CircularImageView avatar;
        private final ImageView coverPhoto;
        private final TextView nickname;
        private final TextView degree;
        private final TextView follower;
        private final ProgressBar progressBar;

        public UserViewHolder(View itemView) {
            super(itemView);

            // The inflated root must itself be a CardView, or this cast fails.
            cardView = (CardView) itemView;

            CircularImageView avatarView = (CircularImageView) cardView.findViewById(R.id.avatarSingleUserSearchActivity);

            if (avatarView == null) {
                throw new NullPointerException();
            }

            avatar = avatarView;
            ImageView coverView = (ImageView) cardView.findViewById(R.id.coverSingleUserSearchActivity);

            if (coverView == null) {
                throw new NullPointerException();
            }

            coverPhoto = coverView;
            TextView nicknameView = (TextView) cardView.findViewById(R.id.nicknameSingleUserSearchActivity);

            if (nicknameView == null) {
                throw new NullPointerException();
            }

            nickname = nicknameView;
            TextView degreeView = (TextView) cardView.findViewById(R.id.degreeSingleUserSearchActivity);

            if (degreeView == null) {
                throw new NullPointerException();
            }

            degree = degreeView;
            TextView followerView = (TextView) cardView.findViewById(R.id.followerSingleUserActivity);

            if (followerView == null) {
                throw new NullPointerException();
            }

            follower = followerView;
            ProgressBar progressView = (ProgressBar) cardView.findViewById(R.id.progressBarSingleUserSearchActivity);

            if (progressView == null) {
                throw new NullPointerException();
            }
            progressBar = progressView;
        }

        public final CardView getCardView() {
            return this.cardView;
        }


        public final CircularImageView getAvatar() {
            return this.avatar;
        }

        public final ImageView getCoverPhoto() {
            return this.coverPhoto;
        }

        public final TextView getNickname() {
            return this.nickname;
        }

        public final TextView getDegree() {
            return this.degree;
        }

        public final TextView getFollower() {
            return this.follower;
        }

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

    }

    private Context context;
    /**
     * Held by reference, not copied: later changes the caller makes to this list change what the
     * adapter shows and counts.
     */
    private ArrayList<UserAccountPair> userList;

    public UserSearchAdapter(Context context, ArrayList<UserAccountPair> userList) {
        super();

        this.context = context;
        this.userList = userList;
    }

    public final Context getContext() {
        return this.context;
    }

    public UserViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the row is not attached, because RecyclerView
        // attaches it itself.
        return new UserViewHolder(LayoutInflater.from(this.context).inflate(R.layout.single_user_search_activity, parent, false));
    }

    public void bindHolder(final UserViewHolder holder, final int position) {
        // The handler reads getAdapterPosition() at click time rather than the captured position,
        // so a row that moved after binding still opens the right user.
        holder.getCardView().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent intent;
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return; // the row is being removed
                AccountInfo info = userList.get(holder.getAdapterPosition()).getAccount_info();

                if (info == null) {
                    throw new NullPointerException();
                }

                String userId = info.getUser_id();

                if (userId == null) {
                    throw new NullPointerException();
                }

                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

                FirebaseUser user = firebaseAuth.getCurrentUser();

                // Clicking requires a signed-in user, because the current user's uid decides which
                // screen opens.
                if (user == null) {
                    throw new NullPointerException();
                }

                // When a user taps their own entry, the home screen opens instead of a profile,
                // and no extra is added.
                if (TextUtils.equals(userId, user.getUid())) {

                    intent = new Intent(UserSearchAdapter.this.getContext(),
                            RootActivity.class);

                } else {

                    intent = new Intent(UserSearchAdapter.this.getContext(),
                            UserProfileActivity.class);

                    // Re-reads the same row at the same adapter position, so the uid placed in the
                    // extra equals userId checked above.
                    AccountInfo selectedInfo = userList.get(holder.getAdapterPosition()).getAccount_info();

                    if (selectedInfo == null) {
                        throw new NullPointerException();
                    }

                    // The profile screen is given the selected user's id under the key "uid".
                    intent.putExtra("uid", selectedInfo.getUser_id());

                }

                UserSearchAdapter.this.getContext().startActivity(intent);
            }
        });

        TextView textView = holder.getNickname();

        // Each row needs a non-null nickname, otherwise binding throws.
        String nickname = userList.get(position).getAccount_info().getNickname();

        if (nickname == null) {
            throw new NullPointerException();
        }

        textView.setText(nickname);

        TextView degreeView = holder.getDegree();

        UserInfo userInfo = this.userList.get(position).getUser_info();

        if (userInfo == null) {
            throw new NullPointerException();
        }

        Integer value = userInfo.getUser_degree();

        if (value == null) {
            throw new NullPointerException();
        }

        // The numeric degree is turned into display text by AppState's title lookup rather than
        // shown as a number.
        degreeView.setText(AppState.Companion.getUserTitle(value));

        // The nickname TextView variable is reused here for the follower count.
        textView = holder.getFollower();

        // The row's user info is fetched and null-checked again before the follower count is read.
        userInfo = this.userList.get(position).getUser_info();

        if (userInfo == null) {
            throw new NullPointerException();
        }

        value = userInfo.getFollower();

        if (value == null) {
            throw new NullPointerException();
        }

        // String.valueOf turns 12 into "12"; passing the Integer itself would select the
        // setText(int) overload, which treats the value as a resource id.
        textView.setText(String.valueOf(value));
        // Only the avatar load drives the row's progress bar; the cover load passes null, so the
        // cover image has no progress indicator.
        ImageLoaderConfig.Companion.loadImage(AppState.Companion.getImageUrl(this.userList.get(position).getUser_info().getAvatar()), holder.getAvatar(), holder.getProgressBar());
        ImageLoaderConfig.Companion.loadImage(AppState.Companion.getImageUrl(this.userList.get(position).getUser_info().getCover_photo()), holder.getCoverPhoto(), null);
        Boolean onlineStatus = this.userList.get(position).getAccount_info().getOnline_status();

        if (onlineStatus == null) {
            throw new NullPointerException();
        }

        // Both branches apply a style so that a recycled avatar does not keep the online or
        // offline look of the row it showed before.
        if (onlineStatus) {
            AppUtils.Helpers.applyOnlineStyle(holder.getAvatar(), this.context);
        } else {
            AppUtils.Helpers.applyOfflineStyle(holder.getAvatar(), this.context);
        }
    }

    public final ArrayList<UserAccountPair> getUserList() {
        return this.userList;
    }

    @Override
    public int getItemCount() {
        // Read from the live list on each call, so the count follows the caller's changes once the
        // adapter is notified.
        return this.userList.size();
    }

    @Override
    public void onBindViewHolder(UserSearchAdapter.UserViewHolder holder, int position) {
        this.bindHolder(holder, position);
    }

    @Override
    public UserSearchAdapter.UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateHolder(parent, viewType);
    }
}
