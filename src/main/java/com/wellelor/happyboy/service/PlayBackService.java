/*
 * Hosts three players behind one AIDL binder and routes each playback command to the player that
 * the binder's playerType selects. Commands come from four places: bound clients calling
 * PlaybackBinder, broadcasts to commandReceiver, start intents to onStartCommand, and headset or
 * media keys through the MediaSessionCompat callback. Each of these paths calls PlaybackBinder
 * methods rather than the players. onCreate builds the players, wake lock, call listener,
 * receiver, audio focus request and media session, and onDestroy tears them down, so binder calls
 * assume onCreate has run. Audio focus changes pause, resume or duck playback, an incoming call
 * suspends the players, and bursts of play/pause key presses are counted to choose between toggle,
 * next and previous.
 */
package com.wellelor.happyboy.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import app.notification.NotificationHelper;
import player.LocalPlayer;
import app.music.binding.MusicPlayer;
import app.music.binding.RadioPlayer;
import app.util.AppHelper;
import app.util.ControlKeyBroadcaster;
import app.util.JsonUtils2;
import app.util.ShakeFeedback;

import com.wellelor.happyboy.activities.music.bean.MusicCollectionBean;
import com.wellelor.happyboy.receiver.MediaButtonIntentReceiver;
import com.wellelor.happyboy.util.ChannelSubItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The service registers itself as the audio focus listener in onCreate, so onAudioFocusChange
 * receives the focus events for its music stream request.
 */
public class PlayBackService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * These fields are public so the binder reaches them both through its weak reference and
     * through the outer instance. onDestroy releases streamPlayer and channelPlayer and then sets
     * them to null.
     */
    public LocalPlayer localPlayer;
    public RadioPlayer streamPlayer;
    public MusicPlayer channelPlayer;
    /**
     * Holds the latest start id from onStartCommand and stays -1 until the first start. onUnbind
     * passes it to stopSelf(int), which stops the service only if no newer start request has
     * arrived since.
     */
    public int startId = -1;
    /**
     * The one binder instance that every command path shares. The code casts it back to
     * PlaybackBinder wherever it needs the binder's own methods.
     */
    public final IBinder binder = new PlaybackBinder(this);
    private AudioManager audioManager;
    /**
     * Set only when a focus loss paused a playing player, so that regaining focus resumes only
     * what the loss stopped. The local open methods clear it, so a newly opened selection is not
     * restarted by a later focus gain.
     */
    private boolean pausedByFocus;
    private PowerManager.WakeLock wakeLock;
    private IntentFilter intentFilter;
    private TelephonyManager telephonyManager;
    /**
     * These two fields are the press counter and the first-press timestamp for the toggle key.
     * Both return to 0 when clickHandler acts and whenever a media key other than play/pause
     * arrives.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;
    private MediaSessionCompat mediaSession;
    private ShakeFeedback shakeFeedback;

    /**
     * Message 0 is posted 400 ms after the latest counted press, and each counted press removes
     * the pending one first. So it fires once per burst and acts on the final count.
     */
    private Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                final PlaybackBinder binder = (PlaybackBinder) PlayBackService.this.binder;
                // 双击下一首，三击及以上上一首，单击暂停/播放
                if (clickCount == 2) {
                    binder.next();
                } else {
                    // Any count above 2 goes to previous(), and a count of 1 or less toggles based
                    // on isPlaying().
                    if (clickCount > 2) {
                        binder.previous();
                    } else {
                        if (binder.isPlaying()) {
                            binder.pause();
                        } else {
                            binder.play();
                        }
                    }
                }
                // Clearing lastClickTime to 0 is the marker the media callback uses to start
                // timing a new burst.
                clickCount = 0;
                lastClickTime = 0;
            }
        }
    };


    @Override
    public void onAudioFocusChange(int focusChange) {
        PlaybackBinder binder = (PlaybackBinder) this.binder;
        // If the binder reports it is not alive, the focus change is ignored entirely and
        // pausedByFocus keeps its value.
        if (!binder.isBinderAlive()) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                // A loss while already paused leaves pausedByFocus false, so a later gain will not
                // start playback.
                if (binder.isPlaying()) {
                    binder.pause();
                    pausedByFocus = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByFocus) {
                    binder.play();
                }
                pausedByFocus = false;
                // Restores full volume after a duck. How many players this reaches depends on
                // playerType (see setVolume).
                binder.setVolume(1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking lowers the volume to 0.2 and leaves pausedByFocus as it was.
                binder.setVolume(0.2f);
                break;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The local player sees each bind intent first, and every client then gets the same
        // binder.
        localPlayer.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A partial wake lock keeps the CPU running with the screen off. Because it is not
        // reference counted, one release frees it however many times it was acquired.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.setReferenceCounted(false);
        if (!wakeLock.isHeld()) {
            // 86400000毫秒=24小时
            wakeLock.acquire(86400000L);
        }
        // localPlayer receives explicit lifecycle calls (onCreate, onBind, onStartCommand,
        // onUnbind, onDestroy). The other two players are only constructed here and released in
        // onDestroy.
        localPlayer = new LocalPlayer(this);
        localPlayer.onCreate();
        streamPlayer = new RadioPlayer(this);
        channelPlayer = new MusicPlayer(this);
        // The music setting "shake for next".
        shakeFeedback = new ShakeFeedback(this);
        shakeFeedback.initDetector();
        shakeFeedback.startDetection();

        telephonyManager = (TelephonyManager) getSystemService(
                TELEPHONY_SERVICE);
        // Call-state events go to phoneStateListener; onDestroy stops them with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        // These are the actions commandReceiver can receive; it matches them by name against the
        // cases in its switch.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        intentFilter.addAction("com.wellelor.boyradioplayer.musicservicecommand");
        intentFilter.addAction("com.wellelor.boyradioplayer.musicservicecommand.togglepause");
        intentFilter.addAction("com.wellelor.boyradioplayer.musicservicecommand.pause");
        intentFilter.addAction("com.wellelor.boyradioplayer.musicservicecommand.next");
        intentFilter.addAction("com.wellelor.service.SLEEP");

        intentFilter.addAction("com.wellelor.boyradioplayer.musicservicecommand.previous");
        intentFilter.addAction("com.wellelor.boyradioplayer.musicservicecommand.cyclerepeat");
        intentFilter.addAction("cmd_toggle_pause");
        intentFilter.addAction("fast_forward");
        intentFilter.addAction("fast_reverse");
        intentFilter.addAction("baoyi.happyboy.action.music.switch");

        // The receiver stays registered for the service's whole lifetime and is unregistered in
        // onDestroy.
        registerReceiver(commandReceiver, intentFilter);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            // Requests permanent focus for the music stream; later changes arrive through
            // onAudioFocusChange.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        ComponentName component = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        // The component passed here names MediaButtonIntentReceiver as the session's media button
        // receiver.
        mediaSession = new MediaSessionCompat(this, "msc",
                component, null);
        // These flags route media buttons and transport controls to the callback set below.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            // Maps the key code to a command string and acts only on ACTION_DOWN, returning true.
            // Key-up events and intents without a KeyEvent fall through to the default session
            // handling.
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                KeyEvent event = mediaButtonEvent
                        .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {
                    int keyCode = event.getKeyCode();
                    int action = event.getAction();
                    String command = null;
                    // Any key other than play/pause resets the burst. That includes the headset
                    // hook key, even though it maps to the same toggle command, so each hook press
                    // restarts the count at 1 and acts as a single click.
                    if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        clickCount = 0;
                        lastClickTime = 0;
                    }
                    Log.i("playback", "keycode - " + keyCode);
                    // An unlisted key code leaves command null, and on key down the method then
                    // returns true without doing anything.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            command = "cmd_toggle_pause";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            command = "cmd_stop";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            command = "cmd_next";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            command = "cmd_previous";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            command = "cmd_pause";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            command = "cmd_play";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            command = "CMDREWIND";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            command = "CMDFASTFORWARD";
                            break;
                    }
                    if (action == KeyEvent.ACTION_DOWN) {
                        PlaybackBinder binder = (PlaybackBinder) PlayBackService.this.binder;
                        if (!binder.isBinderAlive()) {
                            // Returning true marks the event as handled even when nothing was
                            // done.
                            return true;
                        }
                        if (command == null) {
                            return true;
                        }
                        switch (command) {
                            case "cmd_next":
                                binder.next();
                                break;
                            case "cmd_previous":
                                binder.previous();
                                break;
                            case "cmd_play":
                                binder.play();
                                // Play and pause also broadcast action_play or action_pause so
                                // other components can follow the state.
                                sendBroadcast(new Intent("action_play"));
                                break;
                            case "cmd_pause":
                                binder.pause();
                                sendBroadcast(new Intent("action_pause"));
                                break;
                            case "cmd_stop":
                                binder.stop();
                                break;
                            case "cmd_toggle_pause":
                                // Timing runs from the first press of a burst. A press counts only
                                // if it comes within 400 ms of that first press, and each counted
                                // press pushes the handler message 400 ms later. Example: presses
                                // at 0, 300 and 650 ms count 2 (650 is outside the window), the
                                // message fires at 700 and next() runs. action_play_pause is
                                // broadcast on every press, counted or not.
                                if (lastClickTime == 0) {
                                    lastClickTime = System.currentTimeMillis();
                                }
                                if (System.currentTimeMillis() - lastClickTime < 400) {
                                    clickCount++;
                                    clickHandler.removeMessages(0);
                                    clickHandler.sendEmptyMessageDelayed(0, 400);
                                }
                                sendBroadcast(new Intent("action_play_pause"));
                                break;
                            case "CMDREWIND":
                            case "CMDFASTFORWARD": {
                                // Both keys move by 10000, clamped to the range 0 to duration. For
                                // example, position 4000 rewinds to 0, and 55000 of 60000
                                // fast-forwards to 60000.
                                final long position = binder.position();
                                long target = 0L;
                                if (command.equals("CMDREWIND")) {
                                    target = position - 10000L;
                                    if (target < 0L) {
                                        target = 0L;
                                    }
                                } else {
                                    final long duration = binder.getDuration();
                                    target = position + 10000L;
                                    if (target > duration) {
                                        target = duration;
                                    }
                                }
                                binder.seek(target);
                            }
                            break;
                        }
                        return true;
                    }
                }
                // Events that are not key-down, or that carry no KeyEvent, go to the default
                // handling.
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
        });
        // Activating the session lets it receive media button events.
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shake detection is stopped outside the try block, before any other teardown.
        shakeFeedback.stopDetection();
        // Every teardown step shares one try block, so an exception in any step skips the steps
        // after it, including the wake lock release. The notification calls after the block still
        // run.
        try {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
            if (mediaSession != null) {
                mediaSession.release();
            }
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            unregisterReceiver(commandReceiver);
            localPlayer.onDestroy();
            channelPlayer.release();
            streamPlayer.release();
            channelPlayer = null;
            streamPlayer = null;
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AppHelper.cancelNotification(this,
                4387);
        NotificationHelper.getInstance(this).release();
    }

    /**
     * Records startId for onUnbind, lets localPlayer handle the intent, and then, for the plain
     * musicservicecommand action, runs the cmd_command extra through the binder. START_STICKY asks
     * the system to recreate the service after killing it, redelivering it with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        localPlayer.onStartCommand(intent, flags, startId);
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("com.wellelor.boyradioplayer.musicservicecommand")) {
            String command = intent.getStringExtra("cmd_command");
            PlaybackBinder binder = (PlaybackBinder) this.binder;
            if (!binder.isBinderAlive()) {
                return startId;
            }
            // The cmd_command extra must be present, because switching on a null String throws
            // NullPointerException. Unmatched commands do nothing.
            switch (command) {
                case "cmd_next":
                    binder.next();
                    break;
                case "cmd_previous":
                    binder.previous();
                    break;
                case "cmd_play":
                    binder.play();
                    break;
                case "cmd_pause":
                    binder.pause();
                    break;
                case "cmd_stop":
                    binder.stop();
                    break;
                case "cmd_toggle_pause":
                    if (binder.isPlaying()) {
                        binder.pause();
                    } else {
                        binder.play();
                    }
                    break;
            }
        }
        return START_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs once every client has unbound. Returning true asks for onRebind when a
        // client binds again.
        localPlayer.onUnbind(intent);
        stopSelf(startId);
        return true;
    }

    /**
     * Only the ringing state acts, suspending each non-null player. Other states, including the
     * end of a call, change nothing, and nothing in this listener resumes playback.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (localPlayer != null) {
                        localPlayer.suspend();
                    }
                    if (streamPlayer != null) {
                        streamPlayer.suspend();
                    }
                    if (channelPlayer != null) {
                        channelPlayer.suspend();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Routes each control call to the player that playerType selects. Only the open methods
     * (setQueueIds, openFile, openUri, openList) change playerType, and each one stops the other
     * players first, so later control calls reach the player just opened.
     */
    class PlaybackBinder extends PlayBackService2.Stub {

        // 0 本地播放器, 1 频道播放器, 2 电台播放器
        private int playerType;
        /**
         * isOnline() reports this flag and isRadio() reports isRadio.
         */
        private boolean isOnline;
        /**
         * Weak reference to the outer service. Many methods instead use the outer fields directly,
         * and both paths reach the same players.
         */
        WeakReference<PlayBackService> service;
        /**
         * isChannel and isRadio are set from the selected item in openList and kept until the next
         * openList. The local open methods do not clear them.
         */
        private boolean isChannel;
        private boolean isRadio;

        PlaybackBinder(PlayBackService service) {
            this.service = new WeakReference<PlayBackService>(service);
        }


        @Override
        public String getPlayListJson() {
            if (isOnline) {
                return service.get().streamPlayer.getPlayListJson();
            }
            return null;
        }

        @Override
        public void setQueueIds(long[] list, int position) {
            pausedByFocus = false;
            isOnline = false;
            // The local open methods all follow the same order: clear pausedByFocus and isOnline,
            // select type 0, stop and reset the stream and channel players only if they are
            // playing, then hand the input to localPlayer.
            playerType = 0;
            if (service.get().streamPlayer.isPlaying()) {
                service.get().streamPlayer.stop();
                service.get().streamPlayer.reset();
            }
            if (service.get().channelPlayer.isPlaying()) {
                service.get().channelPlayer.stop();
                service.get().channelPlayer.reset();
            }
            service.get().localPlayer.openQueue(list, position);
        }

        @Override
        public void openFile(String path) {
            pausedByFocus = false;
            isOnline = false;
            playerType = 0;
            if (service.get().streamPlayer.isPlaying()) {
                service.get().streamPlayer.stop();
                service.get().streamPlayer.reset();
            }
            if (service.get().channelPlayer.isPlaying()) {
                service.get().channelPlayer.stop();
                service.get().channelPlayer.reset();
            }
            service.get().localPlayer.openFile(path, true);
        }

        @Override
        public float getPlaybackSpeed() {
            // Any non-local type, including 2, reads its speed from channelPlayer.
            if (playerType != 0) {
                return channelPlayer.getPlaySpeed();
            }
            return localPlayer.getPlaySpeed();
        }


        @Override
        public void openUri(Uri uri) {
            pausedByFocus = false;
            isOnline = false;
            playerType = 0;
            //如果其它播放器在播放，则停止播放
            if (service.get().streamPlayer.isPlaying()) {
                service.get().streamPlayer.stop();
                service.get().streamPlayer.reset();
            }
            if (service.get().channelPlayer.isPlaying()) {
                service.get().channelPlayer.stop();
                service.get().channelPlayer.reset();
            }
            service.get().localPlayer.openUri(uri);
        }

        @Override
        public void previous() {
            switch (playerType) {
                case 0:
                    service.get().localPlayer.playPrevious();
                    break;
                case 1:
                    service.get().channelPlayer.playPrevious();
                    break;
                case 2:
                    service.get().streamPlayer.playPrevious();
                    break;
                default:
                    break;
            }
        }

        @Override
        public String getTrackTitle() {
            // Returns an empty string once the service is gone. Otherwise it returns the channel
            // title only when isChannel is set, and the stream player's title in every other case,
            // including local playback.
            if (service == null || service.get() == null) {
                return "";
            }
            if (!isOnline && isChannel) {
                return service.get().channelPlayer.getCurrentTitle();
            }
            return service.get().streamPlayer.getCurrentTitle();
        }


        @Override
        public int getRepeatMode() {
            // Types 1 and 2 both read channelPlayer's mode.
            if (playerType != 0) {
                return channelPlayer.getPlayMode();
            }
            return localPlayer.getPlayMode();
        }

        @Override
        public String getCurrentAlbumJson() {
            // Album JSON comes only from the channel player; every other type returns null.
            if (playerType != 1) {
                return null;
            }
            return PlayBackService.this.channelPlayer.getCurrentData();
        }

        @Override
        public boolean isPlaying() {
            // Any exception, such as a NullPointerException after the weak reference is cleared,
            // is reported as not playing.
            try {
                switch (playerType) {
                    case 0:
                        return service.get().localPlayer.isPlaying();
                    case 1:
                        return service.get().channelPlayer.isPlaying();
                    case 2:
                        return service.get().streamPlayer.isPlaying();
                    default:
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Selects the player from the flags of the item at position. A locked item picks type 1,
         * and a selected or visible item picks type 2. If none of these holds, playerType keeps
         * its previous value. Example: an item that is not locked or selected but is visible sets
         * isRadio, picks type 2, and opens in streamPlayer.
         */
        @Override
        public void openList(List<ChannelSubItem> channelSubItemList, int position, long rollingSpeed) {
            if (channelSubItemList == null) {
                return;
            }
            // position must index the list, because get throws IndexOutOfBoundsException
            // otherwise, and an empty list fails here as well.
            isOnline = channelSubItemList.get(position).isSelected();
            isRadio = channelSubItemList.get(position).isVisible();
            isChannel = channelSubItemList.get(position).isLocked();
            if (isChannel) {
                playerType = 1;
            } else if (isOnline || isRadio) {
                playerType = 2;
            }
            // isOnline is used only while choosing the type above and is always false after
            // openList.
            isOnline = false;
            // If local playback is running, it is stopped and its player released before either
            // other player opens.
            if (service.get().localPlayer.isPlaying()) {
                service.get().localPlayer.stop();
                service.get().localPlayer.releasePlayer();
            }
            // For non-channel items, streamPlayer is only stopped before its playlist is replaced,
            // while a playing channelPlayer is also reset.
            if (!isChannel) {
                if (service.get().streamPlayer.isPlaying()) {
                    service.get().streamPlayer.stop();
                }
                if (service.get().channelPlayer.isPlaying()) {
                    service.get().channelPlayer.stop();
                    service.get().channelPlayer.reset();
                }
                service.get().streamPlayer.openPlaylist(channelSubItemList, position);
            } else {
                //开始播放歌曲
                if (service.get().streamPlayer.isPlaying()) {
                    service.get().streamPlayer.reset();
                }

                // Channel items go to channelPlayer together with rollingSpeed; a playing
                // streamPlayer is only reset, not stopped.
                channelPlayer.openPlaylist(channelSubItemList, position, rollingSpeed);
            }
        }

        @Override
        public void setPlaybackSpeed(float rate) {
            // The rate goes to localPlayer only for type 0, and to channelPlayer for every type.
            if (playerType == 0) {
                localPlayer.setPlaySpeed(rate);
            }
            channelPlayer.setPlaySpeed(rate);
        }

        @Override
        public void cycleRepeatMode() {
            // Modes cycle 1 to 2 to 3 and back to 1: the current mode plus one wraps to 1 above 3,
            // so 3 becomes 1. Only types 0 and 1 store the new mode, so for type 2 nothing
            // changes.
            int mode = getRepeatMode();
            mode++;
            if (mode > 3) {
                mode = 1;
            }
            switch (playerType) {
                case 0:
                    localPlayer.setPlayMode(mode);
                    break;
                case 1:
                    channelPlayer.setPlayMode(mode);
                    break;
                default:
                    break;
            }
        }


        @Override
        public void next() {
            switch (playerType) {
                case 0:
                    localPlayer.playNext(true);
                    break;
                case 1:
                    channelPlayer.playNext(true);
                    break;
                case 2:
                    streamPlayer.playNext(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void pause() {
            switch (playerType) {
                case 0:
                    localPlayer.pause();
                    break;
                case 1:
                    channelPlayer.pause();
                    break;
                case 2:
                    streamPlayer.pause();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void play() {
            // Returns without action once the service reference has been cleared.
            if (service.get() == null) {
                return;
            }
            switch (playerType) {
                case 0:
                    service.get().localPlayer.play();
                    break;
                case 1:
                    channelPlayer.play();
                    break;
                case 2:
                    streamPlayer.play();
                    break;
                default:
                    break;
            }
        }

        @Override
        public long position() {
            switch (playerType) {
                case 0:
                    return service.get().localPlayer.getPosition();
                case 1:
                    return channelPlayer.getCurrentPosition();
                case 2:
                    return streamPlayer.getCurrentPosition();
                default:
                    break;
            }
            // This line is reached only for a playerType outside 0 to 2. seek and getDuration fall
            // back to 0 in the same way.
            return 0;
        }

        @Override
        public long seek(long position) {
            switch (playerType) {
                case 0:
                    return service.get().localPlayer.seek(position);
                case 1:
                    return channelPlayer.seek(position);
                case 2:
                    return streamPlayer.seek(position);
                default:
                    break;
            }
            return 0;
        }

        @Override
        public void setVolume(float vol) {
            // Type 0 sets the volume on all three players, type 1 on channelPlayer and
            // streamPlayer, and type 2 on streamPlayer only. An unknown type returns before
            // touching any player. For example, a duck to 0.2 during local playback lowers all
            // three.
            switch (playerType) {
                case 0:
                    service.get().localPlayer.setVolume(vol);
                    channelPlayer.setVolume(vol);
                    break;
                case 1:
                    channelPlayer.setVolume(vol);
                    break;
                case 2:
                    break;
                default:
                    return;
            }
            streamPlayer.setVolume(vol);
        }

        @Override
        public void stop() {
            switch (playerType) {
                case 0:
                    service.get().localPlayer.stop();
                    break;
                case 1:
                    channelPlayer.stop();
                    break;
                case 2:
                    streamPlayer.stop();
                    break;
                default:
                    break;
            }
        }


        /**
         * Used only for the channel player. collectionJson is JSON for a MusicCollectionBean, and
         * a null collectionJson clears the collection. Other types ignore the call.
         */
        @Override
        public void setCollectionJson(String collectionJson) {
            if (playerType == 1) {
                if (collectionJson == null) {
                    channelPlayer.setCollection(null);
                    return;
                }
                MusicCollectionBean musicCollectionBean = JsonUtils2.fromJson(collectionJson,
                        MusicCollectionBean.class);
                channelPlayer.setCollection(musicCollectionBean);
            }
        }

        @Override
        public long getDuration() {
            switch (playerType) {
                case 0:
                    return service.get().localPlayer.getDuration();
                case 1:
                    return channelPlayer.getDuration();
                case 2:
                    return streamPlayer.getDuration();
                default:
                    break;
            }
            return 0;
        }

        @Override
        public String getCurrentTitle() {
            // Returns the local player's artist name, the same value as getArtistName.
            return service.get().localPlayer.getArtistName();
        }

        @Override
        public boolean isChannelOrStreamPlayer() {
            // True for both the channel type and the stream type.
            return playerType > 0;
        }

        @Override
        public void setStartPosition(long pos) {
            // This method and the queue, track, path and session methods below always delegate to
            // localPlayer, whatever playerType is.
            service.get().localPlayer.setStartPosition(pos);
        }

        @Override
        public int getQueueIndex() {
            return service.get().localPlayer.getQueueIndex();
        }

        @Override
        public boolean isRadio() {
            return isRadio;
        }

        @Override
        public void setQueue(long[] list, int position) {
            service.get().localPlayer.setQueue(list, position);
        }

        @Override
        public void removeQueueItem(long which) {
            service.get().localPlayer.removeQueueItem(which);
        }

        @Override
        public String getArtistName() {
            return service.get().localPlayer.getArtistName();
        }

        @Override
        public int moveQueueItem(int from, int to) {
            return service.get().localPlayer.moveQueueItem(from, to);
        }

        @Override
        public int getAudioSessionId() {
            return service.get().localPlayer.getAudioSessionId();
        }

        @Override
        public String getPath() {
            return service.get().localPlayer.getPath();
        }

        @Override
        public long[] getQueue() {
            return service.get().localPlayer.getQueue();
        }

        @Override
        public long getTrackId() {
            return service.get().localPlayer.getTrackId();
        }

        @Override
        public long getCurrentTrackId() {
            // Returns the same value as getTrackId.
            return service.get().localPlayer.getTrackId();
        }

        @Override
        public boolean isOnline() {
            return isOnline;
        }

        @Override
        public void clearQueue() {
            service.get().localPlayer.clearQueue();
        }

        @Override
        public int getIndexById(long trackId) {
            return service.get().localPlayer.getIndexById(trackId);
        }

        @Override
        public void setChannelList(List<ChannelSubItem> list, int startIndex) {
            // Behaves the same as openList with a rollingSpeed of 0.
            openList(list, startIndex, 0);
        }

        @Override
        public boolean isQueued(long trackId) {
            return service.get().localPlayer.isQueued(trackId);
        }

        @Override
        public long getBufferPosition() {
            return service.get().localPlayer.getBufferPosition();
        }

        @Override
        public int getQueueCount() {
            return service.get().localPlayer.getQueueCount();
        }

        @Override
        public String getLocalTrackTitle() {
            return service.get().localPlayer.getTitle();
        }

    }

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored. Unlike the other command paths, this receiver
            // calls the binder without checking isBinderAlive.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            final PlaybackBinder binder = (PlaybackBinder) PlayBackService.this.binder;

            switch (action) {
                case "com.wellelor.boyradioplayer.musicservicecommand.next":
                case "cmd_next":
                    binder.next();
                    break;
                case "com.wellelor.boyradioplayer.musicservicecommand.previous":
                case "cmd_previous":
                    binder.previous();
                    break;
                case "com.wellelor.boyradioplayer.musicservicecommand.togglepause":
                case "baoyi.happyboy.action.music.switch":
                case "cmd_toggle_pause":
                    if (binder.isPlaying()) {
                        binder.pause();
                    } else {
                        binder.play();
                    }
                    break;
                case "com.wellelor.service.SLEEP":
                    // Pauses only if playing, then resets the sleep settings in either case.
                    if (binder.isPlaying()) {
                        binder.pause();
                    }
                    AppHelper.resetSleepSettings(PlayBackService.this);
                    break;
                case "fast_forward": {
                    // Seeking is skipped while isOnline is true, and also when not playing.
                    if (binder.isOnline()) {
                        return;
                    }
                    if (binder.isPlaying()) {
                        long position = binder.position();
                        long duration = binder.getDuration();
                        // Skips only at a position strictly between 0 and the duration. The target
                        // is position + 10000, so 55000 ms of 60000 ms seeks to 65000.
                        if (position > 0 && position < duration) {
                            position = position + 10000L;
                            binder.seek(position);
                        }
                    }
                }
                break;
                case "fast_reverse": {
                    if (binder.isOnline()) {
                        return;
                    }
                    if (binder.isPlaying()) {
                        long position = binder.position();
                        // Reverse has no lower bound check beyond this one: positions under 10000
                        // seek to 0. For example, 7000 seeks to 0 and 25000 seeks to 15000. Like
                        // forward, it does nothing while paused or while isOnline is set.
                        if (position < 10000L) {
                            binder.seek(0);
                        } else {
                            position = position - 10000L;
                            binder.seek(position);
                        }
                    }
                }
                break;
                case "com.wellelor.boyradioplayer.musicservicecommand.cyclerepeat": {
                    // Reads the mode back after cycling and speaks its label. A mode outside 1 to
                    // 3 speaks an empty string.
                    binder.cycleRepeatMode();
                    String modeLabel = "";
                    switch (binder.getRepeatMode()) {
                        case 1:
                            modeLabel = "顺序播放";
                            break;
                        case 2:
                            modeLabel = "单曲重复";
                            break;
                        case 3:
                            modeLabel = "随机播放";
                            break;
                    }
                    ControlKeyBroadcaster.speak(context, modeLabel, 0);
                }
                break;
                default:
                    break;
            }

        }
    };

}
