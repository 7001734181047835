/*
 * Confirms logging out in a half-screen dimmed dialog that states today's study time, measured
 * from the App's recorded start time. Back closes the dialog. Request calls Http.logout with
 * App.TOKEN, and on either callback it clears four stored keys in "db2", empties App.TOKEN, shows
 * "退出成功", posts LoginOutEventBus and finishes. The failure path moves its work onto the UI thread
 * with runOnUiThread, while the response path sends its toast as a handler message.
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
import com.galnelio.primary.App;
import com.galnelio.primary.activity.BaseActivity;
import com.galnelio.primary.eventbusbean.LoginOutEventBus;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.LogCallBack;
import com.galnelio.primary.utils.CustomToast;
import com.galnelio.primary.utils.MySharedPreferencesUtils;
import com.galnelio.primary.utils.TimeProcessingUtil;

import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class LoginOutActivity extends BaseActivity implements View.OnFocusChangeListener {
    private TextView back;
    private TextView request;
    private TextView title;
    private ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_out);
        //让Dialog占屏幕宽高的一半
        Window dialogWindow = this.getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的一半
        p.width = (int) (d.getWidth() * 0.5); // 宽度设置为屏幕的一半
        dialogWindow.setLayout(p.width, p.height); // 设置生效
        this.back = findViewById(R.id.back);
        this.request = findViewById(R.id.request);
        title = findViewById(R.id.title);
        img = findViewById(R.id.img);
        back.setOnFocusChangeListener(this);
        request.setOnFocusChangeListener(this);

        // Elapsed milliseconds since App's start time; timeParseMin turns this into text and "分钟"
        // is appended.
        long time = System.currentTimeMillis() - App.getInstance().getStartTime();
        String timeParseMin = TimeProcessingUtil.timeParseMin(time) + "分钟";
        title.setText("您今天已学习" + timeParseMin + "\n 确定退出账号吗？");
        // Margins are fractions of display height, e.g. 1080 gives 51 for the image and 363 for
        // both buttons.
        setImageView(img, 0, (int) (d.getHeight() * 0.048));
        setImageView(back, 0, (int) (d.getHeight() * 0.337));
        setImageView(request, 0, (int) (d.getHeight() * 0.337));
        // Unlike the other dialogs, focus starts on back, so pressing Enter straight away cancels
        // rather than logs out.
        back.requestFocus();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout completes locally whether the request fails or succeeds, so the session
                // is always cleared once either callback runs.
                Http.logout(App.TOKEN, new LogCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Wrapped in runOnUiThread so the toast and finish run on the UI thread
                        // whichever thread delivers the failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stored values are overwritten with empty strings, not removed.
                                MySharedPreferencesUtils.putString("db2", "unionid", "");
                                MySharedPreferencesUtils.putString("db2", "openid", "");
                                MySharedPreferencesUtils.putString("db2", "nickname", "");
                                MySharedPreferencesUtils.putString("db2", "token", "");
                                CustomToast.showToast(LoginOutActivity.this, "退出成功");
                                App.TOKEN = "";
                                EventBus.getDefault().post(new LoginOutEventBus());
                                finish();

                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, int code, String string) {
                        MySharedPreferencesUtils.putString("db2", "unionid", "");
                        MySharedPreferencesUtils.putString("db2", "openid", "");
                        MySharedPreferencesUtils.putString("db2", "nickname", "");
                        MySharedPreferencesUtils.putString("db2", "token", "");
                        App.TOKEN = "";
                        // The toast goes through the base class handler as a message instead of
                        // being shown directly from this callback.
                        handler.sendMessage(setToastMessage("退出成功"));
                        // Subscribers to LoginOutEventBus learn of the logout before this dialog
                        // closes.
                        EventBus.getDefault().post(new LoginOutEventBus());
                        finish();
                    }

                    @Override
                    public void refresh() {

                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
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
     * Needs a ConstraintLayout parent; right and bottom margins become 0 and the view is tagged
     * "image".
     */
    private void setImageView(View view, int leftMargin, int topMargin) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(leftMargin, topMargin, 0, 0);
        view.setLayoutParams(lp);
        view.setTag("image");
    }
}
