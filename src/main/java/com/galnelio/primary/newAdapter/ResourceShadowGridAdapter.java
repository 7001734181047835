/*
 * Fills a grid with one cell per DetailResource and draws each cover at 5% opacity, flipped upside
 * down, so the cells read as a faint reflection. The constructor keeps the caller's list by
 * reference, and UpdatePage refills that same list in place. getView reuses recycled cells through
 * a ViewHolder stored in the view's tag.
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

public class ResourceShadowGridAdapter extends BaseAdapter {
    private Context context;
    private List<DetailResource> list;
    private ImageLocalLoader imageLocalLoader = new ImageLocalLoader();
    private int width, height;

    public ResourceShadowGridAdapter(Context context, List<DetailResource> list, int width, int height){
        this.context = context;
        this.list = list;
        this.width = width;
        this.height = height;
    }

    public void UpdatePage(List<DetailResource> list){
        // The shared list is emptied and refilled rather than replaced, and notifyDataSetChanged
        // then makes the grid rebind its visible cells.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public List<DetailResource> getList(){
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
        // The id is the position itself, so an item's id changes whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context,R.layout.child_item,null);
            // Inflating with a null parent leaves the view without layout params, so each new cell
            // gets the fixed width and height here, and recycled cells keep them.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width,height));
            vh.lv = (ConstraintLayout) convertView.findViewById(R.id.lv);
            vh.itemCover = (RoundedImageView) convertView.findViewById(R.id.itemCover);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        vh.itemCover.setTag(list.get(position).getCover());
        if(!imageLocalLoader.showThumbAsync(list.get(position).getCover(), vh.itemCover)){
            // A recycled cell still shows the previous item's image, so it is blanked whenever
            // showThumbAsync returns false.
            vh.itemCover.setImageDrawable(null);
        }
        // These two steps run on every bind and give the mirrored, almost transparent look.
        vh.itemCover.setAlpha(0.05f);
        vh.itemCover.setScaleY(-1);
        return convertView;
    }

    public class ViewHolder{

        private ConstraintLayout lv;
        private RoundedImageView itemCover;
    }

}
