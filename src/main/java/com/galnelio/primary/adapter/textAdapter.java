/*
 * Binds a list of TextBean items into rows of the item_test layout for a CustomRecyclerView, each
 * row showing the item's icon resource and title. The overridden hooks give
 * CustomRecyclerView.CustomAdapter the layout id, the view holder, the row count and the
 * per-position data. On focus a row's title gets a "选中:" prefix and its thumbnail grows by 50
 * pixels each way. On losing focus the plain title returns and the thumbnail shrinks by the same
 * 50.
 */
package com.galnelio.primary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.bean.TextBean;
import com.galnelio.primary.view.CustomRecyclerView;

import java.util.List;

public class textAdapter extends CustomRecyclerView.CustomAdapter {

    /**
     * Same list handed to the superclass, kept here typed so positions can be read as TextBean.
     */
    private List<TextBean> list;

    public textAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
    }

    @Override
    protected RecyclerView.ViewHolder onSetViewHolder(View parentView) {
        return new ViewHolder(parentView);
    }

    @Override
    protected void onSetItemData(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.icon.setImageResource(list.get(position).getIcon());
        viewHolder.title.setText(list.get(position).getTitle());
    }

    @Override
    protected void onItemFocus(View parentView, int position) {
        ((TextView) parentView.findViewById(R.id.tv_title)).setText("选中:"+list.get(position).getTitle());
        ViewGroup.LayoutParams layoutParams = parentView.findViewById(R.id.iv_thumb).getLayoutParams();
        // Adds to the current size rather than setting a fixed one, so sizes return to the
        // original only when focus and normal calls alternate, e.g. 100x100 becomes 150x150 and
        // onItemGetNormal brings it back to 100x100.
        layoutParams.width+=50;
        layoutParams.height+=50;
        parentView.findViewById(R.id.iv_thumb).setLayoutParams(layoutParams);
    }

    @Override
    protected void onItemGetNormal(View parentView, int position) {
        ((TextView) parentView.findViewById(R.id.tv_title)).setText(list.get(position).getTitle());
        ViewGroup.LayoutParams layoutParams = parentView.findViewById(R.id.iv_thumb).getLayoutParams();
        layoutParams.width-=50;
        layoutParams.height-=50;
        parentView.findViewById(R.id.iv_thumb).setLayoutParams(layoutParams);
    }

    @Override
    protected int getCount() {
        // An empty list gives zero rows; a null list throws here.
        return list.size();
    }

    @Override
    protected int onSetItemLayout() {
        return R.layout.item_test;
    }
    /**
     * Caches the thumbnail and title views found once per row, so onSetItemData avoids repeated
     * findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView title;
        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_thumb);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
