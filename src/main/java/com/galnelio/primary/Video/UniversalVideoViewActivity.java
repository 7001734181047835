/*
 * Plays one episode from a shared episode list in a video view, starting at a position passed in
 * by the caller, and stores watch progress as playback goes on. The static list and
 * currentPosition pick the episode. When an episode ends, a VIP user sees a once-a-second
 * countdown on the handler, which fetches the next episode's play URL over HTTP and then starts it
 * through a second handler message. A non-VIP user is sent to the VIP dialog instead, and the
 * screen closes. Leaving through the back key writes the episode and position into ACache and sets
 * result 1.
 */
package com.galnelio.primary.Video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melveren.utillibrary.base.BaseApplication;
import com.galnelio.db.cztbpy.R;
import com.galnelio.primary.App;
import com.galnelio.primary.activity.BaseActivity;
import com.galnelio.primary.bean.DetailResource;
import com.galnelio.primary.bean.RecordItem;
import com.galnelio.primary.dialog.ByVIPDialogActivity;
import com.galnelio.primary.net.Http;
import com.galnelio.primary.net.LogCallBack;
import com.galnelio.primary.utils.ACache;
import com.galnelio.primary.utils.CustomToast;
import com.galnelio.primary.utils.DB;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 全屏视频播放页面，播放进度、时长保存在本地
 */
public class UniversalVideoViewActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback {
    /**
     * Callers must fill this before launching, because onCreate, record, autoPlay and keyBack all
     * index it with currentPosition.
     */
    public static List<DetailResource> list = new ArrayList<DetailResource>();
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private String TAG = "9527";

    private String VIDEO_URL = "";
    UniversalMediaController mMediaController;
    UniversalVideoView mVideoView;
    View mVideoLayout;
    private DetailResource mCurrentDetail;
    private TextView mAutoPlay, mAutoPlayText;
    private RelativeLayout mAutoPlayLayout;
    private int cachedHeight;
    private boolean isFullscreen;
    //播放进度
    private int mSeekPosition = 0;
    /**
     * These hold the last values record computed. When record runs while the player is neither
     * playing nor finished, it writes these same values again.
     */
    private int progress = 0;
    private int duration = 1;
    //当前集数是第几集
    private int currentPosition;
    //自动播放倒计时
    private int second = 6;
    /**
     * Uses the same keys (progress, resourceCode, resourceTitle, videoUrl, detailIndex) on both
     * exit paths, keyBack and the non-VIP completion.
     */
    private ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universalvideoview);
        mCache = ACache.get(this);
        VIDEO_URL = getIntent().getStringExtra("video_url");
        // This is in milliseconds. It is applied in onPrepared, not here, because seeking only
        // works once the player is prepared.
        mSeekPosition = getIntent().getIntExtra("progress", 0);
        mCurrentDetail = (DetailResource) getIntent().getSerializableExtra("detail");
        // Finds the passed episode by resourceCode. If nothing matches, currentPosition stays 0.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getResourceCode().equals(mCurrentDetail.getResourceCode())){
                currentPosition = i;
                break;
            }
        }
        Log.e(TAG, "全屏播放视频url: "+ VIDEO_URL +"   全屏播放视频进度： " + mSeekPosition +"    视频集合："+list.size() +"   当前集数： "+currentPosition);
        mVideoLayout = findViewById(R.id.video_layout);
        mAutoPlay = findViewById(R.id.tv_autoPlay);
        mAutoPlayText = findViewById(R.id.tv_autoPlayText);
        mAutoPlayLayout = findViewById(R.id.ll_autoPlay);
        mVideoView = findViewById(R.id.videoView);
        mMediaController = findViewById(R.id.media_controller);
        mVideoView.setMediaController(mMediaController);
        mMediaController.setTitle(getIntent().getStringExtra("video_title"));
        // The first video path is set inside this posted layout task, so playback starts only
        // after the view has a width.
        setVideoAreaSize();
        mVideoView.setVideoViewCallback(this);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Progress is recorded before the VIP check, so both branches store the finished
                // episode.
                record("finish");
                Log.e(TAG, "当前视频播放完毕");
                if (App.ISVIP) {
                    second = 6;
                    if (list.size() > 1){
                        mAutoPlayText.setText("后自动播放下一集");
                    }else if (list.size() == 1 || list.size() == currentPosition){
                        mAutoPlayText.setText("后重新播放");
                    }
                    mAutoPlayLayout.setVisibility(View.VISIBLE);
                    // Each tick of message 3 shows second and then decrements it. Starting at 6,
                    // the screen shows 6s down to 0s, and autoPlay runs on the seventh tick, about
                    // 6 seconds later.
                    handler.sendEmptyMessageDelayed(3, 1000);
                }else {
                    Intent intent = new Intent(UniversalVideoViewActivity.this, ByVIPDialogActivity.class);
                    startActivity(intent);
                    // Progress "0" is cached here, unlike keyBack, so the finished episode is
                    // stored as starting from the beginning.
                    mCache.put("progress", "0");
                    mCache.put("resourceCode", list.get(currentPosition).getResourceCode());
                    mCache.put("resourceTitle", list.get(currentPosition).getName());
                    mCache.put("videoUrl", VIDEO_URL);
                    mCache.put("detailIndex", String.valueOf(currentPosition));
                    setResult(1);
                    finish();
                }
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A zero position skips the seek. autoPlay sets mSeekPosition to 0, so a newly
                // loaded episode is not jumped to the old episode's position.
                if (mSeekPosition > 0) {
                    mVideoView.seekTo(mSeekPosition);
                }
                mVideoView.start();
            }
        });
    }

    private void autoPlay(){
        // The reset must happen before the new URL loads, because onPrepared reads this value.
        mSeekPosition = 0;
        // On the last episode the current one is fetched again and replays. For example, with size
        // 3, index 2 replays and index 0 moves to 1. A single-episode list always takes this
        // branch, since 1 == 0 + 1.
        if (list.size() == currentPosition + 1) {
            Log.e(TAG, "最后一集list: " + list.size() + "   currentPosition:  " + currentPosition);
            CustomToast.showToast(UniversalVideoViewActivity.this, "已经是最后一集啦");
            getVideoUrl(list.get(currentPosition).getResourceCode());
        }else if (list.size() > 1){
            currentPosition++;
            getVideoUrl(list.get(currentPosition).getResourceCode());
        }
    }

    private void getVideoUrl(String resourceCode) {
        // The title changes before the request, so it shows the new episode even if the URL fetch
        // fails.
        mMediaController.setTitle(list.get(currentPosition).getName());
        Http.getVideoUrl(resourceCode, new LogCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The handler is null after onDestroy, so responses that arrive late are dropped.
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onResponse(Call call, int code, String json) {
                Log.e(TAG, "code:  " + code + "   result:  " + json);
                if (code == HttpURLConnection.HTTP_OK) {
                    JSONObject urlResult = JSONObject.parseObject(json);
                    // A body with no data key does nothing: no toast and no playback.
                    if (urlResult.containsKey("data")) {
                        VIDEO_URL = urlResult.getJSONObject("data").getString("rsplayurl");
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
     * Message codes: 1 shows a failure toast, 2 plays the freshly fetched VIDEO_URL, and 3 is one
     * countdown tick.
     */
    private Handler handler = new Handler(new android.os.Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CustomToast.showToast(BaseApplication.get(), "获取资源失败,请稍后再试");
                    break;
                case 2:
                    mVideoView.setVideoPath(UniversalVideoViewActivity.this.VIDEO_URL);
                    // Seeks to the start, because the new path is a different episode.
                    mVideoView.seekTo(0);
                    Log.e(TAG, "即将播放url: "+VIDEO_URL);
                    mVideoView.start();
                    break;
                case 3:
                    //自动播放下一集
                    mAutoPlay.setText(second + "s");
                    // Text is set before the check, so the final tick shows "0s" before the
                    // countdown layout is hidden.
                    if (second <= 0) {
                        autoPlay();
                        mAutoPlayLayout.setVisibility(View.GONE);
                        mAutoPlay.setText(null);
                    } else {
                        second--;
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
            }
            return false;
        }
    });


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            //确认键直接消费掉
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            //快进
            mSeekPosition = mVideoView.getCurrentPosition() + 10000;
            mVideoView.seekTo(mSeekPosition);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            //快退
            mSeekPosition = Math.max(0, mVideoView.getCurrentPosition() - 10000);
            mVideoView.seekTo(mSeekPosition);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void keyBack() {
        Intent intent = new Intent();
        // The live position is read before finish and stored as a string with the rest of the
        // episode's keys.
        mSeekPosition = mVideoView.getCurrentPosition();
        mCache.put("progress", String.valueOf(mSeekPosition));
        mCache.put("resourceCode", list.get(currentPosition).getResourceCode());
        mCache.put("resourceTitle", list.get(currentPosition).getName());
        mCache.put("videoUrl", VIDEO_URL);
        mCache.put("detailIndex", String.valueOf(currentPosition));
        // The intent carries no extras, so the data goes only through the cache keys.
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause ");
        // Progress is recorded only while the video plays, so a paused or finished player keeps
        // its previously recorded values.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            record("");
        }
    }

    /**
     * 记录播放进度
     *
     * @param isFinish 传 "finish" 表示播放完毕
     */
    public void record(String isFinish) {
        // currentPosition must be a valid index. An empty list throws here.
        DetailResource detail = list.get(currentPosition);
        // On completion the player has already stopped, so this branch reads the duration and sets
        // progress to it to mark the episode as fully watched.
        if (isFinish.equals("finish") && mVideoView != null && !mVideoView.isPlaying() && detail != null) {
            duration = mVideoView.getDuration();
            progress = duration;
        } else if (mVideoView != null && mVideoView.isPlaying() && detail != null) {
            progress = mVideoView.getCurrentPosition();
            duration = mVideoView.getDuration();
        }
        DB.setWatched(detail.getResourceCode(), progress);
        DB.setLastWatched(detail.getParentCode(), detail.getResourceCode());
        // The record key is parentCode-resourceCode. For example, parent P1 and resource R3 give
        // "P1-R3".
        RecordItem r = new RecordItem(duration, detail.getParentCode(), detail.getParentCode() + "-" + detail.getResourceCode(), detail.getParentCode() + "-" + detail.getResourceCode(), detail.getResourceCode(), detail.getName(), progress, detail.getSourcename(), detail.getCover());
        DB.saveProgress(this, r, progress);
        Log.e(TAG, "全屏保存总长：  " + duration + "   进度:  " + progress + "  第几集:  " + currentPosition);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so that a countdown tick or a play message cannot touch the
        // stopped view. The handler is then set to null so network callbacks skip it.
        mVideoView.stopPlayback();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        handler = null;

    }

    private void setVideoAreaSize() {
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                // The height is 405/720 of the width, a 16:9 box. A 1280-pixel width gives a
                // height of 720.
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.setVideoPath(VIDEO_URL);
                mVideoView.requestFocus();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        // This saves mSeekPosition, not the live position. That field is updated only in onPause,
        // on arrow seeks and in keyBack. onRestoreInstanceState puts it back, for onPrepared to
        // seek to.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // This flag decides whether back leaves fullscreen or exits the screen, both here and in
        // dispatchKeyEvent.
        this.isFullscreen = isFullscreen;
    }

    @Override //开始播放
    public void onStart(MediaPlayer mediaPlayer) {

    }

    @Override //暂停
    public void onPause(MediaPlayer mediaPlayer) {

    }

    @Override //重新缓冲
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        // Progress is recorded each time the player starts re-buffering.
        record("");
        //记录下当前的进度
    }

    @Override //缓冲结束
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBackPressed() {
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Back is handled here, where every key event passes first, so the progress is cached
        // before the screen finishes: once, on its key-down. In fullscreen it goes on to
        // onKeyDown, which leaves fullscreen first.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN && !isFullscreen) {
            keyBack();
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }
}
