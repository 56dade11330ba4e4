/*
 * Plays music lists whose items carry album JSON in their category, and picks the next track by a
 * play mode stored in shared preferences. openPlaylist resets the player, then resolveCurrent
 * either plays the item's link directly or first asks a parse request for a playable address.
 * playUrl prepares asynchronously, and the prepared, completion and error listeners move through
 * the list. While a favorite collection is set, pauses, track changes and release post its index,
 * position and title to the server. Each prepared track is also posted as a history record for a
 * logged-in user.
 */
package app.music.binding;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.wellelor.happyboy.activities.music.bean.MusicAlbumBean;
import com.wellelor.happyboy.activities.music.bean.MusicCollectionBean;
import com.wellelor.happyboy.activities.music.bean.TidBean;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.service.PlayBackService;
import com.wellelor.happyboy.util.ChannelSubItem;
import com.wellelor.lib.utils.AppUtils;
import com.wellelor.lib.utils.SPUtils;

import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;

import app.remote.HttpJsonTask;

import app.util.JsonUtils2;
import app.util.StringUtils2;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MusicPlayer extends AudioPlayer {
    /**
     * Favorite entry being played. It is set through setCollection and synced by syncFavorite.
     * openPlaylist drops it when its name no longer matches lastCollectionName.
     */
    private MusicCollectionBean collection;
    /**
     * Name captured by setCollection. openPlaylist compares it with the collection's current name
     * to decide whether to keep the collection.
     */
    private String lastCollectionName;
    private HttpJsonTask historyTask;
    /**
     * At most one parse request is kept. requestParse cancels the previous one so that only the
     * latest answer is played.
     */
    private NbsRequestTask zhrsTask;

    public MusicPlayer(PlayBackService service) {
        super(service);
    }


    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mediaPlayer) {
            handler.sendEmptyMessageDelayed(0, 0);
            prepared = true;
            // Announces the new item by sending its category JSON in the data extra.
            Intent musicIntent = new Intent("radio_info_recevier");
            musicIntent.putExtra("data", playList.get(index).getCategory());
            service.sendBroadcast(musicIntent);
            // Restores the position set by openPlaylist or setCollection. 0 means start from the
            // beginning.
            if (resumePosition > 0) {
                mediaPlayer.seekTo(resumePosition);
            }
            addHistory();
            // Repeats the broadcast at 500, 1500 and 3000 ms, which makes four sends in all with
            // the one at the start.
            handler.sendEmptyMessageDelayed(0, 500);
            handler.sendEmptyMessageDelayed(0, 1500);
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    };
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Completion passes autoSkip false, so in mode 2 the same item is reopened instead of
            // advancing.
            playNext(false);
        }
    };
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // An error skips with autoSkip true, so even mode 2 moves on. Returning true marks the
            // error as handled.
            prepared = false;
            playNext(true);
            return true;
        }
    };

    private HttpJsonTask favoriteTask;

    /**
     * Writes the current index, position and title into the collection and posts it to the server.
     * Replies are ignored. The position is 0 unless the player is prepared.
     */
    private void syncFavorite() {
        if (collection == null) {
            return;
        }
        collection.position = index;
        collection.seek = getCurrentPosition();
        collection.title = getCurrentTitle();
        favoriteTask = new HttpJsonTask(service, new HttpJsonTask.HttpJsonListener() {
            @Override
            public void onSuccess(String data, String method) {
            }

            @Override
            public void onError(int resultCode, String errorMessage) {

            }
        }, false);
        favoriteTask.execute(JsonUtils2.toJson(collection), "AlterZhrsAudioFavorite");
    }

    private boolean isAudioFile(String url) {
        // Matches a substring anywhere in the URL, not only the extension. A link such as
        // .../mp3list/page counts as audio.
        String[] audios = {"mp3", "wav", "ape", "m4a", "ogg", "flac", "aac"};
        boolean result = false;
        int len = audios.length;
        for (int i = 0; i < len; i++) {
            if (url.contains(audios[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void setDataSource(String link) {
        try {
            // Failures are not rethrown here. They only clear prepared.
            mediaPlayer.setDataSource(link);
        } catch (IOException e) {
            prepared = false;
        } catch (Exception e) {
            prepared = false;
        }
    }

    public void setPlaySpeed(float speed) {
        // Applied to the current player at once. getPlaySpeed reads the stored value again each
        // time playUrl prepares a new track.
        SPUtils.put(service, "music_player_config", "play_speed", speed);
        mediaPlayer.setSpeed(speed);
        handler.sendEmptyMessage(0);
    }

    public void setPlayMode(int mode) {
        // The mode is only stored. playNext and playPrevious read it on their next call.
        SPUtils.put(service, "music_player_config", "play_model", mode);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void pause() {
        super.pause();
        // Each pause also records the favorite's progress on the server, including pauses reached
        // through suspend.
        syncFavorite();
    }

    @Override
    public void release() {
        // Position and favorite are captured before super.release, because the player cannot be
        // queried after it. The list cleared afterwards is the same list object that was passed to
        // openPlaylist.
        resumePosition = mediaPlayer.getCurrentPosition();
        syncFavorite();
        super.release();
        if (playList != null) {
            playList.clear();
        }
    }

    public void addHistory() {
        // History is posted only for a logged-in user with an id, and only when the item's
        // category parses as an album.
        if (UserSettings.userInfo == null || TextUtils.isEmpty(UserSettings.userInfo.getUserId())) {
            return;
        }
        ChannelSubItem subItem = playList.get(index);
        MusicAlbumBean albumBean = JsonUtils2.fromJson(subItem.getCategory(), MusicAlbumBean.class);
        if (albumBean == null) {
            return;
        }
        final MusicCollectionBean musicCollectionBean = new MusicCollectionBean();
        musicCollectionBean.userid = UserSettings.userInfo.getUserId();
        musicCollectionBean.passwd = UserSettings.userInfo.getPasswd();
        musicCollectionBean.mode = -1;
        musicCollectionBean.title = albumBean.getTitle();
        musicCollectionBean.source = subItem.source;
        musicCollectionBean.seek = 0;
        // The description uses datas first, then data, otherwise empty text. An album with empty
        // datas and a set data uses data.
        if (TextUtils.isEmpty(albumBean.getDatas()) && TextUtils.isEmpty(albumBean.getData())) {
            musicCollectionBean.desc = "";
        } else if (!TextUtils.isEmpty(albumBean.getDatas())) {
            musicCollectionBean.desc = albumBean.getDatas();
        } else {
            musicCollectionBean.desc = albumBean.getData();
        }
        musicCollectionBean.data = JsonUtils2.toJson(albumBean);
        musicCollectionBean.sign = subItem.getLink();
        musicCollectionBean.name = albumBean.getTitle();
        historyTask = new HttpJsonTask(service, new HttpJsonTask.HttpJsonListener() {
            @Override
            public void onSuccess(String data, String method) {
            }

            @Override
            public void onError(int resultCode, String errorMessage) {

            }
        }, false);
        historyTask.execute(JsonUtils2.toJson(musicCollectionBean), "AddZhrsAudioHistoryRecord");
    }

    /**
     * autoSkip is false for natural completion and true for errors and failed parse requests.
     */
    public void playNext(boolean autoSkip) {
        resumePosition = 0;
        prepared = false;
        if (playList != null && playList.size() > 0) {
            int count = playList.size();
            int mode = getPlayMode();
            // Mode 1 always advances, mode 2 advances only when autoSkip is set and otherwise
            // repeats the item, mode 3 picks a random index, and any other value keeps the index.
            // With five items and index 4 in mode 1, index becomes 5 and wraps to 0.
            switch (mode) {
                case 1:
                    index++;
                    break;
                case 2:
                    if (autoSkip) {
                        index++;
                    }
                    break;
                case 3:
                    index = new Random().nextInt(count);
                    break;
            }
            if (index >= count) {
                index = 0;
            }
            mediaPlayer.reset();
            startPlaylist(playList, index);
            syncFavorite();
            handler.sendEmptyMessage(0);
        }
    }

    public void openPlaylist(List<ChannelSubItem> playlist, int index, long resume) {
        // Does nothing when the player failed to initialise.
        if (mediaPlayer == null) {
            return;
        }
        playList = playlist;
        // Syncs the outgoing favorite before index and position are replaced. The collection is
        // kept only while its name still matches the one recorded by setCollection.
        if (collection != null) {
            syncFavorite();
            if (lastCollectionName == null || !lastCollectionName.equals(collection.name)) {
                collection = null;
            }
        }
        this.index = index;
        this.resumePosition = resume;
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        // Stop and then reset return the player to idle, so that a new data source can be set.
        mediaPlayer.reset();
        resolveCurrent();
    }

    public void resolveCurrent() {
        // Needs a non-empty list and a category that parses as an album. bean.getValue decides how
        // the link is played.
        String json = playList.get(index).getCategory();
        MusicAlbumBean bean = JsonUtils2.fromJson(json, MusicAlbumBean.class);
        String url = playList.get(index).getLink();
        // 94 always goes through the parse request; 95 only when the link is not a direct audio file
        switch (bean.getValue()) {
            case 94:
                requestParse(bean);
                break;
            case 95:
                if (!isAudioFile(url)) {
                    requestParse(bean);
                } else {
                    playUrl(url);
                }
                break;
            default:
                playUrl(url);
                break;
        }
    }

    public void requestParse(MusicAlbumBean item) {
        // Builds the parse request. Title and tid are URL-encoded before they go into the query,
        // and the class value is also passed as the request method.
        Map<String, Object> baseMap = new HashMap<>();
        baseMap.put("application", "klby");
        baseMap.put("version", AppUtils.getVerName(service));
        baseMap.put("interaction", 1);
        baseMap.put("window", "yssj");
        baseMap.put("tid", NbsRequestTask.urlEncode(StringUtils2.toPlainString(item.getTid())));

        baseMap.put("url", item.getUrl());
        baseMap.put("device", "android");
        baseMap.put("class", "jx");
        baseMap.put("title", NbsRequestTask.urlEncode(item.getTitle()));
        baseMap.put("time", NbsRequestTask.nowSeconds());
        baseMap.put("site", item.getSite());
        baseMap.put("interface_class", 2);
        String requestClass = baseMap.get("class").toString();
        // Cancelling the previous request keeps a late answer for an older item from starting
        // playback over the current one.
        if (zhrsTask != null) {
            zhrsTask.cancel(true);
            zhrsTask = null;
        }
        zhrsTask = new NbsRequestTask(service, new NbsRequestTask.NbsRequestCallback() {
            @Override
            public void onSuccess(String data, String method) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                TidBean tidBean = JsonUtils2.fromJson(data, TidBean.class);
                if (tidBean == null || TextUtils.isEmpty(tidBean.getTid())) {
                    return;
                }
                // The returned tid is the playable address. Uri.encode escapes it but leaves the
                // listed URL punctuation as it is, so an address that is already a URL keeps its
                // structure.
                String url = Uri.encode(tidBean.getTid(), "-![.:/,%?&=]");
                playUrl(url);
            }

            @Override
            public void onFailure(int resultCode, String errorMessage) {
                // A failed parse skips to the next item in the same way an error does.
                if (playList != null && playList.size() > 0) {
                    playNext(true);
                }
            }
        }, false, false);
        zhrsTask.execute(NbsRequestTask.buildQuery(baseMap), requestClass, JsonUtils2.toJson(baseMap));
    }

    public void playUrl(String url) {
        setDataSource(url);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        try {
            mediaPlayer.prepareAsync();
            // Speed comes from the stored value, 1.0 by default, and is applied right after
            // prepareAsync.
            mediaPlayer.setSpeed(getPlaySpeed());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts the foreground notification with the current title without waiting for preparation
        // to finish.
        updateMediaInfo();
    }

    public void playPrevious() {
        resumePosition = 0;
        if (playList != null && playList.size() > 0) {
            int count = playList.size();
            int mode = getPlayMode();
            // Modes 1 and 2 step back, mode 3 picks at random, and other values keep the index.
            // From index 0 in mode 1 with four items, it wraps to 3.
            switch (mode) {
                case 1:
                case 2:
                    index--;
                    break;
                case 3:
                    index = new Random().nextInt(playList.size());
                    break;
            }
            if (index < 0) {
                index = count - 1;
            }
            mediaPlayer.reset();
            startPlaylist(playList, index);
            syncFavorite();
        }
    }

    public void setCollection(MusicCollectionBean collection) {
        this.collection = collection;
        if (collection != null) {
            lastCollectionName = collection.name;
            // The collection's stored position and seek become the starting index and resume
            // point. The current user's credentials are copied into it for later syncs.
            resumePosition = 0;
            this.index = collection.position;
            this.resumePosition = collection.seek;
            collection.userid = UserSettings.getUserInfo(service).getUserId();
            collection.passwd = UserSettings.getUserInfo(service).getPasswd();
        }
    }

    public String getCurrentData() {
        return playList.get(index).getCategory();
    }

    public float getPlaySpeed() {
        // Defaults to speed 1.0 when nothing is stored.
        return (float) SPUtils.get(service, "music_player_config", "play_speed", 1.0f);
    }

    public int getPlayMode() {
        // Defaults to mode 1, stepping forward by one, when nothing is stored.
        return (int) SPUtils.get(service, "music_player_config", "play_model", 1);
    }

    public void startPlaylist(List<ChannelSubItem> playlist, int index) {
        // Always starts from the beginning, because resume is 0.
        openPlaylist(playlist, index, 0);
    }
}
