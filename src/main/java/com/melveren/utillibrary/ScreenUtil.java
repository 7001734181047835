/*
 * Reads screen geometry and sets window chrome: status and navigation bar heights from the
 * framework's dimension resources, display width and height, dp/px conversion, DPI, keep-screen-on
 * and a full-screen layout with a transparent status bar. Most methods reach resources through
 * BaseApplication.get(); getStatusBarHeight takes a Context, and getScreenDensityDpi reads system
 * resources.
 */
package com.melveren.utillibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melveren.utillibrary.base.BaseApplication;

/**
 * @ClassName: ScreenUtil
 * @Description: 操作屏幕工具类
 */

public class ScreenUtil {


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform defines no such dimension, and the height is
        // then reported as 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 获取屏幕宽度
     *
     * @return int
     */
    public static int getWidth() {
        WindowManager windowManager = (WindowManager) BaseApplication.get().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics on the default display gives the app-usable size, which can leave out system
        // decorations, whereas getHeight uses the real size.
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @return int
     */
    public static int getHeight() {
        WindowManager windowManager = (WindowManager) BaseApplication.get().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = 0;
        // API 17 and up read the real height, navigation bar included; API 14 to 16 call
        // getRawHeight by reflection and fall back to getMetrics if that throws; older levels
        // leave 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            screenHeight = realMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                screenHeight = dm.heightPixels;
            }
        }
        return screenHeight;
    }

    /**
     * dp 转成 px
     */
    public static int dip2px(float dpValue) {
        Resources resources = BaseApplication.get().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float scale = dm.density;
        // Adding 0.5 before the truncating cast rounds to nearest: 10 dp at density 2.75 is 27.5 +
        // 0.5, giving 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取虚拟按键的高度
     */
    public static int getNavBarHeight() {
        Resources resources = BaseApplication.get().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 屏幕密度DPI（120/160/240）
     */
    public static int getScreenDensityDpi(){
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
    /**
     * Value of px to value of dp.
     *
     * @return int
     */
    public static int px2dip(int pxValue) {
        Resources resources = BaseApplication.get().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // densityDpi / 160 equals the density factor; the cast truncates instead of rounding, so
        // 101 px at 320 dpi (scale 2.0) gives 50 dp.
        final float scale = dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return (int) (pxValue / scale);
    }
    /**
     * 使屏幕常亮
     */
    public static void keepScreenOn(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void fullActAndTransparentStatusBar(Window window, boolean isLightStatusBar, boolean isHideNavigation) {
        int baseUiFlags = 0;

        // Only this branch adds the navigation flags, hiding the navigation bar and letting layout
        // extend beneath it; both branches lay content out behind the status bar with stable
        // insets.
        if (isHideNavigation) {
            // 全屏并隐藏导航栏
            baseUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            // 布局延伸到状态栏下
            baseUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // The light flag, which switches status bar icons to dark, exists from API 23 (M), so it
        // is added only there.
        if (isLightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            baseUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // setSystemUiVisibility replaces the whole flag set, so flags set earlier on this decor
        // view are cleared.
        window.getDecorView().setSystemUiVisibility(baseUiFlags);
        // 将状态栏修改成透明色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
