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
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.utils.ThumbUtils;

import java.util.List;

/**
 * Adapter for one page of episode cards on the detail screen: cover, name, a trial or VIP badge,
 * and a mark on the episode that is playing.
 */
public class DetailViewAdapter extends RecyclerView.Adapter<DetailViewAdapter.ChildViewHolder> {

    private List<DetailResource> list;
    private DetailTopAdapter.OnItemFocusChangeListener listener;
    public DetailTopAdapter.onMItemClickListener clicklistener;
    private Context context;
    private int width;
    private int height;
    /**
     * Resource code of the episode playing now; empty until the first one starts, so equals can
     * be called on it at any time.
     */
    private String videoCode = "";

    public DetailViewAdapter(Context context, List<DetailResource> list, int mItemWidth, int mItemHeight) {
        this.context = context;
        this.list = list;
        this.width = mItemWidth;
        this.height = mItemHeight;
    }

    @NonNull
    @Override
    public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every episode card uses the my_his_item layout, which must contain all the ids
        // ChildViewHolder looks up.
        return new ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.my_his_item, parent, false));
    }

    /**
     * Holders are recycled, so every bind rewrites each view state it touches: listeners, size,
     * texts, colours and badge. Anything set on only some paths would carry over from the previous
     * card.
     */
    @Override
    public void onBindViewHolder(@NonNull ChildViewHolder holder, int position) {
        holder.itemView.setFocusable(true);
        // Captured by the focus listener below, so the playing mark changes only on a rebind;
        // setVideoCode triggers one for every card. A null resource code simply counts as not
        // playing.
        final boolean playing = videoCode.equals(list.get(position).getResourceCode());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clicklistener != null) {
                    // Reports the position this holder was bound at; the listener is replaced on
                    // every bind, so a recycled view reports its new position.
                    clicklistener.onClick(position);
                }
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.playImage.setVisibility(View.VISIBLE);
                    holder.playImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.prepare));
                    holder.itemTitle.setTextColor(context.getResources().getColor(R.color.textGold));
                } else {
                    holder.playImage.setVisibility(View.INVISIBLE);
                    // The playing episode keeps its gold title after focus leaves.
                    holder.itemTitle.setTextColor(context.getResources().getColor(playing ? R.color.textGold : R.color.textChoose));
                }
                if (listener != null) {
                    listener.focusChange(position, hasFocus);
                }
            }
        });
        // The cast holds only while lv is the root view of my_his_item, whose params come from the
        // RecyclerView; under any other parent this throws ClassCastException.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.lv.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        holder.lv.setLayoutParams(layoutParams);
        ThumbUtils.intoImageView(context, holder.itemCover, list.get(position).getCover(), 5);
        holder.itemTitle.setText(list.get(position).getName());
        // A focused card keeps the colours its focus listener set; only an unfocused card is reset
        // here, since a recycled view may still show the previous card's state.
        if (!holder.itemView.hasFocus()) {
            holder.playImage.setVisibility(View.INVISIBLE);
            holder.itemTitle.setTextColor(context.getResources().getColor(playing ? R.color.textGold : R.color.textChoose));
        }
        // Set to empty for the other cards so a recycled view loses the previous card's label.
        holder.itemTime.setText(playing ? "正在播放" : "");
        // VIP users see no badge; for others a code ending in "0001" is a free trial, anything
        // else needs VIP.
        if (App.ISVIP) {
            holder.itemTips.setVisibility(View.INVISIBLE);
        } else {
            if (list.get(position).getResourceCode().endsWith("0001")) {
                holder.itemTips.setText("试看");
                holder.itemTips.setTextColor(context.getResources().getColor(R.color.freelook));
            } else {
                holder.itemTips.setText("VIP");
                holder.itemTips.setTextColor(context.getResources().getColor(R.color.textGold));
            }
            holder.itemTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Shows another page of episodes. Copies into the adapter's own list, so the list passed in
     * must not be the one getAdapterList() returns.
     */
    public void showPageList(List<DetailResource> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public List<DetailResource> getAdapterList() {
        return list;
    }

    public String getVideoCode() {
        return videoCode;
    }

    /**
     * Marks the episode with this code as playing; every card is redrawn so the mark leaves the
     * previous one.
     */
    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
        notifyDataSetChanged();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout lv;
        private ImageView itemCover, playImage;
        private TextView itemTitle, itemTime, itemTips;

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
}
