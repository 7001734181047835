/*
 * Shows the learning history as two three-column grids, one for records dated today and one for
 * earlier records. onCreate reads the display size first, then initView places the header views,
 * then initData loads the history, splits it by calendar day and builds both adapters with their
 * click handlers. A click opens the detail screen for a result when App.ISVIP is set or the item
 * code ends in "0001", and opens ByVIPDialogActivity otherwise. A RESULT_OK return from the detail
 * screen reloads both grids. The static isTodayListHasFocus flag is set here on each load.
 */
package com.galnelio.primary.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.adapter.DetailTopAdapter;
import com.galnelio.primary.adapter.HistoryViewAdapter;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.bean.RecordItem;
import com.galnelio.primary.conf.StartActRequestCode;
import com.galnelio.primary.dialog.ByVIPDialogActivity;
import com.galnelio.primary.utils.AssetsUtils;
import com.galnelio.primary.utils.DB;
import com.galnelio.primary.view.CustomRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的学习历史
 */
public class MyHistoryActivity extends BaseActivity {
    private TextView ballStick;
    private TextView ballPre;
    private TextView ballNow;
    private TextView dateNow;
    private TextView dateTD;
    private TextView more;
    private CustomRecyclerView today;
    private CustomRecyclerView earlier;
    private List<RecordItem> recordItems;
    private List<RecordItem> todayList;
    private List<RecordItem> earlierList;
    private ImageView nodata;
    private HistoryViewAdapter earlierAdapter;
    private HistoryViewAdapter todayAdapter;
    /**
     * Display size in raw pixels, read once in onCreate. All margins and item sizes below are
     * fractions of width and height, so these must be set before initView and initData run.
     */
    private int width;
    private int height;
    private TextView show;
    /**
     * Static, so one value is shared by every instance of this activity and outlives it. initData
     * sets it to true only when today has at least one record.
     */
    public static boolean isTodayListHasFocus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history);
        //获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // initView must run first, because initData uses the nodata, show, today and earlier views
        // that it looks up.
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the screen opened with StartActRequestCode.VIDEO_DETAIL returns RESULT_OK.
        // The today and earlier lists are rebuilt from the database so progress changed on that
        // screen shows up, and focus goes back to the today list.
        if (requestCode == StartActRequestCode.VIDEO_DETAIL && resultCode == RESULT_OK) {
            isTodayListHasFocus = true;
            List<RecordItem> _todayList = new ArrayList<>();
            List<RecordItem> _earlierList = new ArrayList<>();
            recordItems = DB.getHistoryList(this, 1, 999, false);
            Date now = new Date();
            for (int i = 0; i < recordItems.size(); i++) {
                RecordItem recordItem = recordItems.get(i);
                if (isSameDay(recordItem.getDate(), now)) {
                    _todayList.add(recordItem);
                } else {
                    _earlierList.add(recordItem);
                }
            }
            earlierAdapter.UpdateList(_earlierList);
            todayAdapter.UpdateList(_todayList);
            // initData reloads the history again and replaces both adapters and their click
            // listeners. The lists passed to UpdateList just above are dropped, and the click
            // handlers read the new todayList and earlierList.
            initData();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        ballStick = findViewById(R.id.ballStick);
        ballNow = findViewById(R.id.ballNow);
        ballPre = findViewById(R.id.ballPre);
        dateNow = findViewById(R.id.dateNow);
        dateTD = findViewById(R.id.dateTD);
        more = findViewById(R.id.more);
        today = findViewById(R.id.today);
        earlier = findViewById(R.id.earlier);
        nodata = findViewById(R.id.nodata);
        show = findViewById(R.id.show);

        // At start only the today grid can take focus.
        earlier.setFocusable(false);
        today.setFocusable(true);

        // For a 1920x1080 display this gives a left margin of (int)(1920*0.04166)=79 and a top
        // margin of (int)(1080*0.06111)=65.
        setImageView(ballNow, (int) (width * 0.04166), (int) (height * 0.06111));
        setImageView(dateNow, (int) (width * 0.065625), (int) (height * 0.05185));
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so March gives 2 and is shown as "3月".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dateNow.setText(month + "月" + day + "日");
        setImageView(dateTD, (int) (width * 0.1583), (int) (height * 0.061));

        setImageView(show, (int) (width * 0.065625), 0);

    }

    @Override
    public void HandlerListening(Message msg) {

    }

    /**
     * The view's layout params must be ConstraintLayout.LayoutParams, or the cast throws
     * ClassCastException. All four margins are replaced, with right and bottom set to 0, and each
     * view passed in gets the tag "image".
     */
    private void setImageView(View v, int margleft, int margTop) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) v.getLayoutParams();
        layoutParams.setMargins(margleft, margTop, 0, 0);
        v.setLayoutParams(layoutParams);
        v.setTag("image");
    }

    // Same calendar day, not only the same day of the month
    @SuppressWarnings("deprecation")
    private static boolean isSameDay(Date date, Date now) {
        // getYear and getMonth use the same offsets on both dates, so the comparison is direct. A
        // null record date throws NullPointerException.
        return date.getDate() == now.getDate() && date.getMonth() == now.getMonth() && date.getYear() == now.getYear();
    }

    private void initData() {
        todayList = new ArrayList<>();
        earlierList = new ArrayList<>();
        recordItems = DB.getHistoryList(this, 1, 999, false);
        // nodata is only hidden here and never shown again, so it stays visible only when the
        // first load finds no records.
        if (recordItems.size() > 0) {
            nodata.setVisibility(View.GONE);
        }
        Date now = new Date();
        for (int i = 0; i < recordItems.size(); i++) {
            RecordItem recordItem = recordItems.get(i);
            if (isSameDay(recordItem.getDate(), now)) {
                todayList.add(recordItem);
            } else {
                earlierList.add(recordItem);
            }
        }
        // show is visible exactly when today has no records. In that case the focus flag is false
        // as well.
        if (todayList.size() > 0) {
            show.setVisibility(View.GONE);
            isTodayListHasFocus = true;
        } else {
            show.setVisibility(View.VISIBLE);
            isTodayListHasFocus = false;
        }

        // Each cell is sized from the display. At 1920x1080 that is (int)(1920*0.226)=433 by
        // (int)(1080*0.122)=131 pixels.
        todayAdapter = new HistoryViewAdapter(this, todayList, (int) (width * 0.226), (int) (height * 0.122), true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // initData also runs from onActivityResult. This check stops a further 8-pixel decoration
        // from stacking on every reload.
        if (today.getItemDecorationCount() == 0) {
            today.addItemDecoration(new SpacesItemDecoration(8));
        }
        today.setLayoutManager(gridLayoutManager);
        today.setAdapter(todayAdapter);

        todayAdapter.setOnMItemClickListener(new DetailTopAdapter.onMItemClickListener() {
            @Override
            public void onClick(int position) {
                // Access rule: any item whose code ends in "0001" opens without VIP. The list is
                // read at click time, so a reload that replaces todayList changes which record a
                // position maps to.
                if (App.ISVIP || todayList.get(position).getCode().endsWith("0001")) {
                    DetailResource detailResource = AssetsUtils.getResByPCAndRC(todayList.get(position).getParentCode(), todayList.get(position).getCode());
                    // If no resource matches the parent code and code, the click does nothing.
                    if (null != detailResource)
                        DetailActivity.startForResult(MyHistoryActivity.this, detailResource, detailResource.getCover(), todayList.get(position).getProgress());
                } else {
                    // This is started with startActivity, not for a result, so closing the VIP
                    // dialog does not reload the grids.
                    Intent intent = new Intent(MyHistoryActivity.this, ByVIPDialogActivity.class);
                    startActivity(intent);
                }
            }
        });

        earlierAdapter = new HistoryViewAdapter(this, earlierList, (int) (width * 0.226), (int) (height * 0.122), false);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 3);
        gridLayoutManager1.setOrientation(RecyclerView.VERTICAL);
        if (earlier.getItemDecorationCount() == 0) {
            earlier.addItemDecoration(new SpacesItemDecoration(8));
        }
        earlier.setLayoutManager(gridLayoutManager1);
        earlier.setAdapter(earlierAdapter);
        // Same rule and flow as the today handler, applied to earlierList.
        earlierAdapter.setOnMItemClickListener(new DetailTopAdapter.onMItemClickListener() {
            @Override
            public void onClick(int position) {
                if (App.ISVIP || earlierList.get(position).getCode().endsWith("0001")) {
                    DetailResource detailResource = AssetsUtils.getResByPCAndRC(earlierList.get(position).getParentCode(), earlierList.get(position).getCode());
                    if (null != detailResource)
                        DetailActivity.startForResult(MyHistoryActivity.this, detailResource, detailResource.getCover(), earlierList.get(position).getProgress());
                } else {
                    Intent intent = new Intent(MyHistoryActivity.this, ByVIPDialogActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * An inner, non-static class. Each instance holds a reference to the enclosing activity.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }
}
