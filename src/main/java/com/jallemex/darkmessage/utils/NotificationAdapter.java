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
import android.widget.ImageView;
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
    private ArrayList<Notification> notifications;

    public NotificationAdapter(Activity activity, ArrayList<Notification> allNotifications, FragmentManager fragmentManager) {
        super();
        this.activity = activity;
        this.notifications = allNotifications;
    }

    @Override
    public int getItemCount() {
        return this.notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        Integer type = notifications.get(position).getNotification_type();
        return type == null ? 0 : type.intValue(); // no type: the error row
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Integer notification_type = notifications.get(position).getNotification_type();
        if ((notification_type != null && notification_type.intValue() == NotificationHelper.INSTANCE.getType1()) || notification_type != null && notification_type.intValue() == NotificationHelper.INSTANCE.getType2()) {
            FollowerViewHolder followerHolder = (FollowerViewHolder) holder;
            Notification notification = notifications.get(position);
            followerHolder.bindNotification(notification);
        } else if ((notification_type != null && notification_type.intValue() == NotificationHelper.INSTANCE.getType3()) || (notification_type != null && notification_type.intValue() == NotificationHelper.INSTANCE.getType5()) || (notification_type != null && notification_type.intValue() == NotificationHelper.INSTANCE.getType6()) || (notification_type != null && notification_type.intValue() == NotificationHelper.INSTANCE.getType4()) || (notification_type != null && notification_type.intValue() == NotificationHelper.INSTANCE.getType10())) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            Notification notification = notifications.get(position);
            commentHolder.bindNotification(notification);
        } else if ((notification_type != null && notification_type.intValue() == NotificationHelper.INSTANCE.getType7()) || (notification_type != null && notification_type.intValue() == NotificationHelper.INSTANCE.getType8()) || (notification_type != null && notification_type.intValue() == NotificationHelper.INSTANCE.getType9())) {
            IdeaViewHolder ideaHolder = (IdeaViewHolder) holder;
            Notification notification = notifications.get(position);
            ideaHolder.bindNotification(notification);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        if (p1 == NotificationHelper.INSTANCE.getType1()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_follower, p0, false);
            return new FollowerViewHolder(view);
        } else if (p1 == NotificationHelper.INSTANCE.getType2()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_follower, p0, false);
            return new FollowerViewHolder(view);
        } else if (p1 == NotificationHelper.INSTANCE.getType3()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_comment, p0, false);
            return new CommentViewHolder(view);
        } else if (p1 == NotificationHelper.INSTANCE.getType5()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_comment, p0, false);
            return new CommentViewHolder(view);
        } else if (p1 == NotificationHelper.INSTANCE.getType6()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_comment, p0, false);
            return new CommentViewHolder(view);
        } else if (p1 == NotificationHelper.INSTANCE.getType4()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_comment, p0, false);
            return new CommentViewHolder(view);
        } else if (p1 == NotificationHelper.INSTANCE.getType7()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_idea, p0, false);
            return new IdeaViewHolder(view);
        } else if (p1 == NotificationHelper.INSTANCE.getType8()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_idea, p0, false);
            return new IdeaViewHolder(view);
        } else if (p1 == NotificationHelper.INSTANCE.getType9()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_idea, p0, false);
            return new IdeaViewHolder(view);
        } else if (p1 == NotificationHelper.INSTANCE.getType10()) {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_comment, p0, false);
            return new CommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.single_notification_error, p0, false);
            return new ErrorViewHolder(view);
        }
    }

    public static final class FollowerViewHolder extends RecyclerView.ViewHolder {
        private final FirebaseAuth auth = FirebaseAuth.getInstance();
        private final FirebaseUser currentUser;
        private final DatabaseReference databaseReference;
        private final ConstraintLayout itemLayout;

        public final ConstraintLayout getItemLayout() {
            return this.itemLayout;
        }

        private final CircularImageView avatarView;
        private final TextView nicknameView;
        private final TextView stateView;
        private Notification boundNotification;

        public final void bindNotification(Notification notification) {
            this.boundNotification = notification;
            this.databaseReference.child("Users").child(notification.getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onCancelled(DatabaseError p0) {
                }

                @Override
                public void onDataChange(DataSnapshot p0) {
                    if (boundNotification != notification) return; // the row was bound to another notification meanwhile
                    if (p0.exists()) {
                        Object value = p0.getValue(UserAccountPair.class);
                        UserAccountPair user = (UserAccountPair) value;

                        ImageLoaderConfig.Companion imageLoader = ImageLoaderConfig.Companion;
                        AppState.Companion userManager = AppState.Companion;
                        String user_avatar_url = userManager.getImageUrl(user.getUser_info().getAvatar());
                        CircularImageView avatar = avatarView;
                        imageLoader.loadImage(user_avatar_url, ((ImageView) avatar), null);

                        TextView nickname = nicknameView;
                        nickname.setText(user.getAccount_info().getNickname());
                        Integer type = notification.getNotification_type();
                        if ((type != null && type.intValue() == NotificationHelper.INSTANCE.getType1())) {
                            TextView state = stateView;
                            state.setText("seni takip etmeye başladı.");

                        } else {
                            Integer type1 = notification.getNotification_type();
                            if ((type1 != null && type1.intValue() == NotificationHelper.INSTANCE.getType2())) {
                                TextView state = stateView;
                                state.setText("seni takip etmeyi bıraktı.");
                            }
                        }

                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View it) {
                                CircularImageView avatar = avatarView;
                                Context activityContext = avatar.getContext();
                                Intent intent = new Intent(activityContext, UserProfileActivity.class);
                                intent.putExtra("uid", user.getAccount_info().getUser_id());
                                CircularImageView avatar2 = avatarView;
                                avatar2.getContext().startActivity(intent);
                            }
                        });
                    }
                }
            });
        }


        public FollowerViewHolder(View itemView) {
            super(itemView);

            FirebaseAuth mAuth = this.auth;
            FirebaseUser mUser = mAuth.getCurrentUser();
            this.currentUser = mUser;
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference resDatabaseReference = firebaseDatabase.getReference();
            this.databaseReference = resDatabaseReference;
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

    public static final class CommentViewHolder extends RecyclerView.ViewHolder {
        private final FirebaseAuth auth = FirebaseAuth.getInstance();
        private final FirebaseUser currentUser;
        private final DatabaseReference databaseReference;
        private final ConstraintLayout itemLayout;
        private final CircularImageView avatarView;
        private final TextView nicknameView;
        private final TextView stateView;
        private Notification boundNotification;

        public final void bindNotification(Notification notification) {
            this.boundNotification = notification;
            this.databaseReference.child("Users").child(notification.getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onCancelled(DatabaseError p0) {
                }

                @Override
                public void onDataChange(DataSnapshot p0) {
                    if (boundNotification != notification) return; // the row was bound to another notification meanwhile
                    if (p0.exists()) {
                        Object value = p0.getValue(UserAccountPair.class);
                        UserAccountPair user = (UserAccountPair) value;

                        ImageLoaderConfig.Companion imageLoader = ImageLoaderConfig.Companion;
                        AppState.Companion userManager = AppState.Companion;
                        String user_avatar_url = userManager.getImageUrl(user.getUser_info().getAvatar());
                        CircularImageView avatar = avatarView;
                        imageLoader.loadImage(user_avatar_url, ((ImageView) avatar), null);

                        TextView nickname = nicknameView;
                        nickname.setText(user.getAccount_info().getNickname());
                        Integer type = notification.getNotification_type();
                        if ((type != null && type.intValue() == NotificationHelper.INSTANCE.getType3())) {
                            TextView state = stateView;
                            state.setText("takip ettiğin bir flowa yorum bıraktı.");

                        } else {
                            Integer type1 = notification.getNotification_type();
                            if ((type1 != null && type1.intValue() == NotificationHelper.INSTANCE.getType5())) {
                                TextView state = stateView;
                                state.setText("bir yorumunu beğendi.");
                            } else {
                                Integer type2 = notification.getNotification_type();
                                if ((type2 != null && type2.intValue() == NotificationHelper.INSTANCE.getType6())) {
                                    TextView state = stateView;
                                    state.setText("bir yorumunu beğenmedi.");
                                } else {
                                    Integer type3 = notification.getNotification_type();
                                    if ((type3 != null && type3.intValue() == NotificationHelper.INSTANCE.getType10())) {
                                        TextView state = stateView;
                                        state.setText("seni reflowladı.");
                                    } else {
                                        stateView.setText(""); // no label for this type: clear an earlier row's
                                    }
                                }
                            }
                        }

                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View it) {
                                getDatabaseReference().child("Flows").child(notification.getMain_item_id()).addListenerForSingleValueEvent(new ValueEventListener() {

                                    @Override
                                    public void onCancelled(DatabaseError p0) {
                                    }

                                    @Override
                                    public void onDataChange(DataSnapshot p0) {
                                        if (p0.exists()) {
                                            Object value = p0.getValue(Flow.class);
                                            Flow flow = (Flow) value;
                                            EventBus.getDefault().postSticky(new EventModels.UserFlowKey(flow.getUser_id(), flow.getFlow_id(), flow.getCategory()));
                                            CircularImageView avatar = avatarView;
                                            Context activityContext = avatar.getContext();
                                            Intent intent = new Intent(activityContext, FlowActivity.class);
                                            CircularImageView avatar2 = avatarView;
                                            avatar2.getContext().startActivity(intent);
                                        }
                                    }
                                });


                            }
                        });


                    }
                }

            });
        }


        public CommentViewHolder(View itemView) {
            super(itemView);
            FirebaseAuth mAuth = this.auth;
            FirebaseUser mUser = mAuth.getCurrentUser();
            this.currentUser = mUser;
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference resDatabaseReference = firebaseDatabase.getReference();
            this.databaseReference = resDatabaseReference;
            this.itemLayout = (ConstraintLayout) itemView;
            this.avatarView = (CircularImageView) this.itemLayout.findViewById(ResourceIds.ViewIds.avatarSingleNotificationFollower);
            this.nicknameView = (TextView) this.itemLayout.findViewById(ResourceIds.ViewIds.nicknameSingleNotifications);
            this.stateView = (TextView) this.itemLayout.findViewById(ResourceIds.ViewIds.stateSingleNotificationFollower);
        }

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

    public static final class IdeaViewHolder extends RecyclerView.ViewHolder {
        private final FirebaseAuth auth = FirebaseAuth.getInstance();
        private final FirebaseUser currentUser;
        private final DatabaseReference databaseReference;
        private final ConstraintLayout itemLayout;
        private final CircularImageView avatarView;
        private final TextView nicknameView;
        private final TextView stateView;
        private Notification boundNotification;

        public final void bindNotification(Notification notification) {
            this.boundNotification = notification;
            this.databaseReference.child("Users").child(notification.getUser_id()).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onCancelled(DatabaseError p0) {
                }

                @Override
                public void onDataChange(DataSnapshot p0) {
                    if (boundNotification != notification) return; // the row was bound to another notification meanwhile
                    if (p0.exists()) {
                        Object value = p0.getValue(UserAccountPair.class);
                        UserAccountPair user = (UserAccountPair) value;

                        ImageLoaderConfig.Companion imageLoader = ImageLoaderConfig.Companion;
                        AppState.Companion userManager = AppState.Companion;
                        String user_avatar_url = userManager.getImageUrl(user.getUser_info().getAvatar());
                        CircularImageView avatar = avatarView;
                        imageLoader.loadImage(user_avatar_url, ((ImageView) avatar), null);

                        TextView nickname = nicknameView;
                        nickname.setText(user.getAccount_info().getNickname());
                        Integer type = notification.getNotification_type();
                        if ((type != null && type.intValue() == NotificationHelper.INSTANCE.getType7())) {
                            TextView state = stateView;
                            state.setText("ideanı beğendi.");

                        } else {
                            Integer type1 = notification.getNotification_type();
                            if ((type1 != null && type1.intValue() == NotificationHelper.INSTANCE.getType8())) {
                                TextView state = stateView;
                                state.setText("ideanı beğenmedi.");
                            } else {
                                stateView.setText(""); // no label for this type: clear an earlier row's
                            }
                        }

                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View it) {
                                CircularImageView avatar = avatarView;
                                Context activityContext = avatar.getContext();
                                Intent intent = new Intent(activityContext, EventActivity.class);
                                intent.putExtra("hashtag", notification.getMain_item_id());
                                CircularImageView avatar2 = avatarView;
                                avatar2.getContext().startActivity(intent);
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

        public IdeaViewHolder(View itemView) {
            super(itemView);
            FirebaseAuth mAuth = this.auth;
            FirebaseUser mUser = mAuth.getCurrentUser();
            this.currentUser = mUser;
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference resDatabaseReference = firebaseDatabase.getReference();
            this.databaseReference = resDatabaseReference;
            this.itemLayout = (ConstraintLayout) itemView;
            this.avatarView = (CircularImageView) this.itemLayout.findViewById(ResourceIds.ViewIds.avatarSingleNotificationFollower);
            this.nicknameView = (TextView) this.itemLayout.findViewById(ResourceIds.ViewIds.nicknameSingleNotifications);
            this.stateView = (TextView) this.itemLayout.findViewById(ResourceIds.ViewIds.stateSingleNotificationFollower);
        }
    }

    public static final class ErrorViewHolder extends RecyclerView.ViewHolder {
        public ErrorViewHolder(View itemView) {
            super(itemView);

        }
    }
}
