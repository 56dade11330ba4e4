/*
 * Plays a list of TV streams, handed over as JSON in the launching intent, in an IJK video view
 * with swipe gestures and control buttons. onCreate loads the native player libraries, wires the
 * views, parses the list and starts the entry at the "position" extra through playVideo. The
 * player listener then starts playback once prepared and refits the view when the video size
 * changes. Gestures on the video area set shared fields (seekDirection, seekPosition,
 * scrollEnabled, brightness) and post numbered messages to PlayerHandler, which runs the repeated
 * seek, lifts the scroll throttle, hides the progress layout and refits the video after rotation.
 */
package com.wellelor.happyboy.activities.filmword;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.VideoPlayerIJK;
import com.wellelor.happyboy.beans.TvBeans;
import com.google.gson.reflect.TypeToken;

import app.cache.VideoPlayerListener;
import app.util.AppUtils2;
import app.util.ControlKeyBroadcaster;
import app.util.JsonUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class TvPlayerActivity extends Activity implements View.OnClickListener{
    private VideoPlayerIJK videoPlayer;
    private FrameLayout videoParent;
    private RelativeLayout progressLayout;
    private LinearLayout controlLayout;
    private ListView playlistView;
    private SeekBar progressBar;
    private GestureDetectorCompat gestureDetector;
    private AudioManager audioManager;
    /**
     * playIndex indexes playList; seekDirection is 0 when idle, 1 when seeking back and 2 when
     * seeking forward; videoWidth and videoHeight hold the last reported video size; brightness is
     * on the 0..255 scale; maxVolume caps the volume gesture.
     */
    private int playIndex, seekDirection = 0, videoWidth = 0, videoHeight = 0, brightness = 1, maxVolume = 1;
    private float aspectRatio = 1.0f;
    /**
     * While scrollEnabled is false, onScroll ignores moves until message 2 sets it back. active is
     * true from onCreate to onDestroy and decides whether onPrepared starts or releases the
     * player. pausedOnStop records that onStop paused playback so onStart can resume it.
     */
    private boolean scrollEnabled = true, active=false,pausedOnStop=false,stopped=false;
    /**
     * Target of the repeated seek, in milliseconds. It advances by 30000 per step and is clamped
     * to the range 0 to duration.
     */
    private long seekPosition = 0;
    private SharedPreferences prefs;

    private ArrayList<TvBeans> playList = new ArrayList<>();
    private PlayerHandler handler;

    /**
     * Holds the activity through a weak reference, so a queued delayed message does not keep the
     * activity alive; messages that arrive after it is collected are dropped. Codes used: 1
     * preparation timeout, 2 re-enable scrolling, 3 one seek step, 4 hide the progress layout, 6
     * refit the video.
     */
    private static class PlayerHandler extends Handler {
        private WeakReference<TvPlayerActivity> activityRef;

        public PlayerHandler(TvPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TvPlayerActivity activity = activityRef.get();
            if (activity != null) {
                long thisPos;
                switch (msg.what) {
                    case 2:
                        activity.scrollEnabled = true;
                        break;
                    case 3:
                        thisPos = activity.videoPlayer.getCurrentPosition();
                        if (activity.seekDirection == 1) {
                            // Backward seeks never start ahead of actual playback: with
                            // seekPosition 100000 and current position 95000 the target drops to
                            // 95000, then to 65000.
                            if (activity.seekPosition > thisPos) {
                                activity.seekPosition = thisPos;
                            }
                            if (activity.seekPosition > 0) {
                                // At 20000 the step gives -10000, which is clamped to 0. The next
                                // tick finds 0 and only shows the start-of-video toast.
                                activity.seekPosition = activity.seekPosition - 30 * 1000;
                                if (activity.seekPosition < 0) {
                                    activity.seekPosition = 0;
                                }
                                activity.videoPlayer.seekTo(activity.seekPosition);
                                activity.showProgressToast();
                            } else {
                                Toast.makeText(activity, "已经到开始位置", Toast.LENGTH_SHORT).show();
                            }
                        } else if (activity.seekDirection == 2) {
                            // A forward seek starts from at least the current position. With
                            // duration 600000 and target 590000, the step gives 620000, which is
                            // clamped to 600000, and the next tick shows the end-of-video toast.
                            if (activity.seekPosition < thisPos) {
                                activity.seekPosition = thisPos;
                            }
                            long duration = activity.videoPlayer.getDuration();
                            if (activity.seekPosition < duration) {
                                activity.seekPosition = activity.seekPosition + 30 * 1000;
                                if (activity.seekPosition > duration) {
                                    activity.seekPosition = duration;
                                }
                                activity.videoPlayer.seekTo(activity.seekPosition);
                                activity.showProgressToast();
                            } else {
                                Toast.makeText(activity, "已经到最后位置", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Message 3 re-posts itself every 300 ms, so holding a horizontal swipe
                        // keeps seeking 30 seconds per tick. The loop ends only when touchListener
                        // removes message 3 on ACTION_UP, or when onDestroy clears the handler.
                        sendEmptyMessageDelayed(3, 300);
                        break;
                    case 5:
                        break;
                    case 4:
                        if (activity.progressLayout.getVisibility() == View.VISIBLE) {
                            activity.progressLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 6:
                        // Posted 600 ms after a configuration change, so videoParent has its new
                        // dimensions before the refit runs.
                        activity.adjustVideoSize(activity.videoWidth, activity.videoHeight);
                        break;
                    case 1:
                        // Playback was not prepared within the delay; nothing further is done
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }
    /**
     * Takes whole seconds, not milliseconds, and builds a minutes-then-seconds label: 125 gives 2
     * minutes and 5 seconds.
     */
    private String formatTime(long time) {
        long minute = time / 60;
        long second = time % 60;//秒之后的余数，不足分钟的秒数
        return String.valueOf(minute) + "分" + String.valueOf(second) + "秒";
    }

    /**
     * Reads the system brightness, which is on the same 0..255 scale that setScreenBrightness
     * expects. Returns 0 if the setting is not found.
     */
    private int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * Fits the video inside videoParent while keeping its aspect ratio, and requests a layout only
     * when the params actually change, so repeated calls cost nothing. Example: parent 1080x1920,
     * video 1280x720 gives a ratio of about 1.778 and calHeight 607, so the width matches the
     * parent and the height is 607.
     */
    private void adjustVideoSize(int videoWidth, int videoHeight) {
        int screenWidth = videoParent.getWidth();
        int screenHeight = videoParent.getHeight();
        FrameLayout.LayoutParams videoLayout = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
        //首先计算长宽比
        aspectRatio = videoWidth * 1.0f / videoHeight;
        if (videoWidth > videoHeight) {//视频是横持放置
            int calHeight = (int) (screenWidth / aspectRatio);
            // When the width-based height would overflow, the parent's height is the limit
            // instead. Example: parent 1920x800 with a 16:9 video gives calHeight 1080 > 800, so
            // the width becomes 1422 and the height 800.
            if (calHeight > screenHeight) {//我们应该以屏幕高度为基准调整视频宽度
                int calWidth = (int) (screenHeight * aspectRatio);
                if (videoLayout.width != calWidth || videoLayout.height != screenHeight) {
                    videoLayout.width = calWidth;
                    videoLayout.height = screenHeight;
                    videoParent.requestLayout();
                }

            } else {//我们应该以屏幕宽度为基准调整播放器高度
                if (videoLayout.width != ViewGroup.LayoutParams.MATCH_PARENT || videoLayout.height != calHeight) {
                    videoLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoLayout.height = calHeight;
                    videoParent.requestLayout();
                }
            }
        } else {
            // Portrait or square video is sized from the parent's height. For a 720x1280 video
            // (ratio 0.5625) in a 1920x1080 parent, calWidth is 607, so the width is 607 and the
            // height fills. In a 500x1080 parent, 607 > 500, so the width is 500 and the height
            // 888.
            int calWidth = (int) (screenHeight * aspectRatio);
            if (calWidth > screenWidth) {
                int calHeight = (int) (screenWidth / aspectRatio);
                if (videoLayout.height != calHeight || videoLayout.width != screenWidth) {
                    videoLayout.width = screenWidth;
                    videoLayout.height = calHeight;
                    videoParent.requestLayout();
                }
            } else {//我们应该以屏幕高度为基准调整播放器宽度
                if (videoLayout.height != ViewGroup.LayoutParams.MATCH_PARENT || videoLayout.width != calWidth) {
                    videoLayout.width = calWidth;
                    videoLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoParent.requestLayout();
                }
            }
        }
    }

    private void showProgressToast() {
        // Reports the seek target rather than the actual position, both values in seconds, and
        // speaks it through ControlKeyBroadcaster instead of showing it.
        long currentPosition = seekPosition / 1000;//获取当前播放进度
        String setingString = String.format("%s，总共%s", formatTime(currentPosition), formatTime(videoPlayer.getDuration() / 1000));
        ControlKeyBroadcaster.speak(this, setingString, 0);

    }


    /**
     * Arms a 6-second preparation timeout as message 1, first removing any pending one so only one
     * is ever queued. onPrepared and onCompletion cancel it.
     */
    public void playVideo(String videoUrl) {
        videoPlayer.setVideoPath(videoUrl);
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        handler.sendEmptyMessageDelayed(1, 6000);
    }

    /**
     * On ACTION_UP this ends any seek loop and lifts the scroll throttle before the detector sees
     * the event. Returning true keeps every later event of the gesture coming to this listener.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                seekDirection = 0;
                if (handler.hasMessages(3)) {
                    handler.removeMessages(3);
                }
                scrollEnabled = true;
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!scrollEnabled) {
                return true;
            }
            // Distances are measured from the gesture's down point rather than from the
            // incremental distanceX/Y, so the 60-pixel dead zones apply to the whole swipe.
            float distx = e2.getX() - e1.getX();
            float disty = e2.getY() - e1.getY();
            final int halfWidth = videoParent.getWidth() / 2;
            if (Math.abs(distx) > Math.abs(disty)) {
                if (Math.abs(distx) < 60) {
                    return false;
                }
                // A swipe to the left steps back, to the right forward, until the finger lifts.
                if (seekDirection == 0) {
                    // Only the first qualifying scroll of a swipe starts the loop and fixes its
                    // direction; later calls do nothing while seekDirection is nonzero.
                    seekDirection = distx < 0 ? 1 : 2;
                    seekPosition = videoPlayer.getCurrentPosition();
                    handler.sendEmptyMessage(3);
                }
            } else {
                if (Math.abs(disty) < 60) {
                    return false;
                }
                // A vertical swipe on the right half changes the music stream volume by one system
                // step; swiping down lowers it.
                if (e2.getX() > halfWidth && e2.getX() > halfWidth) {
                    int presentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (e2.getY() > e1.getY()) {//需要调小音量
                        if (presentVolume > 0) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        } else {
                            Toast.makeText(TvPlayerActivity.this, "音量已经最小", Toast.LENGTH_SHORT).show();
                        }
                    } else {//需要调大音量
                        if (presentVolume < maxVolume) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        } else {
                            Toast.makeText(TvPlayerActivity.this, "音量已经最大", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Clearing scrollEnabled and restoring it 200 ms later limits a continuous
                    // swipe to one volume step per 200 ms.
                    scrollEnabled = false;
                    handler.sendEmptyMessageDelayed(2, 200);
                } else if (e2.getX() < halfWidth && e2.getX() < halfWidth) {
                    getWindow().getAttributes();
                    if (e2.getY() > e1.getY()) {//需要调整亮度到小
                        if (brightness > 0) {
                            // From 20 a step gives -10, clamped to 0; setScreenBrightness then
                            // applies 1, so the window never goes fully dark.
                            brightness -= 30;
                            if (brightness < 0) {
                                brightness = 0;
                            }
                            setScreenBrightness(brightness);

                        } else {
                            Toast.makeText(TvPlayerActivity.this, "亮度已经最小", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (brightness < 255) {
                            // From 250 a step gives 280, clamped to 255. The next swipe up only
                            // shows the maximum-brightness toast.
                            brightness += 30;
                            if (brightness > 255) {
                                brightness = 255;
                            }
                            setScreenBrightness(brightness);
                        } else {
                            Toast.makeText(TvPlayerActivity.this, "亮度已经最大", Toast.LENGTH_SHORT).show();
                        }
                    }
                    scrollEnabled = false;
                    handler.sendEmptyMessageDelayed(2, 200);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap toggles the control bar; hiding it also hides the progress layout.
            if (controlLayout.getVisibility() == View.VISIBLE) {
                controlLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            } else {
                controlLayout.setVisibility(View.VISIBLE);
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_previous:
                // Moves within the list bounds and restarts playback through playVideo, which also
                // re-arms the timeout. At either end it only shows a toast.
                if (playIndex>0) {
                    playIndex--;
                    playVideo(playList.get(playIndex).url);
                }else{
                    Toast.makeText(this,"已经是第一个",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.play_play:
                // The button's image and content description show the action the next tap will do,
                // which keeps it usable with a screen reader.
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    v.setBackgroundResource(R.drawable.play);
                    v.setContentDescription("播放");
                } else {
                    videoPlayer.start();
                    v.setBackgroundResource(R.drawable.pause);
                    v.setContentDescription("暂停");
                }
                break;
            case R.id.play_next:
                if (playIndex<playList.size()-1) {
                    playIndex++;
                    playVideo(playList.get(playIndex).url);
                }else{
                    Toast.makeText(this,"已经到最后一个",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.play_replay:
                // The seek's completion callback starts playback again if it was paused. This
                // button is hidden in onCreate.
                videoPlayer.seekTo(0);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait the container wraps the video's height; in landscape it fills the screen.
        // Message 6 then refits the video once the new size is known.
        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoParent.getLayoutParams();
        if (isPortrait(this)) {//改为竖屏
            videoLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            videoLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        handler.sendEmptyMessageDelayed(6, 600);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijkplayer);
        try {
            // The native libraries must be loaded before any player is used. native_profileBegin
            // is paired with native_profileEnd in onDestroy.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        }catch (Exception ex){
            ex.printStackTrace();
            finish();
        }
        // Asks for both read and write storage access whenever write access is denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // Created before playVideo runs further down, since playVideo posts to it.
        handler = new PlayerHandler(this);
        prefs = getSharedPreferences("film_play_setting", Context.MODE_PRIVATE);
        // The "play_auto_rotation" preference lets the sensor choose the orientation.
        if (prefs.getBoolean("play_auto_rotation", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        playlistView = (ListView) findViewById(R.id.player_list_view);
        playlistView.setVisibility(View.GONE);

        controlLayout = (LinearLayout) findViewById(R.id.play_control_layout);


        videoParent = (FrameLayout) findViewById(R.id.video_player_parent);
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
        videoParent.setOnTouchListener(touchListener);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        progressBar = (SeekBar) findViewById(R.id.play_progress);
        progressBar.setVisibility(View.GONE);
        progressLayout = (RelativeLayout) findViewById(R.id.play_progress_Layout);
        progressLayout.setVisibility(View.GONE);

        // Seeds brightness from the system value, so gestures step from what the user sees, and
        // applies it as the window's override.
        setScreenBrightness(brightness = getSystemBrightness());

        Button buttonReplay = (Button) findViewById(R.id.play_replay);
        buttonReplay.setVisibility(View.GONE);
        Button buttonPrevious = (Button) findViewById(R.id.play_previous);
        Button buttonPlay = (Button) findViewById(R.id.play_play);

        Button buttonNext = (Button) findViewById(R.id.play_next);

        Button buttonWebPlay = (Button) findViewById(R.id.play_webplay);
        buttonWebPlay.setVisibility(View.GONE);


        buttonReplay.setOnClickListener(this);
        buttonPrevious.setOnClickListener(this);
        buttonPlay.setOnClickListener(this);
        buttonWebPlay.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
        // Set before the listener is attached. onPrepared starts playback only while this is true;
        // a prepare arriving after onDestroy stops and releases the player instead.
        active = true;
        videoPlayer = (VideoPlayerIJK)findViewById(R.id.video_player);
        videoPlayer.setListener(new VideoPlayerListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
            }

            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                if (active) {
                    mp.start();
                }else{
                    mp.stop();
                    mp.release();
                }

            }

            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                AppUtils2.logWarning("seek", " 完成 ");
                // Any completed seek resumes a paused player, including gesture seeks and replay.
                if(!mp.isPlaying()){
                    mp.start();
                }
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                // Refits only on a real size change. The stored size is reused by message 6 after
                // rotation.
                if (videoWidth != width || videoHeight != height) {
                    videoWidth = width;
                    videoHeight = height;
                    adjustVideoSize(width, height);
                }
            }

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                AppUtils2.logWarning("onBufferingUpdate", "完成");
            }

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Returning false reports the error as not handled by this listener.
                return false;
            }

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                AppUtils2.logWarning("信息", what + ":" + extra);
                return false;
            }
        });
        Intent intent = getIntent();
        // The "position" extra selects the starting entry (default 0), and the "data" extra holds
        // the JSON array of TvBeans.
        playIndex = intent.getIntExtra("position", 0);

        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoParent.getLayoutParams();
        TypeToken<ArrayList<TvBeans>> typeToken = new TypeToken<ArrayList<TvBeans>>() {
        };
        playList = JsonUtils2.fromJson(intent.getStringExtra("data"), typeToken);
        playVideo(playList.get(playIndex).url);
        // Sets the container height for the starting orientation, the same rule
        // onConfigurationChanged uses.
        if (isPortrait(this)) {//改为竖屏
            videoLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            videoLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing active makes a late onPrepared release the player. Removing every message stops
        // the seek loop and any pending timeout or refit.
        active=false;
        videoPlayer.stop();
        videoPlayer.release();
        IjkMediaPlayer.native_profileEnd();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only when onStop paused playback because of the lock-screen preference.
        if (videoPlayer!=null && pausedOnStop){
            videoPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped=true;
        // The "play_lock_screen_pause" preference pauses playback whenever the activity stops.
        if (prefs.getBoolean("play_lock_screen_pause",false)) {
            videoPlayer.pause();
            pausedOnStop = true;
        }
    }

    /**
     * level is on the 0..255 scale, or -1 to follow the system setting. 0 is raised to 1 so the window
     * is never set fully dark; 128 gives about 0.502.
     */
    public void setScreenBrightness(int level) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (level == -1) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (level <= 0) {
                level = 1;//亮度最小取1
            }
            layoutParams.screenBrightness = (float) level / 255;
        }
        window.setAttributes(layoutParams);
    }

    /**
     * Reads the current resource configuration rather than the requested orientation.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
