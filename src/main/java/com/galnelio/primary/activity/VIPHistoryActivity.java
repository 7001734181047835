/*
 * Shows the user's package order history in a vertical list. onCreate binds the adapter to a
 * shared list, then requests the orders with the app token. A response is parsed into beans, and
 * the list contents are replaced on the UI thread. A failure sends a toast message through the
 * handler.
 */
package com.galnelio.primary.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.adapter.VIPHistoryAdapter;
import com.galnelio.primary.bean.VIPHistoryBean;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.LogCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 套餐订购记录
 */
public class VIPHistoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private VIPHistoryAdapter adapter;
    /**
     * Shared with the adapter, so it is only changed on the UI thread and followed by a notify.
     */
    private List<VIPHistoryBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v_i_p_history);
        // The adapter must exist before the request is sent, because the response updates it.
        initView();
        initData();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new VIPHistoryAdapter(this, list);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        Http.getConsume(App.TOKEN, new LogCallBack() {
            @Override
            public void onResponse(Call call, int status, String json) {
                // The body is the array of the user's orders.
                final List<VIPHistoryBean> orders = JSONArray.parseArray(json, VIPHistoryBean.class);
                // Parsing happens before this switch, so only the list swap and the notify run on
                // the UI thread where the adapter reads the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        list.addAll(orders);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void refresh() {

            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(setToastMessage("获取订购记录失败，请重新进入该页面"));
            }
        });
    }

    @Override
    public void HandlerListening(Message msg) {

    }
}
