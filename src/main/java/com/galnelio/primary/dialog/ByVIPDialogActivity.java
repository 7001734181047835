/*
 * Shows a dialog-style activity sized to half the screen in each dimension, over a 60% dimmed
 * background. It has a back button that closes it and a request button that opens VIPActivity. The
 * dialog registers on the default EventBus in onCreate and unregisters in onDestroy, so any
 * EBNotification posted between the two closes it on the main thread. Title and buttons are placed
 * by top margins taken as fractions of display height.
 */
package com.galnelio.primary.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.activity.BaseActivity;
import com.galnelio.primary.activity.VIPActivity;
import com.galnelio.primary.eventbusbean.EBNotification;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ByVIPDialogActivity extends BaseActivity implements View.OnFocusChangeListener {
    private TextView back;
    private TextView request;
    private ImageView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to this
        // finished activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_by_v_i_p_dialog);
        //让Dialog占屏幕宽高的一半
        Window dialogWindow = this.getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        // The cast truncates, e.g. a 1080-pixel-high display gives a 540-pixel dialog.
        p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的一半
        p.width = (int) (d.getWidth() * 0.5); // 宽度设置为屏幕的一半
        dialogWindow.setLayout(p.width, p.height); // 设置生效
        this.back = findViewById(R.id.back);
        this.request = findViewById(R.id.request);
        back.setOnFocusChangeListener(this);
        request.setOnFocusChangeListener(this);

        title = findViewById(R.id.iv_title);
        // Starts D-pad focus on the request button.
        request.requestFocus();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ByVIPDialogActivity.this, VIPActivity.class);
                // This dialog is not finished here; it closes later through back or an
                // EBNotification.
                startActivity(intent);
            }
        });
        // With display height 1080 the title's top margin is 51 (51.84 truncated) and both buttons
        // get 363 (363.96 truncated).
        setImageView(title, 0, (int) (d.getHeight() * 0.048));
        setImageView(back, 0, (int) (d.getHeight() * 0.337));
        setImageView(request, 0, (int) (d.getHeight() * 0.337));
    }

    /**
     * Runs on the main thread whatever thread posts the event, so finish() is called from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Notification(EBNotification notification) {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied in onStart, so the 60% dim behind the window is set again each time the activity
        // becomes visible.
        params.dimAmount = 0.6f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public void HandlerListening(Message msg) {

    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.back: {
                    back.requestFocus();
                    break;
                }
                case R.id.request: {
                    request.requestFocus();
                    break;
                }

            }

        }

    }

    /**
     * The view's parent must use ConstraintLayout params or the cast throws. All four margins are
     * replaced, so right and bottom become 0, and the view is tagged "image".
     */
    private void setImageView(View view, int leftMargin, int topMargin) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(leftMargin, topMargin, 0, 0);
        view.setLayoutParams(lp);
        view.setTag("image");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
