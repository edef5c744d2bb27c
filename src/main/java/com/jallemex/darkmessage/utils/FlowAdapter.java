/*
 * Lists user flows in a RecyclerView, sorted once at construction by last interaction time, newest
 * first. Each row is filled with the owner's nickname and avatar, the title, the category text and
 * picture, the comment total, the formatted shared date and a lock icon for private flows. Tapping
 * a row posts a sticky UserFlowKey on the default EventBus. Public flows and the current user's
 * own private flows then open FlowActivity. Another user's private flow instead also posts its
 * password as a sticky PasswordHolder and shows InputPasswordDialog. Tapping the avatar opens
 * RootActivity for the signed-in user's own flows and UserProfileActivity for anyone else's; both
 * click paths need a signed-in Firebase user.
 */
package com.jallemex.darkmessage.utils;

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
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jallemex.darkmessage.Generic.FlowActivity;
import com.jallemex.darkmessage.Generic.InputPasswordDialog;
import com.jallemex.darkmessage.Generic.UserProfileActivity;
import com.jallemex.darkmessage.Home.RootActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.model.UserFlows;
import com.jallemex.darkmessage.utils.EventModels.PasswordHolder;
import com.jallemex.darkmessage.utils.EventModels.UserFlowKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;
import org.greenrobot.eventbus.EventBus;

public final class FlowAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<UserFlows> flows;
    private FragmentManager fragmentManager;
    /**
     * Fetched once in the constructor and read through getAuth() by both click handlers, which
     * compare the flow owner with the signed-in user.
     */
    private final FirebaseAuth auth;

    public FlowAdapter(Context context, ArrayList<UserFlows> allFlowsList, FragmentManager fragmentManager) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(allFlowsList, "allFlowsList");
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
        this.context = context;
        this.flows = allFlowsList;
        this.fragmentManager = fragmentManager;
        auth = FirebaseAuth.getInstance();

        // Sort flows by their last interaction time, newest first.
        if (flows.size() > 1) {
            // Collections.sort reorders the caller's list in place, so the caller sees the new
            // order too. Flows added to the list later are not re-sorted by this adapter.
            Collections.sort(flows, new Comparator<UserFlows>() {
                @Override
                public int compare(UserFlows first, UserFlows second) {
                    // A null entry or a null last_interaction throws NullPointerException here, so
                    // every flow must carry a timestamp when the adapter is built.
                    if (first == null) {
                        Intrinsics.throwNpe();
                    }
                    Long firstInteraction = first.getLast_interaction();
                    if (firstInteraction == null) {
                        Intrinsics.throwNpe();
                    }
                    long firstTime = firstInteraction;
                    if (second == null) {
                        Intrinsics.throwNpe();
                    }
                    Long secondInteraction = second.getLast_interaction();
                    if (secondInteraction == null) {
                        Intrinsics.throwNpe();
                    }
                    long secondTime = secondInteraction;
                    // The reversed comparison gives descending order. With times 200 and 100,
                    // compare returns -1 and the flow at 200 sorts first. Equal times return 0,
                    // and because Collections.sort is stable they keep their existing relative
                    // order.
                    if (firstTime > secondTime) {
                        return -1;
                    }
                    if (firstTime < secondTime) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    public final FirebaseAuth getAuth() {
        return auth;
    }

    public FlowViewHolder createHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return new FlowViewHolder(LayoutInflater.from(context).inflate(R.layout.single_flow_recycler_item, parent, false));
    }

    public void bindHolder(FlowViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Captured as final so both click handlers below act on the flow bound to this row.
        final UserFlows flow = flows.get(position);
        Intrinsics.checkExpressionValueIsNotNull(flow, "allFlowsList[position]");

        // The container is the row's root view, so a tap anywhere on the row that the avatar's own
        // listener does not take runs this handler.
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Integer privacy = flow.getPrivacy();
                Intent intent;
                // Only the value -1 marks a flow as private; a null or any other value opens the
                // flow directly.
                if (privacy == null || privacy.intValue() != -1) { // If user not private their flows.
                    String userId = flow.getUser_id();
                    if (userId == null) {
                        Intrinsics.throwNpe();
                    }
                    String flowId = flow.getFlow_id();
                    if (flowId == null) {
                        Intrinsics.throwNpe();
                    }
                    String flowCategory = flow.getCategory();
                    if (flowCategory == null) {
                        Intrinsics.throwNpe();
                    }
                    // postSticky keeps the latest UserFlowKey on the default bus, so a subscriber
                    // that registers after the new activity starts still receives it.
                    EventBus.getDefault().postSticky(
                        new UserFlowKey(userId, flowId, flowCategory)
                    );
                    intent = new Intent(getContext(), FlowActivity.class);
                } else { // If user private their flow.
                    // Intrinsics.areEqual below accepts a null owner id and treats it as different
                    // from any non-null uid.
                    String flowOwnerId = flow.getUser_id();

                    FirebaseAuth mAuth = getAuth();
                    Intrinsics.checkExpressionValueIsNotNull(mAuth, "mAuth");
                    FirebaseUser currentUser = mAuth.getCurrentUser();
                    // getCurrentUser returns null when nobody is signed in, and throwNpe then
                    // raises NullPointerException, so this branch assumes a signed-in user.
                    if (currentUser == null) {
                        Intrinsics.throwNpe();
                    }
                    Intrinsics.checkExpressionValueIsNotNull(currentUser, "mAuth.currentUser!!");

                    // If flow owner not equal to the current users' id show again password dialog to continue.
                    if (!Intrinsics.areEqual(flowOwnerId, currentUser.getUid())) {
                        // The password and the flow's key are both posted sticky before the dialog
                        // is shown, so a subscriber that registers afterwards still receives both.
                        // A null password or null id fields throw first.
                        String password = flow.getPassword();
                        if (password == null) {
                            Intrinsics.throwNpe();
                        }
                        EventBus.getDefault().postSticky(
                            new PasswordHolder(password)
                        );

                        String userId = flow.getUser_id();
                        if (userId == null) {
                            Intrinsics.throwNpe();
                        }
                        String flowId = flow.getFlow_id();
                        if (flowId == null) {
                            Intrinsics.throwNpe();
                        }
                        String flowCategory = flow.getCategory();
                        if (flowCategory == null) {
                            Intrinsics.throwNpe();
                        }
                        EventBus.getDefault().postSticky(
                            new UserFlowKey(userId, flowId, flowCategory)
                        );

                        InputPasswordDialog userPasswordDialog = new InputPasswordDialog();
                        userPasswordDialog.show(fragmentManager, "AddedPasswordFragment");
                        // Returning here skips startActivity, so in this case the adapter opens
                        // only the dialog and no activity.
                        return;
                    }

                    // If the owner tries to access their own flow, just continue without password.
                    String userId = flow.getUser_id();
                    if (userId == null) {
                        Intrinsics.throwNpe();
                    }
                    String flowId = flow.getFlow_id();
                    if (flowId == null) {
                        Intrinsics.throwNpe();
                    }
                    String flowCategory = flow.getCategory();
                    if (flowCategory == null) {
                        Intrinsics.throwNpe();
                    }
                    EventBus.getDefault().postSticky(
                        new UserFlowKey(userId, flowId, flowCategory)
                    );
                    intent = new Intent(getContext(), FlowActivity.class);
                }
                // Reached from both the public branch and the owner branch, each of which has set
                // intent to FlowActivity.
                getContext().startActivity(intent);
            }
        });
        // The avatar has its own listener, so a tap on it runs this handler and not the row
        // handler above.
        holder.getAvatar().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                /* If a user try to access himself from a flow, instead of go to his profile, just
                   redirect him to the root activity which he is already located */
                Intent intent;
                String flowOwnerId = flow.getUser_id();

                FirebaseAuth mAuth = getAuth();
                Intrinsics.checkExpressionValueIsNotNull(mAuth, "mAuth");
                FirebaseUser currentUser = mAuth.getCurrentUser();
                if (currentUser == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(currentUser, "mAuth.currentUser!!");

                // For the owner's own avatar this opens RootActivity with no extras. For anyone
                // else's avatar it opens UserProfileActivity with the owner's id under the "uid"
                // extra.
                if (Intrinsics.areEqual(flowOwnerId, currentUser.getUid())) {
                    intent = new Intent(getContext(), RootActivity.class);
                } else {
                    intent = new Intent(getContext(), UserProfileActivity.class);
                    String userId = flow.getUser_id();
                    if (userId == null) {
                        Intrinsics.throwNpe();
                    }
                    intent.putExtra("uid", userId);
                }
                getContext().startActivity(intent);
            }
        });

        String location;
        String category = flow.getCategory();

        // The label lets the default case leave this block without loading anything. An unknown
        // category name therefore leaves the category photo view as it was, and a null category
        // skips the block the same way.
        loadCategoryPhoto:
        if (category != null) { // Load photos based on current flow category.
            // Each recognised category name maps to one fixed drawable URI string, which is handed
            // to the image loader. Matching is exact and case sensitive, as with any switch on a
            // String.
            switch (category) {
                case "Ekonomi":
                    location = "drawable://2131230980";
                    break;
                case "G\u00fcndem":
                    location = "drawable://2131230984";
                    break;
                case "Bilim":
                    location = "drawable://2131230990";
                    break;
                case "Sa\u011fl\u0131k":
                    location = "drawable://2131230981";
                    break;
                case "Spor":
                    location = "drawable://2131230991";
                    break;
                case "Kad\u0131n":
                    location = "drawable://2131230993";
                    break;
                case "Otomotiv":
                    location = "drawable://2131230979";
                    break;
                case "Tarih":
                    location = "drawable://2131230982";
                    break;
                case "\u0130llegal":
                    location = "drawable://2131230983";
                    break;
                case "Ya\u015fam":
                    location = "drawable://2131230985";
                    break;
                case "Magazin":
                    location = "drawable://2131230986";
                    break;
                case "Parapsikoloji":
                    location = "drawable://2131230987";
                    break;
                case "Politika":
                    location = "drawable://2131230988";
                    break;
                case "Psikoloji":
                    location = "drawable://2131230989";
                    break;
                case "Sanat":
                    location = "drawable://2131230978";
                    break;
                case "Teknoloji":
                    location = "drawable://2131230992";
                    break;
                default:
                    break loadCategoryPhoto;
            }
            // location is definitely assigned here because every case that reaches this point sets
            // it.
            ImageView categoryPhoto = holder.getCategoryPhoto();
            Intrinsics.checkExpressionValueIsNotNull(categoryPhoto, "holder.categoryPhoto");
            ImageLoaderConfig.Companion.loadImage(location, categoryPhoto, null);
        }

        TextView nicknameTitle = holder.getNickname();
        Intrinsics.checkExpressionValueIsNotNull(nicknameTitle, "holder.nicknameTitle");
        nicknameTitle.setText(flow.getNickname());

        TextView titleSubject = holder.getSubject();
        Intrinsics.checkExpressionValueIsNotNull(titleSubject, "holder.titleSubject");
        titleSubject.setText(flow.getTitle());

        TextView titleCategory = holder.getCategory();
        Intrinsics.checkExpressionValueIsNotNull(titleCategory, "holder.titleCategory");
        titleCategory.setText(flow.getCategory());

        TextView titleCommentSize = holder.getCommentCount();
        Intrinsics.checkExpressionValueIsNotNull(titleCommentSize, "holder.titleCommentSize");
        titleCommentSize.setText(String.valueOf(flow.getComment_total()));

        TextView flowTime = holder.getFlowTime();
        Intrinsics.checkExpressionValueIsNotNull(flowTime, "holder.flowTime");
        TimeFormatter timeFormatter = TimeFormatter.INSTANCE;
        // A missing shared date throws here, after the row's text fields have already been set.
        Long sharedDate = flow.getShared_date();
        if (sharedDate == null) {
            Intrinsics.throwNpe();
        }
        flowTime.setText(timeFormatter.format(sharedDate.longValue()));

        Integer avatar = flow.getAvatar();
        if (avatar == null) {
            Intrinsics.throwNpe();
        }
        // The same location variable is reused for the avatar. AppState.getImageUrl turns the
        // stored avatar number into the location that is loaded; a null avatar throws just above.
        location = AppState.Companion.getImageUrl(avatar.intValue());
        CircularImageView avatarView = holder.getAvatar();
        Intrinsics.checkExpressionValueIsNotNull(avatarView, "holder.titleAvatar");
        ImageLoaderConfig.Companion.loadImage(location, avatarView, null);

        /* This is explanation of this conditional statement.

           If privacy value -1 make also title icon password visible. Otherwise leave it hide, because
           only private flows have privacy value -1. so that if a user flow privacy have something
           different than -1 so, it means that its not private so hide secret icon. */

        // If user flow is private, make visible secret icon.
        Integer privacy = flow.getPrivacy();
        ImageView lockIcon;
        // Setting GONE as well as VISIBLE matters because holders are recycled; a row that once
        // showed a private flow would otherwise keep its lock icon.
        if (privacy != null && privacy.intValue() == -1) {
            lockIcon = holder.getLockIcon();
            Intrinsics.checkExpressionValueIsNotNull(lockIcon, "holder.lockedFlowIcon");
            lockIcon.setVisibility(View.VISIBLE);
        } else { // hide secret icon.
            lockIcon = holder.getLockIcon();
            Intrinsics.checkExpressionValueIsNotNull(lockIcon, "holder.lockedFlowIcon");
            lockIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the anonymous click handlers to build intents and start activities.
     */
    public final Context getContext() {
        return this.context;
    }

    public final FragmentManager getFragmentManager() {
        return this.fragmentManager;
    }

    public static final class FlowViewHolder extends RecyclerView.ViewHolder {
        private final TextView category;
        private final CircularImageView avatar;
        private final ConstraintLayout container;
        private final TextView commentCount;
        private final TextView flowTime;
        private final TextView nickname;
        private final ImageView lockIcon;
        private final ImageView categoryPhoto;
        private final TextView subject;

        public final TextView getNickname() {
            return this.nickname;
        }

        public final CircularImageView getAvatar() {
            return this.avatar;
        }

        public final TextView getSubject() {
            return this.subject;
        }

        public final TextView getCategory() {
            return this.category;
        }

        public final TextView getCommentCount() {
            return this.commentCount;
        }

        public final TextView getFlowTime() {
            return flowTime;
        }

        public final ImageView getLockIcon() {
            return lockIcon;
        }

        public final ImageView getCategoryPhoto() {
            return categoryPhoto;
        }

        public final ConstraintLayout getContainer() {
            return this.container;
        }

        /**
         * The inflated root must be the ConstraintLayout itself. The child views are looked up by
         * ids from ResourceIds.ViewIds.
         */
        public FlowViewHolder(View view) {
            super(view);
            if (view == null) {
                Intrinsics.throwNpe();
            }
            this.container = (ConstraintLayout) view;
            this.nickname = (TextView) this.container.findViewById(ResourceIds.ViewIds.nicknameTitleSingleFlow);
            this.avatar = (CircularImageView) this.container.findViewById(ResourceIds.ViewIds.avatarTitleSingleFlow);
            this.subject = (TextView) this.container.findViewById(ResourceIds.ViewIds.subjectTitleSingleFlow);
            this.category = (TextView) this.container.findViewById(ResourceIds.ViewIds.categoryTitleSingleFlow);
            this.commentCount = (TextView) this.container.findViewById(ResourceIds.ViewIds.commentSizeTitleSingleFlow);
            this.lockIcon = (ImageView) this.container.findViewById(ResourceIds.ViewIds.passwordFlowIcon);
            this.categoryPhoto = (ImageView) container.findViewById(ResourceIds.ViewIds.categoryPhotoSingleFlow);
            this.flowTime = (TextView) container.findViewById(ResourceIds.ViewIds.flowTimeTitleSingleFlow);
        }
    }

    @Override
    public int getItemCount() {
        return flows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FlowViewHolder instances.
        bindHolder((FlowViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
