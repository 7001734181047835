/*
 * Lists purchase records as focusable rows, each showing a plan name and icon, price, date and
 * payment label. Each bind reads the first goods entry's duration code to pick the plan text and
 * icon, and the first row requests focus whenever it is bound.
 */
package com.galnelio.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.bean.VIPHistoryBean;

import java.util.List;

public class VIPHistoryAdapter extends RecyclerView.Adapter<VIPHistoryAdapter.GridViewHolder> {
    private List<VIPHistoryBean> list;
    private Context context;

    public VIPHistoryAdapter(Context context,List<VIPHistoryBean> list) {
        this.list=list;
        this.context=context;

    }

    @NonNull
    @Override
    public VIPHistoryAdapter.GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_history,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VIPHistoryAdapter.GridViewHolder holder, int position) {
        holder.itemView.setFocusable(true);
        // Only the first goods entry is read, so each record must hold at least one.
        String goodsDuration = list.get(position).getGoods().get(0).getGoodsDuration();

        // Four ISO 8601 period codes are handled, for 1, 3, 6 and 12 months; any other code sets
        // neither the name nor the logo.
        switch (goodsDuration){
            case "P1M":holder.name.setText("1个月套餐订购");holder.logo.setImageDrawable(context.getResources().getDrawable(R.mipmap.his_vip_m));break;
            case "P3M":holder.name.setText("3个月套餐订购");holder.logo.setImageDrawable(context.getResources().getDrawable(R.mipmap.his_vip_q));break;
            case "P6M":holder.name.setText("6个月套餐订购");holder.logo.setImageDrawable(context.getResources().getDrawable(R.mipmap.his_vip_h));break;
            case "P1Y":holder.name.setText("12个月套餐订购");holder.logo.setImageDrawable(context.getResources().getDrawable(R.mipmap.his_vip_y));break;
        }
        holder.price.setText("￥ "+list.get(position).getMoney());
        // Keeps the first ten characters of the payment time, which requires a string at least
        // that long.
        holder.time.setText(list.get(position).getPaymentAt().substring(0,10));
        // Status 2 selects the 支付宝 label; every other status falls to the 微信 label.
        if (list.get(position).getStatus()==2){
            holder.pay.setText("支付宝支付");
        }else {
            holder.pay.setText("微信支付");
        }

        // Focus is requested each time row 0 binds, including when it scrolls back into view.
        if (position==0){
            holder.itemView.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class GridViewHolder extends RecyclerView.ViewHolder{
        TextView name,pay,price,time;ImageView logo;
        GridViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            pay = itemView.findViewById(R.id.pay);
            price = itemView.findViewById(R.id.price);
            time = itemView.findViewById(R.id.time);
            logo = itemView.findViewById(R.id.logo);
        }
    }
}
