/*
 * Feeds a grid of cover tiles from DetailResource items, each a child_item_resource layout sized
 * to width by height, with a name label under the cover. selectNumber names the focused position
 * and ifshow turns focus on or off; setSelect and setShow update them and call
 * notifyDataSetChanged to rebind the visible tiles. getView reuses views through a ViewHolder in
 * the tag, sets the focus state first, then fills in the name and asks ImageLocalLoader for the
 * cover. The focused tile grows to 1.12 scale, gets a white border and shows its label; the others
 * shrink back and hide it.
 */
package com.galnelio.primary.newAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.utils.ImageLocalLoader;

import java.util.List;

public class ResourceGridAdapter extends BaseAdapter {
    private List<DetailResource> list;
    private Context context;
    private int width;
    private int height;
    /**
     * Starts at 0, so the first tile is the focused one once ifshow becomes true.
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
    public ResourceGridAdapter(Context context,List<DetailResource> list, int width, int height) {
        this.context = context;
        // Kept by reference; UpdatePage clears and refills this very list.
        this.list = list;
        this.width = width;
        this.height = height;
    }


    //设置点击焦点，参数是地址
    public void setSelect(int select){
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
        // If frontList is this adapter's own list (as from getList), clear empties it before
        // addAll runs, so the grid ends empty; a null frontList throws after the clear.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the row's size comes only from the params set on the
            // next line.
            convertView = View.inflate(context, R.layout.child_item_resource, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            holder = new ViewHolder();
            holder.lv = (ConstraintLayout) convertView.findViewById(R.id.lv);
            holder.itemCover = (RoundedImageView) convertView.findViewById(R.id.itemCover);
            holder.textview = (TextView) convertView.findViewById(R.id.textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets scale, border, label visibility and selected state, since a recycled
        // tile may still show the look of the row it held before.
        if (ifshow) {
            if (selectNumber==position) {
                // ViewPropertyAnimator runs from the view's current scale to 1.12 over 280 ms, so
                // rebinding a tile that is already enlarged leaves it in place.
                convertView.animate().scaleX(1.12f).scaleY(1.12f).setDuration(280).start();
                holder.itemCover.setBorderWidth(5f);
                holder.itemCover.setBorderColor(Color.WHITE);
                holder.textview.setVisibility(View.VISIBLE);
                // Only the focused tile's label is put in the selected state; the other branches
                // clear it again.
                holder.textview.setSelected(true);
            } else {
                convertView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(280).start();
                holder.itemCover.setBorderWidth(0f);
                holder.itemCover.setBorderColor(Color.TRANSPARENT);
                // GONE, unlike INVISIBLE, gives the label's space back to the layout on unfocused
                // tiles.
                holder.textview.setVisibility(View.GONE);
                holder.textview.setSelected(false);
            }
        } else {
            convertView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(280).start();
            holder.itemCover.setBorderWidth(0f);
            holder.itemCover.setBorderColor(Color.TRANSPARENT);
            holder.textview.setVisibility(View.GONE);
            holder.textview.setSelected(false);
        }

        // The name is set on every call, even while the label is hidden, so it is already right
        // when the tile gains focus.
        holder.textview.setText(list.get(position).getName());
        // The cover is written to the tag before loading, so on a recycled view the tag always
        // names the current row's cover.
        holder.itemCover.setTag(list.get(position).getCover());

        // A false result clears the drawable so the tile does not go on showing the previous row's
        // image.
        if (!imageLocalLoader.showThumbAsync(list.get(position).getCover(), holder.itemCover)) {
            holder.itemCover.setImageDrawable(null);
        }
        return convertView;
    }
    public class ViewHolder {
        private ConstraintLayout lv;
        private RoundedImageView itemCover;
        private View v_alpha;
        private TextView textview;

    }
}
