/*
 * Builds a TV-style grid of fifteen course cover tiles in two horizontally scrolling rows, plus a
 * faint, upside-down reflection of the lower row, and opens the course for the focused tile when
 * Enter or the D-pad center key is pressed. setUp finds the containers and calls initView, which
 * creates the tiles and fills listImageView; only after that are the key and focus listeners
 * attached. onFocusChange records the focused tile in mCurFocusView. onKeyDown then uses that
 * tile's position in listImageView to pick the row of mCourseNames, so both lists must keep the
 * same 0–14 order.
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

public class MicroFragment extends BaseFragment implements View.OnFocusChangeListener {

    private LinearLayout ll_special_bottom;
    private LinearLayout ll_special_top;
    private LinearLayout ll_special_mirror;
    /**
     * Holds the focusable tiles only, in order: indices 0–7 are the top row and 8–14 the bottom
     * row. The reflection tiles are never added here.
     */
    private List<RoundedImageView> listImageView;

    private HorizontalScrollView scrollView;

    /**
     * Holds the last tile that gained focus. It is not cleared when focus leaves, and it stays
     * null until the first focus change.
     */
    private RoundedImageView mCurFocusView;

    /**
     * Cover images by tile index; the reflection row reuses entries 8–14.
     */
    private int[] img = {
            R.mipmap.img_micro_1,
            R.mipmap.img_micro_2,
            R.mipmap.img_micro_3,
            R.mipmap.img_micro_4,
            R.mipmap.img_micro_5,
            R.mipmap.img_micro_6,
            R.mipmap.img_micro_7,
            R.mipmap.img_micro_8,
            R.mipmap.img_micro_9,
            R.mipmap.img_micro_10,
            R.mipmap.img_micro_11,
            R.mipmap.img_micro_12,
            R.mipmap.img_micro_13,
            R.mipmap.img_micro_14,
            R.mipmap.img_micro_15
    };

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_special;
    }

    @Override
    protected void setUp(View view) {
        ll_special_top = view.findViewById(R.id.ll_special_top);
        ll_special_bottom = view.findViewById(R.id.ll_special_bottom);
        ll_special_mirror = view.findViewById(R.id.ll_special_mirror);
        scrollView = view.findViewById(R.id.scrollView);
        // initView must run first because it creates listImageView, which the loop below walks.
        initView();

        for (int i = 0; i < listImageView.size(); i++) {
            listImageView.get(i).setOnKeyListener(rootViewKeyListener);
            listImageView.get(i).setOnFocusChangeListener(this);
        }
    }

    private void initView() {
        listImageView = new ArrayList<>();
        // Tile sizes and the top margin are fractions of the screen, so the layout scales with
        // resolution.
        final int sH = ScreenUtil.getHeight();
        final int sW = ScreenUtil.getWidth();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_special_top.getLayoutParams();
        // The top margin is about 3.33% of screen height; on a 1080-pixel-high screen, (int)(1080
        // * 0.0333) = 35 pixels.
        layoutParams.setMargins(0, (int) (sH * 0.0333), 0, 0);
        ll_special_top.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) ll_special_bottom.getLayoutParams();
        bottomParams.setMargins(0, ScreenUtil.dip2px(12), 0, 0);
        ll_special_bottom.setLayoutParams(bottomParams);

        LinearLayout.LayoutParams mirrorParams = (LinearLayout.LayoutParams) ll_special_mirror.getLayoutParams();
        // The reflection container carries the 60dp left inset itself, so its first tile needs no
        // margin to line up under the bottom row's first tile.
        mirrorParams.setMargins(ScreenUtil.dip2px(60), 0, 0, 0);
        ll_special_mirror.setLayoutParams(mirrorParams);

        //TOP
        for (int i = 0; i < 8; i++) {
            RoundedImageView iv_special = new RoundedImageView(getActivity());
            iv_special.setFocusable(true);
            iv_special.setFocusableInTouchMode(true);
            iv_special.setId(View.generateViewId());
            iv_special.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_special.setCornerRadius(ScreenUtil.dip2px(4f));
            // Each tile is 28.3% of screen width by 28.3% of screen height; on 1920x1080 that is
            // (int)543.36 = 543 by (int)305.64 = 305 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (sW * 0.283), (int) (sH * 0.283));
            // The first tile gets a 60dp leading inset, the last tile a 12dp gap plus a 60dp
            // trailing inset so the end of the scroll has padding, and the rest a 12dp gap.
            if (i == 0) {
                params.setMargins(ScreenUtil.dip2px(60), 0, 0, 0);
            } else if (i == 7) {
                params.setMargins(ScreenUtil.dip2px(12), 0, ScreenUtil.dip2px(60), 0);
            } else {
                params.setMargins(ScreenUtil.dip2px(12), 0, 0, 0);
            }
            iv_special.setLayoutParams(params);
            ll_special_top.addView(iv_special);
            listImageView.add(iv_special);
            Glide.with(getActivity()).load(img[i]).into(iv_special);
        }

        //BOTTOM
        for (int i = 8; i < 15; i++) {
            RoundedImageView iv_special = new RoundedImageView(getActivity());
            iv_special.setFocusable(true);
            iv_special.setFocusableInTouchMode(true);
            iv_special.setId(View.generateViewId());
            iv_special.setFocusableInTouchMode(true);
            iv_special.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_special.setCornerRadius(ScreenUtil.dip2px(4f));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (sW * 0.283), (int) (sH * 0.283));

            if (i == 8) {
                params.setMargins(ScreenUtil.dip2px(60), 0, 0, 0);
            } else if (i == 14) {
                params.setMargins(ScreenUtil.dip2px(12), 0, ScreenUtil.dip2px(60), 0);
            } else {
                params.setMargins(ScreenUtil.dip2px(12), 0, 0, 0);
            }
            iv_special.setLayoutParams(params);
            ll_special_bottom.addView(iv_special);
            listImageView.add(iv_special);
            Glide.with(getActivity()).load(img[i]).into(iv_special);
        }

        //MIRROR
        for (int i = 8; i < 15; i++) {
            RoundedImageView iv_special = new RoundedImageView(getActivity());
            iv_special.setId(View.generateViewId());
            iv_special.setAlpha(0.05f);
            iv_special.setScaleY(-1f);
            iv_special.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (sW * 0.283), (int) (sH * 0.283));

            if (i != 8) {
                params.setMargins(ScreenUtil.dip2px(12), 0, 0, 0);
            }
            iv_special.setLayoutParams(params);
            ll_special_mirror.addView(iv_special);
            Glide.with(getActivity()).load(img[i]).into(iv_special);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //确认键enter
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // PERIOD is set before the focus check, so it changes even when no tile is
                // focused.
                App.PERIOD = "3";

                // indexOf returns -1 when mCurFocusView is null or not a tile; then nothing opens,
                // but the key is still consumed.
                int index = listImageView.indexOf(mCurFocusView);
                if (index != -1) {
                    // An empty stored unionid is treated as not logged in, so the login screen
                    // opens instead of the course.
                    if (MySharedPreferencesUtils.getString("db2", "unionid", "").isEmpty()) {
                        startActivity(new Intent(getActivity(), Login2Activity.class));
                    } else {
                        // The first and only string in the tile's row becomes the title; for
                        // example, index 8 (the first bottom tile) passes mCourseNames[8].
                        SpecialActivity2.start(BaseApplication.get(), mCourseNames[index][0], "微课堂", mCourseNames[index]);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Pressing Left on the first tile of either row scrolls the view back to its start
                // and consumes the key.
                if (listImageView.get(0).hasFocus() || listImageView.get(8).hasFocus()) {
                    scrollView.smoothScrollTo(0, 0);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down is swallowed on any bottom-row tile (indices 8–14), so focus cannot move
                // below the bottom row.
                if (listImageView.get(8).hasFocus() || listImageView.get(9).hasFocus()
                        || listImageView.get(10).hasFocus() || listImageView.get(11).hasFocus()
                        || listImageView.get(12).hasFocus() || listImageView.get(13).hasFocus()
                        || listImageView.get(14).hasFocus()) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds one row per tile, in listImageView order: rows 0–7 match the top tiles and rows 8–14
     * the bottom tiles. Reordering either list breaks the index mapping used in onKeyDown.
     */
    private String[][] mCourseNames = new String[][]{
            {"微课堂3+1:初中语文"},
            {"微课堂3+1:初中英语"},
            {"微课堂3+1:初中化学"},
            {"微课堂3+1:初中历史"},
            {"微课堂3+1:初中地理"},
            {"微课堂1+1:初中科学"},
            {"微课堂1+1:初中数学"},
            {"微课堂1+1:初中英语"},
            {"微课堂3+1:初中数学"},
            {"微课堂3+1:初中物理"},
            {"微课堂3+1:初中生物"},
            {"微课堂3+1:初中政治"},
            {"微课堂1+1:初中化学"},
            {"微课堂1+1:初中历社"},
            {"微课堂1+1:初中物理"},
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because setUp attaches this listener only to the RoundedImageView tiles.
        RoundedImageView iv = (RoundedImageView) v;
        if (hasFocus) {
            mCurFocusView = iv;
            // A focused tile gets a white border of width 5 and grows to 106% over 280 ms. Losing
            // focus removes the border and scales the tile back to 100%.
            iv.setBorderWidth(5f);
            iv.setBorderColor(Color.WHITE);
            iv.animate().scaleY(1.06f).scaleX(1.06f).setDuration(280).start();
        } else {
            iv.setBorderWidth(0f);
            iv.animate().scaleY(1f).scaleX(1f).setDuration(280).start();

        }
    }


    /**
     * Runs on the main thread when an AllFragmentNotification is posted, and moves focus to the
     * first top-row tile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EnterSuccess(AllFragmentNotification notification) {
        listImageView.get(0).requestFocus();
    }
}
