/*
 * Shows a row of text labels in a RecyclerView, marks one of them as selected, and reports focus
 * changes to an optional listener. selectNumber picks the marked position and is 0 until setSelect
 * is called, and ifshow chooses between the highlighted style and the plain one. Each setter, like
 * UpdatePage, rebinds every item so the new state appears at once. onBindViewHolder sets the text,
 * the focus callback, marker visibility, text style and the fixed item size on every bind, because
 * holders are reused across positions.
 */
package com.galnelio.primary.newAdapter;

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

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.TopViewHolder> {

    private Context context;
    private List<String> resourceList;
    private OnItemFocusChangeListener listener;
    /**
     * Only height has an initializer here, and the constructor overwrites both values anyway.
     */
    private int width, height = 0;
    int selectNumber = 0;
    boolean ifshow = false;

    public TextAdapter(Context context, List<String> resourceList, int width, int height) {
        this.context = context;
        this.resourceList = resourceList;
        this.width = width;
        this.height = height;
    }

    public void setSelect(int select) {
        this.selectNumber = select;
        notifyDataSetChanged();
    }

    public void setShow(boolean show) {
        this.ifshow = show;
        notifyDataSetChanged();
    }

    public void UpdatePage(List<String> list) {
        resourceList.clear();
        // The list from the constructor is emptied and refilled in place, so the caller and the
        // adapter keep sharing one list.
        resourceList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopViewHolder(LayoutInflater.from(context).inflate(R.layout.resource_top_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopViewHolder holder, final int position) {

        holder.resBack.setText(resourceList.get(position));
        // Each bind replaces this listener, so the reported position is the one the holder was
        // last bound to. The field is read only when focus changes, so a listener registered after
        // binding still receives calls.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.focusChange(position, hasFocus);
                }
            }
        });
        // With ifshow set, the selected item shows both markers with larger, highlighted text.
        // Without it, only chooseBack marks the selection, and every item has plain 20sp text.
        if (ifshow) {
            // For example, after setSelect(2) with ifshow true, item 2 shows both markers with
            // 24sp textChoose text, while items 0, 1 and 3 get 20sp vip_text with hidden markers.
            if (selectNumber == position) {
                holder.chooseBack.setVisibility(View.VISIBLE);
                holder.choose1Back.setVisibility(View.VISIBLE);
                holder.resBack.setTextColor(context.getResources().getColor(R.color.textChoose));
                holder.resBack.setTextSize(24);
            } else {
                holder.chooseBack.setVisibility(View.INVISIBLE);
                holder.choose1Back.setVisibility(View.INVISIBLE);
                holder.resBack.setTextColor(context.getResources().getColor(R.color.vip_text));
                holder.resBack.setTextSize(20);
            }
        } else {
            // The style is reset here too, because a holder reused from the highlighted state
            // would otherwise keep its 24sp textChoose text.
            holder.resBack.setTextColor(context.getResources().getColor(R.color.vip_text));
            holder.resBack.setTextSize(20);
            if (selectNumber == position) {
                holder.chooseBack.setVisibility(View.VISIBLE);
                holder.choose1Back.setVisibility(View.INVISIBLE);
            } else {
                holder.chooseBack.setVisibility(View.INVISIBLE);
                holder.choose1Back.setVisibility(View.INVISIBLE);
            }
        }

        // The cast only holds while lv is the inflated root, whose params the RecyclerView
        // created, and width and height are applied again on every bind.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.lv.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        holder.lv.setLayoutParams(layoutParams);


    }

    @Override
    public int getItemCount() {
        return resourceList.size();
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener listener) {
        this.listener = listener;
    }

    public interface OnItemFocusChangeListener {
        /**
         * Receives the adapter position and whether that item gained or lost focus.
         */
        void focusChange(int position, boolean isFocus);
    }

    class TopViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout lv;
        private TextView resBack;
        private ImageView chooseBack;
        private ImageView choose1Back;

        public TopViewHolder(@NonNull View itemView) {
            super(itemView);
            lv = (ConstraintLayout) itemView.findViewById(R.id.lv);
            resBack = (TextView) itemView.findViewById(R.id.resBack);
            chooseBack = (ImageView) itemView.findViewById(R.id.chooseBack);
            choose1Back = (ImageView) itemView.findViewById(R.id.choose1Back);
        }
    }
}
