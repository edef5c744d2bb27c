/*
 * Shows a conversation's messages in a RecyclerView and picks a layout for each message by its
 * sender. getItemViewType returns 1 when a message's user_id equals the signed-in Firebase user's
 * uid, and 2 otherwise. createHolder inflates the sending layout for 1 and the received layout for
 * 2, and hands the target user only to received holders. Each holder's bind sets the message text
 * and, when the holder has a target user, loads that user's avatar.
 */
package com.jallemex.darkmessage.utils;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.model.Message;
import com.jallemex.darkmessage.model.UserInfo;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MessageAdapter extends RecyclerView.Adapter {
    private ArrayList<Message> messages;
    private Context context;
    private UserInfo targetUser;

    public static final class MessageViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;
        private final CircularImageView avatar;
        private final TextView content;
        /**
         * Null for holders of the current user's own messages. Only received holders get the
         * target user, and its presence decides whether bind loads an avatar.
         */
        private UserInfo targetUser;

        public MessageViewHolder(View view, UserInfo targetUser) {
            super(view);
            if (view == null) {
                Intrinsics.throwNpe();
            }
            this.targetUser = targetUser;

            this.container = (ConstraintLayout) view;
            this.avatar = (CircularImageView) view.findViewById(ResourceIds.ViewIds.avatarSingleReceivedMessage);
            this.content = (TextView) view.findViewById(ResourceIds.ViewIds.sendingMessage);
        }

        public final void bind(Message currentMessage) {
            Intrinsics.checkParameterIsNotNull(currentMessage, "currentMessage");

            // Holders built with a null target user skip this block, so their avatar field is
            // never touched.
            if (this.targetUser != null) {

                UserInfo user = this.targetUser;
                if (user == null) {
                    Intrinsics.throwNpe();
                }
                Integer imageLoc = user.getAvatar();
                // A target user without an avatar number throws NullPointerException here.
                if (imageLoc == null) {
                    Intrinsics.throwNpe();
                }
                String imageUrl = AppState.Companion.getImageUrl(imageLoc.intValue());
                CircularImageView circularImageView = this.avatar;

                Intrinsics.checkExpressionValueIsNotNull(circularImageView, "avatar");
                ImageLoaderConfig.Companion.loadImage(imageUrl, circularImageView, null);
            }

            TextView textView = this.content;
            Intrinsics.checkExpressionValueIsNotNull(textView, "content");
            textView.setText(currentMessage.getContent());
        }
    }

    public MessageAdapter(ArrayList<Message> allMessages, Context context, UserInfo targetUser) {
        Intrinsics.checkParameterIsNotNull(allMessages, "allMessages");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(targetUser, "targetUser");

        messages = allMessages;
        this.context = context;
        this.targetUser = targetUser;
    }

    /**
     * Needs a signed-in user and a non-null user_id on every message; if either is missing, this
     * throws NullPointerException. For example, a message whose user_id equals the current uid
     * returns 1, and any other sender returns 2.
     */
    @Override
    public int getItemViewType(int position) {
        String userId = messages.get(position).getUser_id();
        if (userId == null) {
            Intrinsics.throwNpe();
        }
        FirebaseAuth instance = FirebaseAuth.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "FirebaseAuth.getInstance()");
        FirebaseUser currentUser = instance.getCurrentUser();
        if (currentUser == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(currentUser, "FirebaseAuth.getInstance().currentUser!!");
        if (Intrinsics.areEqual(userId, currentUser.getUid())) {
            return 1;
        }
        return 2;
    }

    public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        if (viewType == 1) {
            // The sending holder gets null instead of the target user, so bind shows only the
            // message text.
            return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.single_sending_message, parent, false), null);
        }
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.single_received_message, parent, false), this.targetUser);
    }

    public void bindHolder(MessageViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Message message = this.messages.get(position);
        Intrinsics.checkExpressionValueIsNotNull(message, "allMessages[position]");
        holder.bind(message);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MessageViewHolder instances.
        bindHolder((MessageViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
