/*
 * Feeds a grid of fixed-size cover tiles from a list of DetailResource items, each tile being a
 * child_item_special layout sized to width by height. Two fields drive how every tile looks:
 * selectNumber picks one position and ifshow says whether that focus is drawn at all. setSelect
 * and setShow change them and call notifyDataSetChanged, so the grid rebinds every visible tile.
 * getView reuses views through a ViewHolder kept in the view's tag, scales the focused tile up
 * with a white border and returns the rest to normal, then hands the cover to ImageLocalLoader.
 */
package com.galnelio.primary.newAdapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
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

public class GridAdapter extends BaseAdapter {
    /**
     * The same list object the caller passed in, not a copy, so UpdatePage changes the caller's
     * list too.
     */
    private List<DetailResource> list;
    private Context context;
    private int width;
    private int height;
    /**
     * Starts at 0, so the first tile counts as focused as soon as focus is shown.
     */
    private int selectNumber = 0;
    private boolean ifshow = false;
    private ImageLocalLoader imageLocalLoader = new ImageLocalLoader();

    /*
    @param context参数：activity实例，
    @param list参数：数据列表，
    @param width参数：子项宽
    @param height参数子项高
     */
    public GridAdapter(Context context,List<DetailResource> list, int width, int height) {
        this.context = context;
        this.list = list;
        this.width = width;
        this.height = height;
    }

    //设置点击焦点，参数是地址
    public void setSelect(int select){
        // Any int is accepted, and a value outside 0..getCount()-1 matches no tile, so nothing is
        // highlighted; the refresh also clears the highlight from the tile that had it before.
        this.selectNumber = select;
        this.notifyDataSetChanged();
    }

    //返回焦点地址
    public int getSelect(){
        return selectNumber;
    }

    //显示子项焦点
    public void setShow(boolean isshow){
        this.ifshow = isshow;
        this.notifyDataSetChanged();
    }

    //返回显示子项焦点值
    public boolean getShow(){
        return ifshow;
    }

    //更新数据
    public void UpdatePage(List<DetailResource> frontList){
        // Clears before copying, so passing this adapter's own list (for example from getList)
        // leaves it empty, and a null frontList throws after the old items are already gone.
        list.clear();
        list.addAll(frontList);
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
        // The id is the position, so an item's id changes whenever rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The grid passes a null convertView only when it has no view to recycle; a reused view
        // keeps the holder it got here.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.child_item_special, null);
            // The view is inflated with no parent, so without these params its tile size would not
            // come from width and height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            holder = new ViewHolder();
            holder.lv = (ConstraintLayout) convertView.findViewById(R.id.lv);
            holder.itemCover = (RoundedImageView) convertView.findViewById(R.id.itemCover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Every branch sets scale and border explicitly, because a recycled view may still carry
        // the focused look of the tile it showed before.
        if (ifshow) {
            if (selectNumber==position) {
                //焦点
                AnimatorSet animatorSet = new AnimatorSet();
                // With a single value, ObjectAnimator starts from the view's current scale, so a
                // tile that is already at 1.05 stays there and a normal tile grows over 200 ms.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(convertView, "scaleX", 1.05f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(convertView, "scaleY", 1.05f);
                animatorSet.play(scaleX).with(scaleY);
                animatorSet.setDuration(200);
                animatorSet.start();
                //将一个宽度为5的白色边框添加到ImageView视图上。
                holder.itemCover.setBorderWidth(5f);
                holder.itemCover.setBorderColor(Color.WHITE);
            } else {
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(convertView, "scaleX", 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(convertView, "scaleY", 1f);
                animatorSet.play(scaleX).with(scaleY);
                animatorSet.setDuration(200);
                animatorSet.start();
                holder.itemCover.setBorderWidth(0f);
                holder.itemCover.setBorderColor(Color.TRANSPARENT);
            }
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(convertView, "scaleX", 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(convertView, "scaleY", 1f);
            animatorSet.play(scaleX).with(scaleY);
            animatorSet.setDuration(200);
            animatorSet.start();
            holder.itemCover.setBorderWidth(0f);
            holder.itemCover.setBorderColor(Color.TRANSPARENT);
        }
        // The tag is set to this row's cover before the load starts, so on a recycled view it
        // always names the current item and not the old one.
        holder.itemCover.setTag(list.get(position).getCover());

        // When the loader returns false, the drawable is cleared so the tile does not keep the
        // previous row's picture.
        if (!imageLocalLoader.showThumbAsync(list.get(position).getCover(), holder.itemCover)) {
            holder.itemCover.setImageDrawable(null);
        }
        return convertView;
    }
    public class ViewHolder {
        private ConstraintLayout lv;
        private RoundedImageView itemCover;
    }
}
