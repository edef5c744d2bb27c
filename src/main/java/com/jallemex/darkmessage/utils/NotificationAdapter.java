/*
 * Shows a list of notifications in a RecyclerView, one row per Notification, picking one of four
 * row kinds from the notification's integer type. getItemViewType hands that type to
 * onCreateViewHolder, which inflates the follower, comment, idea or error layout and builds the
 * matching holder. onBindViewHolder then casts the holder back by the same type groups and calls
 * its bindNotification. Each binding holder reads the sender's record under Users once from
 * Firebase, fills in avatar, nickname and a label, and sets a click handler that opens a profile,
 * a flow or an event screen. The list is held by reference, so a caller that changes it must
 * notify the adapter.
 */
package com.jallemex.darkmessage.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jallemex.darkmessage.Generic.EventActivity;
import com.jallemex.darkmessage.Generic.FlowActivity;
import com.jallemex.darkmessage.Generic.UserProfileActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.model.Flow;
import com.jallemex.darkmessage.model.Notification;
import com.jallemex.darkmessage.model.UserAccountPair;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public final class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Shared with the caller rather than copied; every position RecyclerView passes in indexes
     * straight into this list.
     */
    private ArrayList<Notification> notifications;

    /**
     * The activity supplies the context for every LayoutInflater call, and the list becomes the
     * data source as it is.
     */
    public NotificationAdapter(Activity activity, ArrayList<Notification> allNotifications, FragmentManager fragmentManager) {
        super();
        this.activity = activity;
        this.notifications = allNotifications;
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so items the owner adds or removes appear only after the
        // adapter is notified.
        return this.notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw notification type doubles as the view type, so onCreateViewHolder must test it
        // against the same NotificationHelper values. A null type maps to 0, which reaches the
        // error layout unless some helper type also equals 0.
        Integer type = notifications.get(position).getNotification_type();
        return type == null ? 0 : type.intValue(); // no type: the error row
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The groups here must mirror onCreateViewHolder: a follow or unfollow row was built as a
        // FollowerViewHolder, and matching on the same type is what keeps each cast from throwing
        // ClassCastException. Types outside all three groups, including null, bind nothing and
        // leave the error row's static layout in place.
        Integer notificationType = notifications.get(position).getNotification_type();
        if ((notificationType != null && notificationType.intValue() == NotificationHelper.INSTANCE.getFollowType()) || notificationType != null && notificationType.intValue() == NotificationHelper.INSTANCE.getUnfollowType()) {
            FollowerViewHolder followerHolder = (FollowerViewHolder) holder;
            Notification notification = notifications.get(position);
            followerHolder.bindNotification(notification);
        } else if ((notificationType != null && notificationType.intValue() == NotificationHelper.INSTANCE.getFlowCommentType()) || (notificationType != null && notificationType.intValue() == NotificationHelper.INSTANCE.getCommentLikeType()) || (notificationType != null && notificationType.intValue() == NotificationHelper.INSTANCE.getCommentDislikeType()) || (notificationType != null && notificationType.intValue() == NotificationHelper.INSTANCE.getUnlabelledFlowType()) || (notificationType != null && notificationType.intValue() == NotificationHelper.INSTANCE.getReflowType())) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            Notification notification = notifications.get(position);
            commentHolder.bindNotification(notification);
        } else if ((notificationType != null && notificationType.intValue() == NotificationHelper.INSTANCE.getIdeaLikeType()) || (notificationType != null && notificationType.intValue() == NotificationHelper.INSTANCE.getIdeaDislikeType()) || (notificationType != null && notificationType.intValue() == NotificationHelper.INSTANCE.getUnlabelledIdeaType())) {
            IdeaViewHolder ideaHolder = (IdeaViewHolder) holder;
            Notification notification = notifications.get(position);
            ideaHolder.bindNotification(notification);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates with attachToRoot false because RecyclerView attaches the row
        // itself. Several types share one layout; for example, follow and unfollow both use the
        // follower layout.
        if (viewType == NotificationHelper.INSTANCE.getFollowType()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_follower, parent, false);
            return new FollowerViewHolder(view);
        } else if (viewType == NotificationHelper.INSTANCE.getUnfollowType()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_follower, parent, false);
            return new FollowerViewHolder(view);
        } else if (viewType == NotificationHelper.INSTANCE.getFlowCommentType()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_comment, parent, false);
            return new CommentViewHolder(view);
        } else if (viewType == NotificationHelper.INSTANCE.getCommentLikeType()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_comment, parent, false);
            return new CommentViewHolder(view);
        } else if (viewType == NotificationHelper.INSTANCE.getCommentDislikeType()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_comment, parent, false);
            return new CommentViewHolder(view);
        } else if (viewType == NotificationHelper.INSTANCE.getUnlabelledFlowType()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_comment, parent, false);
            return new CommentViewHolder(view);
        } else if (viewType == NotificationHelper.INSTANCE.getIdeaLikeType()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_idea, parent, false);
            return new IdeaViewHolder(view);
        } else if (viewType == NotificationHelper.INSTANCE.getIdeaDislikeType()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_idea, parent, false);
            return new IdeaViewHolder(view);
        } else if (viewType == NotificationHelper.INSTANCE.getUnlabelledIdeaType()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_idea, parent, false);
            return new IdeaViewHolder(view);
        } else if (viewType == NotificationHelper.INSTANCE.getReflowType()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_comment, parent, false);
            return new CommentViewHolder(view);
        } else {
            // Any viewType not matched above, such as 0 from a null type, gets the error row,
            // whose holder has no binding.
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_error, parent, false);
            return new ErrorViewHolder(view);
        }
    }

    /**
     * Row for follow and unfollow notifications: it looks up the sender, shows who they are, and
     * opens their profile on tap.
     */
    public static final class FollowerViewHolder extends RecyclerView.ViewHolder {
        private final FirebaseAuth auth = FirebaseAuth.getInstance();
        /**
         * Taken at construction time; getCurrentUser returns null when nobody is signed in.
         */
        private final FirebaseUser currentUser;
        /**
         * Root of the Realtime Database; bindNotification reads Users/<user_id> below it.
         */
        private final DatabaseReference databaseReference;
        private final ConstraintLayout itemLayout;

        public final ConstraintLayout getItemLayout() {
            return this.itemLayout;
        }

        private final CircularImageView avatarView;
        private final TextView nicknameView;
        private final TextView stateView;
        /**
         * The latest notification passed to bindNotification. The async callback compares against
         * it by reference, so a recycled row ignores a lookup that was started for an earlier
         * item.
         */
        private Notification boundNotification;

        /**
         * Records the notification first and then starts a one-time read. The views are filled
         * only when the snapshot arrives, so until then the row keeps whatever it showed before.
         */
        public final void bindNotification(Notification notification) {
            this.boundNotification = notification;
            // addListenerForSingleValueEvent fires once with the current value and then detaches,
            // so repeated binds do not pile up listeners.
            this.databaseReference.child("Users").child(notification.getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {

                // A failed or denied read leaves the row as it was.
                @Override
                public void onCancelled(DatabaseError error) {
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (boundNotification != notification) return; // the row was bound to another notification meanwhile
                    // A missing user record leaves the row unchanged, and this bind sets no click
                    // handler.
                    if (dataSnapshot.exists()) {
                        // Maps the snapshot onto UserAccountPair; the chained getters below expect
                        // both user_info and account_info to be present.
                        UserAccountPair user = dataSnapshot.getValue(UserAccountPair.class);

                        // The stored avatar value is turned into a URL by AppState's getImageUrl
                        // and loaded into avatarView.
                        String avatarUrl = AppState.Companion.getImageUrl(user.getUser_info().getAvatar());
                        ImageLoaderConfig.Companion.loadImage(avatarUrl, avatarView, null);

                        nicknameView.setText(user.getAccount_info().getNickname());
                        Integer type = notification.getNotification_type();
                        // Follow and unfollow each get their own label; no other type reaches this
                        // holder through onCreateViewHolder.
                        if ((type != null && type.intValue() == NotificationHelper.INSTANCE.getFollowType())) {
                            stateView.setText("seni takip etmeye başladı.");

                        } else {
                            Integer type1 = notification.getNotification_type();
                            if ((type1 != null && type1.intValue() == NotificationHelper.INSTANCE.getUnfollowType())) {
                                stateView.setText("seni takip etmeyi bıraktı.");
                            }
                        }

                        // The handler is replaced on every successful load and captures this user,
                        // so a tap opens the profile of the sender being shown.
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View view) {
                                // avatarView's context is the activity that inflated the row, so
                                // startActivity is called from an activity context.
                                Context activityContext = avatarView.getContext();
                                Intent intent = new Intent(activityContext, UserProfileActivity.class);
                                // The profile screen gets the id from account_info under the uid
                                // extra, not the notification's user_id.
                                intent.putExtra("uid", user.getAccount_info().getUser_id());
                                activityContext.startActivity(intent);
                            }
                        });
                    }
                }
            });
        }


        /**
         * The cast requires every layout used with this holder to have a ConstraintLayout root and
         * to contain the three view ids looked up below.
         */
        public FollowerViewHolder(View itemView) {
            super(itemView);

            this.currentUser = this.auth.getCurrentUser();
            this.databaseReference = FirebaseDatabase.getInstance().getReference();
            this.itemLayout = (ConstraintLayout) itemView;
            this.avatarView = (CircularImageView) this.itemLayout.findViewById(ResourceIds.ViewIds.avatarSingleNotificationFollower);
            this.nicknameView = (TextView) this.itemLayout.findViewById(ResourceIds.ViewIds.nicknameSingleNotifications);
            this.stateView = (TextView) this.itemLayout.findViewById(ResourceIds.ViewIds.stateSingleNotificationFollower);
        }

        public final CircularImageView getAvatarView() {
            return this.avatarView;
        }

        public final TextView getNicknameView() {
            return this.nicknameView;
        }

        public final TextView getStateView() {
            return this.stateView;
        }
    }

    /**
     * Row for comment, comment reaction, unlabelled flow and reflow notifications; a tap resolves
     * the flow and opens its screen.
     */
    public static final class CommentViewHolder extends RecyclerView.ViewHolder {
        private final FirebaseAuth auth = FirebaseAuth.getInstance();
        private final FirebaseUser currentUser;
        private final DatabaseReference databaseReference;
        private final ConstraintLayout itemLayout;
        private final CircularImageView avatarView;
        private final TextView nicknameView;
        private final TextView stateView;
        /**
         * The same stale-result guard as in FollowerViewHolder.
         */
        private Notification boundNotification;

        /**
         * Works like the follower binding, except the label has four named cases and a blank
         * fallback, and a tap starts a second database read.
         */
        public final void bindNotification(Notification notification) {
            this.boundNotification = notification;
            this.databaseReference.child("Users").child(notification.getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onCancelled(DatabaseError error) {
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (boundNotification != notification) return; // the row was bound to another notification meanwhile
                    if (dataSnapshot.exists()) {
                        UserAccountPair user = dataSnapshot.getValue(UserAccountPair.class);

                        String avatarUrl = AppState.Companion.getImageUrl(user.getUser_info().getAvatar());
                        ImageLoaderConfig.Companion.loadImage(avatarUrl, avatarView, null);

                        nicknameView.setText(user.getAccount_info().getNickname());
                        Integer type = notification.getNotification_type();
                        // Example: an unlabelled flow notification fails all four tests and falls
                        // to the last else, which blanks the label.
                        if ((type != null && type.intValue() == NotificationHelper.INSTANCE.getFlowCommentType())) {
                            stateView.setText("takip ettiğin bir flowa yorum bıraktı.");

                        } else {
                            Integer type1 = notification.getNotification_type();
                            if ((type1 != null && type1.intValue() == NotificationHelper.INSTANCE.getCommentLikeType())) {
                                stateView.setText("bir yorumunu beğendi.");
                            } else {
                                Integer type2 = notification.getNotification_type();
                                if ((type2 != null && type2.intValue() == NotificationHelper.INSTANCE.getCommentDislikeType())) {
                                    stateView.setText("bir yorumunu beğenmedi.");
                                } else {
                                    Integer type3 = notification.getNotification_type();
                                    if ((type3 != null && type3.intValue() == NotificationHelper.INSTANCE.getReflowType())) {
                                        stateView.setText("seni reflowladı.");
                                    } else {
                                        stateView.setText(""); // no label for this type: clear an earlier row's
                                    }
                                }
                            }
                        }

                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View view) {
                                // On tap, reads Flows/<main_item_id> once, so for these types
                                // main_item_id is expected to be a flow key.
                                getDatabaseReference().child("Flows").child(notification.getMain_item_id()).addListenerForSingleValueEvent(new ValueEventListener() {

                                    // If this read fails, the tap does nothing.
                                    @Override
                                    public void onCancelled(DatabaseError error) {
                                    }

                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // A missing flow also leaves the tap without effect.
                                        if (dataSnapshot.exists()) {
                                            Flow flow = dataSnapshot.getValue(Flow.class);
                                            // Posting the UserFlowKey as sticky keeps it in
                                            // EventBus after delivery, so FlowActivity can still
                                            // receive it once it subscribes. It is posted before
                                            // startActivity because the intent carries no flow
                                            // data itself.
                                            EventBus.getDefault().postSticky(new EventModels.UserFlowKey(flow.getUser_id(), flow.getFlow_id(), flow.getCategory()));
                                            Context activityContext = avatarView.getContext();
                                            Intent intent = new Intent(activityContext, FlowActivity.class);
                                            activityContext.startActivity(intent);
                                        }
                                    }
                                });


                            }
                        });


                    }
                }

            });
        }


        /**
         * Looks up the same three view ids as the follower holder, so the comment layout must
         * define them too.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            this.currentUser = this.auth.getCurrentUser();
            this.databaseReference = FirebaseDatabase.getInstance().getReference();
            this.itemLayout = (ConstraintLayout) itemView;
            this.avatarView = (CircularImageView) this.itemLayout.findViewById(ResourceIds.ViewIds.avatarSingleNotificationFollower);
            this.nicknameView = (TextView) this.itemLayout.findViewById(ResourceIds.ViewIds.nicknameSingleNotifications);
            this.stateView = (TextView) this.itemLayout.findViewById(ResourceIds.ViewIds.stateSingleNotificationFollower);
        }

        /**
         * Used by the click handler to start the flow read from the database root.
         */
        public final DatabaseReference getDatabaseReference() {
            return this.databaseReference;
        }

        public final ConstraintLayout getItemLayout() {
            return this.itemLayout;
        }

        public final CircularImageView getAvatarView() {
            return this.avatarView;
        }

        public final TextView getNicknameView() {
            return this.nicknameView;
        }

        public final TextView getStateView() {
            return this.stateView;
        }
    }

    /**
     * Row for idea like, idea dislike and unlabelled idea notifications; a tap opens the event
     * screen for the notification's item.
     */
    public static final class IdeaViewHolder extends RecyclerView.ViewHolder {
        private final FirebaseAuth auth = FirebaseAuth.getInstance();
        private final FirebaseUser currentUser;
        private final DatabaseReference databaseReference;
        private final ConstraintLayout itemLayout;
        private final CircularImageView avatarView;
        private final TextView nicknameView;
        private final TextView stateView;
        private Notification boundNotification;

        /**
         * The same user lookup and stale check as the other holders; only the labels and the click
         * target differ.
         */
        public final void bindNotification(Notification notification) {
            this.boundNotification = notification;
            this.databaseReference.child("Users").child(notification.getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onCancelled(DatabaseError error) {
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (boundNotification != notification) return; // the row was bound to another notification meanwhile
                    if (dataSnapshot.exists()) {
                        UserAccountPair user = dataSnapshot.getValue(UserAccountPair.class);

                        String avatarUrl = AppState.Companion.getImageUrl(user.getUser_info().getAvatar());
                        ImageLoaderConfig.Companion.loadImage(avatarUrl, avatarView, null);

                        nicknameView.setText(user.getAccount_info().getNickname());
                        Integer type = notification.getNotification_type();
                        // An unlabelled idea notification fails both tests and gets an empty
                        // label.
                        if ((type != null && type.intValue() == NotificationHelper.INSTANCE.getIdeaLikeType())) {
                            stateView.setText("ideanı beğendi.");

                        } else {
                            Integer type1 = notification.getNotification_type();
                            if ((type1 != null && type1.intValue() == NotificationHelper.INSTANCE.getIdeaDislikeType())) {
                                stateView.setText("ideanı beğenmedi.");
                            } else {
                                stateView.setText(""); // no label for this type: clear an earlier row's
                            }
                        }

                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View view) {
                                Context activityContext = avatarView.getContext();
                                Intent intent = new Intent(activityContext, EventActivity.class);
                                // main_item_id goes to EventActivity unchanged under the hashtag
                                // extra; no database read happens on tap.
                                intent.putExtra("hashtag", notification.getMain_item_id());
                                activityContext.startActivity(intent);
                            }
                        });
                    }
                }
            });
        }

        public final ConstraintLayout getItemLayout() {
            return this.itemLayout;
        }

        public final CircularImageView getAvatarView() {
            return this.avatarView;
        }

        public final TextView getNicknameView() {
            return this.nicknameView;
        }

        public final TextView getStateView() {
            return this.stateView;
        }

        /**
         * Although it sits after the getters, this constructor runs the same view lookups as the
         * other holders, so the idea layout must contain the same ids and a ConstraintLayout root.
         */
        public IdeaViewHolder(View itemView) {
            super(itemView);
            this.currentUser = this.auth.getCurrentUser();
            this.databaseReference = FirebaseDatabase.getInstance().getReference();
            this.itemLayout = (ConstraintLayout) itemView;
            this.avatarView = (CircularImageView) this.itemLayout.findViewById(ResourceIds.ViewIds.avatarSingleNotificationFollower);
            this.nicknameView = (TextView) this.itemLayout.findViewById(ResourceIds.ViewIds.nicknameSingleNotifications);
            this.stateView = (TextView) this.itemLayout.findViewById(ResourceIds.ViewIds.stateSingleNotificationFollower);
        }
    }

    /**
     * Holds the error layout only. onBindViewHolder never matches the types that produce it, so it
     * is never bound and shows only what the layout defines.
     */
    public static final class ErrorViewHolder extends RecyclerView.ViewHolder {
        public ErrorViewHolder(View itemView) {
            super(itemView);

        }
    }
}
