/*
 * Shows a list of photo location strings in a RecyclerView, one image per row. createHolder
 * inflates an item whose root view is itself the ImageView. bindHolder passes the string at each
 * position to ImageLoaderConfig.loadImage for that view.
 */
package com.jallemex.darkmessage.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.darkmessage.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList<String> photoList;

    public PhotoAdapter(Context context, ArrayList<String> photoList) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(photoList, "photoList");
        this.context = context;
        this.photoList = photoList;
    }

    public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.single_photo_flow_activity, parent, false));
    }

    public void bindHolder(PhotoViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        String photo = photoList.get(position);
        Intrinsics.checkExpressionValueIsNotNull(photo, "photoList[position]");
        // The string is passed unchanged, so each entry must already be a location the loader
        // accepts.
        ImageLoaderConfig.Companion.loadImage(photo, holder.getImageView(), null);
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public PhotoViewHolder(View view) {
            super(view);
            if (view == null) {
                Intrinsics.throwNpe();
            }
            // The inflated root must be an ImageView, or this cast throws ClassCastException.
            this.imageView = (ImageView) view;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder instances.
        bindHolder((PhotoViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
