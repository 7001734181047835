/*
 * Custom Dialog whose texts are stored by the chained setters and copied to the views only by
 * refreshView when show() runs. The views are found in onCreate, which Dialog runs on the first
 * show(). Button clicks go to a single OnClickBottomListener, and focus changes recolour the
 * button that gains or loses focus.
 */
package com.galnelio.primary.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galnelio.db.cztbpy.R;

/**
 * 通用提示弹窗：标题、内容、取消和确定两个按钮（setSingle(true) 时只有确定按钮）。
 * 各个 set 方法返回自身，可以链式调用，最后 show()；内容在每次 show() 时刷新，所以同一个弹窗可以反复使用。
 */
public class CommonDialog extends Dialog {
    // 按钮获得焦点和失去焦点时的背景色
    private static final int COLOR_FOCUSED = 0xFFF5A623;
    private static final int COLOR_NORMAL = 0xFF2E4D70;

    /**
     * Null until onCreate has run.
     */
    private TextView titleTv;
    private TextView messageTv;
    private TextView positiveBn;
    private TextView negativeBn;

    private String title;
    private String message;
    private String positive;
    private String negative;
    // 是否只显示一个按钮
    private boolean isSingle = false;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        // A transparent window background leaves only what the layout itself draws visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        titleTv = findViewById(R.id.dialog_title);
        messageTv = findViewById(R.id.dialog_message);
        positiveBn = findViewById(R.id.dialog_positive);
        negativeBn = findViewById(R.id.dialog_negtive);
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both buttons share this listener, so moving focus from 确定 to 取消 turns 确定 back to
                // COLOR_NORMAL and 取消 to COLOR_FOCUSED.
                v.setBackgroundColor(hasFocus ? COLOR_FOCUSED : COLOR_NORMAL);
            }
        };
        positiveBn.setOnFocusChangeListener(focusChangeListener);
        negativeBn.setOnFocusChangeListener(focusChangeListener);
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing; the dialog never dismisses itself, so
                // the listener has to call dismiss().
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        negativeBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegativeClick();
                }
            }
        });
    }

    @Override
    public void show() {
        // super.show() comes first because on the first call it runs onCreate, which finds the
        // views; calling refreshView before it would hit null TextViews.
        super.show();
        refreshView();
    }

    /**
     * 把设置的文字填到控件上，没设置按钮文字时用“确定”“取消”
     */
    private void refreshView() {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        // A null message sets empty text; the message view is never hidden.
        messageTv.setText(message);
        positiveBn.setText(!TextUtils.isEmpty(positive) ? positive : "确定");
        negativeBn.setText(!TextUtils.isEmpty(negative) ? negative : "取消");
        // setSingle(true) hides only 取消; 确定 keeps its text and listener.
        negativeBn.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        // 默认焦点在确定按钮上
        positiveBn.requestFocus();
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) for String arguments: it only stores the text for
     * the next show() and leaves the window title alone. As with the other setters, a change made
     * while the dialog is showing appears only at the next show().
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNegative(String negative) {
        this.negative = negative;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * 按钮点击回调
     */
    public interface OnClickBottomListener {
        /**
         * 点击确定按钮
         */
        void onPositiveClick();

        /**
         * 点击取消按钮
         */
        void onNegativeClick();
    }
}
