/*
 * Shows a half-screen exit-confirmation dialog over a 60% dimmed background. Focus starts on the
 * request button. Back closes only this dialog, while request calls ActivityCollector.finishAll.
 * Title and buttons are positioned by top margins taken as fractions of display height.
 */
package com.galnelio.primary.dialog;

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
import com.galnelio.primary.utils.ActivityCollector;

public class FinishDialogActivity extends BaseActivity implements View.OnFocusChangeListener {
    private TextView back;
    private TextView request;
    private ImageView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_dialog);
        //让Dialog占屏幕宽高的一半
        Window dialogWindow = this.getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // E.g. a 1920x1080 display gives a 960x540 dialog, with both values truncated by the cast.
        p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的一半
        p.width = (int) (d.getWidth() * 0.5); // 宽度设置为屏幕的一半
        dialogWindow.setLayout(p.width, p.height); // 设置生效
        this.back = findViewById(R.id.back);
        this.request = findViewById(R.id.request);
        title = findViewById(R.id.title);
        back.setOnFocusChangeListener(this);
        request.setOnFocusChangeListener(this);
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
                // Calls ActivityCollector.finishAll instead of finish() on this dialog alone.
                ActivityCollector.finishAll();
            }
        });
        // For display height 1080: title top 51 and buttons top 363, each truncated from 51.84 and
        // 363.96.
        setImageView(title, 0, (int) (d.getHeight() * 0.048));
        setImageView(back, 0, (int) (d.getHeight() * 0.337));
        setImageView(request, 0, (int) (d.getHeight() * 0.337));
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Set in onStart, so the dim is reapplied each time the dialog becomes visible.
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
     * Needs a ConstraintLayout parent or the cast throws. Right and bottom margins are zeroed and
     * the view is tagged "image".
     */
    private void setImageView(View view, int leftMargin, int topMargin) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(leftMargin, topMargin, 0, 0);
        view.setLayoutParams(lp);
        view.setTag("image");
    }
}
