/*
 * Shows watch-history RecordItems as focusable cells with a cover, title, access label and watched
 * percentage, reusing DetailTopAdapter's click and focus interfaces. The access label depends on
 * the global App.ISVIP flag and on the item's code. The percentage is derived from progress over
 * period. Binding also reads MyHistoryActivity.isTodayListHasFocus to pull focus to the first
 * cell, so that activity's static flag partly drives this list. UpdateList replaces the contents
 * in place.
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
import com.galnelio.primary.App;
import com.galnelio.primary.activity.MyHistoryActivity;
import com.galnelio.primary.bean.RecordItem;
import com.galnelio.primary.utils.ThumbUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryViewAdapter extends RecyclerView.Adapter<HistoryViewAdapter.ChildViewHolder> {

    private List<RecordItem> list = new ArrayList<>();
    private DetailTopAdapter.OnItemFocusChangeListener listener;
    public DetailTopAdapter.onMItemClickListener clicklistener;
    private Context context;
    private int width;
    private int height;
    private boolean ifHasFocus = false;

    public void setIsShadow(boolean isShadow) {
        this.ifHasFocus = isShadow;
    }


    public HistoryViewAdapter(Context context, List<RecordItem> list, int mItemWidth, int mItemHeight, boolean isShadow) {
        this.context=context;
        this.list=list;
        this.width=mItemWidth;
        this.height=mItemHeight;
        this.ifHasFocus = isShadow;
    }

    @NonNull
    @Override
    public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.my_his_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChildViewHolder holder,  int position) {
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
                    // Focus shows the play icon with the prepare image and turns the title
                    // textGold; losing focus hides the icon and restores textChoose.
                    if (hasFocus){
                        holder.playImage.setVisibility(View.VISIBLE);
                        holder.playImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.prepare));
                        holder.itemTitle.setTextColor(context.getResources().getColor(R.color.textGold));
                    }else {
                        holder.playImage.setVisibility(View.INVISIBLE);
                        holder.itemTitle.setTextColor(context.getResources().getColor(R.color.textChoose));
                    }
                if (listener != null) {
                    listener.focusChange(position, hasFocus);
                }
            }
        });
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.lv.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        holder.lv.setLayoutParams(layoutParams);
        ThumbUtils.intoImageView(context, holder.itemCover, list.get(position).getImgUrl(), 5);
        holder.itemTitle.setText(list.get(position).getTitle());
        // When App.ISVIP is set, no label shows. Otherwise codes ending in 0001 get 试看 and all
        // other codes get VIP.
        if (App.ISVIP){
            holder.itemTips.setVisibility(View.INVISIBLE);
        }else {
            if (list.get(position).getCode().endsWith("0001")) {
                holder.itemTips.setText("试看");
                holder.itemTips.setTextColor(context.getResources().getColor(R.color.freelook));
            }else {
                holder.itemTips.setText("VIP");
                holder.itemTips.setTextColor(context.getResources().getColor(R.color.textGold));
            }
            holder.itemTips.setVisibility(View.VISIBLE);
        }
        // A period of 0 or 1 is rewritten on the item itself to 1000000 with progress 1, which
        // keeps the next step from dividing by zero. The item keeps these values after the bind.
        if (list.get(position).getPeriod()==0 || list.get(position).getPeriod()==1){
            list.get(position).setPeriod(1000000);
            list.get(position).setProgress(1);
        }
        // Integer percentage, truncated: progress 450 of period 900 gives 450*100/900 = 50, shown
        // as 50%. The rewritten case gives 100/1000000 = 0.
        int progress = list.get(position).getProgress() * 100 / list.get(position).getPeriod();
        // A result of 0 is shown as 1%, so 0% never appears.
        if (progress==0){
            holder.itemTime.setText("观看至:1%");
        }else {
            holder.itemTime.setText("观看至:" + progress + "%");
        }

        // Runs on every bind of position 0 while the flag is set, so scrolling the first cell back
        // into view takes focus again.
        if (MyHistoryActivity.isTodayListHasFocus && position==0){
            holder.itemView.requestFocus();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout lv;
        private ImageView itemCover,playImage;
        private TextView itemTitle,itemTime,itemTips;

        ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            lv = itemView.findViewById(R.id.lv);
            playImage = itemView.findViewById(R.id.playImage);
            itemCover = itemView.findViewById(R.id.itemCover);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            itemTime = itemView.findViewById(R.id.itemTime);
            itemTips = itemView.findViewById(R.id.itemTips);


        }
    }
    public void setOnItemFocusChangeListener(DetailTopAdapter.OnItemFocusChangeListener listener) {
        this.listener = listener;
    }
    public void setOnMItemClickListener(DetailTopAdapter.onMItemClickListener clicklistener) {
        this.clicklistener = clicklistener;
    }



    /**
     * Copies into the adapter's current list, which after the constructor is the caller's list,
     * then rebinds all cells.
     */
    public void UpdateList(List<RecordItem> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public List<RecordItem> getAdapterList() {
        return list;
    }

}
