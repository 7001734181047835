/*
 * Base for layout-backed fragments: onCreateView makes the window background transparent,
 * registers with the default EventBus, and inflates getLayoutViewId only while mRootView is null,
 * so setUp runs once and later calls return the cached view. Key-down events on the root view go
 * to onKeyDown, and onDestroy unregisters from EventBus.
 */
package com.galnelio.primary.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galnelio.primary.eventbusbean.AllFragmentNotification;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
对所有Fragment的封装，主要有两个作用：
一、方便Fragment加载布局。
二、对TV输入的按键进行监听
*/
public abstract class BaseFragment extends Fragment{
    protected View mRootView = null;
    /**
     * getClass runs on the instance, so the tag is the concrete subclass name, not BaseFragment.
     */
    protected final String TAG =  getClass().getSimpleName();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//这句话，可以去除掉最外面默认的背景
        // onCreateView can run again for the same instance, and EventBus rejects a second
        // registration of one subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//EventBus的注册
        }
        if (mRootView == null) {
            // attachToRoot is false because the fragment system adds the returned view to the
            // container itself.
            mRootView = inflater.inflate(getLayoutViewId(), container, false);
            mRootView.setOnKeyListener(rootViewKeyListener);
            setUp(mRootView);
        }
        return mRootView;
    }
    protected View.OnKeyListener rootViewKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Key-up and other actions return false, so a key is consumed only when onKeyDown
            // returns true on key-down.
            return KeyEvent.ACTION_DOWN == event.getAction() &&BaseFragment.this.onKeyDown(keyCode, event);
        }
    };
    protected abstract int getLayoutViewId();
    protected abstract void setUp(View view);
    @Override
    public  void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Done in onDestroy, so the fragment stays subscribed across view recreation until the
        // fragment itself is destroyed.
        EventBus.getDefault().unregister(this);//解除EventBus的注册
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    public void onMyHolderActivityDestroyed(){}
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Notification(AllFragmentNotification notification){//用于通知各个Fragment进行操作。
    }
}
