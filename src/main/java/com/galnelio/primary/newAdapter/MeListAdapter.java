/*
 * Binds RecordItem entries to me_list_item rows, each showing a title and the item's period. A row
 * is recycled through a ViewHolder in its tag, and its background depends on two fields:
 * selectNumber, the highlighted position, and ifshow, whether highlighting is on. setSelect,
 * setShow and update each end in notifyDataSetChanged, so visible rows are rebound straight after
 * any change.
 */
package com.galnelio.primary.newAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.bean.RecordItem;

import java.util.List;

public class MeListAdapter extends BaseAdapter {
    Context context;
    List<RecordItem> resourceList;
    int width;
    int height;
    /**
     * Starts at -1, which matches no position, so no row is highlighted until setSelect is called.
     */
    int selectNumber=-1;
    boolean ifshow = false;
    /**
     * The list is kept by reference, and update later clears and refills this same object.
     */
    public MeListAdapter(Context context, List<RecordItem> resourceList, int width, int height) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.me_list_item, null);
            // The list passes no parent to inflate, so row size comes only from width and height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.itemTime = (TextView) convertView.findViewById(R.id.itemTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(resourceList.get(position).getTitle());
        // If getPeriod returns an int, passing it directly would pick setText(int), which reads
        // the number as a string resource id; String.valueOf makes it plain text.
        holder.itemTime.setText(String.valueOf(resourceList.get(position).getPeriod()));
        // Only the selected row gets the focus drawable while highlighting is on; every other case
        // sets transparent so a recycled row drops an old highlight.
        if(ifshow){
            if(selectNumber==position){
                convertView.setBackground(context.getResources().getDrawable(R.drawable.item_bg_focus));
            }else{
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }else{
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    public void update(List<RecordItem> list){
        // Clearing comes first, so passing getList() here empties the list, and a null argument
        // throws after the old rows are already removed.
        resourceList.clear();
        resourceList.addAll(list);
        notifyDataSetChanged();
    }

    public List<RecordItem> getList(){
        return resourceList;
    }
    public class ViewHolder {
        private TextView title;
        private TextView itemTime;
    }
}
