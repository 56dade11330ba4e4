/*
 * Shows a full-screen audio player that drives the shared PlaybackController singleton and mirrors
 * its state in the views. onCreate binds the views, then initPlayback resolves the intent's URI to
 * a file path and registers a broadcast receiver. It then either binds the playback service, so
 * that onServiceConnected opens the track, or opens the track on the existing connection. A
 * Handler runs a self-rescheduling progress loop and deferred UI refreshes, while the receiver
 * rebinds title, duration, play mode, album and speed on metadata broadcasts. The seek bar and the
 * rewind and fast-forward buttons share seekPosition, seeking and duration, so the displayed
 * position follows pending seeks.
 */
package com.wellelor.happyboy.activities.music;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBean;
import com.wellelor.happyboy.activities.music.online.MusicLyricActivity;
import com.wellelor.happyboy.service.PlayBackService2;
import com.wellelor.happyboy.view.MarqueeTextView;
import com.umeng.analytics.MobclickAgent;

import app.music.binding.ContextHolder;

import app.util.ControlKeyBroadcaster;
import app.util.DialogHelper;
import app.util.JsonUtils2;
import app.util.PlaybackController;
import app.util.StringUtils2;

import app.media2.UriPathUtils;
import app.notification.NotificationHelper;

/**
 * Serves as its own click listener for every control button and as the ServiceConnection passed to
 * bindServiceWithUri.
 */
public class AudioPlayerActivity extends BaseActivity implements View.OnClickListener,
        ServiceConnection {

    private MarqueeTextView titleView;
    private TextView artistAlbumView;

    private TextView currentTimeView;
    private TextView totalTimeView;

    private ImageButton playModeButton;
    private ImageButton prevButton;
    private ImageButton playPauseButton;
    private ImageButton nextButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;
    private ImageView albumArtView;
    private Button speedButton;
    private SeekBar progressBar;
    private NotificationManager notificationManager;
    /**
     * Track length in milliseconds, refreshed in bindTrackInfo; the seek and progress arithmetic
     * multiplies or divides by it, and a value of 0 or less makes the time label show --:--.
     */
    private long duration;
    /**
     * True while a finger is on the seek bar; onProgressChanged then keeps seekPosition, so
     * updateProgress shows the dragged position instead of the player's.
     */
    private boolean seeking;
    /**
     * elapsedRealtime of the last seek sent while dragging, used to throttle seeks to one per 250
     * ms; it is reset to 0 on touch start so the first move seeks at once.
     */
    private long lastSeekTime;
    private ContextHolder playerConnection;
    /**
     * URI handed to bindServiceWithUri; when non-null, onServiceConnected opens the intent's data
     * once the binder arrives.
     */
    private Uri pendingUri;
    /**
     * Set by previous/next clicks so updateProgress shows position 0 until a metachanged or
     * metastart broadcast clears it.
     */
    private boolean trackSwitching;
    /**
     * Makes the first metastart after initPlayback do nothing; later metastart broadcasts call
     * play().
     */
    private boolean resumeOnMeta = true;
    /**
     * Pending seek target in milliseconds, or -1 when there is none; updateProgress prefers it
     * over the player position.
     */
    private long seekPosition = -1;
    /**
     * Set in onDestroy so scheduleProgressUpdate stops re-queuing the progress loop.
     */
    private boolean destroyed = false;
    private String filePath;
    private static final int PROGRESS_REFRESH = 1;
    /**
     * Last album JSON handled in bindTrackInfo, so the lyric click handler is rebuilt only when
     * the album string changes.
     */
    private String albumJson;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Metadata for a new track ends the switching state and refreshes every label.
            if (intent.getAction().equals("com.wellelor.boyradioplayer.metachanged")) {
                trackSwitching = false;
                bindTrackInfo();
            } else if (intent.getAction().equals("com.wellelor.boyradioplayer.metastart")) {
                trackSwitching = false;
                if (resumeOnMeta) {
                    resumeOnMeta = false;
                } else {
                    PlaybackController.getInstance().play();
                }
            } else if (intent.getAction().equals("radio_info_recevier")) {
                // Restarts the progress loop one second later, only when it is not already queued,
                // for example after an online pause removed it.
                if (!handler.hasMessages(PROGRESS_REFRESH))
                    handler.sendEmptyMessageDelayed(PROGRESS_REFRESH, 1000);
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // setProgress calls from updateProgress also arrive here, and they must not trigger
            // seeks.
            if (!fromuser) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            // Throttle: with a 200000 ms track, progress 250 seeks to 200000*250/1000 = 50000 ms,
            // and moves within the next 250 ms are skipped until onStopTrackingTouch sends the
            // final seek.
            if (now - lastSeekTime > 250) {
                lastSeekTime = now;
                seekPosition = duration * progress / 1000;
                PlaybackController.getInstance()
                        .seek(seekPosition);
                // When no drag is in progress, the labels are refreshed at once and the pending
                // target is dropped, so later updates read the player again.
                if (!seeking) {
                    updateProgress();
                    seekPosition = -1;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            lastSeekTime = 0;
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Always sends one last seek to the release position, covering any moves the throttle
            // skipped.
            PlaybackController.getInstance()
                    .seek(duration * bar.getProgress() / 1000);
            seekPosition = -1;
            seeking = false;
        }
    };

    private static final int ACTION_PLAY_NEXT = 6;
    private static final int ACTION_PLAY_PAUSE = 4;
    private static final int ACTION_PLAY_START = 3;
    private static final int ACTION_PREVIOUS = 5;
    private static final int ACTION_RADIO_INFO = 2;
    private static final int ACTION_REFRESH_VOLUME_LABEL = 1021;
    private static final int ACTION_REPAINT_PLAY_MODE = 9;
    private static final int ACTION_REPAINT_SPEED = 11;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // PROGRESS_REFRESH re-queues itself with the delay returned by updateProgress, which
            // forms the progress loop.
            switch (msg.what) {
                case PROGRESS_REFRESH:
                    long next = updateProgress();
                    scheduleProgressUpdate(next);
                    return;

                case ACTION_RADIO_INFO:
                    bindTrackInfo();
                    return;
                case ACTION_PLAY_START:
                    // Acts only when not playing, so a repeated message neither redraws the icon
                    // nor calls play twice.
                    if (!PlaybackController
                            .getInstance()
                            .isPlaying()) {
                        updatePlayPauseButton(R.drawable.pause);
                        playPauseButton
                                .setContentDescription(getString(R.string.str_pause));
                        PlaybackController
                                .getInstance()
                                .play();
                    }
                    return;
                case ACTION_PLAY_PAUSE:
                    if (PlaybackController
                            .getInstance()
                            .isPlaying()) {
                        updatePlayPauseButton(R.drawable.play);
                        playPauseButton
                                .setContentDescription(getString(R.string.str_play));
                        PlaybackController
                                .getInstance()
                                .pause();
                    }
                    return;
                case ACTION_PREVIOUS:
                    PlaybackController
                            .getInstance()
                            .playPrevious();
                    return;
                case ACTION_PLAY_NEXT:
                    PlaybackController.getInstance().playNext();
                    return;

                // Announces the current title for accessibility; the previous/next clicks send
                // this one second after switching track.
                case ACTION_REFRESH_VOLUME_LABEL:
                    String text = titleView.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        titleView.announceForAccessibility(text);
                    }
                    return;
                case ACTION_REPAINT_PLAY_MODE:
                    applyPlayModeButton(PlaybackController
                            .getInstance()
                            .getPlayMode());
                    return;
                case ACTION_REPAINT_SPEED: {
                    showSpeedText(PlaybackController
                            .getInstance()
                            .getSpeed());
                    return;
                }
            }
        }
    };

    /**
     * Called from onCreate and again from onNewIntent. It binds a new service connection, reuses
     * the existing one for the same or a new track, or only resumes updates when something is
     * already playing.
     */
    private void initPlayback() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        resumeOnMeta = true;

        final Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            // Prefers the path resolved by UriPathUtils and falls back to the raw URI path when
            // that is empty.
            String resolved = UriPathUtils.resolvePath(this, getIntent().getData());
            if (!TextUtils.isEmpty(resolved)) {
                filePath = resolved;
            } else {
                filePath = intentUri.getPath();
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellelor.boyradioplayer.playstatechanged");
        filter.addAction("com.wellelor.boyradioplayer.metachanged");
        filter.addAction("com.wellelor.boyradioplayer.metastart");
        filter.addAction("radio_info_recevier");
        // Unregistering first keeps a second call from onNewIntent from registering the receiver
        // twice; the exception is expected when it was not registered yet.
        try {
            unregisterReceiver(statusReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        registerReceiver(statusReceiver, filter);
        handler.sendEmptyMessageDelayed(ACTION_RADIO_INFO, 500);
        // No service connection yet: bind with the URI and let onServiceConnected open it once the
        // binder arrives.
        if (!PlaybackController.getInstance().hasConnections()) {
            try {
                pendingUri = intentUri;
                playerConnection = PlaybackController.getInstance()
                        .bindServiceWithUri(getApplicationContext(), this, intentUri);
                scheduleProgressUpdate(updateProgress());
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return;
        }
        if (intentUri != null) {
            // The same file is already loaded, so only progress and labels are refreshed instead
            // of reopening it.
            if (filePath.equals(PlaybackController.getInstance().getCurrentPath())) {
                scheduleProgressUpdate(updateProgress());
                handler.sendEmptyMessageDelayed(ACTION_RADIO_INFO, 500);
                return;
            }
            try {
                // Opens through the service binder; any failure, including a null service after a
                // disconnect, falls back to openPath with the resolved file path.
                PlaybackController.getInstance().service.openUri(getIntent().getData());
            } catch (Exception exc) {
                PlaybackController.getInstance().openPath(filePath);
            }
            handler.sendEmptyMessageDelayed(ACTION_RADIO_INFO, 500);
            scheduleProgressUpdate(updateProgress());
            return;
        }
        // No URI in the intent: progress updates start only if the controller is already playing.
        if (PlaybackController.getInstance().isPlaying()) {
            scheduleProgressUpdate(updateProgress());
            handler.sendEmptyMessageDelayed(ACTION_RADIO_INFO, 500);
        }
    }

    private void bindViews() {
        titleView = (MarqueeTextView) findViewById(R.id.audio_title);
        artistAlbumView = (TextView) findViewById(R.id.audio_singer_total_time);
        progressBar = (SeekBar) findViewById(R.id.music_progress);
        currentTimeView = (TextView) findViewById(R.id.audio_player_current_time);
        totalTimeView = (TextView) findViewById(R.id.audio_player_total_time);
        playModeButton = (ImageButton) findViewById(R.id.btn_controlbar_play_model);

        albumArtView = (ImageView) findViewById(R.id.audio_player_album_art);
        prevButton = (ImageButton) findViewById(R.id.btn_controlbar_player_pre);
        playPauseButton = (ImageButton) findViewById(R.id.btn_controlbar_player_pause);
        nextButton = (ImageButton) findViewById(R.id.btn_controlbar_player_next);
        rewindButton = (ImageButton) findViewById(R.id.btn_controlbar_rew);
        forwardButton = (ImageButton) findViewById(R.id.btn_controlbar_ff);
        speedButton = (Button) findViewById(R.id.btn_controlbar_shuffle);

        progressBar.setOnSeekBarChangeListener(seekListener);
        progressBar.setMax(1000);

        playModeButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
    }

    /**
     * Replaces any queued PROGRESS_REFRESH so that only one progress loop runs; does nothing after
     * onDestroy.
     */
    private void scheduleProgressUpdate(long delay) {
        if (destroyed) {
            return;
        }
        if (handler.hasMessages(PROGRESS_REFRESH)) {
            handler.removeMessages(PROGRESS_REFRESH);
        }
        handler.sendEmptyMessageDelayed(PROGRESS_REFRESH, delay);
    }

    /**
     * Starts from the pending seek target, or from the player position when there is none, and
     * moves it by the given seconds: at 30000 ms, +10 seeks to 40000 ms. Nothing is sent when the
     * start is 0 or not below duration. On an exception it returns 500.
     */
    private long seekBy(int seconds) {
        try {
            seeking = false;
            long pos = seekPosition;
            if (pos < 0) {
                pos = PlaybackController.getInstance()
                        .getPosition();
            }
            if ((pos > 0 && pos < duration)) {
                pos += seconds * 1000;
                PlaybackController.getInstance().seek(
                        pos);
            }
            return seekPosition;
        } catch (Exception exc) {
            exc.printStackTrace();
            return 500;
        }
    }

    /**
     * Updates the time label and seek bar and returns the milliseconds until the next whole
     * second. At 61300 ms it shows 61 s and sets progress 1000*61300/200000 = 306 for a 200000 ms
     * track. It returns 1000 - 300 = 700, and any exception gives a 500 ms retry.
     */
    private long updateProgress() {
        try {
            // The speed and play-mode controls are hidden during online playback.
            speedButton.setVisibility(PlaybackController.getInstance().isOnline() ? View.GONE : View.VISIBLE);
            playModeButton.setVisibility(PlaybackController.getInstance().isOnline() ? View.GONE : View.VISIBLE);
            // Order of choice: 0 while switching tracks, else the pending seek target, else the
            // player position.
            long pos = trackSwitching ? 0 : (seekPosition >= 0 ? seekPosition
                    : PlaybackController.getInstance().getPosition());
            long remaining = 1000 - pos % 1000;

            // A negative position or an unknown duration shows --:-- and leaves the bar untouched,
            // which also avoids dividing by zero.
            if ((pos < 0) || (duration <= 0)) {
                currentTimeView.setText("--:--");
            } else {
                currentTimeView.setText(PlaybackController.getInstance()
                        .formatDuration(getBaseContext(), pos / 1000));
                progressBar.setProgress((int) (1000 * pos / duration));
            }
            return remaining;
        } catch (Exception exc) {
            exc.printStackTrace();
            return 500;
        }
    }

    /**
     * Refreshes the title, the subtitle with total time, the play/pause icon, play mode, duration,
     * the album lyric link and the speed label from the controller.
     */
    private void bindTrackInfo() {
        String title;
        String subtitle;
        if (!Build.MODEL.toLowerCase().contains("mibox")) {
            // The displayed title is taken from getTrackTitle for a channel or stream player and
            // from getLocalTrackTitle otherwise. The second line gets getCurrentTitle, or nothing.
            if (PlaybackController.getInstance().isChannelOrStreamPlayer()) {
                title = PlaybackController.getInstance().getTrackTitle();
                subtitle = "";
            } else {
                title = PlaybackController.getInstance().getLocalTrackTitle();
                subtitle = PlaybackController.getInstance().getCurrentTitle();
            }
            if (subtitle == null) {
                subtitle = "";
            }
        } else {
            // On a model whose name contains mibox, the title comes only from the file name, up to
            // its first dot: /music/a.b.mp3 gives a.b.mp3 and then a.
            if (filePath == null) {
                title = "";
                subtitle = "";
            } else {
                String[] parts = filePath.split("/");
                title = parts[parts.length - 1].split("\\.")[0];
                subtitle = "";
            }
        }
        String time = PlaybackController
                .getInstance()
                .formatTime(
                        String.valueOf(PlaybackController
                                               .getInstance()
                                               .getDuration()));

        // Cleared first, so a null title with no d_title extra leaves the view empty rather than
        // showing the previous track's title.
        titleView.setText("");
        if (title == null) {
            loadTitleFromIntent();
        } else {
            titleView.setText(title);
        }
        // An empty title with a known path shows the file name without its extension:
        // /sdcard/song.mp3 gives song.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(filePath)) {
            int end = filePath.lastIndexOf(".");
            int start = filePath.lastIndexOf("/");
            // no extension in the file name: take the whole name
            if (end <= start) {
                end = filePath.length();
            }
            String fileName = filePath.substring(start + 1, end);
            titleView.setText(fileName);
        }
        artistAlbumView.setText(String.format("%s\t%s",
                                              subtitle, time));
        if (PlaybackController.getInstance().isPlaying()) {
            playPauseButton.setContentDescription(getString(R.string.str_pause));
            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
        } else {
            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
            playPauseButton.setContentDescription(getString(R.string.str_play));
        }
        applyPlayModeButton(PlaybackController.getInstance().getPlayMode());
        // Read here and kept for the seek and progress arithmetic elsewhere in the activity.
        duration = PlaybackController.getInstance().getDuration();
        totalTimeView.setText(PlaybackController
                                      .getInstance()
                                      .formatDuration(getBaseContext(), duration / 1000));
        String album = PlaybackController
                .getInstance()
                .getCurrentAlbum();
        // The album JSON is parsed again only when it differs from the last one seen. A non-empty
        // desc_tid makes the album art open MusicLyricActivity with the parsed bean; otherwise its
        // click listener is removed.
        if (!TextUtils.isEmpty(album) && (albumJson == null || !albumJson.equals(album))) {
            albumJson = album;
            final MusicAlbumBean bean = JsonUtils2.fromJson(album, MusicAlbumBean.class);
            if (!TextUtils.isEmpty(StringUtils2.toPlainString(bean.getDesc_tid()))) {
                albumArtView.setContentDescription("查看歌词");
                albumArtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), MusicLyricActivity.class);
                        intent.putExtra("data", bean);
                        startActivity(intent);
                    }
                });
            } else {
                albumArtView.setContentDescription("暂无歌词");
                albumArtView.setOnClickListener(null);
            }
        }
        showSpeedText(PlaybackController.getInstance().getSpeed());
    }

    /**
     * Skips the redraw when the content description already names this mode. Modes 1 to 3 each
     * pick an icon; any other value keeps the current icon, and the description gets the default
     * name.
     */
    private void applyPlayModeButton(int mode) {
        String text = playModeName(mode);
        if (text.equals(playModeButton.getContentDescription())) {
            return;
        }
        switch (mode) {
            case 1:
                playModeButton.setImageResource(R.drawable.repeat_all);
                break;
            case 2:
                playModeButton.setImageResource(R.drawable.repeat_one);
                break;
            case 3:
                playModeButton.setImageResource(R.drawable.shuffle_on);
                break;
        }
        playModeButton.setContentDescription(text);
    }

    /**
     * The content description follows the controller's current playing state, while the icon is
     * the one passed in; callers pass the icon for the state they are about to switch to.
     */
    public void updatePlayPauseButton(int drawableId) {

        if (PlaybackController.getInstance().isPlaying()) {
            playPauseButton.setContentDescription(getString(R.string.str_pause));
        } else {
            playPauseButton.setContentDescription(getString(R.string.str_play));

        }
        playPauseButton.setImageDrawable(getResources().getDrawable(drawableId));
    }

    @Override
    public void onClick(View view) {
        final String items[];
        // preselects the "1" (normal speed) entry when the current speed is not listed
        int position = 2;
        switch (view.getId()) {
            case R.id.btn_controlbar_player_pause:
                if (PlaybackController
                        .getInstance()
                        .isPlaying()) {
                    updatePlayPauseButton(R.drawable.play);
                    playPauseButton
                            .setContentDescription(getString(R.string.str_play));
                    // While online, pausing also stops the progress loop.
                    if (PlaybackController.getInstance().isOnline()) {
                        handler.removeMessages(PROGRESS_REFRESH);
                    }
                    PlaybackController
                            .getInstance()
                            .pause();
                } else {
                    updatePlayPauseButton(R.drawable.pause);
                    playPauseButton
                            .setContentDescription(getString(R.string.str_pause));
                    PlaybackController
                            .getInstance()
                            .play();
                }
                break;
            case R.id.btn_controlbar_player_pre:
                // Together with the reset target, this makes progress show 0 until the new track's
                // metadata broadcast arrives.
                trackSwitching = true;
                seekPosition = -1;
                PlaybackController
                        .getInstance()
                        .playPrevious();
                handler.sendEmptyMessageDelayed(ACTION_REFRESH_VOLUME_LABEL, 1000);
                break;
            case R.id.btn_controlbar_player_next:
                trackSwitching = true;
                seekPosition = -1;
                PlaybackController.getInstance().playNext();
                handler.sendEmptyMessageDelayed(ACTION_REFRESH_VOLUME_LABEL, 1000);
                break;
            case R.id.btn_controlbar_play_model:
                // This branch cycles the mode and speaks its name but does not redraw the button;
                // applyPlayModeButton does that when bindTrackInfo or ACTION_REPAINT_PLAY_MODE
                // runs.
                PlaybackController.getInstance().cyclePlayMode();
                int mode = PlaybackController
                        .getInstance()
                        .getPlayMode();
                ControlKeyBroadcaster.speak(getApplicationContext(), playModeName(mode),
                                                     0);
                break;
            case R.id.btn_controlbar_rew:
                seekBy(-10);
                break;
            case R.id.btn_controlbar_ff:
                seekBy(10);
                break;
            case R.id.btn_controlbar_shuffle: {
                float speed = PlaybackController.getInstance().getSpeed();
                items = new String[]{"0.5", "0.75", "1", "1.25", "1.5", "1.75", "2"};
                // Finds the current speed by exact float match: 1.25 selects index 3, while an
                // unlisted value such as 1.1 keeps index 2.
                for (int i = 0; i < items.length; i++) {
                    if (Float.parseFloat(items[i]) == speed) {
                        position = i;
                        break;
                    }
                }
                // Choosing an entry sets the controller speed and the label from the same parsed
                // value.
                DialogHelper.createSingleChoiceDialog(this, "倍速选择", items, position, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlaybackController.getInstance().setSpeed(Float.parseFloat(items[which]));
                        showSpeedText(Float.parseFloat(items[which]));
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setTitle(R.string.app_name);
        setContentView(R.layout.audio_player);
        // bindViews must run before loadTitleFromIntent and initPlayback, because both of them use
        // the views.
        bindViews();
        loadTitleFromIntent();
        initPlayback();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeMessages(PROGRESS_REFRESH);
        // While playing, the player notification is shown instead. Otherwise the connection made
        // here is unbound and notification 4387 is cancelled.
        if (PlaybackController.getInstance().hasConnections()) {
            if (!PlaybackController.getInstance().isPlaying()) {
                if (playerConnection != null) {
                    PlaybackController.getInstance().unbind(playerConnection);
                }
                notificationManager.cancel(4387);
            } else {
                NotificationHelper.getInstance(this).showPlayerNotification();
            }
        } else {
            notificationManager.cancel(4387);
        }
        try {
            // Unregistering throws if the receiver was never registered; the exception is logged
            // and ignored.
            unregisterReceiver(statusReceiver);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_3:
                // Keys 3 and 1 repaint the speed label and the play-mode button from the
                // controller's values 500 ms after the press.
                handler.sendEmptyMessageDelayed(ACTION_REPAINT_SPEED, 500);
                break;
            case KeyEvent.KEYCODE_1:
                handler.sendEmptyMessageDelayed(ACTION_REPAINT_PLAY_MODE, 500);
                break;

            // Directional keys are consumed here and in onKeyUp, so they never reach the
            // superclass handlers.
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that loadTitleFromIntent, initPlayback and onServiceConnected
        // read the new intent's extras and data.
        setIntent(intent);
        loadTitleFromIntent();
        applyPlayModeButton(PlaybackController.getInstance().getPlayMode());
        showSpeedText(PlaybackController.getInstance().getSpeed());
        handler.sendEmptyMessageDelayed(ACTION_RADIO_INFO, 500);
        initPlayback();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // Notification 4387 is cancelled while the player screen is in front; onDestroy shows the
        // player notification again if playback continues.
        notificationManager.cancel(4387);
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stores the binder proxy in the shared controller, then opens the pending intent URI, or
        // the resolved file path when there is no URI.
        PlaybackController.getInstance().service = PlayBackService2.Stub.asInterface(service);
        if (pendingUri != null) {
            try {
                PlaybackController.getInstance().service.openUri(getIntent().getData());
            } catch (RemoteException exc) {
                exc.printStackTrace();
            }
            handler.sendEmptyMessageDelayed(ACTION_RADIO_INFO, 500);
        } else if (filePath != null) {
            PlaybackController.getInstance().openPath(filePath);
            handler.sendEmptyMessageDelayed(ACTION_RADIO_INFO, 500);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the shared service cleared, later openUri calls in initPlayback throw and fall back
        // to openPath.
        PlaybackController.getInstance().service = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // All labels are rebound each time the activity becomes visible.
        bindTrackInfo();
    }

    /**
     * Modes 2 and 3 have their own names; every other value, including 1, gets the default name.
     */
    private String playModeName(int mode) {
        switch (mode) {
            case 2:
                return "单曲重复";
            case 3:
                return "随机播放";
            default:
                return "顺序播放";
        }
    }

    /**
     * Two-line label with a fixed caption above the numeric speed, for example 1.25.
     */
    private void showSpeedText(float speed) {
        speedButton.setText("倍速\n" + speed);
    }

    @Override
    public void onMenuItemSelected(int id) {

    }

    /**
     * Sets the title from the d_title extra; a bundle without that key sets a null and so an empty
     * title, and with no extras the title is left unchanged.
     */
    private void loadTitleFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("d_title");
            titleView.setText(title);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
