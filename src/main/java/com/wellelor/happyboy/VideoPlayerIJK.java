/*
 * Wraps an ijkplayer instance in a FrameLayout that plays one path at a time on a SurfaceView
 * child. setVideoPath is the entry point: the first call adds the surface, and each call opens the
 * path. Opening creates or reuses the player, sets the source, binds the surface holder and
 * prepares asynchronously. The surface callback binds a newly created surface to the existing
 * player, or opens the video when there is no player. The public playback controls do nothing
 * while the player is null, returning false or 0 where a value is expected.
 */
package com.wellelor.happyboy;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import app.cache.VideoPlayerListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerIJK extends FrameLayout {
    private Context context;
    private SurfaceView surfaceView;
    /**
     * Created on demand by createPlayer and set back to null by release; every public control
     * checks it before use.
     */
    private IMediaPlayer mediaPlayer = null;
    /**
     * Empty until the first setVideoPath, and that empty value is how setVideoPath tells that the
     * SurfaceView has not been added yet.
     */
    private String videoPath = "";
    /**
     * Kept so that a player created later gets the same callbacks; openVideo also reports source
     * errors to it directly.
     */
    private VideoPlayerListener listener;

    public VideoPlayerIJK(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerIJK(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The first call builds and configures a new player and attaches the stored listener. Later
     * calls stop and reset the existing instance so it can take a new data source, without setting
     * any options again.
     */
    private void createPlayer() {
        if (null == mediaPlayer) {
            mediaPlayer = new IjkMediaPlayer();
            // The log level is a static setting for the whole process, not one tied to this
            // instance.
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);

            /*------硬解码-----*/
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);

            /*----优选TCP协议---*/
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_flags", "prefer_tcp");
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "allowed_media_types", "video"); // 根据媒体类型来配置

            /*---设置超时时间---*/
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 20000);
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "buffer_size", 1316);
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1);//支持无限制缓冲
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);

            /*--开启直播优化参数---*/
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);

            mediaPlayer.setScreenOnWhilePlaying(true);

            //接口监听
            if (null != listener) {
                // Goes through setListener so the same seven callbacks are attached as when a
                // listener is set after the player exists.
                setListener(listener);
            }
        } else {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    private void addSurfaceView() {
        // 初始化SurfaceView
        surfaceView = new SurfaceView(context);
        // The holder callback is registered before the view is attached, so surfaceCreated fires
        // once the surface exists and can bind or open the player.
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        surfaceView.setLayoutParams(layoutParams);
        addView(surfaceView);
    }

    private void init(Context context) {
        this.context = context;
        setFocusable(true);//设置焦点
    }

    /**
     * Runs from setVideoPath. surfaceCreated hands a ready surface to the player it opened, so a
     * surface created again after the app was in the background does not restart the video.
     */
    private void openVideo() {
        //创建播放器
        createPlayer();

        //设置播放链接
        try {
            // On IOException the listener receives MEDIA_ERROR_IO, and the early return skips
            // setDisplay and prepareAsync.
            mediaPlayer.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
            return;
        }

        //将视频输出到Surface上
        mediaPlayer.setDisplay(surfaceView.getHolder());

        //准备播放
        mediaPlayer.prepareAsync();
    }

    //对外部参数
    public boolean isPlaying() {
        if (null != mediaPlayer) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void pause() {
        if (null != mediaPlayer) {
            mediaPlayer.pause();
        }
    }

    public long getCurrentPosition() {
        if (null != mediaPlayer) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0L;
    }

    public long getDuration() {
        if (null != mediaPlayer) {
            return mediaPlayer.getDuration();
        }
        return 0L;
    }

    /**
     * Reset then release frees the native player. Clearing the field turns the controls into
     * no-ops and makes the next openVideo build a fresh player.
     */
    public void release() {
        if (null != mediaPlayer) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void seekTo(long msec) {
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void start() {
        if (null != mediaPlayer) {
            mediaPlayer.start();
        }
    }

    public void stop() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
        }
    }

    /**
     * The listener is stored even while no player exists, and createPlayer applies it once a
     * player is built.
     */
    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
        if (null != mediaPlayer) {
            mediaPlayer.setOnPreparedListener(listener);
            mediaPlayer.setOnInfoListener(listener);
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setOnVideoSizeChangedListener(listener);
            mediaPlayer.setOnSeekCompleteListener(listener);
            mediaPlayer.setOnBufferingUpdateListener(listener);
            mediaPlayer.setOnErrorListener(listener);
        }
    }

    /**
     * For the first path, addSurfaceView then openVideo creates the player before the surface
     * exists. When surfaceCreated fires later the player is non-null, so only setDisplay runs.
     * Later paths reopen on the surface already added.
     */
    public void setVideoPath(String videoPath) {
        if (TextUtils.equals("", this.videoPath)) {
            this.videoPath = videoPath;
            addSurfaceView();
            openVideo();
        } else {
            this.videoPath = videoPath;
            openVideo();
        }
    }

    /**
     * Surface回调接口
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            //surface创建成功后，交给已打开的播放器，它从原处接着播放
            if (null != mediaPlayer) {
                mediaPlayer.setDisplay(holder);
            } else {
                openVideo();
            }
        }

        /**
         * Nothing is stopped or released here, so the player object survives and the next
         * surfaceCreated rebinds it to the new holder.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }
}
