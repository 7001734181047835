/*
 * Plays one URI with a MediaPlayer drawn on this SurfaceView. It keeps a current state and a
 * target state, so start, pause and seek requests made before preparation take effect when
 * onPrepared fires. The player's listeners update both states, then notify the bound controller,
 * the page's VideoViewCallback and the optional prepared and completion listeners. The surface
 * callbacks attach the display, or save the position and release the player, and a recreated
 * surface reopens the same URI. onMeasure keeps the video's aspect ratio, and setFullscreen
 * resizes the parent layout.
 */
package com.galnelio.primary.Video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * 视频播放控件：在 SurfaceView 上用 MediaPlayer 播放，播放状态通过 VideoViewCallback 回调给页面，
 * 可以绑定一个 UniversalMediaController 显示标题和进度。
 * <p>
 * The player is opened as soon as a path is set, without waiting for the surface; the picture is
 * attached when the surface is created. When the surface is destroyed (the screen goes to the
 * background) the player is released and the position is kept, so it is reopened at that point.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "UniversalVideoView";

    // 播放器状态
    private static final int STATE_ERROR = -1;
    /**
     * isInPlaybackState accepts PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED; in ERROR, IDLE
     * and PREPARING the player must not be queried or controlled.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Kept after the player is released, so surfaceCreated can reopen the same video.
     */
    private Uri mUri;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Null while no surface exists; openVideo attaches the display only when it is set, and
     * otherwise surfaceCreated does it.
     */
    private SurfaceHolder mSurfaceHolder = null;
    // mCurrentState 是播放器当前的状态，mTargetState 是调用者希望达到的状态（准备好后据此决定是否开始播放）
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    // 准备完成前请求的播放进度，准备好后再跳转
    private int mSeekWhenPrepared;
    /**
     * Stays 0 until the player reports a size; onMeasure then falls back to getDefaultSize.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mFullscreen;
    /**
     * The parent's width and height from before fullscreen, which may be the MATCH_PARENT or
     * WRAP_CONTENT constants; they are restored on exit.
     */
    private int mNormalWidth;
    private int mNormalHeight;

    private UniversalMediaController mMediaController;
    private VideoViewCallback mVideoViewCallback;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this callback the surface would never be attached, and the player would never be
        // released on surfaceDestroyed.
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * 播放页面的回调
     */
    public interface VideoViewCallback {
        /**
         * 全屏状态改变
         */
        void onScaleChange(boolean isFullscreen);

        /**
         * 暂停播放
         */
        void onPause(final MediaPlayer mediaPlayer);

        /**
         * 开始播放
         */
        void onStart(final MediaPlayer mediaPlayer);

        /**
         * 开始缓冲（播放中数据不够时）
         */
        void onBufferingStart(final MediaPlayer mediaPlayer);

        /**
         * 缓冲结束
         */
        void onBufferingEnd(final MediaPlayer mediaPlayer);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    public void setMediaController(UniversalMediaController controller) {
        if (mMediaController != null) {
            // Hides the old controller so it does not stay on screen unbound; setMediaPlayer then
            // fills the new one from this view.
            mMediaController.hide();
        }
        mMediaController = controller;
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * 设置播放地址并开始准备，准备好后若已调用 start() 则自动播放
     */
    public void setVideoPath(String path) {
        mUri = Uri.parse(path);
        // A new video starts from 0 rather than from a seek recorded for the previous one.
        mSeekWhenPrepared = 0;
        // openVideo keeps mTargetState, so a start() made before this call still plays the new
        // video once it is prepared.
        openVideo();
        requestLayout();
        invalidate();
    }

    public void start() {
        // Before preparation only the target is recorded, and onPrepared calls start() again. Once
        // prepared, the page is told and the controller shows for 3 seconds.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onStart(mMediaPlayer);
            }
            if (mMediaController != null) {
                mMediaController.show();
            }
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // The target is set even when nothing is playing, so a pause before preparation stops
        // onPrepared from auto-starting.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onPause(mMediaPlayer);
            }
            if (mMediaController != null) {
                mMediaController.show(0);
            }
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * 跳转到指定进度（毫秒）；还没准备好时先记下，准备好后再跳转
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            // Clears any pending seek so onPrepared does not jump back to it; a seek to 0 before
            // preparation is simply skipped, since playback starts there.
            mSeekWhenPrepared = 0;
            if (mMediaController != null) {
                mMediaController.show();
            }
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * 当前播放进度（毫秒），未准备好时为 0
     */
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 视频总时长（毫秒），未准备好时为 -1
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getDuration();
        }
        // The controller treats a duration of 0 or less as unknown and shows 00:00.
        return -1;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * 停止播放并释放播放器
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * 全屏：让视频区域（本控件的父布局，控制栏也在其中）铺满，退出时恢复原来的宽高
     */
    public void setFullscreen(boolean fullscreen) {
        // Returning on an unchanged value keeps a second fullscreen call from saving MATCH_PARENT
        // as the normal size.
        if (mFullscreen == fullscreen) {
            return;
        }
        mFullscreen = fullscreen;
        if (getParent() instanceof View) {
            View videoLayout = (View) getParent();
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            if (params != null) {
                if (fullscreen) {
                    // Saved before being overwritten, so leaving fullscreen restores the previous
                    // size exactly.
                    mNormalWidth = params.width;
                    mNormalHeight = params.height;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    params.width = mNormalWidth;
                    params.height = mNormalHeight;
                }
                // Setting the params back triggers a new layout of the parent and this view.
                videoLayout.setLayoutParams(params);
            }
        }
        // The page is told even when the parent could not be resized.
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onScaleChange(fullscreen);
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // 只释放旧的播放器，保留调用者想要的状态（比如已经调用了 start()）
        release(false);
        // Listeners are set before prepareAsync so no event from the preparation is missed.
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setDataSource(getContext(), mUri);
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; mPreparedListener runs when the player is ready, and until then
            // isInPlaybackState is false.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "无法打开视频: " + mUri, e);
            // On failure no listener fires, so the error shows up only through the states.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
    }

    /**
     * openVideo passes false to keep a pending start(); surfaceDestroyed passes true, so a
     * reopened video waits for the caller.
     */
    private void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set first so seekTo or start calls from the page's listener act on the player
            // directly, not as pending requests.
            mCurrentState = STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            // A zero size, such as an audio-only stream, leaves the surface size and layout
            // unchanged.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                requestLayout();
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // 监听器里可能已经跳转或开始播放
            int seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            // Skips starting when the page's listener already started playback; otherwise the
            // controller shows the prepared position for 3 seconds.
            if (mTargetState == STATE_PLAYING && mCurrentState != STATE_PLAYING) {
                start();
            } else if (mMediaController != null) {
                mMediaController.show();
            }
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                requestLayout();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The target also becomes completed, so the playback is not restarted. The controller
            // then stays visible, and its refresh chain stops because isPlaying() is false.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.show(0);
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e(TAG, "播放出错: " + what + "," + extra);
            // Both states become ERROR, so getCurrentPosition and getDuration return 0 and -1
            // until a new path is set.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            // 已处理，不再回调 OnCompletionListener
            return true;
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returning false leaves unhandled info to the player; only the two buffering events
            // are consumed.
            if (mVideoViewCallback == null) {
                return false;
            }
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mVideoViewCallback.onBufferingStart(mp);
                return true;
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mVideoViewCallback.onBufferingEnd(mp);
                return true;
            }
            return false;
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // An existing player only needs the new display; otherwise a player released on a previous
        // destroy is reopened.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        } else if (mUri != null) {
            // 回到前台：按离开时记下的进度重新打开，是否播放由调用者决定
            int seekToPosition = mSeekWhenPrepared;
            openVideo();
            mSeekWhenPrepared = seekToPosition;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mMediaController != null) {
            mMediaController.hide();
        }
        // 页面退到后台：暂停并记下进度，然后释放播放器
        if (isInPlaybackState()) {
            pause();
            mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
        }
        release(true);
    }

    /**
     * 按视频宽高比缩放到控件允许的范围内
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no known video size these values are used as they are; otherwise each branch below
        // replaces them.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // Both sides fixed gives letterboxing: a 1920x1080 video in 1000x1000 has 1920*1000 >
            // 1000*1080, so height becomes 1000*1080/1920 = 562.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
                if (mVideoWidth * height < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight;
                } else if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = width * mVideoHeight / mVideoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = height * mVideoWidth / mVideoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                // No exact side: starts from the video's own size, then shrinks to any AT_MOST
                // bound, height first and then width, keeping the ratio with integer truncation.
                width = mVideoWidth;
                height = mVideoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * mVideoWidth / mVideoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * mVideoHeight / mVideoWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
    }
}
