/*
 * Shows a bar with the title, elapsed time, progress and total time over a UniversalVideoView,
 * reading both times from the player bound with setMediaPlayer. show() makes the inner root
 * visible and refreshes at once. It then starts a runnable that refreshes each second while the
 * player is playing, and arms a hide runnable for the timeout. hide() and detaching from the
 * window cancel both runnables, and both run on this view's own message queue.
 */
package com.galnelio.primary.Video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnelio.db.cztbpy.R;

import java.util.Locale;

/**
 * 播放控制栏：盖在 UniversalVideoView 上，显示标题、已播放时间、进度条和总时长。
 * 按键由播放页面处理，这里只显示状态：播放、跳转时显示几秒后隐藏，暂停或播放完毕时一直显示。
 */
public class UniversalMediaController extends FrameLayout {
    // 默认显示 3 秒后隐藏
    private static final int DEFAULT_TIMEOUT = 3000;
    // 显示期间每秒刷新一次进度
    private static final int PROGRESS_INTERVAL = 1000;

    private UniversalVideoView mPlayer;
    private View mRoot;
    private TextView mTitle;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private ProgressBar mProgress;
    /**
     * Mirrors the visibility of mRoot, so show() and hide() only touch the view when it actually
     * changes.
     */
    private boolean mShowing;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.uvv_player_controller, this, true);
        mRoot = findViewById(R.id.uvv_controller_root);
        mTitle = findViewById(R.id.uvv_title);
        mCurrentTime = findViewById(R.id.uvv_current_time);
        mEndTime = findViewById(R.id.uvv_end_time);
        mProgress = findViewById(R.id.uvv_progress);
    }

    /**
     * 设置标题（当前播放的视频名）
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    void setMediaPlayer(UniversalVideoView player) {
        mPlayer = player;
        // Fills the bar at once; before preparation the player reports position 0 and duration -1,
        // so it reads 00:00 on both sides.
        updateProgress();
    }

    void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * @param timeout 多少毫秒后隐藏，0 表示一直显示到调用 hide()
     */
    void show(int timeout) {
        if (!mShowing) {
            mRoot.setVisibility(View.VISIBLE);
            mShowing = true;
        }
        updateProgress();
        // Removing before posting keeps a single refresh chain even when show() is called
        // repeatedly.
        removeCallbacks(mProgressRunnable);
        post(mProgressRunnable);
        // Each call restarts the hide timer, so a seek while shown extends the display by a full
        // timeout.
        removeCallbacks(mHideRunnable);
        if (timeout != 0) {
            postDelayed(mHideRunnable, timeout);
        }
    }

    void hide() {
        if (mShowing) {
            mRoot.setVisibility(View.GONE);
            mShowing = false;
        }
        removeCallbacks(mProgressRunnable);
        removeCallbacks(mHideRunnable);
    }

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The chain stops on pause or completion; a later show() starts it again.
            if (mShowing && mPlayer != null && mPlayer.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private void updateProgress() {
        if (mPlayer == null) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // Gives parts per thousand, computed in long to avoid int overflow: position 90000 of
            // duration 360000 gives 250.
            mProgress.setProgress((int) (1000L * position / duration));
            mEndTime.setText(stringForTime(duration));
        } else {
            mProgress.setProgress(0);
            mEndTime.setText(stringForTime(0));
        }
        mCurrentTime.setText(stringForTime(position));
    }

    /**
     * 毫秒转成 mm:ss，超过一小时为 h:mm:ss
     */
    private String stringForTime(int timeMs) {
        // Negative input clamps to 0. For 3725000 ms, totalSeconds is 3725, giving hours 1,
        // minutes 2 and seconds 5, so "1:02:05"; 125000 ms gives "02:05".
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending runnables so none run against a view that has left the window.
        removeCallbacks(mProgressRunnable);
        removeCallbacks(mHideRunnable);
    }
}
