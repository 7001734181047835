/*
 * Drives a row of focusable text tabs whose labels come from a list of strings, all sized to the
 * constructor's width and height. Focus styling is applied live in each tab's focus listener. The
 * stored lastfocus index marks a selected tab with only chooseBack visible whenever items are
 * rebound. Callers move that selection through setLastfocus, while a tab losing focus sets
 * lastfocus to -1 without a redraw. Clicks and focus changes are forwarded by position to the two
 * interfaces declared here, which other adapters reuse.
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

public class DetailTopAdapter extends RecyclerView.Adapter<DetailTopAdapter.TopViewHolder> {

    private List<String> list;
    public OnItemFocusChangeListener listener;
    public onMItemClickListener clicklistener;
    private Context context;
    private int width;
    private int height;
    /**
     * Index of the selected tab, or -1 once a tab has lost focus; starting at 0 marks the first
     * tab on the first bind.
     */
    private int lastfocus = 0;
    /**
     * Ignores -1 and the current value, so a repeated call does no rebind; an index at or past the
     * list size is stored but not redrawn. The tab remembered before is redrawn unmarked.
     */
    public void setLastfocus(int lastfocus) {
        if (lastfocus != this.lastfocus&&lastfocus!=-1){
            if (this.lastfocus != -1 && this.lastfocus<list.size())
            notifyItemChanged(this.lastfocus);
            this.lastfocus = lastfocus;
            if (lastfocus<list.size())
            notifyItemChanged(lastfocus);
        }
    }

    public DetailTopAdapter(Context context, List<String> list, int mItemWidth, int mItemHeight) {
        this.context=context;
        this.list=list;
        this.width=mItemWidth;
        this.height=mItemHeight;
    }

    @NonNull
    @Override
    public TopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopViewHolder(LayoutInflater.from(context).inflate(R.layout.fav_top_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopViewHolder holder,  int position) {
        holder.itemView.setFocusable(true);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused tab shows both backgrounds and the textChoose colour; the text size is
                // 20 in both branches.
                if (hasFocus){
                    holder.chooseBack.setVisibility(View.VISIBLE);
                    holder.choose1Back.setVisibility(View.VISIBLE);
                    holder.resBack.setTextColor(context.getResources().getColor(R.color.textChoose));
                    holder.resBack.setTextSize(20);

                }else {
                    // Clearing lastfocus here means the next setLastfocus call has no earlier tab
                    // to redraw, so it redraws only the new index.
                    lastfocus = -1;
                    holder.chooseBack.setVisibility(View.INVISIBLE);
                    holder.choose1Back.setVisibility(View.INVISIBLE);
                    holder.resBack.setTextColor(context.getResources().getColor(R.color.vip_text));
                    holder.resBack.setTextSize(20);
                }
                if (listener!=null){
                    listener.focusChange(position,hasFocus);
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
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.lv.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        holder.lv.setLayoutParams(layoutParams);
        holder.resBack.setText(list.get(position));
        // For example, with tab 1 selected, setLastfocus(3) redraws tab 1 with both markers hidden
        // and tab 3 with chooseBack alone.
        if (lastfocus ==  position){
            holder.chooseBack.setVisibility(View.VISIBLE);
            holder.choose1Back.setVisibility(View.INVISIBLE);
        }else {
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
        private ImageView chooseBack,choose1Back;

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
     * Called with the tab's bound position and whether it gained or lost focus, after the tab's
     * own styling has changed.
     */
    public interface OnItemFocusChangeListener {
        void focusChange(int position,boolean hasFocus);
    }


    public void setOnMItemClickListener(onMItemClickListener clicklistener) {
        this.clicklistener = clicklistener;
    }


    public void setOnItemFocusChangeListener(OnItemFocusChangeListener listener) {
        this.listener = listener;
    }

}
