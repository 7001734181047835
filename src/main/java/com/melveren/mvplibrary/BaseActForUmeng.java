package com.melveren.mvplibrary;

import androidx.fragment.app.FragmentActivity;

/**
 * 描述：页面基类，BaseActivity 继承它以使用 getSupportFragmentManager。
 * <p>
 * The Umeng SDK is set up in App through UMConfigure.init without choosing a page mode, so it runs
 * in the AUTO mode and records every Activity's resume and pause by itself. MobclickAgent's manual
 * onResume/onPause calls return at once in that mode, so this class adds no hooks.
 */
public abstract class BaseActForUmeng extends FragmentActivity {
}
