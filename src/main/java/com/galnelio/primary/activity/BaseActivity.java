/*
 * Base for full-screen activities. onCreate removes the title bar, sets the fullscreen flag,
 * registers the activity with ActivityCollector and creates a MainHandler. onDestroy drops pending
 * messages and unregisters it. Every message the handler receives reaches the subclass through
 * HandlerListening. A message built by setToastMessage shows a toast first, because MainHandler
 * checks arg1 against TOAST_MSG.
 */
package com.galnelio.primary.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.melveren.mvplibrary.BaseActForUmeng;
import com.galnelio.primary.utils.ActivityCollector;
import com.galnelio.primary.utils.CustomToast;

import java.lang.ref.WeakReference;

/**
 * 描述：基类
 */

public abstract class BaseActivity extends BaseActForUmeng {

    protected final String TAG = "DEBUG_APP_" + getClass().getSimpleName();
    protected MainHandler handler;
    public static final int TOAST_MSG = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before content is added, so subclasses must call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityCollector.addActivity(this);
        //所有继承BaseActivity的页面都添加Handler消息机制以实现异步刷新页面
        handler = new MainHandler(this);
    }


    //静态内部类防止内存泄漏
    public static class MainHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while messages are still queued;
         * handleMessage then drops them.
         */
        WeakReference<BaseActivity> activityRef;

        MainHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            BaseActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // The toast marker is kept in arg1, not what, so a message can carry a toast and still
            // reach HandlerListening with its own what.
            if (msg.arg1 == TOAST_MSG) {
                CustomToast.showToast(activity, msg.obj.toString());
            }
            // Runs for every message, toast messages included.
            activity.HandlerListening(msg);
        }
    }

    /**
     * 拓展好handler，子类重写这个方法，即可更新ui
     *
     * @param msg 详细，请搜索setToastMessage
     */
    public void HandlerListening(Message msg) {
    }


    /**
     * 拓展Message对象，这样只要用handler发送setToastMessage返回的消息即可显示Toast
     *
     * @param message 传递
     * @return message
     */
    public Message setToastMessage(String message) {
        Message msg = Message.obtain();
        msg.arg1 = TOAST_MSG;
        msg.obj = message;
        return msg;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued messages and posted runnables, so none are delivered after destruction.
        handler.removeCallbacksAndMessages(null);
        ActivityCollector.removeActivity(this);
    }

}
