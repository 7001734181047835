/*
 * Backs a grid of DetailResource covers inflated from child_item_special2, where each cover is
 * shown upside down at 5% opacity as a shadow under the real items. The list passed in is shared
 * with the caller and is refilled in place by UpdatePage. Cells are recycled, and each one carries
 * its ViewHolder as its tag.
 */
package com.galnelio.primary.newAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.utils.ImageLocalLoader;

import java.util.List;

public class ShadowGridAdapter extends BaseAdapter {
    private Context context;
    private List<DetailResource> list;
    private ImageLocalLoader imageLocalLoader = new ImageLocalLoader();
    private int width, height;

    public ShadowGridAdapter(Context context, List<DetailResource> list, int width, int height) {
        this.context = context;
        this.list = list;
        this.width = width;
        this.height = height;
    }

    public void UpdatePage(List<DetailResource> list) {
        // The shared list is cleared and then refilled, and notifyDataSetChanged redraws the
        // visible cells with the new items.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public List<DetailResource> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.child_item_special2, null);
            // The view is inflated without a parent and has no params yet, so new cells get the
            // fixed cell size here.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            vh.lv = (ConstraintLayout) convertView.findViewById(R.id.lv);
            vh.itemCover = (RoundedImageView) convertView.findViewById(R.id.itemCover);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.itemCover.setTag(list.get(position).getCover());
        if (!imageLocalLoader.showThumbAsync(list.get(position).getCover(), vh.itemCover)) {
            // Clears an image left over from a previous position when no thumbnail is shown for
            // this one.
            vh.itemCover.setImageDrawable(null);
        }
        // Reapplied on each bind: alpha 0.05 with a vertical scale of -1 mirrors the cover as a
        // faint reflection.
        vh.itemCover.setAlpha(0.05f);
        vh.itemCover.setScaleY(-1);
        return convertView;
    }

    public class ViewHolder {

        private ConstraintLayout lv;
        private RoundedImageView itemCover;
    }
}
