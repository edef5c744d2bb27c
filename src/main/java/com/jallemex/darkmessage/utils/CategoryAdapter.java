/*
 * Shows a list of categories in a RecyclerView, each row a card with an image and a title, and
 * keeps track of one selected row. RecyclerView calls onCreateViewHolder and onBindViewHolder,
 * which pass straight through to createHolder and bindHolder. bindHolder paints the selected row
 * dark red and every other row gray. Tapping a card tells the OnCategoryClickListener, records
 * that row as selected and rebinds every row, so only the newly tapped row keeps the highlight.
 */
package com.jallemex.darkmessage.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallemex.darkmessage.R;
import com.jallemex.darkmessage.ResourceIds;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import pl.droidsonroids.gif.GifImageView;

public final class CategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Category> categories;
    private OnCategoryClickListener listener;
    /**
     * Index of the highlighted row. The constructor sets it to -1, which matches no position, so
     * no row starts highlighted.
     */
    private int selectedPosition;

    public CategoryAdapter(Context context, List<Category> category, OnCategoryClickListener listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(category, "category");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.context = context;
        this.categories = category;
        this.listener = listener;
        selectedPosition = -1;
    }

    public final List<Category> getCategories() {
        return categories;
    }

    public final void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.single_category_explore_activity, parent, false));
    }

    public void bindHolder(CategoryViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.getPhoto().setImageResource(categories.get(position).getImageRes());
        TextView name = holder.getName();
        Intrinsics.checkExpressionValueIsNotNull(name, "holder.name");
        name.setText(categories.get(position).getTitle());

        // Both branches set a color because holders are reused for other positions; a row that was
        // once highlighted would otherwise stay red after scrolling.
        if(selectedPosition == position){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDarkRed));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        }

        // position is captured when the row is bound, so the click reports the category found at
        // that index and stores that same index as the selection.
        holder.getCard().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listener.onCategoryClick(categories.get(position));
                setSelectedPosition(position);
                // A full rebind repaints the previously selected row gray as well as the new one
                // red. For example, tapping row 3 after row 1 repaints both rows.
                notifyDataSetChanged();
            }
        });
    }

    public final OnCategoryClickListener getListener() {
        return this.listener;
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(Category categoryModel);
    }

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final CardView card;
        private final GifImageView photo;
        private final TextView name;

        public CategoryViewHolder(View view) {
            super(view);
            if (view == null) {
                Intrinsics.throwNpe();
            }
            // The inflated root view must itself be the CardView, or this cast throws
            // ClassCastException.
            this.card = (CardView) view;
            this.photo = (GifImageView) this.card.findViewById(ResourceIds.ViewIds.photoCategory);
            this.name = (TextView) this.card.findViewById(ResourceIds.ViewIds.categoryName);
        }

        public final CardView getCard() {
            return this.card;
        }

        public final GifImageView getPhoto() {
            return this.photo;
        }

        public final TextView getName() {
            return this.name;
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder
        // instances.
        bindHolder((CategoryViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
