/*
 * Plays radio lists whose items carry directory JSON in their category. Next and previous always
 * step by one and wrap. openPlaylist resets the player, and startPlayback sets the link, registers
 * the listeners and prepares asynchronously. A data source that cannot be set goes to the same
 * error listener as a playback error. On error, a link containing _64_ is rewritten to _24_ and
 * reopened, otherwise a failure toast is shown; completion does nothing.
 */
package app.music.binding;

import android.content.Intent;

import com.wellelor.happyboy.beans.RadioDirBean;
import com.wellelor.happyboy.beans.RadioPlayListBean;
import com.wellelor.happyboy.service.PlayBackService;
import com.wellelor.happyboy.util.ChannelSubItem;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RadioPlayer extends AudioPlayer {

    public RadioPlayer(PlayBackService service) {
        super(service);
    }

    @Override
    public void release() {
        super.release();
        // Clears the list object that was passed to openPlaylist, after the native player has been
        // released.
        if (playList != null) {
            playList.clear();
        }
    }

    public String getPlayListJson() {
        // Rebuilds the list as directory beans from each item's category and pairs it with the
        // current index in one JSON string.
        List<RadioDirBean> radioDirList = new ArrayList<>();
        RadioDirBean radioDir;
        int count = playList.size();
        for (int i = 0; i < count; i++) {
            radioDir = JsonUtils2.fromJson(playList.get(i).getCategory(), RadioDirBean.class);
            radioDirList.add(radioDir);
        }
        RadioPlayListBean playListBean = new RadioPlayListBean();
        playListBean.setDirJson(JsonUtils2.toJson(radioDirList));
        playListBean.setPosition(index);
        return JsonUtils2.toJson(playListBean);
    }

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mediaPlayer) {
            // Only one broadcast is posted, 500 ms after preparation. The current item's category
            // goes out at once in the data extra.
            handler.sendEmptyMessageDelayed(0, 500);
            prepared = true;
            Intent musicIntent = new Intent("radio_info_recevier");
            musicIntent.putExtra("data", playList.get(index).getCategory());
            service.sendBroadcast(musicIntent);
        }
    };
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mediaPlayer) {
        }
    };
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
            prepared = false;
            ChannelSubItem item = playList.get(index);
            String link = item.getLink();
            // retry with the "_24_" variant of a "_64_" link
            if (link.contains("_64_")) {
                // The rewritten link is stored in the list item. It no longer contains _64_, so a
                // second failure shows the toast instead of retrying again. x_64_y becomes x_24_y
                // only once.
                String localLink = link.replace("_64_", "_24_");
                playList.get(index).setLink(localLink);
                openPlaylist(playList, index);
            } else {
                ToastUtils.showLongToast(service, item.getDisplayTitle() + "播放失败");
            }
            return true;
        }
    };

    /**
     * autoSkip is ignored. The index always advances by one and wraps, so from the last of three
     * items it goes to index 0.
     */
    public void playNext(boolean autoSkip) {
        resumePosition = 0;
        prepared = false;
        if (playList != null && playList.size() > 0) {
            int count = playList.size();
            index++;
            if (index >= count) {
                index = 0;
            }
            mediaPlayer.reset();
            openPlaylist(playList, index);
        }
    }

    public void openPlaylist(List<ChannelSubItem> playlist, int index) {
        // Radio items always start from the beginning. Stop and then reset return the player to
        // idle before the new source is set.
        resumePosition = 0;
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        mediaPlayer.reset();
        this.playList = playlist;
        this.index = index;
        startPlayback();
    }

    public void startPlayback() {
        String link = playList.get(index).getLink();
        setDataSource(link);
        // A source that could not be set goes straight to the error listener, which may retry with
        // the _24_ link or show the toast. Preparation is skipped.
        if (!dataSourceSet) {
            errorListener.onError(mediaPlayer, 0, 0);
            return;
        }
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        // Sets the user-agent format option on every start, before preparation.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user-agent", "override User-Agent header");
        mediaPlayer.prepareAsync();
        resumePosition = 0;
        // Resume is cleared and the player is sought to 0 right after prepareAsync is requested.
        mediaPlayer.seekTo(0);
        updateMediaInfo();
    }

    public void playPrevious() {
        resumePosition = 0;
        if (playList != null && playList.size() > 0) {
            int count = playList.size();
            // Steps back one and wraps. From index 0 in a list of four, it goes to 3.
            index--;
            if (index < 0) {
                index = count - 1;
            }
            mediaPlayer.reset();
            openPlaylist(playList, index);
        }
    }

    /**
     * Result of the last setDataSource call. startPlayback reads it right after setting the
     * source.
     */
    private boolean dataSourceSet;

    public void setDataSource(String url) {
        // Reset before each attempt, so a success from an earlier link is not carried over.
        dataSourceSet = false;
        try {
            // Failure clears prepared. startPlayback then reports it through the error listener.
            mediaPlayer.setDataSource(url);
            dataSourceSet = true;
        } catch (IOException e) {
            prepared = false;
        } catch (Exception e) {
            prepared = false;
        }
    }

}
