/*
 * Binds a list of strings to fixed-size fav_top_item2 rows, each a label plus two indicator
 * images, reusing row views through a ViewHolder in the tag. The row's look is chosen from
 * selectNumber, the chosen position, and ifshow, whether focus is on. When focus is on, the chosen
 * row shows both images and a larger label in the textChoose colour; when it is off, only
 * chooseBack marks the chosen row. setSelect and setShow each call notifyDataSetChanged so visible
 * rows redraw.
 */
package com.galnelio.primary.newAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnelio.db.cztbpy.R;

import java.util.List;

public class ResourceListAdapter extends BaseAdapter {
    private List<String> resourceList;
    private int width,height = 0;
    /**
     * Initial value 0 marks the first row as chosen until setSelect gives another position.
     */
    int selectNumber=0;
    boolean ifshow = false;
    private Context context;
    /**
     * The list is held by reference, so later changes the caller makes to it appear after the next
     * notifyDataSetChanged.
     */
    public ResourceListAdapter(Context context, List<String> resourceList, int width, int height) {
        this.context = context;
        this.resourceList = resourceList;
        this.width = width;
        this.height = height;
    }

    public void setSelect(int select){
        this.selectNumber = select;
        this.notifyDataSetChanged();
    }
    public int getSelect(){
        return selectNumber;
    }
    public void setShow(boolean isshow){
        this.ifshow = isshow;
        this.notifyDataSetChanged();
    }
    public boolean getShow(){
        return ifshow;
    }

    /**
     * Gives the same value as getCount.
     */
    public int getListSize(){
        return resourceList.size();
    }

    @Override
    public int getCount() {
        return resourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return resourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fav_top_item2, null);
            // With no parent given to inflate, these params alone set the row to width by height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));


            holder = new ViewHolder();
            holder.lv = (ConstraintLayout) convertView.findViewById(R.id.lv);
            holder.resBack = (TextView) convertView.findViewById(R.id.resBack);
            holder.chooseBack = (ImageView) convertView.findViewById(R.id.chooseBack);
            holder.choose1Back = (ImageView) convertView.findViewById(R.id.choose1Back);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.resBack.setText(resourceList.get(position));
        // Every branch sets both images, the text colour and the text size, so whatever a recycled
        // row showed before is overwritten.
        if(ifshow){
            if(selectNumber==position){
                holder.chooseBack.setVisibility(View.VISIBLE);
                holder.choose1Back.setVisibility(View.VISIBLE);
                holder.resBack.setTextColor(context.getResources().getColor(R.color.textChoose));
                // Sizes passed to setTextSize(float) are in sp, so the focused label grows from
                // 20sp to 24sp.
                holder.resBack.setTextSize(24);
            }else{
                // INVISIBLE keeps the images' layout space, so rows do not change shape when focus
                // moves.
                holder.chooseBack.setVisibility(View.INVISIBLE);
                holder.choose1Back.setVisibility(View.INVISIBLE);
                holder.resBack.setTextColor(context.getResources().getColor(R.color.vip_text));
                holder.resBack.setTextSize(20);
            }
        }else{
            // With focus off, the chosen row keeps chooseBack showing but uses the normal text
            // style.
            if(selectNumber==position) {
                holder.chooseBack.setVisibility(View.VISIBLE);
                holder.choose1Back.setVisibility(View.INVISIBLE);
                holder.resBack.setTextSize(20);
                holder.resBack.setTextColor(context.getResources().getColor(R.color.vip_text));
            }else {
                holder.chooseBack.setVisibility(View.INVISIBLE);
                holder.choose1Back.setVisibility(View.INVISIBLE);
                holder.resBack.setTextSize(20);
                holder.resBack.setTextColor(context.getResources().getColor(R.color.vip_text));
            }
        }

        return convertView;
    }
    public class ViewHolder {
        private ConstraintLayout lv;
        private TextView resBack;
        private ImageView chooseBack;
        private ImageView choose1Back;
    }
}
