package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for ijkplayer's player (tv.danmaku.ijk.media.player.IjkMediaPlayer): the native
 * ffmpeg player is not available here, so it hands on to {@link android.media.MediaPlayer}. As
 * ijkplayer does by default (player option "start-on-prepared"), playback starts once prepared.
 * The other ffmpeg options and the native log and profiling calls are accepted and have no effect.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int IJK_LOG_DEBUG = 3;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer player = new MediaPlayer();
    private boolean startOnPrepared = true;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
        if ("start-on-prepared".equals(name)) {
            startOnPrepared = value != 0;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** Like ijkplayer, a seek while the source is still preparing is dropped instead of failing. */
    @Override
    public void seekTo(long msec) {
        try {
            // The long is narrowed to int for the framework player, so a position past
            // Integer.MAX_VALUE milliseconds wraps around, while ijkplayer keeps the full long.
            player.seekTo((int) msec);
        } catch (IllegalStateException e) {
            // not prepared yet
        }
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void reset() {
        player.reset();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /** Playback speed; before the source is prepared the framework player refuses it, as here. */
    public void setSpeed(float speed) {
        PlaybackParams params = new PlaybackParams().setSpeed(speed);
        player.setPlaybackParams(params);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Playback starts on prepare only once this method has been called, even with a null
        // listener; without that call the framework player has no prepared listener and nothing
        // starts, unlike ijkplayer.
        player.setOnPreparedListener(mp -> {
            if (startOnPrepared) {
                mp.start();
            }
            if (listener != null) {
                listener.onPrepared(this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(
                listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : mp -> listener.onSeekComplete(this));
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // The sample aspect ratio is always given as 1:1 here, while ijkplayer reports the
        // stream's own values.
        player.setOnVideoSizeChangedListener(listener == null ? null
                : (mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }
}
