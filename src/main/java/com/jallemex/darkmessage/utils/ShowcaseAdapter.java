/*
 * Fills a RecyclerView with activity-feed rows (ShowCase items), each showing who did something,
 * when, and a small horizontal list holding the related flow or event. ShowcaseAdapter only
 * creates and binds ShowcaseViewHolder instances; the holder loads the data itself. On bind, the
 * holder hides the row behind a progress bar, then chains one-shot Firebase Realtime Database
 * reads under "Users", "Flows" and "Events" depending on the item's sc_type. The last callback in
 * each chain fills the views, attaches a FlowAdapter or EventAdapter to the inner RecyclerView and
 * reveals the row. The holder records the item it was last bound to, and that last callback drops
 * results for any other item.
 */
package com.jallemex.darkmessage.utils;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.model.AccountInfo;
import com.jallemex.darkmessage.model.UserAccountPair;
import com.jallemex.darkmessage.model.Event;
import com.jallemex.darkmessage.model.Flow;
import com.jallemex.darkmessage.model.ShowCase;
import com.jallemex.darkmessage.model.UserFlows;
import com.jallemex.darkmessage.model.UserInfo;

import java.util.ArrayList;

/**
 * Adapter over a list of ShowCase items; the typed create and bind methods do the work, and the
 * raw RecyclerView overrides delegate to them.
 */
public final class ShowcaseAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds the caller's list itself, as passed to the constructor; getItemCount and binding read
     * it on every call, so the caller's later edits to that list show up here.
     */
    private ArrayList<ShowCase> showcases;
    private FragmentManager fragmentManager;

    public ShowcaseAdapter(Context context, ArrayList<ShowCase> allShowCase, FragmentManager fragmentManager) {
        super();

        this.context = context;
        showcases = allShowCase;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself; the
     * layout's root must be a ConstraintLayout, since the holder constructor casts itemView to
     * one.
     */
    public ShowcaseViewHolder onCreateShowcaseViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_showcase_layout, parent,
                false);

        // Each holder gets the adapter's context and fragment manager so the nested FlowAdapter it
        // builds later can use them.
        return new ShowcaseViewHolder(view, context, fragmentManager);
    }

    /**
     * Looks the item up by adapter position and hands all further work, including the network
     * reads, to the holder.
     */
    public void onBindShowcaseViewHolder(ShowcaseViewHolder holder, int position) {
        ShowCase showCase = showcases.get(position);

        holder.bind(showCase);
    }

    @Override
    public int getItemCount() {
        return showcases.size();
    }

    /**
     * The cast holds because onCreateViewHolder below only ever returns ShowcaseViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindShowcaseViewHolder((ShowcaseViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateShowcaseViewHolder(parent, viewType);
    }

    /**
     * Row view holder that resolves its child views once in the constructor and loads the data for
     * its row from Firebase each time bind is called.
     */
    public static final class ShowcaseViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private FragmentManager fragmentManager;

        /**
         * Root reference of the default Firebase database; bind builds every "Users", "Flows" and
         * "Events" path from it.
         */
        private DatabaseReference databaseReference;

        private final ConstraintLayout rootLayout;
        private final CircularImageView avatar;
        private final ProgressBar avatarProgress;
        private final ConstraintLayout mainLayout;
        private final ProgressBar progressBar;
        private final TextView nickname;
        private final RecyclerView contentRecycler;
        private final TextView infoText;
        private final TextView date;
        private final ImageView stateIcon;

        /**
         * Compared by reference inside the final callbacks: because RecyclerView reuses holders, a
         * read started for an earlier item may finish after the holder shows a different one.
         */
        private ShowCase boundShowCase; // the item this row shows now

        public ShowcaseViewHolder(View itemView, Context context, FragmentManager
                fragmentManager) {
            super(itemView);

            this.context = context;
            this.fragmentManager = fragmentManager;

            databaseReference = FirebaseDatabase.getInstance().getReference();

            // itemView is the inflated layout root, cast here; the child views below are looked up
            // inside it through ResourceIds rather than R.
            this.rootLayout = (ConstraintLayout)itemView;

            this.avatar = (CircularImageView)rootLayout.findViewById(ResourceIds.ViewIds.avatarSingleShowcase);
            this.avatarProgress = (ProgressBar)rootLayout.findViewById(ResourceIds.ViewIds.progressBarAvatarShowcase);
            this.mainLayout = (ConstraintLayout)rootLayout.findViewById(ResourceIds.ViewIds.mainLayout);
            this.progressBar = (ProgressBar)rootLayout.findViewById(ResourceIds.ViewIds.progressBarSingleShowCase);
            this.nickname = (TextView)rootLayout.findViewById(ResourceIds.ViewIds.nicknameSingleShowcase);
            this.contentRecycler = (RecyclerView)rootLayout.findViewById(ResourceIds.ViewIds.recyclerView);
            this.infoText = (TextView)rootLayout.findViewById(ResourceIds.ViewIds.infoTextSingleShowcase);
            this.date = (TextView)rootLayout.findViewById(ResourceIds.ViewIds.dateSingleShowcase);
            this.stateIcon = (ImageView)rootLayout.findViewById(ResourceIds.ViewIds.stateIconSingleShowcase);
        }


        /**
         * Resets the row to its loading state, then starts the read chain for the item's type; the
         * row becomes visible only when that chain's last callback succeeds. If sc_type is null or
         * not 0, 1 or 2, no read starts and the row stays in the loading state.
         */
        public final void bind(final ShowCase showCase) {
            boundShowCase = showCase;
            // Hiding the content first keeps a reused holder from showing the previous item's
            // nickname, avatar and inner list while the new reads run.
            this.mainLayout.setVisibility(View.INVISIBLE);

            this.progressBar.setVisibility(View.VISIBLE);

            // sc_type is a boxed Integer, so it is null-checked before the comparisons below unbox
            // it.
            Integer showcaseType = showCase.getSc_type();
            if (showcaseType != null) {
                if (showcaseType == 0) {
                    // A new flow written by the user

                    DatabaseReference reference = this.databaseReference.child("Users").child(showCase.getUser_id());
                    // A single-value listener reads the user node once and is then removed, so the
                    // row does not update later when the data changes.
                    reference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // If the user node is missing, the flow read never starts and the row
                            // keeps its progress bar.
                            if (dataSnapshot.exists()) {
                                UserAccountPair user = dataSnapshot.getValue(UserAccountPair.class);
                                // Captured as final locals so the nested flow callback can read
                                // them after this method has returned.
                                final AccountInfo accountInfo = user.getAccount_info();
                                final UserInfo userInfo = user.getUser_info();

                                // The flow is read only after the user, so both results are in
                                // hand when the row is filled.
                                DatabaseReference flowReference = databaseReference.child("Flows")
                                        .child(showCase.getFlow_id());

                                flowReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Example: the holder is bound to item A, scrolled away
                                        // and rebound to item B before A's flow arrives;
                                        // boundShowCase is then B, not A, so A's result is dropped
                                        // instead of overwriting B's views.
                                        if (boundShowCase != showCase) return; // the row was rebound meanwhile
                                        if (dataSnapshot.exists()) {
                                            Flow flow = dataSnapshot.getValue(Flow.class);

                                            // Merges the author's account and profile fields with
                                            // the flow's fields into one UserFlows, the shape
                                            // FlowAdapter takes, wrapped in a one-element list.
                                            UserFlows userFlows = new UserFlows();
                                            ArrayList<UserFlows> userFlowsArrayList = new ArrayList<>();

                                            userFlows.setUser_id(accountInfo.getUser_id());
                                            userFlows.setAvatar(userInfo.getAvatar());
                                            userFlows.setBanned(accountInfo.getBanned());
                                            userFlows.setCover_photo(userInfo.getCover_photo());
                                            userFlows.setNickname(accountInfo.getNickname());
                                            userFlows.setUser_degree(userInfo.getUser_degree());

                                            userFlows.setFlow_id(flow.getFlow_id());
                                            userFlows.setLast_interaction(flow.getLast_interaction());
                                            userFlows.setCategory(flow.getCategory());
                                            userFlows.setTitle(flow.getTitle());
                                            userFlows.setPrivacy(flow.getPrivacy());
                                            userFlows.setPassword(flow.getPassword());
                                            userFlows.setComment_total(flow.getComment_count());
                                            userFlows.setShared_date(flow.getShared_date());

                                            userFlowsArrayList.add(userFlows);

                                            ImageLoaderConfig.Companion.loadImage("drawable://2131230875",
                                                    stateIcon, null);

                                            // AppState.getImageUrl turns the stored avatar value
                                            // into the URL to load, and avatarProgress is passed
                                            // along with the target view.
                                            ImageLoaderConfig.Companion.loadImage(AppState.Companion
                                                    .getImageUrl(userInfo.getAvatar()),
                                                    avatar, avatarProgress);
                                            nickname.setText(accountInfo.getNickname());
                                            infoText.setText("yeni bir flow yazdı.");
                                            // The date shown comes from the showcase item, not
                                            // from the flow's shared date.
                                            date.setText(TimeFormatter.INSTANCE.format
                                                    (showCase.getDate()));

                                            // A new adapter and layout manager are made on every
                                            // bind, replacing anything the reused inner
                                            // RecyclerView held before.
                                            FlowAdapter flowAdapter = new FlowAdapter
                                                    (context, userFlowsArrayList, fragmentManager);

                                            LinearLayoutManager llm = new LinearLayoutManager
                                                    (context);
                                            // Horizontal orientation lays the inner list's items
                                            // out side by side within the row.
                                            llm.setOrientation(LinearLayoutManager.HORIZONTAL);

                                            contentRecycler.setLayoutManager(llm);
                                            contentRecycler.setAdapter(flowAdapter);

                                            // Shown only after every view and the inner adapter
                                            // are set, so the row never appears half filled.
                                            mainLayout.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
                } else if (showcaseType == 1) {
                    // An idea left for an event

                    DatabaseReference reference = this.databaseReference.child("Users").child(showCase.getUser_id());
                    // Same user-then-detail chain as type 0, but the second read targets an event
                    // keyed by the showcase's event hashtag.
                    reference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // Kept final, as a whole, because the inner callback reads the
                                // avatar from user_info through it.
                                final UserAccountPair user = dataSnapshot.getValue(UserAccountPair.class);
                                final AccountInfo accountInfo = user.getAccount_info();

                                DatabaseReference eventReference = databaseReference.child("Events")
                                        .child(showCase.getEvent_hashtag());

                                eventReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Same rebound guard as the flow branch; any other item's
                                        // result is ignored.
                                        if (boundShowCase != showCase) return; // the row was rebound meanwhile
                                        if (dataSnapshot.exists()) {
                                            Event event = dataSnapshot.getValue(Event.class);

                                            // The hashtag is taken from the snapshot key, which is
                                            // the event_hashtag child name used for the lookup,
                                            // and set on the Event built from the stored value.
                                            event.setHashtag(dataSnapshot.getKey());

                                            ArrayList<Event> events = new ArrayList<>();

                                            ImageLoaderConfig.Companion.loadImage(AppState.Companion
                                                    .getImageUrl(user
                                                            .getUser_info().getAvatar()), avatar,
                                                    avatarProgress);
                                            nickname.setText(accountInfo.getNickname());
                                            infoText.setText("bir event için idea bıraktı.");
                                            date.setText(TimeFormatter.INSTANCE.format
                                                    (showCase.getDate()));

                                            events.add(event);

                                            ImageLoaderConfig.Companion.loadImage("drawable://2131230908",
                                                    stateIcon, null);

                                            // EventAdapter is built with only the context and the
                                            // one-element list; no fragment manager is passed.
                                            EventAdapter eventAdapter = new EventAdapter
                                                    (context, events);

                                            LinearLayoutManager llm = new LinearLayoutManager
                                                    (context);
                                            llm.setOrientation(LinearLayoutManager.HORIZONTAL);

                                            contentRecycler.setLayoutManager(llm);
                                            contentRecycler.setAdapter(eventAdapter);

                                            mainLayout.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
                } else if (showcaseType == 2) {
                    // A flow of another user shared again (reflow)

                    DatabaseReference reference = this.databaseReference.child("Users").child(showCase.getUser_id());
                    // Three reads in sequence: the user who shared again, the flow, and then the
                    // flow's owner, found through the flow's user_id.
                    reference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                UserAccountPair user = dataSnapshot.getValue(UserAccountPair.class);
                                final AccountInfo accountInfo = user.getAccount_info();
                                final UserInfo userInfo = user.getUser_info();

                                DatabaseReference flowReference = databaseReference.child("Flows")
                                        .child(showCase.getFlow_id());

                                flowReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // No rebound check here; it runs in the owner callback
                                        // below, so a stale item still triggers the owner read,
                                        // but that read's result is thrown away.
                                        if (dataSnapshot.exists()) {
                                            // Final so the owner callback can copy the flow's
                                            // fields once the owner is loaded.
                                            final Flow flow = dataSnapshot.getValue(Flow.class);

                                            DatabaseReference userReference = databaseReference
                                                    .child("Users").child(flow.getUser_id());
                                            userReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (boundShowCase != showCase) return; // the row was rebound meanwhile
                                                    // A missing owner node ends the chain here, leaving
                                                    // the row in its loading state.
                                                    if (!dataSnapshot.exists()) return; // the flow's owner is gone
                                                    UserAccountPair flowOwner = dataSnapshot.getValue(UserAccountPair.class);
                                                    AccountInfo ownerAccountInfo = flowOwner.getAccount_info();
                                                    UserInfo ownerUserInfo = flowOwner.getUser_info();

                                                    UserFlows userFlows = new UserFlows();
                                                    ArrayList<UserFlows> userFlowsArrayList = new ArrayList<>();

                                                    // The card's user fields come from the flow's owner,
                                                    // not from the sharer, so the inner list shows the
                                                    // original author.
                                                    userFlows.setUser_id(ownerAccountInfo.getUser_id());
                                                    userFlows.setAvatar(ownerUserInfo.getAvatar());
                                                    userFlows.setBanned(ownerAccountInfo.getBanned());
                                                    userFlows.setCover_photo(ownerUserInfo.getCover_photo());
                                                    userFlows.setNickname(ownerAccountInfo.getNickname());
                                                    userFlows.setUser_degree(ownerUserInfo.getUser_degree());

                                                    userFlows.setFlow_id(flow.getFlow_id());
                                                    userFlows.setLast_interaction(flow.getLast_interaction());
                                                    userFlows.setCategory(flow.getCategory());
                                                    userFlows.setTitle(flow.getTitle());
                                                    userFlows.setPrivacy(flow.getPrivacy());
                                                    userFlows.setPassword(flow.getPassword());
                                                    userFlows.setComment_total(flow.getComment_count());
                                                    userFlows.setShared_date(flow.getShared_date());

                                                    ImageLoaderConfig.Companion.loadImage("drawable://2131230900",
                                                            stateIcon, null);

                                                    userFlowsArrayList.add(userFlows);

                                                    // The row header uses the sharer's avatar and
                                                    // nickname from the outer callback, while the info
                                                    // text names the owner; e.g. if X shares again a
                                                    // flow by Y, the header shows X and the text names
                                                    // Y.
                                                    ImageLoaderConfig.Companion.loadImage(AppState.Companion
                                                            .getImageUrl(userInfo.getAvatar()),
                                                            avatar, avatarProgress);
                                                    nickname.setText(accountInfo.getNickname());
                                                    // The owner's nickname is joined to a fixed suffix
                                                    // with no separator beyond the space the suffix
                                                    // starts with.
                                                    infoText.setText(ownerAccountInfo.getNickname() +
                                                            " kullanıcısını reflowladı.");
                                                    date.setText(TimeFormatter.INSTANCE.format
                                                            (showCase.getDate()));

                                                    FlowAdapter flowAdapter = new FlowAdapter
                                                            (context, userFlowsArrayList,
                                                                    fragmentManager);

                                                    LinearLayoutManager llm = new LinearLayoutManager
                                                            (context);
                                                    llm.setOrientation(LinearLayoutManager.HORIZONTAL);

                                                    contentRecycler.setLayoutManager(llm);
                                                    contentRecycler.setAdapter(flowAdapter);

                                                    mainLayout.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError error) {
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
                }
            }

        }

        /**
         * Read-only accessors for the holder's views and the references it was given; bind does
         * not use them, as it reads the fields directly.
         */
        public final CircularImageView getAvatar() {
            return avatar;
        }

        public final ProgressBar getAvatarProgress() {
            return avatarProgress;
        }

        public final ConstraintLayout getMainLayout() {
            return mainLayout;
        }

        public final ProgressBar getProgressBar() {
            return progressBar;
        }

        public final TextView getNickname() {
            return nickname;
        }

        public final RecyclerView getContentRecycler() {
            return contentRecycler;
        }

        public final TextView getInfoText() {
            return infoText;
        }

        public final TextView getDate() {
            return date;
        }

        public final ImageView getStateIcon() {
            return stateIcon;
        }

        /**
         * Returns the context given to the constructor, which the nested adapters in bind are also
         * built with.
         */
        public final Context getContext() {
            return context;
        }

        public final FragmentManager getFragmentManager() {
            return fragmentManager;
        }

        /**
         * Returns the root reference made in the constructor, not a child path.
         */
        public final DatabaseReference getDatabaseReference() {
            return databaseReference;
        }
    }
}
