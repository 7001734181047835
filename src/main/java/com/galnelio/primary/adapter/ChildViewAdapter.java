/*
 * Binds a list of DetailResource covers into fixed-size poster cells and works in one of two modes
 * chosen by isShadow. In normal mode each cell is focusable. While focused, a cell grows to 105%
 * with a white border and writes its position into focusItemPosition. Clicks and focus changes go
 * to listeners typed by ResourceTopAdapter's interfaces. In shadow mode no listeners are attached,
 * and the cover is drawn faint and upside down.
 */
package com.galnelio.primary.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.utils.ImageLocalLoader;

import java.util.List;

public class ChildViewAdapter extends RecyclerView.Adapter<ChildViewAdapter.ChildViewHolder> {

    private List<DetailResource> list;
    private ResourceTopAdapter.OnItemFocusChangeListener listener;
    public ResourceTopAdapter.onMItemClickListener clicklistener;
    private Context context;
    private int width;
    private int height;
    /**
     * Read on every bind, so changing it through setIsShadow only affects cells bound afterwards.
     */
    private boolean isShadow = false;
    private ImageLocalLoader imageLocalLoader = new ImageLocalLoader();
    /**
     * Starts at 0 (top row) until some item gains focus; it is never reset when focus leaves, so
     * it keeps the last focused position.
     */
    public int focusItemPosition = 0;

    public int getFocusItemPosition() {
        return focusItemPosition;
    }

    public void setIsShadow(boolean isShadow) {
        this.isShadow = isShadow;
    }


    public ChildViewAdapter(Context context, List<DetailResource> list, int mItemWidth, int mItemHeight) {
        this.context=context;
        this.list=list;
        this.width=mItemWidth;
        this.height=mItemHeight;
    }

    @NonNull
    @Override
    public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.child_item, parent, false));
    }

    /**
     * The click and focus callbacks capture the position of this bind, so they report the index
     * the cell had when it was last bound.
     */
    @Override
    public void onBindViewHolder(@NonNull ChildViewHolder holder,  int position) {
        if (!isShadow) {
            holder.itemView.setFocusable(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clicklistener != null) {
                        clicklistener.onClick(position);
                    }
                }
            });
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus scales both axes to 1.05 over 200 ms, so a 300 px cell appears
                    // about 315 px wide. It also draws a 5 px white border on the cover.
                    if (hasFocus) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator sx = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 1.05f);
                        ObjectAnimator sy = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 1.05f);
                        animatorSet.play(sx).with(sy);
                        animatorSet.setDuration(200);
                        animatorSet.start();
                        holder.itemCover.setBorderWidth(5f);
                        holder.itemCover.setBorderColor(Color.WHITE);
                        focusItemPosition = position;
                    } else {
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator sx = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 1f);
                        ObjectAnimator sy = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 1f);
                        animatorSet.play(sx).with(sy);
                        animatorSet.setDuration(200);
                        animatorSet.start();
                        holder.itemCover.setBorderWidth(0f);
                    }
                    // The listener hears both gaining and losing focus, after the cell has
                    // restyled itself.
                    if (listener != null) {
                        listener.focusChange(position, hasFocus);
                    }
                }
            });
        }
        // Every cell gets the constructor's width and height; the cast assumes lv is the inflated
        // root, whose parameters come from the RecyclerView.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.lv.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        holder.lv.setLayoutParams(layoutParams);
        holder.itemCover.setTag(list.get(position).getCover());
        // When the loader returns false, the drawable is cleared so a recycled cell does not keep
        // the image of its earlier item.
        if (!imageLocalLoader.showThumbAsync(list.get(position).getCover(), holder.itemCover)) {
            holder.itemCover.setImageDrawable(null);
        }
        // Shadow cells are set to 5% alpha and mirrored top to bottom by a scaleY of -1, giving a
        // faint reflection of the row.
        if (isShadow) {
            holder.itemCover.setAlpha(0.05f);
            holder.itemCover.setScaleY(-1);
        }

    }

    /**
     * Copies the new items into the list passed to the constructor, so the caller's list object
     * changes in place, then rebinds every cell.
     */
    public void UpdatePage(List<DetailResource> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public List<DetailResource> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout lv;
        private RoundedImageView itemCover;

        ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            lv = itemView.findViewById(R.id.lv);
            itemCover = itemView.findViewById(R.id.itemCover);

        }
    }
    public void setOnItemFocusChangeListener(ResourceTopAdapter.OnItemFocusChangeListener listener) {
        this.listener = listener;
    }
    public void setOnMItemClickListener(ResourceTopAdapter.onMItemClickListener clicklistener) {
        this.clicklistener = clicklistener;
    }


}
