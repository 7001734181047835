/*
 * Builds a grid of 21 focusable course tiles in two horizontal rows of 11 and 10, with a faint
 * upside-down copy of the bottom row under it, and opens the course screen for the focused tile
 * when OK is pressed. setUp finds the three row containers and the scroll view. initData then
 * creates the tiles in index order into listImageView, and after that each tile gets the shared
 * key listener and this focus listener. onFocusChange records the focused tile, and onKeyDown uses
 * that tile's list index to pick the matching rows of mCourseNames and mCourseSubjects. A bus
 * event moves focus to the first tile.
 */
package com.galnelio.primary.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melveren.utillibrary.ScreenUtil;
import com.melveren.utillibrary.base.BaseApplication;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.activity.Login2Activity;
import com.galnelio.primary.activity.SpecialActivity2;
import com.galnelio.primary.eventbusbean.AllFragmentNotification;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpecialFragment extends BaseFragment implements View.OnFocusChangeListener {

    /**
     * Focusable tiles in creation order: indices 0–10 are the top row and 11–20 the bottom row. A
     * tile's index here is also its index into img, mCourseNames and mCourseSubjects, so the three
     * arrays must stay in the same order.
     */
    private List<RoundedImageView> listImageView;
    /**
     * Drawable for each tile, indexed like listImageView; the reflection row reuses entries 11–20.
     */
    private int[] img = new int[]{R.mipmap.img_special_1,
            R.mipmap.img_special_2,
            R.mipmap.img_special_3,
            R.mipmap.img_special_4,
            R.mipmap.img_special_5,
            R.mipmap.img_special_6,
            R.mipmap.img_special_7,
            R.mipmap.img_special_8,
            R.mipmap.img_special_9,
            R.mipmap.img_special_10,
            R.mipmap.img_special_11,
            R.mipmap.img_special_12,
            R.mipmap.img_special_13,
            R.mipmap.img_special_14,
            R.mipmap.img_special_15,
            R.mipmap.img_special_16,
            R.mipmap.img_special_17,
            R.mipmap.img_special_18,
            R.mipmap.img_special_19,
            R.mipmap.img_special_20,
            R.mipmap.img_special_21};

    private LinearLayout ll_special_top, ll_special_bottom, ll_special_mirror;
    /**
     * Last tile that gained focus; set in onFocusChange and not cleared when focus is lost, so
     * onKeyDown reads the most recently focused tile.
     */
    private RoundedImageView mCurFocusView;
    /**
     * Course names per tile; onKeyDown passes the first entry as the title and the whole row as
     * the name list.
     */
    private String[][] mCourseNames = new String[][]{
            {"状元大课堂"},//0
            {"必考点:"},//1
            {"人教版初中数学同步精选"},//2
            {"人教版初中化学同步精选"},//3
            {"初中地理同步精选"},//4
            {"必考点解析"},//5
            {"解题方法"},//6
            {"化学实验课"},//7
            {"单词", "语法"},//8
            {"初中语文作文指导"},//9
            {"初中语文经典课文赏析"},//10
            {"妙解教材"},//11
            {"英语同步说"}, //12
            {"人教版初中物理同步精选"}, //13
            {"初中政治同步精选"}, //14
            {"名师点津"}, //15
            {"必考点解析"},//16
            {"化学实验1课", "生物实验课"},//17
            {"实践与探知"},//18
            {"生物起源揭秘"},//19
            {"政治与经济文化发展"}//20
    };
    /**
     * Subject list per tile, null for most; only tiles 5 and 16 pass one.
     */
    private String[][] mCourseSubjects = new String[][]{
            null,//0
            null,//1
            null,//2
            null,//3
            null,//4
            {"英语", "物理"},//5
            null,//6
            null,//7
            null,//8
            null,//9
            null,//10
            null,//11
            null,//12
            null,//13
            null,//14
            null,//15
            {"语文"},//16
            null,//17
            null,//18
            null,//19
            null//20
    };
    private HorizontalScrollView scrollView;

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_special;
    }

    @Override
    protected void setUp(View rootView) {

        ll_special_top = rootView.findViewById(R.id.ll_special_top);
        ll_special_bottom = rootView.findViewById(R.id.ll_special_bottom);
        ll_special_mirror = rootView.findViewById(R.id.ll_special_mirror);
        scrollView = rootView.findViewById(R.id.scrollView);

        // Must run after the containers are looked up, because it reads and changes their layout
        // params, and before the loop below, which walks the list it fills.
        initData();
        for (int i = 0; i < listImageView.size(); i++) {
            listImageView.get(i).setOnKeyListener(rootViewKeyListener);
            listImageView.get(i).setOnFocusChangeListener(this);
        }
    }

    //初始化数据data
    private void initData() {
        listImageView = new ArrayList<>();
        int height = ScreenUtil.getHeight();
        int width = ScreenUtil.getWidth();
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) ll_special_top.getLayoutParams();
        // Top margin is 3.33% of the screen height; a 1080-pixel-high screen gives (int)35.964 =
        // 35 px.
        topParams.setMargins(0, (int) (height * 0.0333), 0, 0);
        ll_special_top.setLayoutParams(topParams);
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) ll_special_bottom.getLayoutParams();
        bottomParams.setMargins(0, ScreenUtil.dip2px(12), 0, 0);
        ll_special_bottom.setLayoutParams(bottomParams);
        LinearLayout.LayoutParams mirrorParams = (LinearLayout.LayoutParams) ll_special_mirror.getLayoutParams();
        mirrorParams.setMargins(ScreenUtil.dip2px(60), 0, 0, 0);
        ll_special_mirror.setLayoutParams(mirrorParams);

        // Top row, tiles 0 to 10. The first tile gets a 60dp left inset, the last gets a 12dp gap
        // plus a 60dp right inset so the scroll ends with padding, and the rest get a 12dp gap.
        for (int i = 0; i < 11; i++) {
            RoundedImageView imageView = new RoundedImageView(getActivity());
            imageView.setFocusable(true);
            imageView.setFocusableInTouchMode(true);
            imageView.setId(View.generateViewId());
            imageView.setFocusableInTouchMode(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setCornerRadius(ScreenUtil.dip2px(4));
            // Each tile is 28.3% of the screen width by 28.3% of the height; on 1920x1080 that is
            // (int)543.36 x (int)305.64 = 543 x 305 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * 0.283), (int) (height * 0.283));
            if (i == 0) {
                params.setMargins(ScreenUtil.dip2px(60), 0, 0, 0);
            } else if (i == 10) {
                params.setMargins(ScreenUtil.dip2px(12), 0, ScreenUtil.dip2px(60), 0);
            } else {
                params.setMargins(ScreenUtil.dip2px(12), 0, 0, 0);
            }
            imageView.setLayoutParams(params);
            ll_special_top.addView(imageView);
            listImageView.add(imageView);
            Glide.with(getActivity()).load(img[i]).into(imageView);
        }
        // Bottom row, tiles 11 to 20, with the same sizing and margin rule as the top row. It is
        // appended after the top row so list indices continue at 11.
        for (int i = 11; i < 21; i++) {
            RoundedImageView imageView = new RoundedImageView(getActivity());
            imageView.setFocusable(true);
            imageView.setFocusableInTouchMode(true);
            imageView.setId(View.generateViewId());
            imageView.setFocusableInTouchMode(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setCornerRadius(ScreenUtil.dip2px(4));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * 0.283), (int) (height * 0.283));
            if (i == 11) {
                params.setMargins(ScreenUtil.dip2px(60), 0, 0, 0);
            } else if (i == 20) {
                params.setMargins(ScreenUtil.dip2px(12), 0, ScreenUtil.dip2px(60), 0);
            } else {
                params.setMargins(ScreenUtil.dip2px(12), 0, 0, 0);
            }
            imageView.setLayoutParams(params);
            ll_special_bottom.addView(imageView);
            listImageView.add(imageView);
            Glide.with(getActivity()).load(img[i]).into(imageView);

        }
        // mirrored reflection of the bottom row
        for (int i = 11; i < 21; i++) {
            RoundedImageView imageView = new RoundedImageView(getActivity());
            imageView.setId(View.generateViewId());
            // Reflection tiles are never made focusable and are not added to listImageView, so
            // they get no listeners. Alpha 0.05 with scaleY -1 draws each one faint and flipped
            // vertically.
            imageView.setAlpha(0.05f);
            imageView.setScaleY(-1);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * 0.283), (int) (height * 0.283));
            // The first reflection has no left margin because ll_special_mirror itself carries the
            // 60dp left inset set above.
            if (i != 11) {
                params.setMargins(ScreenUtil.dip2px(12), 0, 0, 0);
            }
            imageView.setLayoutParams(params);
            ll_special_mirror.addView(imageView);
            Glide.with(getActivity()).load(img[i]).into(imageView);
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Marks this tab in the shared App.PERIOD as "0"; the synchronous-course tab sets "1".
            App.PERIOD = "0";
            // indexOf gives -1 while no tile has been focused yet (mCurFocusView null), and then
            // OK does nothing here.
            int index = listImageView.indexOf(mCurFocusView);
            if (index != -1) {
                // A non-empty "unionid" in the "db2" preferences counts as logged in; otherwise
                // the login screen opens. Focused tile 5, for example, starts SpecialActivity2
                // with title "必考点解析", the fixed header, names {"必考点解析"} and subjects {"英语","物理"}.
                if (!MySharedPreferencesUtils.getString("db2", "unionid", "").isEmpty()) {
                    SpecialActivity2.start(BaseApplication.get(), mCourseNames[index][0], "专题课堂", mCourseNames[index], mCourseSubjects[index]);
                } else {
                    startActivity(new Intent(getActivity(), Login2Activity.class));
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // On the first tile of either row, LEFT scrolls back to the start and is consumed.
            if (listImageView.get(0).hasFocus() || listImageView.get(11).hasFocus()) {
                scrollView.smoothScrollTo(0, 0);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // DOWN is consumed on any bottom-row tile, so focus stays on that row.
            if (listImageView.get(11).hasFocus() || listImageView.get(12).hasFocus() || listImageView.get(13).hasFocus() ||
                    listImageView.get(14).hasFocus() || listImageView.get(15).hasFocus() || listImageView.get(16).hasFocus() ||
                    listImageView.get(17).hasFocus() || listImageView.get(18).hasFocus() || listImageView.get(19).hasFocus() ||
                    listImageView.get(20).hasFocus()) {
                return true;
            }
        }
        // All other cases, including OK after a screen was started, go to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast relies on this listener being attached only to the RoundedImageView tiles, as
        // setUp does.
        RoundedImageView view = (RoundedImageView) v;
        if (hasFocus) {
            mCurFocusView = view;
            // Focus adds a white border of width 5 and grows the tile to 106% over 280 ms; losing
            // focus removes the border and scales back to 100%.
            view.setBorderWidth(5f);
            view.setBorderColor(Color.WHITE);
            view.animate().scaleY(1.06f).scaleX(1.06f).setDuration(280).start();
        } else {
            view.setBorderWidth(0f);
            view.animate().scaleY(1f).scaleX(1f).setDuration(280).start();
        }
    }

    private void cleanFocus() {
        for (int i = 0; i < listImageView.size(); i++) {
            listImageView.get(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, where requestFocus must run; assumes setUp has already filled
     * listImageView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EnterSuccess(AllFragmentNotification notification) {
        // Entering the tab (OK or DOWN on it), focus goes to the first tile.
        listImageView.get(0).requestFocus();
    }
}
