/*
 * Wraps one IjkMediaPlayer for the playback service and keeps the playback state that subclasses
 * drive: the play list, the current index, a prepared flag and a position to resume from.
 * Subclasses load items and set prepared in their own listeners. The position and seek methods
 * here return 0 or -1 until that flag is set. Play, pause and the handler follow each state change
 * with a broadcast sent through the service.
 */
package app.music.binding;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.wellelor.happyboy.service.PlayBackService;
import com.wellelor.happyboy.util.ChannelSubItem;

import app.calendar.ToastUtils;

import java.util.List;

import app.notification.NotificationHelper;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AudioPlayer {

    /**
     * Null when creating the player threw. getDuration, getCurrentPosition and seek check for null
     * and return 0 or -1.
     */
    public IjkMediaPlayer mediaPlayer;
    public PlayBackService service;
    /**
     * 当前播放项
     **/
    public int index = 0;
    /**
     * 播放列表
     **/
    public List<ChannelSubItem> playList;

    /**
     * Each message with what 0 makes the service send a broadcast with the fixed action below.
     * Callers post it, often delayed, after each change of playback state. Other message codes are
     * ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Intent bcIntent = new Intent();
                bcIntent.setAction("com.wellelor.boyradioplayer.metachanged");
                service.sendBroadcast(bcIntent);
            }
        }
    };

    /**
     * Set true only in a subclass's prepared listener. Cleared by stop, by failures and on track
     * changes. Position and seek work only while it holds.
     */
    boolean prepared;
    /**
     * Milliseconds to resume from. pause stores the current position here, and MusicPlayer's
     * prepared listener seeks to it when it is above 0.
     */
    long resumePosition;

    public AudioPlayer(PlayBackService service) {
        this.service = service;
        try {
            // Loads the native libraries and starts the native profile, which release ends. A
            // failure here is only logged, and creating the player is still attempted.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mediaPlayer = new IjkMediaPlayer();

        } catch (Exception e) {
            e.printStackTrace();
            // A creation failure leaves mediaPlayer null and shows a short failure toast through
            // the service.
            ToastUtils.showShortToast(service, "初始化失败");
        }
    }

    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public String getCurrentTitle() {
        String title = "";
        if (playList == null)
            return title;
        // An index past the end, like a null list, yields an empty title instead of an exception.
        if (playList.size() > index) {
            title = playList.get(index).getTitle();
        }
        return title;
    }

    public long getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void pause() {
        try {
            // Only a playing player records its position and schedules the broadcast 100 ms later.
            // Pausing an idle player does nothing, and any exception is only logged.
            if (mediaPlayer.isPlaying()) {
                resumePosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                handler.sendEmptyMessageDelayed(0, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void play() {
        mediaPlayer.start();
        handler.sendEmptyMessage(0);
    }

    public void release() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        // Ends the native profile begun in the constructor. The player is released and cannot be
        // used after this.
        IjkMediaPlayer.native_profileEnd();
    }

    public long seek(long whereto) {
        if (mediaPlayer != null && prepared) {
            // Clamps into 0..duration. With a 60000 ms track, a request for 75000 seeks to 60000
            // and -5 seeks to 0. The clamped value is returned.
            if (whereto < 0) {
                whereto = 0;
            }
            if (whereto > mediaPlayer.getDuration()) {
                whereto = mediaPlayer.getDuration();
            }
            mediaPlayer.seekTo(whereto);
            return whereto;
        }
        return -1;
    }

    public void updateMediaInfo() {
        String displayTitle = getCurrentTitle();
        if (displayTitle == null) {
            return;
        }

        NotificationHelper.getInstance(service).startForegroundNotification(service, displayTitle);
    }

    public void stop() {
        // Clearing prepared first makes position and seek report 0 and -1 at once, even when the
        // player was not playing.
        prepared = false;
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    public boolean isPlaying() {
        try {
            // Exceptions from the native player are reported as not playing.
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public void suspend() {
        // Calls pause through dynamic dispatch, so an override such as MusicPlayer's also runs its
        // extra work.
        pause();
    }

    public void reset() {
        mediaPlayer.reset();
    }

    public void setVolume(float vol) {
        mediaPlayer.setVolume(vol, vol);
    }

}
