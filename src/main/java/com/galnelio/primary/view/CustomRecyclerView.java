package com.galnelio.primary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView used by the layouts of the list screens (detail, history, resource and topic
 * lists); the constructors are the ones layout inflation calls.
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Base adapter for a CustomRecyclerView: a subclass gives the item layout, the view holder,
     * the binding and the row count, and gets onItemFocus / onItemGetNormal when an item gains or
     * loses focus.
     */
    public abstract static class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Used to inflate every row.
         */
        protected Context context;
        /**
         * The caller's list itself, not a copy.
         */
        protected List list;

        public CustomAdapter(Context context, List list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; the parent only
            // resolves the layout params.
            View itemView = LayoutInflater.from(context).inflate(onSetItemLayout(), parent, false);
            // Each row takes focus so the D-pad can land on it and fire the listener set in
            // onBindViewHolder.
            itemView.setFocusable(true);
            return onSetViewHolder(itemView);
        }

        /**
         * The listener is set again on every bind and replaces the one from the view's earlier
         * position.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // The position is captured at bind time, like the other adapters of the app.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        onItemFocus(v, position);
                    } else {
                        onItemGetNormal(v, position);
                    }
                }
            });
            onSetItemData(holder, position);
        }

        @Override
        public int getItemCount() {
            // The row count comes from getCount() alone, not from list.size().
            return getCount();
        }

        protected abstract RecyclerView.ViewHolder onSetViewHolder(View parentView);

        protected abstract void onSetItemData(RecyclerView.ViewHolder holder, int position);

        protected abstract void onItemFocus(View parentView, int position);

        protected abstract void onItemGetNormal(View parentView, int position);

        protected abstract int getCount();

        protected abstract int onSetItemLayout();
    }
}
