/*
 * Shows an account page with five focusable buttons, a short watch-history list, the user's name
 * and avatar, the remaining membership days and the minutes since the app started. setUp binds the
 * views, sets margins from the screen's pixel size, loads up to six history records and then calls
 * initData. initData fetches the user info and then the goods list, which sets App.ISVIP and
 * App.VIPTIME. D-pad presses reach onKeyDown, which moves focus between the buttons and the list
 * by hand, while onFocusChange swaps button images and turns the list highlight on or off.
 * EventBus events and activity results refresh the elapsed time, focus, membership state, user
 * data or history.
 */
package com.galnelio.primary.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnelio.primary.conf.StartActRequestCode;
import com.makeramen.roundedimageview.RoundedImageView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.melveren.utillibrary.GsonUtil;
import com.melveren.utillibrary.base.BaseApplication;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.activity.DetailActivity;
import com.galnelio.primary.activity.LoginActivity;
import com.galnelio.primary.activity.MyFavActivity2;
import com.galnelio.primary.activity.MyHistoryActivity;
import com.galnelio.primary.activity.VIPActivity;
import com.galnelio.primary.activity.VIPHistoryActivity;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.bean.Login;
import com.galnelio.primary.bean.RecordItem;
import com.galnelio.primary.dialog.ByVIPDialogActivity;
import com.galnelio.primary.dialog.LoginOutActivity;
import com.galnelio.primary.eventbusbean.AllFragmentNotification;
import com.galnelio.primary.eventbusbean.LoginOutEventBus;
import com.galnelio.primary.eventbusbean.TimeNotification;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.LogCallBack;
import com.galnelio.primary.newAdapter.MeListAdapter;
import com.galnelio.primary.utils.AssetsUtils;
import com.galnelio.primary.utils.CustomToast;
import com.galnelio.primary.utils.DB;
import com.galnelio.primary.utils.DateUtils;
import com.galnelio.primary.utils.MySharedPreferencesUtils;
import com.galnelio.primary.utils.ThumbUtils;
import com.galnelio.primary.utils.TimeProcessingUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends BaseFragment implements View.OnFocusChangeListener {

    /**
     * listView is a RoundedImageView, not a list; setUp only gives it a margin. The five center
     * buttons are the focus targets that onKeyDown moves between.
     */
    private RoundedImageView centerHistory, centerCollect, centerPay, centerInformation, listView, centerVipHis;
    private TextView historyText, collectText, payText, userToast, userName, userLogout;
    private ImageView userAvatar, nodata;
    /**
     * The history list. Its adapter highlights the selected row only while setShow(true) is in
     * effect.
     */
    public ListView showListView;
    MeListAdapter adapter;
    private SVGAImageView svgaImage;
    /**
     * Holds the five center buttons so they can be given the shared key and focus listeners in one
     * loop. The local list in setUp shadows this field.
     */
    private List<RoundedImageView> list;
    /**
     * Static, so it is shared by every instance. Notification sets it to false after the first
     * automatic login prompt, and onActivityResult sets it to false on any result it does not
     * handle, so the prompt opens at most once until something sets it back to true.
     */
    public static boolean GOTOLOGIN = true;
    /**
     * Shows the minutes since App's start time. Notification updates it.
     */
    public TextView time;


    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void setUp(View view) {
        // 获取屏幕宽度和高度
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Every margin and the adapter's item size below are fractions of these two pixel counts.
        // For example, on a 1920x1080 display the first margins come to 24 and 35 pixels.
        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        centerHistory = (RoundedImageView) view.findViewById(R.id.centerHistory);
        centerCollect = (RoundedImageView) view.findViewById(R.id.centerCollect);
        centerPay = (RoundedImageView) view.findViewById(R.id.centerPay);
        centerInformation = (RoundedImageView) view.findViewById(R.id.centerInformation);
        centerVipHis = (RoundedImageView) view.findViewById(R.id.centerVipHis);

        historyText = (TextView) view.findViewById(R.id.historyText);
        collectText = (TextView) view.findViewById(R.id.collectText);
        payText = (TextView) view.findViewById(R.id.payText);
        userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
        userLogout = (TextView) view.findViewById(R.id.userLogout);
        userToast = (TextView) view.findViewById(R.id.userToast);
        userName = (TextView) view.findViewById(R.id.userName);

        time = view.findViewById(R.id.time);
        listView = (RoundedImageView) view.findViewById(R.id.listView);
        svgaImage = (SVGAImageView) view.findViewById(R.id.svgaImage);
        nodata = (ImageView) view.findViewById(R.id.nodata);
        showListView = (ListView) view.findViewById(R.id.showListView);
        // When App.DBNAME is empty, this list stays empty, the adapter starts with no rows and
        // nodata keeps the visibility set by the layout.
        List<RecordItem> list = new ArrayList<>();
        if (!App.DBNAME.isEmpty()) {
            // 显示的历史,最多6部
            list = DB.getHistoryList(BaseApplication.get(), 1, 6, false);
            if (list.size() > 0) {
                nodata.setVisibility(View.GONE);
            } else {
                nodata.setVisibility(View.VISIBLE);
            }
        }

        // Item width is 0.248 of the screen width. Item height is that times 1.3, cast to int,
        // then integer-divided by 6. For a 1920-pixel width that gives 476 and 619/6 = 103.
        adapter = new MeListAdapter(getActivity(), list, (int) (0.248 * widthPixels), (int) (0.248 * widthPixels * 1.3) / 6);
        showListView.setAdapter(adapter);
        showListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the adapter's selected index in step with the row the D-pad moves to.
                // onKeyDown and EnterSuccess also read and set this index.
                adapter.setSelect(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        showListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Members can open any row. Other users can only open rows whose code ends in
                // "0001", and every other row opens the purchase dialog instead. App.ISVIP comes
                // from the goods response in initData or LoginSuccess.
                if (App.ISVIP || adapter.getList().get(position).getCode().endsWith("0001")){
                    // The record is looked up by parent code and code. If no match is found, the
                    // click does nothing.
                    DetailResource res = AssetsUtils.getResByPCAndRC(adapter.getList().get(position).getParentCode(),
                            adapter.getList().get(position).getCode());
                    Log.e("9527", "onItemClick: "+GsonUtil.toJson(res) );
                    if (res != null) {
                        // The result comes back through onActivityResult, and the history list is
                        // reloaded there when the code is StartActRequestCode.VIDEO_DETAIL.
                        DetailActivity.startForResult(MeFragment.this, res, res.getCover(),adapter.getList().get(position).getProgress());
                    }
                }else {
                    Intent  intent = new Intent(getActivity(), ByVIPDialogActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The list gets the same key listener and focus callback as the buttons, so onFocusChange
        // can turn the highlight on when the list gains focus.
        showListView.setOnKeyListener(rootViewKeyListener);
        showListView.setOnFocusChangeListener(this);

        this.list = new ArrayList<>();
        this.list.add(centerHistory);
        this.list.add(centerCollect);
        this.list.add(centerPay);
        this.list.add(centerInformation);
        this.list.add(centerVipHis);

        for (int i = 0; i < this.list.size(); i++) {
            this.list.get(i).setOnKeyListener(rootViewKeyListener);
            this.list.get(i).setOnFocusChangeListener(this);
        }

        // For a 1920x1080 screen, marginLeftAndRight is 24 and marginTopAndBottom is 35
        // (0.0333*1080 = 35.96, truncated).
        int marginLeftAndRight = (int) (0.0125 * widthPixels);
        int marginTopAndBottom = (int) (0.0333 * heightPixels);
        setImageView(centerHistory, marginLeftAndRight, marginTopAndBottom, 0, 0);
        setImageView(centerCollect, marginLeftAndRight, 0, 0, 0);
        setImageView(centerPay, marginLeftAndRight, 0, 0, 0);
        setImageView(centerInformation, 0, marginLeftAndRight, 0, 0);
        setImageView(centerVipHis, 0, marginLeftAndRight, 0, 0);
        // For a 1080-pixel height, this bottom margin for the three button labels is 57.
        int marginTopAndBottom2 = (int) (0.0537 * heightPixels);
        setImageView(historyText, 0, 0, 0, marginTopAndBottom2);
        setImageView(collectText, 0, 0, 0, marginTopAndBottom2);
        setImageView(payText, 0, 0, 0, marginTopAndBottom2);

        // For 1920x1080 these are 46 and 25. They place the avatar and the logout text.
        int marginLeftAndRight2 = (int) (widthPixels * 0.024);
        int marginTopAndBottom3 = (int) (heightPixels * 0.024);
        setImageView(userAvatar, marginLeftAndRight2, marginTopAndBottom3, 0, 0);
        setImageView(userLogout, 0, 0, marginLeftAndRight2, 0);
        setImageView(userToast, (int) (0.1122 * widthPixels), 0, 0, (int) (0.087 * heightPixels));
        // 用时
        setImageView(time, 0, 0, 0, (int) (0.087 * heightPixels));

        setImageView(userName, (int) (0.006 * widthPixels), 0, 0, 0);
        setImageView(listView, (int) (0.072 * widthPixels), marginTopAndBottom, 0, 0);
        setImageView(svgaImage, (int) (widthPixels * 0.032), (int) (heightPixels * 0.025), 0, 0);


        // The token must be loaded before initData, which sends App.TOKEN. An empty token is how
        // onKeyDown and Notification tell that no one is logged in.
        App.TOKEN = MySharedPreferencesUtils.getString("db2", "token", "");
        initData();
    }

    /**
     * Runs a two-stage chain: user info first, then the goods list, and the second request starts
     * only after the first succeeds. The callbacks post every view change to the main handler.
     */
    private void initData() {
        Http.getUserInfo(App.TOKEN, new LogCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null", so a failure without a message
                // does not throw here. Only a message containing "not valid" clears the stored
                // ids, nickname and token.
                if (String.valueOf(e.getMessage()).contains("not valid")) {
                    MySharedPreferencesUtils.putString("db2", "unionid", "");
                    MySharedPreferencesUtils.putString("db2", "openid", "");
                    MySharedPreferencesUtils.putString("db2", "nickname", "");
                    MySharedPreferencesUtils.putString("db2", "token", "");
                    App.TOKEN = "";
                }
            }

            @Override
            public void refresh() {
                // Each refresh callback shows a toast and runs initData again, which starts the
                // whole chain from the top.
                BaseApplication.get().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showToast(BaseApplication.get(), "正在重新获取用户信息");
                        initData();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, int code, String response) {
                BaseApplication.get().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("TAG", "用户信息=" + response);
                        // The response is read as a JSON object. The avatar is loaded from
                        // profileImageURL at size 200, and the name comes from displayName.
                        JSONObject jo = JSONObject.parseObject(response);
                        ThumbUtils.intoAvatarImageView(BaseApplication.get(), userAvatar, jo.getString("profileImageURL"), 200);
                        userName.setText(jo.getString("displayName"));
                        Http.getGoods("", "", new LogCallBack() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void refresh() {

                            }

                            @Override
                            public void onResponse(Call call, int code, String response) {
                                Log.i("TAG", "Main  购买商品  成功的数据=" + response);
                                JSONArray jsonResultArr = JSONArray.parseArray(response);
                                // Only items whose goodsId matches one of the first four App.VIPID
                                // entries are used. Each match overwrites the begin and end dates,
                                // so if several items match, the last one in the array wins.
                                for (int i = 0; i < jsonResultArr.size(); i++) {
                                    JSONObject object = jsonResultArr.getJSONObject(i);
                                    if (App.VIPID[0].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                                            App.VIPID[1].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                                            App.VIPID[2].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                                            App.VIPID[3].equals(String.valueOf(object.getIntValue("goodsId")))) {
                                        GoodsManager.setBeginAt(object.getString("beginAt"));
                                        GoodsManager.setEndAt(object.getString("endAt"));
                                    }
                                }
                                BaseApplication.get().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The day count comes from DateUtils.calculateDate on
                                            // GoodsManager.end. A value above zero makes the user
                                            // a member; zero or less does not. If the date fails
                                            // to parse, the exception is printed and App.VIPTIME,
                                            // payText and App.ISVIP keep their old values.
                                            App.VIPTIME = "套餐剩余：" + DateUtils.calculateDate(GoodsManager.end) + "天";
                                            payText.setText(App.VIPTIME);
                                            if (DateUtils.calculateDate(GoodsManager.end) > 0) {
                                                App.ISVIP = true;
                                            } else {
                                                App.ISVIP = false;
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });

                    }
                });


            }
        });

    }


    /**
     * 设置外边距
     *
     * @param view          要设置的内容
     * @param marginLeft    左
     * @param marginTop     上
     * @param marginRight   右
     * @param marginBottom  下
     */
    private void setImageView(View view, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // The cast needs every view passed in to be a direct child of a ConstraintLayout;
        // otherwise it throws ClassCastException. Setting the params again makes the view lay out
        // with the new margins.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        view.setLayoutParams(layoutParams);
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Each button shows its "_f" image while focused and its normal image otherwise. Focus
        // moving to any button hides the list highlight, and focus reaching the list shows it
        // again.
        switch (view.getId()) {
            case R.id.centerHistory:
                if (hasFocus) {
                    centerHistory.setImageResource(R.mipmap.center_history_f);
                    adapter.setShow(false);
                } else {
                    centerHistory.setImageResource(R.mipmap.center_history);
                }
                break;
            case R.id.centerCollect:
                if (hasFocus) {
                    centerCollect.setImageResource(R.mipmap.center_collect_f);
                    adapter.setShow(false);
                } else {
                    centerCollect.setImageResource(R.mipmap.center_collect);
                }
                break;
            case R.id.centerPay:
                if (hasFocus) {
                    centerPay.setImageResource(R.mipmap.center_vippay_f);
                    adapter.setShow(false);
                } else {
                    centerPay.setImageResource(R.mipmap.center_vippay);
                }
                break;
            case R.id.showListView:
                if (hasFocus) {
                    // This focus callback is attached in setUp after the adapter is created. The
                    // null check only covers the list case.
                    if (adapter != null)
                        adapter.setShow(true);
                }

                break;
            case R.id.centerInformation:
                if (hasFocus) {
                    centerInformation.setImageResource(R.mipmap.center_information_f);
                    adapter.setShow(false);
                } else {
                    centerInformation.setImageResource(R.mipmap.center_information);
                }
                break;

            case R.id.centerVipHis:
                if (hasFocus) {
                    adapter.setShow(false);
                    centerVipHis.setImageResource(R.mipmap.center_viphis_f);

                } else {
                    centerVipHis.setImageResource(R.mipmap.center_viphis);

                }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击OK
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Without a token, OK always opens login with request code 1, whichever view has
            // focus. onActivityResult handles that code.
            if (App.TOKEN.isEmpty()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                return true;
            } else {
                // With a token, OK opens the page for the focused button. A launch does not
                // consume the key: it still reaches super.onKeyDown below.
                if (centerHistory.hasFocus()) {
                    startActivity(new Intent(getActivity(), MyHistoryActivity.class));
                } else if (centerCollect.hasFocus()) {
                    startActivity(new Intent(getActivity(), MyFavActivity2.class));
                } else if (centerPay.hasFocus()) {
                    startActivity(new Intent(getActivity(), VIPActivity.class));
                } else if (centerInformation.hasFocus()) {
                    startActivity(new Intent(getActivity(), LoginOutActivity.class));
                } else if (centerVipHis.hasFocus()) {
                    startActivity(new Intent(getActivity(), VIPHistoryActivity.class));
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { // 点击上
            // Focus is moved by hand between the two button rows: the bottom-row buttons
            // centerVipHis and centerInformation go up to centerPay and centerCollect.
            if (centerVipHis.hasFocus()) {
                // 去支付按钮
                centerPay.requestFocus();
                return true;
            }

            if (centerInformation.hasFocus()) {
                // 去收藏按钮
                centerCollect.requestFocus();
                return true;
            }
            if (showListView.hasFocus()) {
                // Clears the row selection but does not consume the key, so the default focus
                // search still runs.
                adapter.setSelect(-1);
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {  // 点击下
            // DOWN from the top row goes to the bottom row: centerPay goes to centerVipHis, and
            // both centerHistory and centerCollect go to centerInformation.
            if (centerPay.hasFocus()) {
                centerVipHis.requestFocus();
                adapter.setShow(false);
                return true;
            }
            if (centerHistory.hasFocus()) {
                // 去信息按钮
                centerInformation.requestFocus();
                adapter.setShow(false);
                return true;
            }

            if (centerCollect.hasFocus()) {
                // 去信息按钮
                centerInformation.requestFocus();
                adapter.setShow(false);
                return true;
            }


            // The bottom row has nothing below it. Consuming DOWN keeps focus there.
            if (centerInformation.hasFocus() || centerVipHis.hasFocus()) {
                adapter.setShow(false);
                return true;
            }


        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {  // 点击左
            // LEFT from centerInformation or centerHistory jumps to the history list and turns its
            // highlight on.
            if (centerInformation.hasFocus()) {
                // 去历史列表
                showListView.requestFocus();
                adapter.setShow(true);
                return true;
            }
            if (centerHistory.hasFocus()) {
                // 去历史列表
                showListView.requestFocus();
                adapter.setShow(true);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { // 点击右
            // Leaving the list to the right hides the highlight. The key is not consumed, so the
            // default focus search picks the next view.
            if (showListView.hasFocus()) {
                adapter.setShow(false);
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Notification(TimeNotification timeNotification) {
        // The first event with no token opens login once and skips the time update. Later events,
        // or events after GOTOLOGIN is cleared, only show the elapsed minutes.
        if (App.TOKEN.isEmpty() && GOTOLOGIN) {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            GOTOLOGIN = false;
            return;
        }
        // The elapsed time is measured from App's start time in milliseconds, and
        // TimeProcessingUtil turns it into minutes for the label.
        long waitTime = System.currentTimeMillis() - App.getInstance().getStartTime();
        String s = TimeProcessingUtil.timeParseMin(waitTime) + "分钟";
        time.setText(s);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts a TimeNotification, the event type Notification handles, so the time label can
        // refresh whenever the fragment starts.
        EventBus.getDefault().post(new TimeNotification());
        // adapter is null only before setUp has run. The reload matches the one onActivityResult
        // does after a detail page returns.
        if (adapter != null) {
            if (!App.DBNAME.isEmpty()) {
                // Loads up to 999 records but shows at most 6. subList is a view over historyList,
                // and nodata follows the full count.
                List<RecordItem> historyList = DB.getHistoryList(BaseApplication.get(), 1, 999, false);
                if (historyList.size() <= 6) {
                    adapter.update(historyList);
                } else {
                    adapter.update(historyList.subList(0, 6));
                }

                if (historyList.size() > 0) {
                    nodata.setVisibility(View.GONE);
                } else {
                    nodata.setVisibility(View.VISIBLE);
                }
            }


        }

        // db_vip.svga is parsed again on every onStart. When parsing succeeds, the animation is
        // set and started; a parse error is ignored and leaves svgaImage unchanged.
        SVGAParser parser = new SVGAParser(getActivity());
        parser.parse("db_vip.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaImage.setImageDrawable(drawable);
                svgaImage.startAnimation();
            }

            @Override
            public void onError() {
            }

        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EnterSuccess(AllFragmentNotification allFragmentNotification) {
        // Gives focus to the list and selects row 0 if nothing is selected. If the list has no
        // rows, focus goes to centerHistory instead.
        showListView.requestFocus();
        // 如果没选中
        if (adapter.getSelect() == -1) {
            adapter.setSelect(0); // 选中第一个即可
        }
        // 没有历史记录时，焦点给历史按钮
        if (adapter.getList().size() == 0) {
            centerHistory.requestFocus();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is a login result: reload the user and goods. StartActRequestCode.VIDEO_DETAIL is a
        // detail-page result: reload the history. Anything else, including a cancelled login, stops the automatic prompt and
        // posts a logout event.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // 登录返回-成功
            initData();
        } else if (requestCode == StartActRequestCode.VIDEO_DETAIL && resultCode == Activity.RESULT_OK) {
            if (adapter != null) {
                // History is read fresh from DB after the detail page returns, so an item's new
                // progress and position show without restarting the fragment.
                List<RecordItem> historyList = DB.getHistoryList(getActivity(), 1, 999, false);
                if (historyList.size() <= 6) {
                    adapter.update(historyList);
                } else {
                    adapter.update(historyList.subList(0, 6));
                }

                if (historyList.size() > 0) {
                    nodata.setVisibility(View.GONE);
                } else {
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.i("TAG", "PkgDetailActivity onActivityResult 返回其他code");
            GOTOLOGIN = false;
            EventBus.getDefault().post(new LoginOutEventBus());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoginSuccess(Login login) {
        // Repeats the goods stage of initData without fetching the user info again, so App.ISVIP,
        // App.VIPTIME and payText reflect the newly logged-in account.
        Http.getGoods("", "", new LogCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void refresh() {

            }

            @Override
            public void onResponse(Call call, int code, String response) {
                Log.i("TAG", "Main  购买商品  成功的数据=" + response);
                JSONArray jsonResultArr = JSONArray.parseArray(response);
                for (int i = 0; i < jsonResultArr.size(); i++) {
                    JSONObject object = jsonResultArr.getJSONObject(i);
                    // As in initData, only items matching one of the first four App.VIPID entries
                    // set the dates, and the last match in the array wins.
                    if (App.VIPID[0].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                            App.VIPID[1].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                            App.VIPID[2].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                            App.VIPID[3].equals(String.valueOf(object.getIntValue("goodsId")))) {
                        GoodsManager.setBeginAt(object.getString("beginAt"));
                        GoodsManager.setEndAt(object.getString("endAt"));
                    }
                }
                BaseApplication.get().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The same date check as in initData. A ParseException is printed and
                            // leaves the previous membership state in place.
                            App.VIPTIME = "套餐剩余：" + DateUtils.calculateDate(GoodsManager.end) + "天";
                            payText.setText(App.VIPTIME);
                            if (DateUtils.calculateDate(GoodsManager.end) > 0) {
                                App.ISVIP = true;
                            } else {
                                App.ISVIP = false;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
