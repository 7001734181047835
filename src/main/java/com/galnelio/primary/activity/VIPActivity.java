/*
 * Shows a membership purchase screen with four plan cards (year, half-year, quarter, month), loads
 * their prices and runs the order-and-pay flow. onCreate sizes every view from the screen
 * dimensions, marks the year card as selected, then calls initPrice, whose network callback posts
 * the plan list to MainHandler; the handler fills priceArray, the price texts and App.VIPID by
 * slot. Pressing center or enter on a focused card turns that slot into a PayBean, posts it as an
 * order in getQR and opens the pay SDK's activity for a result. When that result reports success,
 * MyRunnable posts a message every 3 seconds so the handler calls getStatus until the order status
 * is "3"; the handler then refreshes the expiry, posts a Login event, stops polling and finishes
 * with result 1.
 */
package com.galnelio.primary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.bean.Login;
import com.galnelio.primary.bean.PayBean;
import com.galnelio.primary.dialog.VIPSuccessActivity;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.LogCallBack;
import com.galnelio.primary.utils.CustomToast;
import com.galnelio.primary.utils.DateUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

/**
 * 会员页面
 */
public class VIPActivity extends BaseActivity implements View.OnFocusChangeListener {
    /**
     * textView holds the page title and textView2 the subscription status line; textView4, 7, 10
     * and 13 show each plan's price and textView5, 8, 11 and 14 its struck-through original price,
     * reached through priceViews and originalPriceViews.
     */
    private TextView textView,textView2,textView3,textView4,textView5,textView6,textView7,textView8,textView9,textView10,textView11,textView12,textView13,textView14,textView15;
    /**
     * Set from the notifyUrl of the order response in getQR; here it is only logged.
     */
    private String url;
    private List<TextView> priceViews=new ArrayList<>();//填充一年,半年...的价格
    private List<TextView> originalPriceViews=new ArrayList<>();//填充中划线的价格
    /**
     * The four focusable plan cards in slot order year, half-year, quarter, month; onFocusChange
     * and onKeyDown both key on them in that order.
     */
    private RoundedImageView year, bannian, threeMouth, Mouth;
    /**
     * one to four are the indicator images under the cards, in the same slot order; only the one
     * under the selected card is visible, and it gets the larger bottom margin.
     */
    private ImageView one, two, three, four,img1080,imgFree,imgNew;//根据页面元素的选中状态来判断显示哪个视图
    private TextView tv_1080,tv_free,tv_new;
    /**
     * Filled in initData from the display metrics; every margin in this class is a fraction of
     * these, so they must be set before hasFocus, loseFocus or their year variants run.
     */
    int width, height;//屏幕宽高
    /**
     * Plan code fragments in slot order; the handler tests each server item's code against these
     * by substring, so index j here decides which card shows that plan.
     */
    private String[] planCodes={"G_SE_DB_2Y","G_SE_DB_2H","G_SE_DB_2Q","G_SE_DB_2M"};
    /**
     * Null until the first successful price response is handled; after that it holds four slots of
     * plan JSON, one per card. onKeyDown treats null as prices not yet loaded and retries.
     */
    private JSONObject[] priceArray;
    private VIPActivity.MainHandler handler;
    /**
     * Order id from the latest getQR response; message 2 passes it to getStatus. It is written on
     * the OkHttp callback thread and read on the main thread.
     */
    private String consumeId;
    /**
     * Created and shown only in onActivityResult after the pay screen reports success; message 5
     * dismisses it.
     */
    ProgressDialog pd;
    /**
     * Loop flag for MyRunnable's polling; cleared on payment success and in onDestroy, which ends
     * the loop after its current sleep.
     */
    private boolean isRunning = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v_i_p);
        // The handler must exist before initPrice runs, since the price callback posts to it; it
        // is created on the main thread, so handleMessage runs there and may touch views.
        handler=new MainHandler(this);
        // initView must come before initData, because initData reads the layout params of the
        // views found there.
        initView();
        initData();
        // The order here must match planCodes and the slot order of priceArray. The handler fills
        // entry m of each list.
        priceViews.add(textView4);
        priceViews.add(textView7);
        priceViews.add(textView10);
        priceViews.add(textView13);
        originalPriceViews.add(textView5);
        originalPriceViews.add(textView8);
        originalPriceViews.add(textView11);
        originalPriceViews.add(textView14);
        // The focus listener in initView is attached after year.requestFocus, so this sets by hand
        // the same state onFocusChange gives for the year card.
        one.setVisibility(View.VISIBLE);//年会员默认选中
        two.setVisibility(View.INVISIBLE);
        three.setVisibility(View.INVISIBLE);
        four.setVisibility(View.INVISIBLE);
        hasFocusByYear(one);
        loseFocus(two);
        loseFocus(three);
        loseFocus(four);
        // The price request is sent after priceViews and originalPriceViews are filled, because the
        // handler writes into them by index.
        initPrice();
    }

    /**
     * Looks up every view in activity_v_i_p, gives the year card the initial focus, and registers
     * this activity as the focus listener of the four cards and of nothing else.
     */
    private void initView() {
        textView = findViewById(R.id.textView);
        textView2 = findViewById(R.id.textView2);
        year = findViewById(R.id.year);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        bannian = findViewById(R.id.bannian);
        textView6 = findViewById(R.id.textView6);
        textView7 = findViewById(R.id.textView7);
        textView8 = findViewById(R.id.textView8);
        threeMouth = findViewById(R.id.threeMouth);
        textView9 = findViewById(R.id.textView9);
        textView10 = findViewById(R.id.textView10);
        textView11 = findViewById(R.id.textView11);
        Mouth = findViewById(R.id.Mouth);
        textView12 = findViewById(R.id.textView12);
        textView13 = findViewById(R.id.textView13);
        textView14 = findViewById(R.id.textView14);
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        four = findViewById(R.id.four);

        textView15=findViewById(R.id.textView15);
        img1080=findViewById(R.id.img1080);
        tv_1080=findViewById(R.id.tv_1080);
        imgFree=findViewById(R.id.imgFree);
        tv_free=findViewById(R.id.tv_free);
        imgNew=findViewById(R.id.imgNew);
        tv_new=findViewById(R.id.tv_new);
        year.requestFocus();//默认获取焦点
        year.setOnFocusChangeListener(this);
        bannian.setOnFocusChangeListener(this);
        threeMouth.setOnFocusChangeListener(this);
        Mouth.setOnFocusChangeListener(this);

    }

    /**
     * Reads the display size into width and height, then sets each view's margins as a fraction of
     * them so the layout scales with the screen; on a 1920x1080 display the year card gets a left
     * margin of (int)(1920*0.0625)=120 px and a top margin of (int)(1080*0.0759)=81 px.
     */
    private void initData() {
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;
        // Each cast assumes the view's parent is a ConstraintLayout; any other parent makes this
        // line throw ClassCastException.
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        layoutParams1.setMargins(0, (int) (height * 0.0833), 0, 0);
        textView.setLayoutParams(layoutParams1);

        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) textView2.getLayoutParams();
        layoutParams2.setMargins(0, (int) (height * 0.0481), 0, 0);
        textView2.setLayoutParams(layoutParams2);

        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) year.getLayoutParams();
        layoutParams3.setMargins((int) (width * 0.0625), (int) (height * 0.0759), 0, 0);
        year.setLayoutParams(layoutParams3);

        ConstraintLayout.LayoutParams layoutParams4 = (ConstraintLayout.LayoutParams) textView3.getLayoutParams();
        layoutParams4.setMargins(0, (int) (height * 0.0685), 0, 0);
        textView3.setLayoutParams(layoutParams4);

        ConstraintLayout.LayoutParams layoutParams5 = (ConstraintLayout.LayoutParams) textView4.getLayoutParams();
        layoutParams5.setMargins(0, (int) (height * 0.0333), 0, 0);
        textView4.setLayoutParams(layoutParams5);

        ConstraintLayout.LayoutParams layoutParams6 = (ConstraintLayout.LayoutParams) textView5.getLayoutParams();
        layoutParams6.setMargins(0, (int) (height * 0.0167), 0, 0);
        textView5.setLayoutParams(layoutParams6);

        ConstraintLayout.LayoutParams layoutParams7 = (ConstraintLayout.LayoutParams) bannian.getLayoutParams();
        layoutParams7.setMargins((int) (width * 0.05), (int) (height * 0.0759), 0, 0);
        bannian.setLayoutParams(layoutParams7);

        ConstraintLayout.LayoutParams layoutParams8 = (ConstraintLayout.LayoutParams) textView6.getLayoutParams();
        layoutParams8.setMargins(0, (int) (height * 0.0685), 0, 0);
        textView6.setLayoutParams(layoutParams8);

        ConstraintLayout.LayoutParams layoutParams9 = (ConstraintLayout.LayoutParams) textView7.getLayoutParams();
        layoutParams9.setMargins(0, (int) (height * 0.0333), 0, 0);
        textView7.setLayoutParams(layoutParams9);

        ConstraintLayout.LayoutParams layoutParams10 = (ConstraintLayout.LayoutParams) textView8.getLayoutParams();
        layoutParams10.setMargins(0, (int) (height * 0.0167), 0, 0);
        textView8.setLayoutParams(layoutParams10);

        // Indicators are positioned from the bottom: the selected one uses a bottom margin of
        // 0.3556 of the height and unselected ones 0.3156, the same values the hasFocus and
        // loseFocus helpers apply later.
        ConstraintLayout.LayoutParams layoutParams11 = (ConstraintLayout.LayoutParams) one.getLayoutParams();
        layoutParams11.setMargins((int) (width * 0.05), 0, 0, (int) (height * 0.3556));
        one.setLayoutParams(layoutParams11);

        ConstraintLayout.LayoutParams layoutParams12 = (ConstraintLayout.LayoutParams) two.getLayoutParams();
        layoutParams12.setMargins((int) (width * 0.025), 0, 0, (int) (height * 0.3556));
        two.setLayoutParams(layoutParams12);

        ConstraintLayout.LayoutParams layoutParams13 = (ConstraintLayout.LayoutParams) threeMouth.getLayoutParams();
        layoutParams13.setMargins((int) (width * 0.05), (int) (height * 0.0759), 0, 0);
        threeMouth.setLayoutParams(layoutParams13);

        ConstraintLayout.LayoutParams layoutParams14 = (ConstraintLayout.LayoutParams) textView9.getLayoutParams();
        layoutParams14.setMargins(0, (int) (height * 0.0685), 0, 0);
        textView9.setLayoutParams(layoutParams14);

        ConstraintLayout.LayoutParams layoutParams15 = (ConstraintLayout.LayoutParams) textView10.getLayoutParams();
        layoutParams15.setMargins(0, (int) (height * 0.0333), 0, 0);
        textView10.setLayoutParams(layoutParams15);

        ConstraintLayout.LayoutParams layoutParams16 = (ConstraintLayout.LayoutParams) textView11.getLayoutParams();
        layoutParams16.setMargins(0, (int) (height * 0.0167), 0, 0);
        textView11.setLayoutParams(layoutParams16);

        ConstraintLayout.LayoutParams layoutParams17 = (ConstraintLayout.LayoutParams) three.getLayoutParams();
        layoutParams17.setMargins((int) (width * 0.025), 0, 0, (int) (height * 0.3556));
        three.setLayoutParams(layoutParams17);

        ConstraintLayout.LayoutParams layoutParams18 = (ConstraintLayout.LayoutParams) Mouth.getLayoutParams();
        layoutParams18.setMargins((int) (width * 0.05), (int) (height * 0.0759), 0, 0);
        Mouth.setLayoutParams(layoutParams18);

        ConstraintLayout.LayoutParams layoutParams19 = (ConstraintLayout.LayoutParams) textView12.getLayoutParams();
        layoutParams19.setMargins(0, (int) (height * 0.0685), 0, 0);
        textView12.setLayoutParams(layoutParams19);

        ConstraintLayout.LayoutParams layoutParams20 = (ConstraintLayout.LayoutParams) textView13.getLayoutParams();
        layoutParams20.setMargins(0, (int) (height * 0.0333), 0, 0);
        textView13.setLayoutParams(layoutParams20);

        ConstraintLayout.LayoutParams layoutParams21 = (ConstraintLayout.LayoutParams) textView14.getLayoutParams();
        layoutParams21.setMargins(0, (int) (height * 0.0167), 0, 0);
        textView14.setLayoutParams(layoutParams21);

        ConstraintLayout.LayoutParams layoutParams22 = (ConstraintLayout.LayoutParams) four.getLayoutParams();
        layoutParams22.setMargins((int) (width * 0.025), 0, 0, (int) (height * 0.3556));
        four.setLayoutParams(layoutParams22);

        ConstraintLayout.LayoutParams layoutParams23 = (ConstraintLayout.LayoutParams) textView15.getLayoutParams();
        layoutParams23.setMargins(0, 0, 0, (int) (height * 0.241));
        textView15.setLayoutParams(layoutParams23);

        ConstraintLayout.LayoutParams layoutParams24 = (ConstraintLayout.LayoutParams) img1080.getLayoutParams();
        // img1080, imgFree and imgNew sit at 0.3645, 0.4833 and 0.602 of the width along the
        // bottom, each with its label 0.0185 of the height below it.
        layoutParams24.setMargins((int) (width * 0.3645), 0, 0, (int) (height * 0.124));
        img1080.setLayoutParams(layoutParams24);

        ConstraintLayout.LayoutParams layoutParams25 = (ConstraintLayout.LayoutParams) tv_1080.getLayoutParams();
        layoutParams25.setMargins(0, (int) (height * 0.0185), 0, 0);
        tv_1080.setLayoutParams(layoutParams25);

        ConstraintLayout.LayoutParams layoutParams26 = (ConstraintLayout.LayoutParams) imgFree.getLayoutParams();
        layoutParams26.setMargins((int) (width * 0.4833), 0, 0, (int) (height * 0.124));
        imgFree.setLayoutParams(layoutParams26);

        ConstraintLayout.LayoutParams layoutParams27 = (ConstraintLayout.LayoutParams) tv_free.getLayoutParams();
        layoutParams27.setMargins(0, (int) (height * 0.0185), 0, 0);
        tv_free.setLayoutParams(layoutParams27);

        ConstraintLayout.LayoutParams layoutParams28 = (ConstraintLayout.LayoutParams) imgNew.getLayoutParams();
        layoutParams28.setMargins((int) (width * 0.602), 0, 0, (int) (height * 0.124));
        imgNew.setLayoutParams(layoutParams28);

        ConstraintLayout.LayoutParams layoutParams29 = (ConstraintLayout.LayoutParams) tv_new.getLayoutParams();
        layoutParams29.setMargins(0, (int) (height * 0.0185), 0, 0);
        tv_new.setLayoutParams(layoutParams29);


        // ISVIP and VIPTIME are read once here. refreshVipExpiry overwrites both texts after a
        // payment.
        if(App.ISVIP){
            textView2.setText(App.VIPTIME);
            textView.setText("续费套餐");
        }else {
            textView2.setText("您尚未订购任何套餐");
            textView.setText("套餐订购");
        }
    }


    //重新获取会员到期时间并刷新页面
    private void refreshVipExpiry() {
        // Fetches the user's goods with empty arguments; for each item whose goodsId equals one of
        // the four App.VIPID entries, it stores beginAt and endAt in GoodsManager, so with several
        // matches the last one in the array wins. The failure and refresh callbacks do nothing,
        // leaving the page text unchanged.
        Http.getGoods("", "", new LogCallBack() {
            @Override
            public void refresh() {
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, int code, String result) {
                JSONArray jsonArray = JSONArray.parseArray(result);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // goodsId is read as an int and turned back into a string to compare with the
                    // ids bindVIPMenu stored; an absent goodsId reads as 0 through getIntValue.
                    if (App.VIPID[0].equals(String.valueOf(jsonObject.getIntValue("goodsId")))||
                            App.VIPID[1].equals(String.valueOf(jsonObject.getIntValue("goodsId")))||
                            App.VIPID[2].equals(String.valueOf(jsonObject.getIntValue("goodsId")))||
                            App.VIPID[3].equals(String.valueOf(jsonObject.getIntValue("goodsId")))) {
                        GoodsManager.setBeginAt(jsonObject.getString("beginAt"));
                        GoodsManager.setEndAt(jsonObject.getString("endAt"));
                    }
                }
                // The text and ISVIP updates are posted with runOnUiThread so they run on the main
                // thread whatever thread delivers this callback.
                VIPActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // calculateDate on GoodsManager.end gives the remaining days shown in
                            // the text, and the same value decides ISVIP: 0 or fewer days marks
                            // the user as not VIP while the text still shows that number. A
                            // ParseException skips all three updates.
                            String content = "套餐剩余："+DateUtils.calculateDate(GoodsManager.end)+"天";
                            textView2.setText(content);
                            textView.setText("续费套餐");
                            if(DateUtils.calculateDate(GoodsManager.end)>0){
                                App.ISVIP=true;
                            }else {
                                App.ISVIP=false;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * hasFocus is not checked, so a card that loses focus redraws the group as if it were selected
     * too; what stays on screen is whichever card's call came last. Each case shows only its own
     * indicator, raises it, lowers the other three and gives only its own card the highlighted
     * background.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.year:
                one.setVisibility(View.VISIBLE);
                two.setVisibility(View.INVISIBLE);
                three.setVisibility(View.INVISIBLE);
                four.setVisibility(View.INVISIBLE);
                hasFocusByYear(one);
                loseFocus(two);
                loseFocus(three);
                loseFocus(four);
                year.setBackground(getResources().getDrawable(R.mipmap.vip_y));
                bannian.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                threeMouth.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                Mouth.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                break;
            case R.id.bannian:
                one.setVisibility(View.INVISIBLE);
                two.setVisibility(View.VISIBLE);
                three.setVisibility(View.INVISIBLE);
                four.setVisibility(View.INVISIBLE);
                loseFocusByYear(one);
                hasFocus(two);
                loseFocus(three);
                loseFocus(four);
                year.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                bannian.setBackground(getResources().getDrawable(R.mipmap.vip_h));
                threeMouth.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                Mouth.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                break;
            case R.id.threeMouth:
                one.setVisibility(View.INVISIBLE);
                two.setVisibility(View.INVISIBLE);
                three.setVisibility(View.VISIBLE);
                four.setVisibility(View.INVISIBLE);
                loseFocusByYear(one);
                loseFocus(two);
                hasFocus(three);
                loseFocus(four);
                year.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                bannian.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                threeMouth.setBackground(getResources().getDrawable(R.mipmap.vip_q));
                Mouth.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                break;
            case R.id.Mouth:
                one.setVisibility(View.INVISIBLE);
                two.setVisibility(View.INVISIBLE);
                three.setVisibility(View.INVISIBLE);
                four.setVisibility(View.VISIBLE);
                loseFocusByYear(one);
                loseFocus(two);
                loseFocus(three);
                hasFocus(four);
                year.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                bannian.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                threeMouth.setBackground(getResources().getDrawable(R.drawable.vip_bg));
                Mouth.setBackground(getResources().getDrawable(R.mipmap.vip_m));
                break;
        }
    }

    /**
     * The year indicator uses a left margin of 0.05 of the width and the other three 0.025, which
     * is why year has its own pair of helpers; selected means a bottom margin of 0.3556 of the
     * height, (int)(1080*0.3556)=384 px on a 1080-pixel-high screen.
     */
    private void hasFocusByYear(ImageView imageView1) {
        ConstraintLayout.LayoutParams layoutParams12 = (ConstraintLayout.LayoutParams) imageView1.getLayoutParams();
        layoutParams12.setMargins((int) (width * 0.05), 0, 0, (int) (height * 0.3556));
        imageView1.setLayoutParams(layoutParams12);
    }

    private void hasFocus(ImageView imageView) {
        ConstraintLayout.LayoutParams layoutParams12 = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams12.setMargins((int) (width * 0.025), 0, 0, (int) (height * 0.3556));
        imageView.setLayoutParams(layoutParams12);
    }

    /**
     * Unselected means a bottom margin of 0.3156 of the height, (int)(1080*0.3156)=340 px, so on a
     * 1080-pixel-high screen an indicator sits 44 px lower when its card is not selected.
     */
    private void loseFocusByYear(ImageView imageView1) {
        ConstraintLayout.LayoutParams layoutParams12 = (ConstraintLayout.LayoutParams) imageView1.getLayoutParams();
        layoutParams12.setMargins((int) (width * 0.05), 0, 0, (int) (height * 0.3156));
        imageView1.setLayoutParams(layoutParams12);
    }

    private void loseFocus(ImageView imageView1) {
        ConstraintLayout.LayoutParams layoutParams12 = (ConstraintLayout.LayoutParams) imageView1.getLayoutParams();
        layoutParams12.setMargins((int) (width * 0.025), 0, 0, (int) (height * 0.3156));
        imageView1.setLayoutParams(layoutParams12);
    }

    /**
     * Back sets result 1 before finishing, the same code used after a successful payment, so the
     * caller sees 1 on either path. Center and enter are always consumed, whatever has focus.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(1);
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // priceArray stays null until a price response is handled, including after a
                // failed load, so confirming then shows a toast and sends a new price request
                // instead of placing an order.
                if(priceArray==null){
                    CustomToast.showToast(this, "获取套餐失败，正在重试！");
                    initPrice();
                }else {
                    // The focused card picks the plan: year is 0, bannian is 1, threeMouth is 2
                    // and Mouth is 3, the same order as planCodes. If none of them has focus, the
                    // key is consumed and nothing happens.
                    if(year.hasFocus()){
                        getQR(getPayBean(priceArray[0]));
                    }else if(bannian.hasFocus()){
                        getQR(getPayBean(priceArray[1]));
                    }else if(threeMouth.hasFocus()){
                        getQR(getPayBean(priceArray[2]));
                    }else if(Mouth.hasFocus()){
                        getQR(getPayBean(priceArray[3]));
                    }

                }

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * alive, and every message is dropped once the activity is collected. what 0 and 1 handle the
     * price load, 2 triggers a status query, 3 and 4 only log, and 5 completes the purchase; the
     * two groups are separate if chains, so each message is checked against both.
     */
    public static class MainHandler extends Handler {
        WeakReference<VIPActivity> activityRef;

        private MainHandler(VIPActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            VIPActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 0) {
                // Each price response builds a fresh array, so a retry replaces all slots rather
                // than merging with earlier ones.
                activity.priceArray=new JSONObject[4];//初始化一个长度为4的集合，用来保存一年，半年，三个月，一个月的订单数据
                //初始化价格
                JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
                int m=0;
                // Plans fill slots in the order of planCodes (year, half-year, quarter, month).
                // m advances only on a match, so if one code is missing, the later plans shift
                // down a slot and the last priceArray entries stay null.
                for (int j=0;j<activity.planCodes.length;j++){
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // The match is a substring test on the code, and break keeps only the
                        // first matching item for each entry of planCodes.
                        if (obj.getString("code").contains(activity.planCodes[j])) {//根据j来判断是第几次插入数据，比如第一次插入一年的数据
                            Log.e("9527", "会员套餐数据=" + obj.toJSONString());
                            activity.bindVIPMenu(m, obj);
                            // The price is shown as the server's string; the original price is
                            // that string parsed as a double and multiplied by 5, so price "30"
                            // shows as 原价: 150.0元. A price that is not numeric throws
                            // NumberFormatException out of handleMessage.
                            activity.priceViews.get(m).setText("￥ " + obj.getString("price"));
                            activity.originalPriceViews.get(m).setText("原价: " + Double.parseDouble(obj.getString("price"))*5 + "元");
                            activity.originalPriceViews.get(m).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//加中划线
                            m++;
                            break;
                        }
                    }
                }
            }else if (msg.what == 1) {
                CustomToast.showToast(activity, "获取套餐失败，请稍后再试");
            }

            // Each tick from MyRunnable arrives here and asks the server for the status of the
            // order placed most recently in getQR.
            if (msg.what==2){
                //获取订单状态
                activity.getStatus(activity.consumeId);
            }else if (msg.what==3){
                Log.i("TAG", "订单已经生成");
            }else if (msg.what==4){
                Log.i("TAG", "待支付");
            }else if (msg.what==5){
                Log.i("TAG", "支付完成");
                //重新获取会员数据
                activity.refreshVipExpiry();
                EventBus.getDefault().post(new Login());
                // Clearing the flag ends MyRunnable's loop after its current sleep; a message 2
                // already queued can still run getStatus once more.
                activity.isRunning =false;
                // The polling thread starts before pd is created, but its messages are handled on
                // the main thread only after onActivityResult returns, so pd is set by the time
                // message 5 arrives.
                if (activity.pd.isShowing()) {
                    activity.pd.dismiss();
                }
                //跳转到支付完成的页面
                activity.startActivity(new Intent(activity, VIPSuccessActivity.class));
                activity.setResult(1);
                activity.finish();
            }

        }
    }

    /**
     * Requests the non-free plans whose code matches G_SE_DB_2* and hands the outcome to the
     * handler: the raw body as what 0 on success, what 1 on failure. refresh() sends a new request
     * and also posts the message built by setToastMessage; each callback checks handler because
     * onDestroy sets it to null.
     */
    private void initPrice() {
        Http.findVIPGoods("where", "{ isRegisterFree: 'false', code: 'G_SE_DB_2*'}", new LogCallBack() {
            @Override
            public void refresh() {
                initPrice();
                if (handler != null) {
                    handler.sendMessage(setToastMessage("正在重新获取"));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = 1;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Call call, int code, String result) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = result;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Builds a one-item order of quantity 1 from the plan JSON's id, duration, price and usLevel,
     * plus the plan name and fixed provider and method strings; getQR later reads the first item's
     * id and price back for the pay intent.
     */
    private PayBean getPayBean(JSONObject jsonObject) {
        PayBean payBean = new PayBean();
        List<PayBean.GoodsBean> goods = new ArrayList<>();//选择了四个中的那个
        PayBean.GoodsBean goodsBean = new PayBean.GoodsBean();
        goodsBean.setCount(1);
        goodsBean.setId(jsonObject.getString("id"));
        goodsBean.setDuration(jsonObject.getString("duration"));
        goodsBean.setPrice(jsonObject.getString("price"));
        goodsBean.setUsLevel(jsonObject.getString("usLevel"));
        goods.add(goodsBean);
        payBean.setGoods(goods);
        payBean.setProvider("Dbpay");
        payBean.setMethod("OTHER");
        payBean.setName(jsonObject.getString("name"));
        return payBean;
    }

    /**
     * Stores the plan in slot i for onKeyDown; i is the handler's running index m, which stays
     * within 0 to 3 because there are four plan codes and m advances at most once per code.
     */
    private void bindVIPMenu(int i, JSONObject jsonObject) {
        priceArray[i] = jsonObject;
        // The chosen plan ids go into the global App.VIPID by slot, and refreshVipExpiry matches
        // goods against them.
        App.VIPID[i] = jsonObject.getString("id");
        Log.i("TAG", "VIPID=" + App.VIPID[i]);
    }

    /**
     * Clearing isRunning stops the polling thread after its current sleep, and removing queued
     * messages then setting handler to null means late callbacks from initPrice, getStatus and
     * MyRunnable find no handler and drop their messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning=false;
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * Left empty: this screen handles its messages in MainHandler instead.
     */
    @Override
    public void HandlerListening(Message msg) {

    }

    //生成订单，然后跳转到当贝支付页面
    public void getQR(PayBean payBean) {
        //post请求主体数据json字符串，然后转换为json对象
        JSONObject jsonObject = JSONObject.parseObject(JSONArray.toJSON(payBean).toString());

        // The PayBean is turned into JSON through fastjson, then posted with a client built for
        // this call: 4-second connect, read and write timeouts, a pass-through interceptor, and
        // body-level logging of requests and responses under the OkHttpLog tag.
        OkHttpClient okHttpClient =
                new OkHttpClient.Builder()
                        .addInterceptor(
                                new Interceptor() {
                                    @Override
                                    public Response intercept(Chain chain) throws IOException {
                                        return chain.proceed(chain.request());
                                    }
                                })
                        .connectTimeout(4 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(4 * 1000, TimeUnit.MILLISECONDS)
                        .writeTimeout(4 * 1000, TimeUnit.MILLISECONDS)
                        .addInterceptor(
                                new HttpLoggingInterceptor(
                                        new HttpLoggingInterceptor.Logger() {
                                            @Override
                                            public void log(String message) {
                                                Log.w("OkHttpLog", message);
                                            }
                                        })
                                        .setLevel(HttpLoggingInterceptor.Level.BODY))
                        .build();

        // The order JSON is sent as a UTF-8 application/json body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        okHttpClient
                .newCall(
                        new Request.Builder()
                                .url(com.galnelio.primary.net.OkHttp.url("https://api.payhost.example/us/api/v1/order/pay?token=" + App.TOKEN))
                                .post(requestBody)
                                .build())
                .enqueue(
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A failed order request is only logged; the user sees no message
                                // and priceArray stays loaded, so pressing confirm again sends a
                                // new order.
                                Log.i("TAG", "失败的原因=" + e.getMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read once in full, and the response is expected to
                                // be a JSON object carrying consumeId, notifyUrl and
                                // consumeOrderNo.
                                String string = response.body().string();
                                Log.e("9527", "生成订单成功: " + string);
                                JSONObject jsonObject = JSONObject.parseObject(string);
                                consumeId = jsonObject.getString("consumeId");
                                url = jsonObject.getString("notifyUrl");
                                Log.e("9527", "拿到的订单=" + consumeId);
                                Log.e("9527", "回调通知的URL=" + url);

                                // The pay screen receives the plan id, name and price from the
                                // PayBean and the server's consumeOrderNo and notifyUrl; it is
                                // started with request code 0, which onActivityResult matches.
                                Intent intent = new Intent();
                                intent.setClass(VIPActivity.this, DangBeiPayActivity.class);
                                intent.putExtra("PID", payBean.getGoods().get(0).getId());
                                intent.putExtra("Pname", payBean.getName());
                                intent.putExtra("Pprice", payBean.getGoods().get(0).getPrice());
                                intent.putExtra("Pdesc", "购买套餐后在有效期间内可以观看全部视频");
                                intent.putExtra("order", jsonObject.getString("consumeOrderNo"));
                                intent.putExtra("return_url", jsonObject.getString("notifyUrl"));
                                intent.putExtra("Pchannel", "DB_znds_pay");
                                startActivityForResult(intent, 0);
                            }
                        });
    }

    /**
     * Only request code 0 with RESULT_OK is examined, and then data must carry extras; any other
     * result code does nothing. Out_trade_no is only logged, and back decides between polling and
     * the failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String out_trade_no = bundle.getString("Out_trade_no");
            int back = bundle.getInt("back");
            Log.i("TAG", "onActivityResult: back=" + back + " ,Out_trade_no=" + out_trade_no);
            //back这个字段成功状态下变为1
            if (back == 1) {
                //开起线程不断访问服务器端口，查看会员订单的状态、
                MyRunnable myRunnable = new MyRunnable();
                new Thread(myRunnable).start();
                // The dialog stays up until message 5 dismisses it.
                pd = new ProgressDialog(this);
                pd.setTitle("缴费完成");
                pd.setMessage("正在提交数据，请稍后...");
                pd.show();
            } else {
                CustomToast.showToast(this, "支付失败");
            }
        }
    }

    /**
     * Posts what 2 to the handler and sleeps 3 seconds, repeating while isRunning is true; it does
     * no network work itself, since the handler runs getStatus on the main thread. An interrupt
     * only cuts one sleep short.
     */
    private class MyRunnable implements Runnable {

        @Override
        public synchronized void run() {
            while (isRunning) {
                //查看订单状态
                Message msg = Message.obtain();
                msg.what = 2;
                if (handler!=null){
                    handler.sendMessage(msg);
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queries the order record for the given consumeId; a body containing "status" is parsed as a
     * JSON array and its first item's status read, and "3" posts what 5. Other statuses, failures
     * and refresh do nothing, so the next poll tick simply asks again.
     */
    private void getStatus(String order) {
        Http.getOrderRecordByID(App.TOKEN, order, new LogCallBack() {
            @Override
            public void refresh() {

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, int code, String result) {
                // The substring check skips bodies with no status field at all, such as an empty
                // array, before the array is indexed.
                if (result.contains("status")) {
                    String status = JSONArray.parseArray(result).getJSONObject(0).getString("status");
                    Log.i("TAG", "对应的支付状态=" + status);
                    //3的时候是支付完成
                    if (status.equals("3")) {
                        //支付成功
                        Message msg = Message.obtain();
                        msg.what = 5;
                        if (handler!=null){
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        });
    }


}
