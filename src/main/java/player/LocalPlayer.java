/*
 * Plays local audio through one MediaPlayer in response to the hosting service's calls, working
 * either from a queue of MediaStore ids with a current index or from a single file outside the
 * queue. Each track is loaded by looking up its MediaStore row and then preparing the player
 * synchronously. The prepared flag records whether a track is ready and gates play, seek, position
 * and duration. When a track completes, playNext is called, so the queue plays on according to
 * playMode. State changes go out as broadcast intents posted to the main thread, and onCreate must
 * run before playback, because a null player turns play and load into no-ops.
 */
package player;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.wellelor.happyboy.service.PlayBackService;

import app.notification.NotificationHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

/**
 * The local player of PlayBackService (player type 0): a queue of MediaStore.Audio ids, or one
 * file, played with android.media.MediaPlayer. Play modes as MusicPlayer: 1 sequential, 2 repeat
 * one, 3 shuffle.
 */
public class LocalPlayer {
    /**
     * Actions of the intents sent by broadcast. META_CHANGED follows almost every state change,
     * and META_START is sent only after a load succeeds.
     */
    private static final String META_CHANGED = "com.wellelor.boyradioplayer.metachanged";
    private static final String META_START = "com.wellelor.boyradioplayer.metastart";
    private static final String PLAY_STATE_CHANGED = "com.wellelor.boyradioplayer.playstatechanged";

    private final PlayBackService service;
    /**
     * Bound to the main looper, so broadcasts are sent from the main thread whichever thread calls
     * the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * The player's own copy of the ids, and the same id may appear more than once. queueIndex is
     * kept at -1 whenever the queue is empty.
     */
    private long[] queue = new long[0];
    private int queueIndex = -1;
    /**
     * Set to -1 for a file played outside the queue.
     */
    private long trackId = -1;
    private String path;
    private String title;
    private String artist;
    /**
     * True only from a successful prepare until the next reset, stop, release or error. Calls that
     * need a loaded track check it first.
     */
    private boolean prepared;
    /**
     * Used by the next successful load and then cleared to 0.
     */
    private long startPosition;
    private float playSpeed = 1.0f;
    /**
     * 1 sequential, 2 repeat one, 3 shuffle. playNext treats any other value as 1.
     */
    private int playMode = 1;

    public LocalPlayer(PlayBackService service) {
        this.service = service;
    }

    /**
     * Must come before any playback call. The error listener returns true, so MediaPlayer treats
     * the error as handled and does not go on to call the completion listener; the track is simply
     * marked unloaded.
     */
    public void onCreate() {
        mediaPlayer = new MediaPlayer();
        // Completion passes autoSkip false, so in mode 2 the same track is loaded again.
        mediaPlayer.setOnCompletionListener(mp -> playNext(false));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            broadcast(META_CHANGED);
            return true;
        });
    }

    public void onBind(Intent intent) {
    }

    public void onStartCommand(Intent intent, int flags, int startId) {
    }

    public void onUnbind(Intent intent) {
    }

    /**
     * With the player null afterwards, play, load and setVolume do nothing until onCreate runs
     * again.
     */
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /** An incoming call. */
    public void suspend() {
        pause();
    }

    // ---- opening and the queue ----

    /** Sets the queue and loads the track at pos (0 when pos is negative); play() starts it. */
    public void openQueue(long[] mediaIds, int pos) {
        setQueue(mediaIds, pos);
        openCurrent();
    }

    public void setQueue(long[] list, int position) {
        // The caller's array is cloned, so later changes to it don't reach the queue. The index is
        // clamped into range; for example, position 7 on a 5-item queue becomes 4 and position -2
        // becomes 0.
        queue = list == null ? new long[0] : list.clone();
        queueIndex = queue.length == 0 ? -1 : Math.min(Math.max(position, 0), queue.length - 1);
    }

    public void openFile(String path, boolean play) {
        if (path == null) {
            return;
        }
        // Looks up the MediaStore row whose file path equals path. Column 0 is _ID, following the
        // projection in query.
        Cursor cursor = query(MediaStore.Audio.Media.DATA + "=?", new String[] { path });
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        // A file known to MediaStore becomes a one-item queue. Otherwise the queue is emptied and
        // the title is the file name without its extension: song.mp3 gives song, while .hidden
        // keeps its whole name because its dot sits at index 0.
        if (id >= 0) {
            queue = new long[] { id };
            queueIndex = 0;
            openCurrent();
        } else {
            queue = new long[0];
            queueIndex = -1;
            trackId = -1;
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            load(path, dot > 0 ? name.substring(0, dot) : name, null);
        }
        // play does nothing here if the file failed to prepare.
        if (play) {
            play();
        }
    }

    /** A file:// Uri, or a content:// Uri whose row names the file in _data. */
    public void openUri(Uri uri) {
        if (uri == null) {
            return;
        }
        // For a file Uri, its path names the file. A content Uri is resolved through its _data
        // column, and if no row is found the path stays null and openFile returns at once.
        String file = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            file = null;
            Cursor cursor = service.getContentResolver().query(uri,
                    new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    file = cursor.getString(0);
                }
                cursor.close();
            }
        }
        openFile(file, true);
    }

    public void clearQueue() {
        stop();
        queue = new long[0];
        queueIndex = -1;
    }

    /** Removes every entry of the id; when that was the current track, the next one is loaded. */
    public void removeQueueItem(long mediaId) {
        // Copies the kept ids into rest. Each removed entry before the current index moves that
        // index down by one: queue [5,7,5,9] at index 3, removing 5, gives [7,9] at index 1.
        int kept = 0;
        int newIndex = queueIndex;
        boolean removedCurrent = false;
        long[] rest = new long[queue.length];
        for (int i = 0; i < queue.length; i++) {
            if (queue[i] == mediaId) {
                if (i < queueIndex) {
                    newIndex--;
                } else if (i == queueIndex) {
                    removedCurrent = true;
                }
            } else {
                rest[kept++] = queue[i];
            }
        }
        queue = Arrays.copyOf(rest, kept);
        if (kept == 0) {
            clearQueue();
            return;
        }
        // When the current entry was removed, newIndex already points at the entry that followed
        // it. The min covers the case where that entry was last: [5,7] at index 1, removing 7,
        // gives index 0.
        queueIndex = Math.min(newIndex, kept - 1);
        if (removedCurrent) {
            // Read before openCurrent, because load resets the player and so ends playback.
            boolean wasPlaying = isPlaying();
            openCurrent();
            if (wasPlaying) {
                play();
            }
        }
    }

    /** Moves the entry at from to to; the current track keeps playing and its index follows it. */
    public int moveQueueItem(int from, int to) {
        // Out-of-range indexes leave the queue untouched and return -1.
        if (from < 0 || from >= queue.length || to < 0 || to >= queue.length) {
            return -1;
        }
        long moved = queue[from];
        // Shifts the entries between the two positions one step toward from, then puts the moved
        // id at to: [a,b,c,d] moved from 0 to 2 gives [b,c,a,d].
        if (from < to) {
            System.arraycopy(queue, from + 1, queue, from, to - from);
        } else {
            System.arraycopy(queue, to, queue, to + 1, from - to);
        }
        queue[to] = moved;
        // The current index follows its entry. With the current track at 1, moving 0 to 2 shifts
        // it to 0, and moving 3 to 1 shifts it to 2.
        if (queueIndex == from) {
            queueIndex = to;
        } else if (from < queueIndex && queueIndex <= to) {
            queueIndex--;
        } else if (to <= queueIndex && queueIndex < from) {
            queueIndex++;
        }
        return to;
    }

    public long[] getQueue() {
        // Returns a copy, so callers cannot change the queue in place.
        return queue.clone();
    }

    public int getQueueIndex() {
        return queueIndex;
    }

    public int getQueueCount() {
        return queue.length;
    }

    public int getIndexById(long mediaId) {
        for (int i = 0; i < queue.length; i++) {
            if (queue[i] == mediaId) {
                return i;
            }
        }
        return -1;
    }

    public boolean isQueued(long mediaId) {
        return getIndexById(mediaId) >= 0;
    }

    // ---- transport ----

    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        // A track unloaded by stop, releasePlayer or an error is loaded again from the queue. A
        // file opened outside the queue has queueIndex -1, so it is not reloaded this way.
        if (!prepared && queueIndex >= 0) {
            openCurrent();
        }
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        // Speed is applied after start. If setPlaybackParams fails, the failure is logged and
        // playback carries on.
        applySpeed();
        NotificationHelper.getInstance(service).startForegroundNotification(service, title);
        broadcast(META_CHANGED);
        broadcast(PLAY_STATE_CHANGED);
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            broadcast(META_CHANGED);
            broadcast(PLAY_STATE_CHANGED);
        }
    }

    public void stop() {
        // reset returns MediaPlayer to idle, so the next play has to prepare the track again
        // through openCurrent.
        if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
        prepared = false;
        broadcast(PLAY_STATE_CHANGED);
    }

    /** Another player takes over: the track is unloaded, the queue stays. */
    public void releasePlayer() {
        // Unlike stop, this sends no broadcast and does not stop the player first, since reset
        // alone ends playback.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /** Mode 1 steps on, mode 2 repeats the track unless autoSkip, mode 3 picks at random. */
    public void playNext(boolean autoSkip) {
        if (queue.length == 0) {
            return;
        }
        // In mode 2 with autoSkip false the index is left unchanged, so completion replays the
        // same track. Mode 3 may pick the current index again.
        switch (playMode) {
            case 2:
                if (autoSkip) {
                    queueIndex++;
                }
                break;
            case 3:
                queueIndex = new Random().nextInt(queue.length);
                break;
            default:
                queueIndex++;
                break;
        }
        // Stepping past the end wraps to index 0, so a sequential queue loops.
        if (queueIndex >= queue.length) {
            queueIndex = 0;
        }
        openCurrent();
        play();
    }

    public void playPrevious() {
        if (queue.length == 0) {
            return;
        }
        // Mode 2 steps back the same way as mode 1. Stepping back from index 0 wraps to the last
        // entry.
        if (playMode == 3) {
            queueIndex = new Random().nextInt(queue.length);
        } else {
            queueIndex--;
        }
        if (queueIndex < 0) {
            queueIndex = queue.length - 1;
        }
        openCurrent();
        play();
    }

    public long getPosition() {
        // mediaPlayer is only called when a track is loaded; otherwise 0 is returned.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Clamps to [0, duration]; -1 when no track is loaded. */
    public long seek(long whereto) {
        if (!prepared) {
            return -1;
        }
        // For example, 90000 on a 60000 ms track seeks to 60000, and -5 seeks to 0. The cast to
        // int cannot overflow, because the clamped value never exceeds the int duration.
        whereto = Math.max(0, Math.min(whereto, getDuration()));
        mediaPlayer.seekTo((int) whereto);
        return whereto;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /** A local file is all there. */
    public long getBufferPosition() {
        return getDuration();
    }

    public void setVolume(float vol) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    /** The offset the next loaded track starts at. */
    public void setStartPosition(long pos) {
        // Only a successful load reads this, so the offset carries over past failed loads until a
        // track prepares.
        startPosition = pos;
    }

    public int getAudioSessionId() {
        return mediaPlayer == null ? 0 : mediaPlayer.getAudioSessionId();
    }

    // ---- settings ----

    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(float speed) {
        // Stored even while paused or stopped, and play applies it at the next start.
        playSpeed = speed;
        if (isPlaying()) {
            applySpeed();
        }
        broadcast(META_CHANGED);
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int mode) {
        // Not validated here.
        playMode = mode;
        broadcast(META_CHANGED);
    }

    // ---- info ----

    /** The second line under the title: the artist. */
    public String getArtistName() {
        return artist;
    }

    /** The title of the current track. */
    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getTrackId() {
        return trackId;
    }

    // ---- loading ----

    private Cursor query(String selection, String[] args) {
        // The projection order fixes the column indexes used elsewhere: 0 is _ID, 1 TITLE, 2
        // ARTIST, 3 DATA.
        return service.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA },
                selection, args, null);
    }

    /** Loads the queue's current track from its MediaStore row. */
    private void openCurrent() {
        // When the index is out of range or the query returns null, the loaded track and its
        // fields are left as they are.
        if (queueIndex < 0 || queueIndex >= queue.length) {
            return;
        }
        trackId = queue[queueIndex];
        Cursor cursor = query(MediaStore.Audio.Media._ID + "=?", new String[] { String.valueOf(trackId) });
        if (cursor == null) {
            return;
        }
        try {
            // Column 3 is the file path, 1 the title and 2 the artist. If no row is found, the
            // player is unloaded and title and path are cleared.
            if (cursor.moveToFirst()) {
                load(cursor.getString(3), cursor.getString(1), cursor.getString(2));
            } else {
                releasePlayer();
                title = null;
                path = null;
            }
        } finally {
            cursor.close();
        }
    }

    private void load(String file, String title, String artist) {
        if (mediaPlayer == null) {
            return;
        }
        this.path = file;
        this.title = title;
        this.artist = artist;
        // reset puts the player back to idle, as setDataSource requires. prepare then blocks the
        // calling thread until the track is ready.
        mediaPlayer.reset();
        prepared = false;
        try {
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();
            prepared = true;
            // The pending offset is applied once and then cleared.
            if (startPosition > 0) {
                mediaPlayer.seekTo((int) startPosition);
                startPosition = 0;
            }
        } catch (Exception e) {
            // On failure the player is reset to idle and prepared stays false, so a later play
            // returns without starting.
            e.printStackTrace();
            mediaPlayer.reset();
        }
        // Listeners are told of the new title even when loading failed, while META_START marks
        // only a playable track.
        broadcast(META_CHANGED);
        if (prepared) {
            broadcast(META_START);
        }
    }

    private void applySpeed() {
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playSpeed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcast(String action) {
        // Posting defers the send to the main thread, and the intent carries only the action.
        handler.post(() -> service.sendBroadcast(new Intent(action)));
    }
}
