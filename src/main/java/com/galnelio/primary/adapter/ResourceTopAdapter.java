/*
 * Drives a row of focusable text tabs from a list of strings, each sized to the constructor's
 * width and height; ChildViewAdapter also uses its two listener interfaces. Focus styling is done
 * live in each tab's focus listener. The lastfocus index survives rebinds and marks the selected
 * tab with chooseBack alone. A caller moves the selection with setLastfocus, and a tab losing
 * focus sets lastfocus to -1 directly without a redraw. Click and focus events carry the position
 * of the tab's last bind.
 */
package com.galnelio.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galnelio.db.cztbpy.R;

import java.util.List;

/**
 * Same tab adapter as DetailTopAdapter, but the focused tab grows to 24 sp text and shrinks back to
 * 20 sp on losing focus.
 */
public class ResourceTopAdapter extends RecyclerView.Adapter<ResourceTopAdapter.TopViewHolder> {

    private List<String> list;
    public OnItemFocusChangeListener listener;
    public onMItemClickListener clicklistener;
    private Context context;
    private int width;
    private int height;
    /**
     * Selected tab index, or -1 after any tab loses focus; 0 at start marks the first tab before
     * any selection is made.
     */
    private int lastfocus = 0;
    /**
     * Skips -1 and an unchanged value; only an index inside the list triggers a redraw of that
     * item, and of the item remembered before.
     */
    public void setLastfocus(int lastfocus) {
        if (lastfocus != this.lastfocus&&lastfocus!=-1){
            if (this.lastfocus != -1 && this.lastfocus<list.size()){
                notifyItemChanged(this.lastfocus);
            }
            this.lastfocus = lastfocus;
            if (lastfocus<list.size()){
                notifyItemChanged(lastfocus);
            }
        }
    }

    public ResourceTopAdapter(Context context, List<String> list, int mItemWidth, int mItemHeight) {
        this.context=context;
        this.list=list;
        this.width=mItemWidth;
        this.height=mItemHeight;
    }

    @NonNull
    @Override
    public TopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopViewHolder(LayoutInflater.from(context).inflate(R.layout.resource_top_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopViewHolder holder, int position) {
        holder.itemView.setFocusable(true);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both chooseBack and choose1Back show only while the tab holds focus; an
                // unfocused selected tab keeps just chooseBack after a rebind.
                if (hasFocus) {
                    holder.chooseBack.setVisibility(View.VISIBLE);
                    holder.choose1Back.setVisibility(View.VISIBLE);
                    holder.resBack.setTextColor(context.getResources().getColor(R.color.textChoose));
                    holder.resBack.setTextSize(24);
                } else {
                    // With lastfocus at -1, a following setLastfocus(2) finds no earlier index to
                    // redraw and redraws only tab 2.
                    lastfocus = -1;
                    holder.chooseBack.setVisibility(View.INVISIBLE);
                    holder.choose1Back.setVisibility(View.INVISIBLE);
                    holder.resBack.setTextColor(context.getResources().getColor(R.color.vip_text));
                    holder.resBack.setTextSize(20);
                }
                if (listener != null) {
                    listener.focusChange(position, hasFocus);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clicklistener != null) {
                    clicklistener.onClick(position);
                }
            }
        });
        // Same fixed size for every tab; the cast assumes lv is the root of resource_top_item.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.lv.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        holder.lv.setLayoutParams(layoutParams);
        holder.resBack.setText(list.get(position));
        // For example, with lastfocus 1 and four tabs, tab 1 binds with chooseBack visible and
        // tabs 0, 2 and 3 with both markers hidden.
        if (lastfocus == position) {
            holder.chooseBack.setVisibility(View.VISIBLE);
            holder.choose1Back.setVisibility(View.INVISIBLE);
        } else {
            holder.chooseBack.setVisibility(View.INVISIBLE);
            holder.choose1Back.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class TopViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout lv;
        private TextView resBack;
        private ImageView chooseBack, choose1Back;

        TopViewHolder(@NonNull View itemView) {
            super(itemView);
            lv = itemView.findViewById(R.id.lv);
            resBack = itemView.findViewById(R.id.resBack);
            chooseBack = itemView.findViewById(R.id.chooseBack);
            choose1Back = itemView.findViewById(R.id.choose1Back);

        }
    }

    /**
     * 设置Item监听
     */
    public interface onMItemClickListener {
        void onClick(int position);
    }

    /**
     * Reports the position and the new focus state after the tab has restyled itself;
     * ChildViewAdapter's cells report through this same type.
     */
    public interface OnItemFocusChangeListener {
        void focusChange(int position, boolean hasFocus);
    }


    public void setOnMItemClickListener(onMItemClickListener clicklistener) {
        this.clicklistener = clicklistener;
    }


    public void setOnItemFocusChangeListener(OnItemFocusChangeListener listener) {
        this.listener = listener;
    }

}
