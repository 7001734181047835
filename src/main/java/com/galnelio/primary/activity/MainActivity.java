/*
 * Runs a TV-style home screen with five focusable tab labels, each of which swaps one of five
 * fragments into the main container. Focus changes on the labels drive the screen: they set the
 * flag string that TbImgVisibility reads to highlight one tab, call ChangeFragment with the
 * matching list index, and copy the same value into App.PERIOD. The change field gates this, so
 * that pressing center or enter freezes the tab choice while the user moves into the fragment
 * content. On create, a missing token is restored from preferences and refreshed, then the goods
 * list is read to derive App.VIPTIME and App.ISVIP. EventBus is registered in onCreate and
 * unregistered in onDestroy, and two events reset the selection back to the recommend tab.
 */
package com.galnelio.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.conf.StartActRequestCode;
import com.galnelio.primary.dialog.FinishDialogActivity;
import com.galnelio.primary.eventbusbean.AllFragmentNotification;
import com.galnelio.primary.eventbusbean.LoginOutEventBus;
import com.galnelio.primary.eventbusbean.WebViewNotification;
import com.galnelio.primary.fragment.BaseFragment;
import com.galnelio.primary.fragment.MeFragment;
import com.galnelio.primary.fragment.MicroFragment;
import com.galnelio.primary.fragment.RecommendFragment2;
import com.galnelio.primary.fragment.SpecialFragment;
import com.galnelio.primary.fragment.SynchronousFragment;
import com.galnelio.primary.fragment.TimeFragment;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.LogCallBack;
import com.galnelio.primary.utils.DateUtils;
import com.galnelio.primary.utils.DisplayUtils;
import com.galnelio.primary.utils.MySharedPreferencesUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnFocusChangeListener {
    private  ImageView img_Me, img_Recommend, img_Synchronous, img_Special, img_Micro;
    private ImageView logo, dblogo;
    private TextView tv_Me, tv_Recommend, tv_Synchronous, tv_Special, tv_Micro;
    /**
     * two, logo and dblogo are placed by margins computed from screen size in initView; view1 to
     * view4 are spacers sized there too.
     */
    private LinearLayout layout1, layout2, layout3, layout4, layout5, two;
    private View view1,view2,view3,view4;
    /**
     * Fixed order: 0 Me, 1 Recommend, 2 Synchronous, 3 Special, 4 Micro; ChangeFragment indices
     * and the DPAD_UP mapping depend on it.
     */
    private ArrayList<BaseFragment> fragmentList;
    /**
     * Current tab key: "-1" Me, "1" Recommend, "6" Synchronous, "25" Special, "35" Micro, and "99"
     * for none; onFocusChange writes the same value to App.PERIOD.
     */
    private String flag = "1";
    /**
     * While false, onFocusChange ignores all focus events; center or enter clears it, and left,
     * right, down, up and back set it again.
     */
    public boolean change = true;

    /**
     * Looked up from the layout in onCreate and opened in each onStart, so the lookup must run
     * before the first start.
     */
    private TimeFragment timeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        // The starting intent is expected to carry a "togo" extra, because equals is called on it
        // directly; "yes" sends the user to login (handled in onActivityResult) or straight to the
        // VIP page.
        if (getIntent().getStringExtra("togo").equals("yes")) {
            if (App.TOKEN.isEmpty()) {
                LoginActivity.startForResult(this);
            } else {
                startActivity(new Intent(this, VIPActivity.class));
            }
        }

        timeFragment = (TimeFragment) getSupportFragmentManager().findFragmentById(R.id.timeFragment);
        // Order matters: initView sets flag "1" and highlights the recommend tab, initFragment
        // fills the list that ChangeFragment reads, and ChangeFragment(1) then shows the fragment
        // matching that highlight.
        initView();
        initFragment();
        ChangeFragment(1);

        // A token of "1" or empty counts as not logged in; the stored token is put into App.TOKEN
        // at once, before the asynchronous refresh below returns.
        if (App.TOKEN.equals("1") || App.TOKEN.isEmpty()){
            String unionid = MySharedPreferencesUtils.getString("db2","unionid","");
            App.TOKEN = MySharedPreferencesUtils.getString("db2","token","");
            getToken("weixin",unionid);
            // DBNAME gets the stored unionid, which is an empty string when none was saved.
            App.DBNAME = unionid;
        }

    }


    /**
     * Requests a token for the given auth type and key; on HTTP 200 the "token" field is saved to
     * preferences and App.TOKEN, then getVIPTime runs. Other response codes are ignored, so
     * App.TOKEN keeps the stored value set in onCreate.
     */
    private void getToken(String authType, String key){
        Http.getToken(authType, key, new LogCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null", so the contains check never
                // throws; only failures whose message holds this exact server text are handled.
                if (String.valueOf(e.getMessage()).contains("太多的用户使用此账号")){
                    App.TOKEN = MySharedPreferencesUtils.getString("db2","token","");
                    // With no stored token, all four saved login keys are blanked; with one, that
                    // token is still used to read the VIP time.
                    if (App.TOKEN.isEmpty()){
                        MySharedPreferencesUtils.putString("db2","unionid","");
                        MySharedPreferencesUtils.putString("db2","openid","");
                        MySharedPreferencesUtils.putString("db2","nickname","");
                        MySharedPreferencesUtils.putString("db2","token","");
                    }else{
                        getVIPTime();
                    }
                }
            }

            @Override
            public void onResponse(Call call, int code, String result) {
                Log.i("TAG","MainActivity  getToken code="+code);
                if (code == HttpURLConnection.HTTP_OK){
                    JSONObject json = JSONObject.parseObject(result);
                    String token = json.getString("token");
                    MySharedPreferencesUtils.putString("db2","token",token);
                    App.TOKEN = token;
                    getVIPTime();
                }
            }

            @Override
            public void refresh() {

            }
        });
    }

    /**
     * Loads the goods list, takes begin and end times from the entries whose goodsId matches one
     * of the first four App.VIPID values, and turns the end time into days left. Each match
     * overwrites GoodsManager, so the last match in list order wins; with no match, whatever
     * GoodsManager already held is used. A failed request changes nothing.
     */
    public void getVIPTime(){
        Http.getGoods("","", new LogCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, int code, String result) {
                JSONArray goodsList = JSONArray.parseArray(result);
                try {
                    for (int i = 0; i < goodsList.size(); i++) {
                        JSONObject goods = goodsList.getJSONObject(i);
                        // goodsId is read as an int and turned back into a string to compare with
                        // the VIPID strings, e.g. 12 becomes "12".
                        if (App.VIPID[0].equals(String.valueOf(goods.getIntValue("goodsId"))) || App.VIPID[1].equals(String.valueOf(goods.getIntValue("goodsId")))
                                || App.VIPID[2].equals(String.valueOf(goods.getIntValue("goodsId"))) || App.VIPID[3].equals(String.valueOf(goods.getIntValue("goodsId")))) {
                                GoodsManager.setBeginAt(goods.getString("beginAt"));
                                GoodsManager.setEndAt(goods.getString("endAt"));
                        }
                    }
                    // ISVIP is true only for a positive day count, e.g. 3 days gives true and 0 or
                    // negative gives false. A ParseException leaves both VIPTIME and ISVIP at
                    // their previous values.
                    App.VIPTIME = "套餐剩余：" + DateUtils.calculateDate(GoodsManager.end) + "天";
                    if (DateUtils.calculateDate(GoodsManager.end)>0){
                        App.ISVIP = true;
                    }else {
                        App.ISVIP = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void refresh() {

            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the login, VIP and finish-dialog screens.
        timeFragment.open();
    }

    /**
     * Binds the views. The label ids map to tabs as follows: tv_main to Me, tv_child to Recommend,
     * tv_primary to Synchronous, tv_junior to Special, and tv_high to Micro.
     */
    private void initView() {
        two = (LinearLayout) findViewById(R.id.two);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout4 = (LinearLayout) findViewById(R.id.layout4);
        layout5 = (LinearLayout) findViewById(R.id.layout5);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);

        tv_Me = (TextView) findViewById(R.id.tv_main);
        tv_Recommend = (TextView) findViewById(R.id.tv_child);
        // Initial focus goes to the recommend label, matching flag "1" set below; the focus
        // listeners are attached only afterwards.
        tv_Recommend.requestFocus();
        tv_Synchronous = (TextView) findViewById(R.id.tv_primary);
        tv_Special = (TextView) findViewById(R.id.tv_junior);
        tv_Micro = (TextView) findViewById(R.id.tv_high);


        img_Me = (ImageView) findViewById(R.id.img_main);
        img_Recommend = (ImageView) findViewById(R.id.img_child);
        img_Synchronous = (ImageView) findViewById(R.id.img_primary);
        img_Special = (ImageView) findViewById(R.id.img_junior);
        img_Micro = (ImageView) findViewById(R.id.img_high);

        logo = (ImageView) findViewById(R.id.logo);
        dblogo = (ImageView) findViewById(R.id.dblogo);

        flag = "1";
        TbImgVisibility();

        tv_Me.setOnFocusChangeListener(this);
        tv_Recommend.setOnFocusChangeListener(this);
        tv_Synchronous.setOnFocusChangeListener(this);
        tv_Special.setOnFocusChangeListener(this);
        tv_Micro.setOnFocusChangeListener(this);


        // Margins are screen fractions, e.g. on 1920x1080: two at left 140 (1920*0.073=140.16) and
        // top 89 (1080*0.083=89.64); logo at 1353, 108; dblogo at 1612, 108; casts truncate.
        setImageView(two,(int)(DisplayUtils.getScreenWidth(this) * 0.073), (int)(DisplayUtils.getScreenHeight(this) * 0.083));

        double logo_X = DisplayUtils.getScreenWidth(this) * 0.705;
        double logo_Y = DisplayUtils.getScreenHeight(this) * 0.1;
        setImageView(logo, (int) logo_X, (int) logo_Y);

        double db_X = DisplayUtils.getScreenWidth(this) * 0.84;
        double db_Y = DisplayUtils.getScreenHeight(this) * 0.1;
        setImageView(dblogo, (int) db_X, (int) db_Y);

        setImageView(view1);
        setImageView(view2);
        setImageView(view3);
        setImageView(view4);
    }

    /**
     * Replaces the layout params with LinearLayout params, so the view's parent must be a
     * LinearLayout; the width is 2% of the screen (38px at 1920), and a height of 0 is passed.
     */
    private void setImageView(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams((int) (DisplayUtils.getScreenWidth(this) * 0.02), 0));
        view.setTag("image");
    }

    /**
     * Casts the existing params, so the view must sit in a ConstraintLayout; its constraints are
     * kept and only the left and top margins change.
     */
    private void setImageView(View view, int leftMargin, int topMargin) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        view.setLayoutParams(layoutParams);
        view.setTag("image");
    }

    /**
     * For a known flag, exactly one tab has a visible image, a selected label and the tab_bgselect
     * background, and the other four are cleared. "99" hides and deselects all five but leaves the
     * backgrounds as they were, and any other flag changes nothing.
     */
    private void TbImgVisibility() {
        if (flag.equals("-1")) {
            img_Me.setVisibility(View.VISIBLE);
            img_Recommend.setVisibility(View.INVISIBLE);
            img_Synchronous.setVisibility(View.INVISIBLE);
            img_Special.setVisibility(View.INVISIBLE);
            img_Micro.setVisibility(View.INVISIBLE);
            tv_Me.setSelected(true);
            tv_Recommend.setSelected(false);
            tv_Synchronous.setSelected(false);
            tv_Special.setSelected(false);
            tv_Micro.setSelected(false);
            layout1.setBackground(getResources().getDrawable(R.mipmap.tab_bgselect));
            layout2.setBackground(null);
            layout3.setBackground(null);
            layout4.setBackground(null);
            layout5.setBackground(null);
        } else if (flag.equals("1")) {
            img_Me.setVisibility(View.INVISIBLE);
            img_Recommend.setVisibility(View.VISIBLE);
            img_Synchronous.setVisibility(View.INVISIBLE);
            img_Special.setVisibility(View.INVISIBLE);
            img_Micro.setVisibility(View.INVISIBLE);
            tv_Me.setSelected(false);
            tv_Recommend.setSelected(true);
            tv_Synchronous.setSelected(false);
            tv_Special.setSelected(false);
            tv_Micro.setSelected(false);
            layout1.setBackground(null);
            layout2.setBackground(getResources().getDrawable(R.mipmap.tab_bgselect));
            layout3.setBackground(null);
            layout4.setBackground(null);
            layout5.setBackground(null);
        } else if (flag.equals("6")) {
            img_Me.setVisibility(View.INVISIBLE);
            img_Recommend.setVisibility(View.INVISIBLE);
            img_Synchronous.setVisibility(View.VISIBLE);
            img_Special.setVisibility(View.INVISIBLE);
            img_Micro.setVisibility(View.INVISIBLE);
            tv_Me.setSelected(false);
            tv_Recommend.setSelected(false);
            tv_Synchronous.setSelected(true);
            tv_Special.setSelected(false);
            tv_Micro.setSelected(false);
            layout1.setBackground(null);
            layout2.setBackground(null);
            layout3.setBackground(getResources().getDrawable(R.mipmap.tab_bgselect));
            layout4.setBackground(null);
            layout5.setBackground(null);
        } else if (flag.equals("25")) {
            img_Me.setVisibility(View.INVISIBLE);
            img_Recommend.setVisibility(View.INVISIBLE);
            img_Synchronous.setVisibility(View.INVISIBLE);
            img_Special.setVisibility(View.VISIBLE);
            img_Micro.setVisibility(View.INVISIBLE);
            tv_Me.setSelected(false);
            tv_Recommend.setSelected(false);
            tv_Synchronous.setSelected(false);
            tv_Special.setSelected(true);
            tv_Micro.setSelected(false);
            layout1.setBackground(null);
            layout2.setBackground(null);
            layout3.setBackground(null);
            layout4.setBackground(getResources().getDrawable(R.mipmap.tab_bgselect));
            layout5.setBackground(null);
        } else if (flag.equals("35")) {
            img_Me.setVisibility(View.INVISIBLE);
            img_Recommend.setVisibility(View.INVISIBLE);
            img_Synchronous.setVisibility(View.INVISIBLE);
            img_Special.setVisibility(View.INVISIBLE);
            img_Micro.setVisibility(View.VISIBLE);
            tv_Me.setSelected(false);
            tv_Recommend.setSelected(false);
            tv_Synchronous.setSelected(false);
            tv_Special.setSelected(false);
            tv_Micro.setSelected(true);
            layout1.setBackground(null);
            layout2.setBackground(null);
            layout3.setBackground(null);
            layout4.setBackground(null);
            layout5.setBackground(getResources().getDrawable(R.mipmap.tab_bgselect));
        } else if (flag.equals("99")){
            img_Me.setVisibility(View.INVISIBLE);
            img_Recommend.setVisibility(View.INVISIBLE);
            img_Synchronous.setVisibility(View.INVISIBLE);
            img_Special.setVisibility(View.INVISIBLE);
            img_Micro.setVisibility(View.INVISIBLE);
            tv_Me.setSelected(false);
            tv_Recommend.setSelected(false);
            tv_Synchronous.setSelected(false);
            tv_Special.setSelected(false);
            tv_Micro.setSelected(false);
        }
    }

    private void initFragment() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new MeFragment());
        fragmentList.add(new RecommendFragment2());
        fragmentList.add(new SynchronousFragment());
        fragmentList.add(new SpecialFragment());
        fragmentList.add(new MicroFragment());
    }

    /**
     * Does nothing once the activity is finishing. A fragment that is already added is not
     * replaced again, so refocusing the current tab does not rebuild it. The tag is the index as
     * text, e.g. "3", and commitAllowingStateLoss lets the swap go through even after the state
     * has been saved.
     */
    public void ChangeFragment(int index) {
        if (MainActivity.this.isFinishing()) {
            return;
        }

        if (!fragmentList.get(index).isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainFragment, fragmentList.get(index), index + "")
                    .commitAllowingStateLoss();
        }


    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // change is false after center or enter, so focus moving into the content, or back to a
        // label, does not switch tabs until a direction key re-enables it.
        if (!change) {
            return;
        }

        if (hasFocus) {

            // Each gaining case follows the same sequence: set the flag, redraw the highlight,
            // swap the fragment, enlarge the label to 22, and publish the flag as App.PERIOD.
            // Every tab except Me also sets MeFragment.GOTOLOGIN to true.
            switch (v.getId()) {
                case R.id.tv_main:
                    flag = "-1";
                    TbImgVisibility();
                    ChangeFragment(0);
                    tv_Me.requestFocus();
                    tv_Me.setTextSize(22f);
                    App.PERIOD = "-1";
                    break;
                case R.id.tv_child:
                    flag = "1";
                    TbImgVisibility();
                    ChangeFragment(1);
                    tv_Recommend.requestFocus();
                    tv_Recommend.setTextSize(22f);
                    MeFragment.GOTOLOGIN = true;
                    App.PERIOD = "1";
                    break;
                case R.id.tv_primary:
                    flag = "6";
                    TbImgVisibility();
                    ChangeFragment(2);
                    tv_Synchronous.requestFocus();
                    tv_Synchronous.setTextSize(22f);
                    MeFragment.GOTOLOGIN = true;
                    App.PERIOD = "6";
                    break;
                case R.id.tv_junior:
                    flag = "25";
                    TbImgVisibility();
                    ChangeFragment(3);
                    tv_Special.requestFocus();
                    tv_Special.setTextSize(22f);
                    MeFragment.GOTOLOGIN = true;
                    App.PERIOD = "25";
                    break;
                case R.id.tv_high:
                    flag = "35";
                    TbImgVisibility();
                    ChangeFragment(4);
                    tv_Micro.requestFocus();
                    tv_Micro.setTextSize(22f);
                    MeFragment.GOTOLOGIN = true;
                    App.PERIOD = "35";
                    break;

            }
        } else {

            // On losing focus the tab's background is cleared and its label shrinks back: to 18
            // for Me and 17 for the others.
            switch (v.getId()) {
                case R.id.tv_main:
                    layout1.setBackground(null);
                    tv_Me.setTextSize(18f);
                    break;
                case R.id.tv_child:
                    layout2.setBackground(null);
                    tv_Recommend.setTextSize(17f);
                    break;
                case R.id.tv_primary:
                    layout3.setBackground(null);
                    tv_Synchronous.setTextSize(17f);
                    break;
                case R.id.tv_junior:
                    layout4.setBackground(null);
                    tv_Special.setTextSize(17f);
                    break;
                case R.id.tv_high:
                    layout5.setBackground(null);
                    tv_Micro.setTextSize(17f);
                    break;
            }
        }
    }

    /**
     * center or enter posts AllFragmentNotification when any label has focus, then always consumes
     * the key and freezes tab switching. Left only re-enables switching. Right is consumed on the
     * last tab (Micro), so focus stays there. Back opens FinishDialogActivity instead of closing
     * the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (tv_Me.hasFocus()) {
                EventBus.getDefault().post(new AllFragmentNotification());
            } else if (tv_Recommend.hasFocus()) {
                EventBus.getDefault().post(new AllFragmentNotification());
            } else if (tv_Synchronous.hasFocus()) {
                EventBus.getDefault().post(new AllFragmentNotification());
            } else if (tv_Special.hasFocus()) {
                EventBus.getDefault().post(new AllFragmentNotification());
            } else if (tv_Micro.hasFocus()) {
                EventBus.getDefault().post(new AllFragmentNotification());
            }
            change = false;
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            change = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            change = true;
            if (tv_Micro.hasFocus()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down redraws the current highlight first; on the Me, Micro and Synchronous tabs it
            // posts AllFragmentNotification and consumes the key, while the other tabs fall
            // through to default navigation.
            TbImgVisibility();
            change = true;
            if (tv_Me.hasFocus()) {
                EventBus.getDefault().post(new AllFragmentNotification());
                return true;
            } else if (tv_Micro.hasFocus()) {
                EventBus.getDefault().post(new AllFragmentNotification());
                return true;
            } else if (tv_Synchronous.hasFocus()) {
                EventBus.getDefault().post(new AllFragmentNotification());
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            change = true;
            // Maps the flag to the fragmentList index and refocuses that label, e.g. "25" gives 3
            // and focuses tv_Special; "99" leaves index at -1 and nothing is focused.
            int index = -1;
            switch (flag) {
                case "-1":
                    index = 0;
                    break;
                case "1":
                    index = 1;
                    break;
                case "6":
                    index = 2;
                    break;
                case "25":
                    index = 3;
                    break;
                case "35":
                    index = 4;
                    break;
            }
            switch (index) {
                case 0:
                    tv_Me.requestFocus();
                    break;
                case 1:
                    tv_Recommend.requestFocus();
                    break;
                case 2:
                    tv_Synchronous.requestFocus();
                    break;
                case 3:
                    tv_Special.requestFocus();
                    break;
                case 4:
                    tv_Micro.requestFocus();
                    break;
            }
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(MainActivity.this,FinishDialogActivity.class));
            change = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出登录后切回推荐页
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Notification(LoginOutEventBus event) {
        // Replaces unconditionally, without the isAdded check in ChangeFragment. Only the Me and
        // recommend visuals are reset by hand, which assumes the switch comes from the Me tab.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainFragment, fragmentList.get(1), "1")
                .commitAllowingStateLoss();
        flag = "1";
        tv_Recommend.requestFocus();
        tv_Recommend.setTextSize(22f);
        layout2.setBackground(getResources().getDrawable(R.mipmap.tab_bgselect));
        layout1.setBackground(null);
        tv_Me.setTextSize(18f);
        img_Me.setVisibility(View.INVISIBLE);
        img_Recommend.setVisibility(View.VISIBLE);
    }

    /**
     * Only the flag, focus, text size and background are set here. If tv_Recommend was not already
     * focused, the focus request reaches onFocusChange, which swaps the fragment and sets
     * App.PERIOD while change is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Notification(WebViewNotification event) {
        flag = "1";
        tv_Recommend.requestFocus();
        tv_Recommend.setTextSize(22f);
        layout2.setBackground(getResources().getDrawable(R.mipmap.tab_bgselect));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // StartActRequestCode.LOGIN is taken here as the login started by
        // LoginActivity.startForResult. A successful login continues to the VIP page.
        if (requestCode == StartActRequestCode.LOGIN) {
            if (resultCode==RESULT_OK){
                startActivity(new Intent(this, VIPActivity.class));
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Each fragment is told of the destroy through BaseFragment; exceptions, including a
        // failed cast, are swallowed so that the remaining fragments are still notified.
        List<Fragment> frgs = getSupportFragmentManager().getFragments();
        for (Fragment f : frgs) {
            try {
                ((BaseFragment) f).onMyHolderActivityDestroyed();
            } catch (Exception e) {

            }
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The BaseActivity message hook is left empty, so any message routed here is ignored.
     */
    @Override
    public void HandlerListening(Message msg) {

    }
}
