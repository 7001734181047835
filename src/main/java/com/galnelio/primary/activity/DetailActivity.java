/*
 * Shows one course on a TV-style detail screen: cover, text, a favourite toggle, a package button,
 * a paged episode grid and an embedded video player driven by the D-pad. The episode list arrives
 * as an EBDetailBean event, which builds the page bar and the grid and requests a play-auth for
 * the starting episode. Network callbacks post codes to the Handler, which runs playback on the
 * main thread. currentDetail, currentPosition, VIDEO_URL and seekToProgress are shared by the
 * focus listeners, the callbacks and the full-screen round trip. Progress is saved through DB on
 * pause, on buffering and on completion.
 */
package com.galnelio.primary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnelio.primary.conf.StartActRequestCode;
import com.makeramen.roundedimageview.RoundedImageView;
import com.opensource.svgaplayer.SVGAImageView;
import com.melveren.utillibrary.base.BaseApplication;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.Video.UniversalVideoView;
import com.galnelio.primary.Video.UniversalVideoViewActivity;
import com.galnelio.primary.adapter.DetailTopAdapter;
import com.galnelio.primary.adapter.DetailViewAdapter;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.bean.Login;
import com.galnelio.primary.bean.RecordItem;
import com.galnelio.primary.eventbusbean.EBDetailBean;
import com.galnelio.primary.eventbusbean.EBNotification;
import com.galnelio.primary.manager.FavManager;
import com.galnelio.primary.manager.GoodsManager;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.LogCallBack;
import com.galnelio.primary.utils.ACache;
import com.galnelio.primary.utils.AssetsUtils;
import com.galnelio.primary.utils.CommonDialog;
import com.galnelio.primary.utils.CustomToast;
import com.galnelio.primary.utils.DB;
import com.galnelio.primary.utils.DateUtils;
import com.galnelio.primary.utils.ThumbUtils;
import com.galnelio.primary.view.CustomRecyclerView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnFocusChangeListener for the favourite, package and full-screen buttons, and
 * VideoViewCallback so player pause and buffering events can toggle the pb spinner.
 */
public class DetailActivity extends BaseActivity implements View.OnFocusChangeListener, UniversalVideoView.VideoViewCallback {
    private static final String IMG_URL_EXTRA = "imgUrl";
    private static final String VIDEO_DETAIL_EXTRA = "detail";
    private UniversalVideoView mVideoView;//视频播放控件
    private TextView contain, detailSubject, title, detailJS, VIP, collect, mAutoPlay, mAutoPlayText, tv_full_screen, detailCenterBG, detailMeans;//播放页面的一些文字  ， 自动播放按钮
    private RelativeLayout mAutoPlayLayout;//自动播放布局
    private RoundedImageView img, view1;//视频封面图
    private CustomRecyclerView resBanner, resContent;//顶部栏，选集栏
    private DetailTopAdapter resourceTopAdapter;//顶部栏适配器
    private DetailViewAdapter episodeAdapter;//选集栏适配器
    /**
     * Episode passed in the launching Intent; its parentCode and resourceCode form the favourite
     * key "parentCode-resourceCode".
     */
    private DetailResource detail;//影片初次进播放页面的数据源
    private List<DetailResource> detailList;//播放列表
    /**
     * True while focus is inside the top page bar; the top-bar listener uses it to tell a fresh
     * entry into the bar from movement within it.
     */
    private boolean isfocusTop = false;//是否是顶部获取焦点，默认是false;
    private int height, width;//屏幕的高度，宽度
    /**
     * Millisecond offset that beginVideo seeks to; reset to 0 for a new episode and set from
     * history, the full-screen result or the current position before the package screen opens.
     */
    private int seekToProgress = 0;//需要跳转到的播放进度
    /**
     * Index into detailList, not into the current page, of the episode being played.
     */
    private int currentPosition;//当前播放的集数，默认=0
    /**
     * Index of the page in the top bar that last held focus, so re-entering the bar returns to the
     * same page.
     */
    private int lastPosition = 0;//上一次焦点停留的位置
    /**
     * Countdown ticks left before autoplay; message 6 shows it and decrements it.
     */
    private int second = 6; //倒计时的秒数
    private ACache mCache;//视频缓存
    private String VIDEO_URL = "";//当前播放的url
    private int progress = 0;//当前播放的进度
    private String beginVideoCode;//开始播放视频
    private String beginName;//开始播放的视频名称
    private String from;//从哪儿来的
    private String mResultResourceCode;//回传过来的视频code
    private String mResultTitle;
    private int historyProgress;
    private String imgUrl;
    private DetailResource currentDetail;
    private String playAuth;
    private String vid;
    /**
     * Page labels for the top bar, such as "1-8" and "9-16".
     */
    private List<String> pagelist;
    private SVGAImageView pb;
    private String firstCode = null;
    /**
     * Index in detailList of the episode played first; it stays 0 unless a history name match
     * moves it.
     */
    int firstIndex = 0;
    CommonDialog dialog;

    /**
     * Only an Activity or a Fragment can launch; any other obj makes this a no-op. The "from"
     * extra is fixed to "fHistory", so initData resumes the named episode at the history offset.
     */
    public static void startForResult(Object obj, DetailResource detail, String imgUrl, int history) {
        boolean isActivity = obj instanceof Activity;
        if (isActivity || obj instanceof Fragment) {
            Intent intent = new Intent(BaseApplication.get(), DetailActivity.class);
            intent.putExtra(VIDEO_DETAIL_EXTRA, detail);
            intent.putExtra(IMG_URL_EXTRA, imgUrl);
            intent.putExtra("history", history);
            intent.putExtra("from", "fHistory");
            if (isActivity)
                ((Activity) obj).startActivityForResult(intent, StartActRequestCode.VIDEO_DETAIL);
            else
                ((Fragment) obj).startActivityForResult(intent, StartActRequestCode.VIDEO_DETAIL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail01);
        mCache = ACache.get(this);
        //提示购买会员弹窗
        dialog = new CommonDialog(this);
        // Registered before the asset-loading thread starts, so an EBDetailBean posted from it
        // reaches onEpisodesLoaded.
        EventBus.getDefault().register(this);
        // Asynchronous, so the package label set a few lines below reflects App.ISVIP as it was
        // before this request returns.
        getVIPTime();
        detailList = new ArrayList<>();
        pagelist = new ArrayList<>();
        detail = (DetailResource) getIntent().getSerializableExtra(VIDEO_DETAIL_EXTRA);
        imgUrl = getIntent().getStringExtra(IMG_URL_EXTRA);
        from = getIntent().getStringExtra("from");
        historyProgress = getIntent().getIntExtra("history", 0);
        // detail must be present in the Intent; toString on a missing extra throws here.
        Log.e("9527", "视频数据: " + detail.toString());
        initView();
        initData();
        if (App.ISVIP) {
            // App.VIPTIME has the form "套餐剩余：N天"; dropping "套餐" leaves "剩余：N天" for the button.
            VIP.setText(App.VIPTIME.replace("套餐", ""));
        } else {
            VIP.setText("订购套餐");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetsUtils assetsUtils = new AssetsUtils();
                // Loaded off the main thread; the episode grid and playback stay empty until an
                // EBDetailBean event arrives.
                assetsUtils.getDetailByPkg(DetailActivity.this, detail.getResourceCode() + ".json");
            }
        }).start();
        // The initial look of the favourite button comes from stored favourites, not from any
        // Intent extra.
        if (FavManager.hasFav(this, detail.getParentCode() + "-" + detail.getResourceCode())) {
            collect.setBackground(ResourcesCompat.getDrawable(BaseApplication.get().getResources(), R.drawable.sl_pressed_btn_focus_changed, null));
            collect.setTextColor(getResources().getColor(R.color.detail_item_tv_select));
            collect.setText("已收藏");

        } else {
            collect.setBackground(ResourcesCompat.getDrawable(BaseApplication.get().getResources(), R.drawable.sl_normal_btn_focus_changed, null));
            collect.setTextColor(getResources().getColor(R.color.detail_item_tv_normal));
            collect.setText("收藏");
        }
        // The star icon is chosen from the text set just above: dark star for "收藏", light star for
        // "已收藏".
        collect.setCompoundDrawablesRelativeWithIntrinsicBounds(
                collect.getText().equals("收藏") ?
                        ResourcesCompat.getDrawable(BaseApplication.get().getResources(), R.drawable.ic_fav_star_dark, null) :
                        ResourcesCompat.getDrawable(BaseApplication.get().getResources(), R.drawable.ic_fav_star_light, null), null, null, null);
    }

    private void initView() {
        img = findViewById(R.id.detailCover);
        title = findViewById(R.id.detailTitle);
        contain = findViewById(R.id.detailInfo);
        detailSubject = findViewById(R.id.detailSubject);
        detailJS = findViewById(R.id.detailJS);
        VIP = findViewById(R.id.tv_buy_vip);
        collect = findViewById(R.id.detailCollect);
        mAutoPlay = findViewById(R.id.tv_autoPlay);
        mAutoPlayText = findViewById(R.id.tv_autoPlayText);
        mAutoPlayLayout = findViewById(R.id.ll_autoPlay);
        tv_full_screen = findViewById(R.id.tv_full_screen);
        collect.setOnFocusChangeListener(this);
        VIP.setOnFocusChangeListener(this);
        tv_full_screen.setOnFocusChangeListener(this);
        resBanner = findViewById(R.id.resBanner);
        resContent = findViewById(R.id.gv_title);
        detailCenterBG = findViewById(R.id.detailCenterBG);
        detailMeans = findViewById(R.id.detailMeans);
        pb = findViewById(R.id.pb);
        view1 = findViewById(R.id.view1);


        // Focus starts on the episode grid; the player is made non-focusable below so D-pad focus
        // stays on the grids and buttons.
        resContent.requestFocus();
        mVideoView = findViewById(R.id.videoView);
        mVideoView.setVideoViewCallback(this);//设置播放停止的回调
        mVideoView.setFocusable(false);
        mVideoView.setFocusableInTouchMode(false);
    }

    private void initData() {
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;
        // Margins scale with the screen. On a 1920x1080 display the page bar gets left 62 px
        // (1920*0.0325=62.4 truncated) and top 19 px (1080*0.0185=19.98 truncated).
        setImageView(resBanner, (int) (width * 0.0325), (int) (height * 0.0185));
        setImageView(resContent, (int) (width * 0.0325), (int) (height * 0.02333));
        setImageView(img, (int) (width * 0.0625), (int) (height * 0.0833));
        setImageView(title, (int) (width * 0.0208), 0);
        setImageView(detailMeans, 0, (int) (height * 0.03148));
        setImageView(detailSubject, (int) (width * 0.0416), (int) (height * 0.03148));
        setImageView(detailJS, (int) (width * 0.0416), (int) (height * 0.03148));
        setImageView(detailCenterBG, 0, (int) (height * 0.0481));
        setImageView(view1, 0, (int) (height * 0.04811));
        setImageView(contain, 0, (int) (height * 0.0314));
        title.setText(detail.getName());
        contain.setText(detail.getDetail());
        // The cover passed by the caller replaces the resource's own cover, so the favourite saved
        // from detail carries this URL.
        detail.setCover(imgUrl);

        detailSubject.setText("学科: " + detail.getSubject());
        detailMeans.setText("讲师：" + detail.getTeach());
    }


    /**
     * After login the grid is redrawn at once with the current package state, then
     * refreshVipAfterLogin fetches the new expiry and redraws again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LoginSuccess(Login login) {
        if (episodeAdapter != null) {
            episodeAdapter.notifyDataSetChanged();
            VIP.setText(App.VIPTIME.replace("套餐", ""));

        }
        refreshVipAfterLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEpisodesLoaded(EBDetailBean event) {
        // Each event replaces the whole episode list and rebuilds both adapters.
        detailList.clear();
        detailList.addAll(event.getList());
        detailJS.setText("集数: " + detailList.size() + "集");

        // Expects at least one episode; get(0) on an empty list throws.
        ThumbUtils.intoImageView(this, img, detailList.get(0).getCover(), 5);


        pagelist.clear();
        //准备界面 ：
        int pageCount;
        // Splits the episode list into pages of 8 for the top bar; a partial last page counts as
        // one more page. Example: 19 episodes give pageCount = 19 / 8 + 1 = 3 pages.
        if (detailList.size() % 8 == 0) {
            // An exact multiple needs no extra page, for example 16 episodes give 2 pages.
            pageCount = detailList.size() / 8;
        } else {
            pageCount = detailList.size() / 8 + 1;
        }
        for (int i = 0; i < pageCount; i++) {
            // Labels are 1-based and inclusive; the last page ends at the list size, so 19
            // episodes give "1-8", "9-16", "17-19".
            int first = i * 8 + 1;
            int last = (i + 1) * 8;
            if (i == pageCount - 1) {
                last = detailList.size();
            }
            String item = first + "-" + last;
            pagelist.add(item);
        }
        resourceTopAdapter = new DetailTopAdapter(DetailActivity.this, pagelist, (int) (width * 0.077), (int) (height * 0.044));
        GridLayoutManager layoutManager = new GridLayoutManager(DetailActivity.this, 1);//参数为列数
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        // Each event adds one more decoration to the same RecyclerView.
        resBanner.addItemDecoration(new SpacesItemDecoration(8));
        resBanner.setLayoutManager(layoutManager);

        resBanner.setAdapter(resourceTopAdapter);


        // The first page shows at most 8 episodes: 19 episodes show 0..7, 5 episodes show 0..4.
        if (detailList.size() >= 8) {
            List<DetailResource> checkList = getCheckList(detailList, 0, 8);
            episodeAdapter = new DetailViewAdapter(this, checkList, (int) (width * 0.226), (int) (height * 0.122));
        } else {
            List<DetailResource> checkList = getCheckList(detailList, 0, detailList.size());
            episodeAdapter = new DetailViewAdapter(this, checkList, (int) (width * 0.226), (int) (height * 0.122));
        }
        GridLayoutManager layoutManager1 = new GridLayoutManager(this, 4);//参数为列数
        layoutManager1.setOrientation(GridLayoutManager.VERTICAL);
        resContent.addItemDecoration(new SpacesItemDecoration(8));
        resContent.setLayoutManager(layoutManager1);

        resContent.setAdapter(episodeAdapter);
        // Moving along the bar swaps the grid's contents to that page instead of scrolling the
        // grid.
        resourceTopAdapter.setOnItemFocusChangeListener(new DetailTopAdapter.OnItemFocusChangeListener() {
            @Override
            public void focusChange(int position, boolean hasfocus) {
                // On first entry into the bar, focus is moved to the page last used; that request
                // calls this listener again with isfocusTop already true, so the second pass loads
                // the page. If that page's view is not laid out, this pass loads the focused page
                // itself.
                if (!isfocusTop && hasfocus) {
                    isfocusTop = true;
                    RecyclerView.ViewHolder holder = resBanner.findViewHolderForAdapterPosition(lastPosition);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                        return;
                    }
                }
                if (hasfocus) {
                    lastPosition = position;
                    isfocusTop = true;
                    // Page slice [start, end), clamped to the list size: page 2 of 19 episodes
                    // gives start 16, end 24 clamped to 19, so episodes 17 to 19.
                    int start = position * 8;
                    int end = start + 8;
                    int clampedEnd = end >= detailList.size() ? detailList.size() : end;


                    episodeAdapter.showPageList(getCheckList(detailList, start, clampedEnd));
                }
            }
        });
        // Entering the grid clears isfocusTop and tells the top adapter which page to keep marked,
        // so the bar shows where the grid came from.
        episodeAdapter.setOnItemFocusChangeListener(new DetailTopAdapter.OnItemFocusChangeListener() {
            @Override
            public void focusChange(int position, boolean hasfocus) {
                if (hasfocus) {
                    isfocusTop = false;
                    resourceTopAdapter.setLastfocus(lastPosition);
                    resourceTopAdapter.notifyItemChanged(lastPosition);
                }
            }

        });
        resourceTopAdapter.setOnMItemClickListener(new DetailTopAdapter.onMItemClickListener() {
            @Override
            public void onClick(int i) {

            }
        });
        // i is the position inside the current page, not in detailList, which is why
        // currentPosition is later found by name.
        episodeAdapter.setOnMItemClickListener(new DetailTopAdapter.onMItemClickListener() {
            @Override
            public void onClick(int i) {
                if (App.ISVIP) {
                    // Clicking the episode that is already playing opens full screen instead of
                    // reloading it.
                    if (episodeAdapter.getVideoCode().equals(episodeAdapter.getAdapterList().get(i).getResourceCode())) {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }

                    } else {
                        seekToProgress = 0;
                        if (App.ISVIP || episodeAdapter.getAdapterList().get(i).getResourceCode().endsWith("0001")) {
                            String resourceCode = episodeAdapter.getAdapterList().get(i).getResourceCode();
                            DetailResource clicked = episodeAdapter.getAdapterList().get(i);
                            // Two requests run in turn: play-auth first, then getVideoUrl, whose
                            // success posts message 2 to play currentDetail.
                            Http.getRsplayauth(App.TOKEN, "", resourceCode, new LogCallBack() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    if (handler != null) {
                                        handler.sendEmptyMessage(3);
                                    }
                                }

                                @Override
                                public void onResponse(Call call, int code, String result) {
                                    Log.i("TAG", "拿到的数据, code=" + code);

                                    JSONObject jItemObject = JSONObject.parseObject(result);
                                    currentDetail = clicked;
                                    // The first episode in detailList with the same name becomes
                                    // currentPosition; if none matches, currentPosition keeps its
                                    // old value.
                                    for (int j = 0; j < detailList.size(); j++) {
                                        if (detailList.get(j).getName().equals(currentDetail.getName())) {
                                            currentPosition = j;
                                            break;
                                        }
                                    }
                                    // The play-auth reply may nest vid and playauth under "data"
                                    // or carry them at top level; both shapes are accepted.
                                    if (jItemObject.containsKey("data")) {
                                        vid = jItemObject.getJSONObject("data").getString("vid");
                                        playAuth = jItemObject.getJSONObject("data").getString("playauth");
                                    } else {
                                        vid = jItemObject.getString("vid");
                                        playAuth = jItemObject.getString("playauth");
                                    }
                                    getVideoUrl(resourceCode);
                                    Log.e("9527", "vid=" + vid);
                                }

                                @Override
                                public void refresh() {

                                }
                            });
                        } else {
                            doByVipDialog();
                        }
                    }
                } else {
                    doByVipDialog();
                }


            }
        });
        // Without a "from" extra playback starts at the first entry of the first page, from 0.
        if (from == null) {
            seekToProgress = 0;
            firstIndex = 0;
            firstCode = episodeAdapter.getAdapterList().get(0).getResourceCode();
        } else if (from.equals("fHistory")) {
            seekToProgress = historyProgress;
            for (int i = 0; i < detailList.size(); i++) {
                if (detailList.get(i).getName().equals(detail.getName())) {
                    firstIndex = i;
                    currentPosition = firstIndex;
                    break;
                }
            }
            firstCode = detailList.get(firstIndex).getResourceCode();
        }
        // The gate looks at the first entry of the current page: package holders pass, otherwise
        // it must have a code ending in "0001".
        if (App.ISVIP) {
            tv_full_screen.setVisibility(View.VISIBLE);
        } else if (episodeAdapter.getAdapterList().get(0).getResourceCode().endsWith("0001")) {
            tv_full_screen.setVisibility(View.VISIBLE);
        } else {
            tv_full_screen.setVisibility(View.GONE);
            doByVipDialog();
            // Returning here also skips installing the completion listener below.
            return;
        }
        Http.getRsplayauth(App.TOKEN, "", firstCode, new LogCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onResponse(Call call, int code, String result) {
                Log.e("9527", "拿到的数据, code=" + code);

                JSONObject jItemObject = JSONObject.parseObject(result);
                // currentDetail is set before the URL request so that message 2 plays this
                // episode.
                currentDetail = detailList.get(firstIndex);
                if (jItemObject.containsKey("data")) {
                    vid = jItemObject.getJSONObject("data").getString("vid");
                    playAuth = jItemObject.getJSONObject("data").getString("playauth");
                } else {
                    vid = jItemObject.getString("vid");
                    playAuth = jItemObject.getString("playauth");
                }
                getVideoUrl(currentDetail.getResourceCode());
                Log.i("TAG", "vid=" + vid);
            }

            @Override
            public void refresh() {

            }
        });

        // Completion saves the episode as watched to its full length, then either counts down to
        // autoplay or, without a package, prompts and reloads the first episode from 0.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                record("finish");
                Log.e("9527", "当前视频播放完毕");
                if (App.ISVIP) {
                    second = 6;
                    if (detailList.size() > 1) {
                        mAutoPlayText.setText("后自动播放下一集");
                    } else if (detailList.size() == 1 || detailList.size() == currentPosition) {
                        mAutoPlayText.setText("后重新播放");
                    }
                    mAutoPlayLayout.setVisibility(View.VISIBLE);
                    // First tick after one second shows "6s"; ticks continue each second down to
                    // "0s", so autoplay starts about 7 seconds after completion.
                    handler.sendEmptyMessageDelayed(6, 1000);
                } else {
                    doByVipDialog();
                    seekToProgress = 0;
                    getVideoUrl(detailList.get(0).getResourceCode());
                }
            }
        });
    }

    private void doByVipDialog() {
        // The isShowing check keeps repeated triggers from reconfiguring and reshowing a dialog
        // already on screen.
        if (!dialog.isShowing()) {
            dialog.setMessage("你尚未购买任何套餐，无法观看此视频")
                    .setTitle("提示")
                    .setPositive("去购买套餐")
                    .setNegative("取消")
                    .setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    Intent intent = new Intent(DetailActivity.this, VIPActivity.class);
                    // The current position is kept so that, when VIPActivity returns result 1 for
                    // request 1005, message 2 resumes from here.
                    seekToProgress = mVideoView.getCurrentPosition();
                    startActivityForResult(intent, 1005);
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Message 2 plays currentDetail, not resourceCode, so callers set currentDetail to the episode
     * whose code they pass. Only HTTP 200 with a "data" object updates VIDEO_URL; any other reply
     * or a failure is only logged.
     */
    private void getVideoUrl(String resourceCode) {
        Log.e("9527","resourceCode: " + resourceCode);
        Http.getVideoUrl(resourceCode, new LogCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("9527", "e:  " + e);
            }

            @Override
            public void onResponse(Call call, int code, String result) {

                Log.e("9527", "code:  " + code + "   result:  " + result);
                if (code == HttpURLConnection.HTTP_OK) {
                    JSONObject jItemObject = JSONObject.parseObject(result);
                    if (jItemObject.containsKey("data")) {
                        VIDEO_URL = jItemObject.getJSONObject("data").getString("rsplayurl");
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            }

            @Override
            public void refresh() {

            }
        });
    }


    /**
     * Copies list entries from start inclusive to end exclusive into a new list; needs 0 <= start
     * <= end <= list.size(), and start == end gives an empty list.
     */
    private List<DetailResource> getCheckList(List<DetailResource> list, int start, int end) {
        List<DetailResource> endList = new ArrayList<>();
        for (int i = start; i < end; i++) {
            endList.add(list.get(i));
        }
        return endList;
    }


    /**
     * The view must sit inside a ConstraintLayout, or the cast fails.
     */
    private void setImageView(View view, int left, int top) {
        // Sets only left and top; right and bottom margins become 0.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, 0, 0);
        view.setLayoutParams(layoutParams);
        view.setTag("image");

    }

    /**
     * All playback steps are posted here so network callbacks reach the UI on the main thread.
     * Message codes: 1 opens full screen, 2 plays currentDetail, 3 reports a play-auth failure, 4
     * resumes after returning from full screen, 6 runs the autoplay countdown tick.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The full-screen screen receives the URL, title, current position and
                    // episode, plus all episodes through its static list, which is cleared first
                    // so entries do not pile up.
                    Intent detailIntent = new Intent(DetailActivity.this, UniversalVideoViewActivity.class);
                    detailIntent.putExtra("video_url", VIDEO_URL);
                    detailIntent.putExtra("video_title", currentDetail.getName());
                    detailIntent.putExtra("progress", mVideoView.getCurrentPosition());
                    detailIntent.putExtra("detail", currentDetail);//保存当前集数
                    UniversalVideoViewActivity.list.clear();
                    UniversalVideoViewActivity.list.addAll(detailList);//保存所有集数
                    //开启全屏
                    startActivityForResult(detailIntent, 1);
                    break;
                case 2:
                    // currentDetail is cleared by message 3 on a play-auth failure, so a URL that
                    // arrives afterwards is not played.
                    if (currentDetail == null) {
                        Log.e("9527", "空指针问题: ");
                        CustomToast.showToast(DetailActivity.this, "获取资源失败，请退出当前界面重新进入");
                    } else {
                        // beginName and beginVideoCode are the values record later saves progress
                        // under.
                        beginName = currentDetail.getName();
                        beginVideoCode = currentDetail.getResourceCode();
                        beginVideo(beginName, beginVideoCode);
                    }

                    break;
                case 3:
                    currentDetail = null;
                    CustomToast.showToast(DetailActivity.this, "获取资源失败，请稍后再试");
                    break;
                case 4:
                    // mResultTitle and mResultResourceCode come from ACache in onActivityResult
                    // before this message is sent.
                    beginName = mResultTitle;
                    beginVideoCode = mResultResourceCode;
                    beginVideo(beginName, beginVideoCode);
                    break;
                case 6:
                    mAutoPlay.setText(second + "s");
                    // The zero tick shows "0s" and then starts autoplay and hides the prompt.
                    if (second <= 0) {
                        autoPlay();
                        mAutoPlayLayout.setVisibility(View.GONE);
                        mAutoPlay.setText(null);
                    } else {
                        second--;
                        handler.sendEmptyMessageDelayed(6, 1000);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Center and Enter act on whichever of the three buttons has focus; other focus falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (collect.hasFocus()) {
                // The toggle reads the current state from the button text, so the text must stay
                // in step with stored favourites.
                boolean wasFavourite = collect.getText().equals("已收藏");
                collect.setText(wasFavourite ? "收藏" : "已收藏");
                collect.setTextColor(wasFavourite ? getResources().getColor(R.color.detail_item_tv_normal) : getResources().getColor(R.color.detail_item_tv_select));
                collect.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        wasFavourite ? R.drawable.ic_fav_star_dark : R.drawable.ic_fav_star_light,
                        0, 0, 0);
                collect.setBackground(wasFavourite ? getResources().getDrawable(R.drawable.sl_normal_btn_focus_changed) : getResources().getDrawable(R.drawable.sl_pressed_btn_focus_changed));
                if (wasFavourite) {
                    // The same "parentCode-resourceCode" key is used to add, remove and check
                    // favourites.
                    FavManager.deleteHashMapData(this, detail.getParentCode() + "-" + detail.getResourceCode());
                } else {
                    FavManager.putHashMapData(this, detail.getParentCode() + "-" + detail.getResourceCode(), detail);
                }
                CustomToast.showToast(DetailActivity.this, wasFavourite ? "已经取消收藏" : "收藏成功");
                //刷新“我的收藏”页面
                EventBus.getDefault().post(new EBNotification());
                collect.requestFocus(View.FOCUS_LEFT);
                // Returning true consumes the key so the default handling does not run after the
                // toggle.
                return true;
            } else if (VIP.hasFocus()) {
                Intent intent = new Intent(DetailActivity.this, VIPActivity.class);
                // Same hand-off as the dialog's positive button: the current position is kept for
                // the resume after request 1005.
                seekToProgress = mVideoView.getCurrentPosition();
                startActivityForResult(intent, 1005);
                return true;
            } else if (tv_full_screen.hasFocus()) {
                if (App.ISVIP) {
                    handler.sendEmptyMessage(1);
                } else {
                    doByVipDialog();
                }

                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish() runs before the default Back handling, so the RESULT_OK set in finish() is
            // what the caller receives.
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void HandlerListening(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 保存记录点
     */

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause ");
        // Saves progress whenever the screen leaves the foreground, including before full screen
        // or the package screen opens.
        record("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
        EventBus.getDefault().unregister(this);
        // Pending messages are dropped and the Handler is set to null, so callbacks that check for
        // null stop posting after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        pb.stopAnimation();
    }


    @Override
    public void finish() {
        // Always returns RESULT_OK so the launching screen (StartActRequestCode.VIDEO_DETAIL) can
        // refresh its history.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * 保存记录点和记录浏览
     */
    public void record(String end) {
        // Progress and duration are in player milliseconds.
        Log.e("9527", "currentDetail: " + currentDetail);
        // On completion the duration is read and saved as the progress, so the episode counts as
        // finished. While playing, both duration and position are sampled; otherwise the last
        // sampled values are reused.
        if (end.equals("finish") && mVideoView != null && !mVideoView.isPlaying() && currentDetail != null) {
            //暂停状态和播放状态
            duration = mVideoView.getDuration();
            // On completion, progress equals duration: a 1,500,000 ms video is saved with progress
            // 1,500,000.
            progress = duration;
        } else if (mVideoView != null && mVideoView.isPlaying() && currentDetail != null) {
            duration = mVideoView.getDuration();
            progress = mVideoView.getCurrentPosition();
        }
        // 还没有可播放的剧集时不保存记录
        if (currentDetail == null) {
            return;
        }
        // The episode key is beginVideoCode, set only when messages 2 or 4 start playback, not the
        // code of currentDetail.
        DB.setWatched(beginVideoCode, progress);
        DB.setLastWatched(currentDetail.getParentCode(), beginVideoCode);
        DB.saveProgress(this, new RecordItem(duration, currentDetail.getParentCode(),
                currentDetail.getParentCode() + "-" + beginVideoCode,
                currentDetail.getParentCode() + "-" + beginVideoCode, beginVideoCode,
                currentDetail.getName(), progress, currentDetail.getSourcename(), currentDetail.getCover()), progress);
        Log.e("9527", "保存视频名: " + beginVideoCode + "   进度： " + progress + "   总时长： " + duration);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the full-screen screen means it wrote progress, videoUrl, resourceCode,
        // resourceTitle and detailIndex to ACache; a missing progress or detailIndex makes
        // parseInt throw.
        if (requestCode == 1 && resultCode == 1) {
            //全屏返回时，播放当前选中集数；
            seekToProgress = Integer.parseInt(mCache.getAsString("progress"));
            VIDEO_URL = mCache.getAsString("videoUrl");
            mResultResourceCode = mCache.getAsString("resourceCode");
            mResultTitle = mCache.getAsString("resourceTitle");
            currentPosition = Integer.parseInt(mCache.getAsString("detailIndex"));
            // detailIndex must be a valid index into detailList.
            currentDetail = detailList.get(currentPosition);
            handler.sendEmptyMessage(4);
        } else if (requestCode == 1005 && resultCode == 1) {
            handler.sendEmptyMessage(2);
        }
    }


    /**
     * Starts at 1 and is replaced by readings from mVideoView in beginVideo and record.
     */
    private int duration = 1;

    public void getVIPTime() {
        Http.getGoods("", "", new LogCallBack() {
            @Override
            public void onResponse(Call call, int code, String result) {
                // Each entry whose goodsId, as a string, equals one of App.VIPID[0] to [3] sets
                // the stored begin and end dates; a later match overwrites an earlier one.
                JSONArray jsonArray = JSONArray.parseArray(result);
                try {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (App.VIPID[0].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                                App.VIPID[1].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                                App.VIPID[2].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                                App.VIPID[3].equals(String.valueOf(object.getIntValue("goodsId")))) {
                            GoodsManager.setBeginAt(object.getString("beginAt"));
                            GoodsManager.setEndAt(object.getString("endAt"));
                        }
                    }
                    // The remaining days decide both the label and App.ISVIP: "套餐剩余：30天" sets
                    // true, 0 or fewer sets false.
                    App.VIPTIME = "套餐剩余：" + DateUtils.calculateDate(GoodsManager.end) + "天";
                    if (DateUtils.calculateDate(GoodsManager.end) > 0) {
                        App.ISVIP = true;
                    } else {
                        App.ISVIP = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void refresh() {

            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.detailCollect:
                if (hasFocus) {
                    isfocusTop = false;
                    // While focused the button uses the focus background, whatever its favourite
                    // state.
                    collect.setBackground(getResources().getDrawable(R.drawable.detail_item_focus));
                } else {
                    // On losing focus the look follows stored favourites, not the button text.
                    if (FavManager.hasFav(DetailActivity.this, detail.getParentCode() + "-" + detail.getResourceCode())) {
                        collect.setBackground(getResources().getDrawable(R.drawable.detail_item_press));
                        collect.setTextColor(getResources().getColor(R.color.detail_item_tv_select));
                    } else {
                        collect.setBackground(getResources().getDrawable(R.drawable.detail_item_normal2));
                        collect.setTextColor(getResources().getColor(R.color.detail_item_tv_normal));
                    }
                }
                break;
            case R.id.tv_buy_vip:
                if (hasFocus) {
                    isfocusTop = false;
                    VIP.setBackground(getResources().getDrawable(R.drawable.detail_item_focus));
                } else {
                    VIP.setBackground(getResources().getDrawable(R.drawable.detail_item_normal2));
                }
                break;
            case R.id.tv_full_screen:
                v.setBackground(hasFocus ? getResources().getDrawable(R.drawable.detail_item_focus) : getResources().getDrawable(R.drawable.detail_item_normal2));
                break;
            default:
                break;
        }
    }

    /**
     * 播放页面监听
     */


    @Override
    public void onScaleChange(boolean isFullscreen) {
    }

    @Override//播放停止的回调
    public void onPause(MediaPlayer mediaPlayer) {
        // Player pause and buffering show the pb spinner; start and buffering end hide it.
        pb.setVisibility(View.VISIBLE);

    }

    @Override
    public void onStart(final MediaPlayer mediaPlayer) {
        pb.setVisibility(View.GONE);

    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {//开始缓冲：
        pb.setVisibility(View.VISIBLE);
        // Buffering saves progress, so a stall keeps the last known position.
        record("");


    }

    @Override//缓冲完成
    public void onBufferingEnd(MediaPlayer mp) {
        pb.setVisibility(View.GONE);

    }


    //   自动播放的代码
    private void autoPlay() {
        // Every autoplay starts the next or repeated episode from 0.
        seekToProgress = 0;
        Log.e("9527", "总共: " + detailList.size() + "   目前： " + (currentPosition + 1));

        // On the last episode the same episode is replayed. currentDetail stays unchanged, so
        // message 2 replays it.
        if (detailList.size() == currentPosition + 1) {
            // Example: with 5 episodes and currentPosition 4 the same episode is replayed; with
            // currentPosition 2 it moves to 3.
            Log.e(TAG, "最后一集list: " + detailList.size() + "   currentPosition:  " + currentPosition);
            CustomToast.showToast(this, "已经是最后一集啦");
            getVideoUrl(detailList.get(currentPosition).getResourceCode());
        } else if (detailList.size() > 1) {
            Log.e("9527", "title: " + title.getText().toString());
            currentPosition = currentPosition + 1;
            getVideoUrl(detailList.get(currentPosition).getResourceCode());
            // currentDetail is updated so that message 2, sent when the URL arrives, plays the new
            // episode.
            currentDetail = detailList.get(currentPosition);

        }

    }

    private void beginVideo(String name, String code) {
        duration =mVideoView.getDuration();
        title.setText(name);
        // The adapter keeps the playing code, which the episode click handler compares to decide
        // between full screen and switching episodes.
        episodeAdapter.setVideoCode(code);
        episodeAdapter.notifyItemChanged(0);
        // The cover is hidden once playback starts so the video shows in its place.
        img.setVisibility(View.INVISIBLE);//隐藏封面
        mVideoView.setVideoPath(VIDEO_URL);
        // Seeking is done after the new path is set so the offset applies to the new source.
        mVideoView.seekTo(seekToProgress);//设置播放进度
        Log.e("9527", "即将播放url: " + VIDEO_URL + "   播放进度： " + seekToProgress);
        mVideoView.start();//开始播放

    }

    /**
     * Gives each grid cell left, right and bottom spacing but no top; with 8 px two neighbours end
     * up 16 px apart.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //每个格子都设左、右和底部的间距
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    /**
     * Same VIP refresh as getVIPTime, run after login. It also updates the episode grid and label
     * on the UI thread, and shows a toast on failure.
     */
    private void refreshVipAfterLogin() {
        // Goods are matched on the network callback thread; the package state and views are
        // updated inside runOnUiThread.
        Http.getGoods("", "", new LogCallBack() {
            @Override
            public void onResponse(Call call, int code, String result) {

                JSONArray jsonArray = JSONArray.parseArray(result);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (App.VIPID[0].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                            App.VIPID[1].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                            App.VIPID[2].equals(String.valueOf(object.getIntValue("goodsId"))) ||
                            App.VIPID[3].equals(String.valueOf(object.getIntValue("goodsId")))) {
                        GoodsManager.setBeginAt(object.getString("beginAt"));
                        GoodsManager.setEndAt(object.getString("endAt"));
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            App.VIPTIME = "套餐剩余：" + DateUtils.calculateDate(GoodsManager.end) + "天";
                            if (DateUtils.calculateDate(GoodsManager.end) > 0) {
                                App.ISVIP = true;
                            } else {
                                App.ISVIP = false;
                            }
                            if (episodeAdapter != null) {
                                episodeAdapter.notifyDataSetChanged();
                                VIP.setText(App.VIPTIME.replace("套餐", ""));

                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // setToastMessage comes from BaseActivity; the message is passed to the Handler
                // for display.
                handler.sendMessage(setToastMessage("获取VIP时间失败，请重新进入该页面"));
            }

            @Override
            public void refresh() {

            }
        });
    }

}
