/*
 * RecyclerView adapter that shows a list of Event objects as cards. onCreateViewHolder inflates
 * single_event_recycler_item and the holder caches its four TextViews once; onBindViewHolder hands
 * the event at the given position to bind, which fills the texts and sets a click listener that
 * opens EventActivity with the event's hashtag as the "hashtag" extra. The adapter keeps the
 * caller's list by reference, so changes to it show only after the caller notifies the adapter.
 */
package com.jallemex.darkmessage.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallemex.darkmessage.Generic.EventActivity;
import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;
import com.jallemex.darkmessage.model.Event;

import java.util.ArrayList;

// This is special adapter for reading data
public final class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {
    private Context context;
    private ArrayList<Event> events;

    public static final class EventViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initialisers run after super(itemView), so itemView is set here; the cast assumes
         * the inflated item's root is a CardView and throws ClassCastException otherwise.
         */
        private final CardView card = (CardView) this.itemView;
        private final TextView hashtagView;
        private final TextView lastInteractionView;
        private final TextView lastWrittenView;
        private final TextView ideaCountView;

        public final TextView getHashtagView() {
            return this.hashtagView;
        }

        public final void bind(final Event event) {
            this.hashtagView.setText("#" + event.getHashtag());
            TimeFormatter formatter = TimeFormatter.INSTANCE;
            Long lastInteractionTime = event.getLast_interaction();
            // getLast_interaction is unboxed with longValue, so an event with a null timestamp
            // throws a NullPointerException during binding.
            this.lastInteractionView.setText(formatter.format(lastInteractionTime.longValue()));
            this.lastWrittenView.setText(event.getLast_written());
            // The count is prefixed to " kişi", e.g. an idea count of 12 shows "12 kişi".
            this.ideaCountView.setText(event.getIdea_count() + " kişi");
            // The listener is replaced on every bind and captures the event bound now, so a
            // recycled card opens the hashtag it currently shows rather than an earlier one.
            this.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TextView hashtagText = EventViewHolder.this.getHashtagView();
                    // The context comes from the view, which belongs to the hosting activity, so
                    // startActivity needs no new-task flag.
                    Context context = hashtagText.getContext();
                    Intent intent = new Intent(context, EventActivity.class);
                    intent.putExtra("hashtag", event.getHashtag());
                    context.startActivity(intent);
                }
            });
        }

        public EventViewHolder(View itemView) {
            super(itemView);
            this.hashtagView = (TextView) this.card.findViewById(ResourceIds.ViewIds.hashtagSingleEvent);
            this.lastInteractionView = (TextView) this.card.findViewById(ResourceIds.ViewIds.lastInteractionSingleEvent);
            this.lastWrittenView = (TextView) this.card.findViewById(ResourceIds.ViewIds.lastUserSingleEvent);
            this.ideaCountView = (TextView) this.card.findViewById(ResourceIds.ViewIds.ideaSizeSingleEvent);
        }
    }

    @Override
    public EventAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context and attachToRoot false, because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.single_event_recycler_item, parent, false);
        return new EventAdapter.EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        // RecyclerView passes a position from 0 to getItemCount() - 1.
        Event event = this.events.get(position);
        holder.bind(event);
    }

    @Override
    public int getItemCount() {
        // Reads the live list size; a null list passed to the constructor throws here.
        return this.events.size();
    }

    public EventAdapter(Context context, ArrayList<Event> allEvents) {
        super();
        this.context = context;
        this.events = allEvents;
    }
}
