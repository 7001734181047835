/*
 * Shows four grade tiles from the layout. When one is focused and OK is pressed, it opens the
 * resource screen with that grade's label, or the login screen if no user id is stored. setUp
 * gathers the tiles in order, attaches the shared key listener and the focus highlight, then sizes
 * them from the screen width. The list order fixes which label each tile sends.
 */
package com.galnelio.primary.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melveren.utillibrary.ScreenUtil;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.activity.Login2Activity;
import com.galnelio.primary.activity.ResourceActivity2;
import com.galnelio.primary.eventbusbean.AllFragmentNotification;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//同步课程
public class SynchronousFragment extends BaseFragment implements View.OnFocusChangeListener {
    /**
     * Tiles in the order 0–3 that onKeyDown maps to grade labels; this order must match the label
     * chain there.
     */
    private List<RoundedImageView> mViewList;

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_synchronous;
    }

    @Override
    protected void setUp(View rootView) {
        mViewList = new ArrayList<>();
        mViewList.add(rootView.findViewById(R.id.riv_sync_one));
        mViewList.add(rootView.findViewById(R.id.riv_sync_two));
        mViewList.add(rootView.findViewById(R.id.riv_sync_three));
        mViewList.add(rootView.findViewById(R.id.riv_sync_four));

        for (RoundedImageView view : mViewList) {
            view.setOnKeyListener(rootViewKeyListener);
            view.setOnFocusChangeListener(this);
        }
        initViewSize();
    }

    private void initViewSize() {

        // Splits the width left after 156dp of insets into four equal columns and scales by
        // 1272/800, with integer division at each step. At width 1920 and 234 px for 156dp: 1686/4
        // = 421, then 421*1272/800 = 669.
        int height = (ScreenUtil.getWidth() - ScreenUtil.dip2px(156)) / 4 * 1272 / 800;
        // Top margin is 8% of that height, 53 px in the example.
        int topMargin = (int) (0.08 * height);

        for (RoundedImageView item : mViewList) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) item.getLayoutParams();
            params.height = height;
            params.topMargin = topMargin;
            item.setLayoutParams(params);
        }

    }


    @Override
    public void onFocusChange(View view, boolean b) {
        Log.d(TAG, "onFocusChange() called with: view = [" + view + "], b = [" + b + "]");
        RoundedImageView viewItem = (RoundedImageView) view;
        if (b) {
            hasFocus(viewItem);
        } else {
            loseFocus(viewItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Set on every OK press, even when no tile has focus.
            App.PERIOD = "1";
            // Finds the focused tile; the first match handles the key and consumes it, whether the
            // resource screen or the login screen opens.
            for (int i = 0; i < mViewList.size(); i++) {
                Log.i(TAG, "onKeyDown: " + mViewList.get(i).hasFocus());
                if (mViewList.get(i).hasFocus()) {
                    if (!MySharedPreferencesUtils.getString("db2", "unionid", "").isEmpty()) {
                        Intent intent = new Intent(getActivity(), ResourceActivity2.class);
                        // The tile's index picks the grade label sent as the "p1" extra.
                        if (i == 0) intent.putExtra("p1", "七年级");
                        else if (i == 1) intent.putExtra("p1", "八年级");
                        else if (i == 2) intent.putExtra("p1", "九年级");
                        else if (i == 3) intent.putExtra("p1", "五四制");
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), Login2Activity.class));
                    }
                    return true;
                }
            }
        }
        // Reached when no tile has focus or the key is not OK.
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EnterSuccess(AllFragmentNotification notification) {
        // Moves focus to the first grade tile; needs setUp to have run.
        mViewList.get(0).requestFocus();
    }

    /**
     * Same highlight as the special tab: white border of width 5 and a 280 ms grow to 106%, undone
     * by loseFocus.
     */
    private void hasFocus(RoundedImageView view) {
        view.setBorderWidth(5f);
        view.setBorderColor(Color.WHITE);
        view.animate().scaleY(1.06f).scaleX(1.06f).setDuration(280).start();
    }

    private void loseFocus(RoundedImageView view) {
        view.setBorderWidth(0f);
        view.animate().scaleY(1f).scaleX(1f).setDuration(280).start();
    }
}
