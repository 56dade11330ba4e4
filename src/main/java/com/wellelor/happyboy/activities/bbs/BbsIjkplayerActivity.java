/*
 * Plays an audio or video stream whose address arrives in the intent extra "url", and offers a
 * title-bar action that downloads the same attachment. Playback is tied to the SurfaceView. Each
 * time the surface is created, a new MediaPlayer is prepared asynchronously; once prepared it
 * starts playing, and a Timer copies duration and position into the seek bar every 500 ms. When
 * the surface is destroyed, the player and timer are released. Downloading is a two-step chain:
 * the menu opens a confirmation dialog, the confirm button requests a token through
 * BbsRequestTask, and the token's success callback builds the file URL and hands it to
 * downloadFile.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostAttachBean;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.beans.MenuBean;

import app.calendar.ToastUtils;

import app.dialog.BaseDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import menu.ActionMenuHelper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BbsIjkplayerActivity extends BaseActivity {
    private SurfaceView surfaceView;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    /**
     * Refreshed from the display metrics each time a non-zero video size is reported, and then
     * used to centre the surface.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Set together with videoSized only when the player reports a non-zero video size, so
     * audio-only streams leave them untouched.
     */
    private int videoHeight;
    private int videoWidth;
    private boolean videoSized;
    /**
     * A new timer and task are made on every prepare and cancelled in surfaceDestroyed, so at most
     * one polling loop belongs to the current player.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Null until the surface exists and again after it is destroyed, so the seek-bar listener
     * checks for null before using it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Kept in a field so onDestroy can cancel a token request that is still running.
     */
    private BbsRequestTask tokenTask;
    /**
     * Read from the intent extra "title" in onCreate, then used both as the screen title and in
     * the download dialog's storage path text.
     */
    private String title;

    /**
     * 请求下载Token
     */
    private void requestDownloadToken(final int fileId, final String title) {
        // The task is started with a relative path such as "/download/42/token" for fileId 42.
        // Only its success callback goes on to the actual file download.
        tokenTask = new BbsRequestTask(this, new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object token, String message) {
                // The returned token is appended as a query parameter, e.g. fileId 42 gives
                // ".../download/42?token=<token>".
                String url = "https://bbs.forum.example/api/download/" + fileId + "?token=" + token;
                downloadFile(url);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showLongToast(getApplicationContext(),"Token下载失败");
            }
        });
        tokenTask.execute("/download/" + fileId + "/token");
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Seeking happens only when the user lets go of the thumb, and only while the player is
        // playing; a drag while paused moves the bar without changing the position.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Progress is in milliseconds because the timer sets the bar's max to
                    // getDuration().
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });
        // Because a fresh player is built in every surfaceCreated and prepared from position 0,
        // returning to a destroyed surface restarts playback from the beginning.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                System.out.println("SurcfaceView被创建了");
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(getActivity().getIntent().getStringExtra("url"));
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                    // Preparation runs asynchronously, so start() is called only in the prepared
                    // listener below and not here.
                    mediaPlayer.prepareAsync();
                    mediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    ToastUtils.showLongToast(getApplicationContext(),"音频文件已播放完成");
                                }
                            });
                    mediaPlayer
                            .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                public boolean onError(MediaPlayer mediaPlayer,
                                                       int what, int extra) {
                                    ToastUtils.showLongToast(getApplicationContext(),"音频文件播放异常");
                                    // Returning false tells MediaPlayer the error was not handled,
                                    // which makes it go on to call the completion listener, so
                                    // both toasts can appear.
                                    return false;
                                }
                            });
                    mediaPlayer
                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                public void onPrepared(MediaPlayer mp) {
                                    // The loading spinner stays visible from creation until the
                                    // stream is ready, or until setDataSource fails in the catch
                                    // below.
                                    progressBar.setVisibility(View.INVISIBLE);
                                    mediaPlayer.start();
                                    mediaPlayer.seekTo(0);
                                    // TimerTask runs on the timer's own thread. The catch keeps an
                                    // exception from a player call from ending that thread.
                                    timer = new Timer();
                                    timerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            try {
                                                long total = mediaPlayer.getDuration();
                                                long current = mediaPlayer.getCurrentPosition();
                                                // Max is reset on every tick along with progress, so
                                                // the bar follows the duration even if it was not
                                                // yet known on the first tick.
                                                seekBar.setMax((int) total);
                                                seekBar.setProgress((int) current);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    // The first update happens immediately, then every 500 ms.
                                    timer.schedule(timerTask, 0, 500);
                                }
                            });
                    mediaPlayer
                            .setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                                public void onVideoSizeChanged(MediaPlayer mp,
                                                               int width, int height) {
                                    if (width != 0 && height != 0) {// 宽高为0时（如音频文件）不调整布局
                                        videoSized = true;
                                        videoHeight = height;
                                        videoWidth = width;
                                        // Orientation is chosen from the player's own reported
                                        // dimensions: wider than tall requests landscape,
                                        // otherwise portrait, and a request is made only when it
                                        // differs from the current one.
                                        if (mediaPlayer.getVideoWidth() > mediaPlayer.getVideoHeight()) {
                                            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                                            }
                                        } else {
                                            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                                            }
                                        }
                                        DisplayMetrics metric = new DisplayMetrics();
                                        getWindowManager().getDefaultDisplay().getMetrics(metric);
                                        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
                                        screenHeight = metric.heightPixels;   // 屏幕高度（像素）

                                        // Landscape case: the video is fitted to the screen height
                                        // and centred with equal side margins. Example: a
                                        // 1920x1080 video on a 2340x1080 screen gives scaledWidth
                                        // 1080*1920/1080 = 1920 and left (2340-1920)/2 = 210.
                                        if (width > height) {
                                            // 横屏
                                            int scaledWidth = (screenHeight * width) / height;
                                            int left = (screenWidth - scaledWidth) / 2;
                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                            params.setMargins(left, 0, left, 0);
                                            surfaceView.setLayoutParams(params);
                                        } else {
                                            // 竖向显示
                                            int scaledHeight = (screenWidth * height) / width;
                                            // Portrait case: the video is fitted to the screen
                                            // width and centred vertically. Example: a 720x1280
                                            // video on a 1080x2340 screen gives scaledHeight
                                            // 1080*1280/720 = 1920 and top (2340-1920)/2 = 210.
                                            int top = (screenHeight - scaledHeight) / 2;
                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                            params.setMargins(0, top, 0, top);
                                            surfaceView.setLayoutParams(params);
                                        }


                                    }
                                }
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                    // When setDataSource fails, no listener is registered, so the spinner is
                    // hidden here instead of in onPrepared.
                    progressBar.setVisibility(View.INVISIBLE);
                    ToastUtils.showLongToast(getApplicationContext(),"音频文件播放异常");
                }

            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            // The player is stopped only if playing, because stop() is called only in a started or
            // paused state. It is then always released, and the fields are nulled so later
            // callbacks see no player.
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
            }
        });
    }

    /**
     * 初始化菜单
     */
    private void setupMenu() {
        // A single menu item titled "下载" is registered. The click handler ignores resId, so any
        // menu click starts the download flow.
        MenuBean bean = new MenuBean();
        bean.setTitle("下载");
        setMenuItems(bean);
        getTitleBar().setMenuItemClickListener(new ActionMenuHelper.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int resId) {
                // The intent extra "data" is expected to hold a BbsPostAttachBean whose fileId
                // identifies the server file.
                final BbsPostAttachBean postFileBean = (BbsPostAttachBean) getActivity().getIntent().getSerializableExtra("data");
                final int fileId = postFileBean.fileId;
                // A fileId of 0 marks an inserted audio/video link rather than an uploaded file,
                // so there is nothing to request a token for.
                if (fileId == 0) {
                    ToastUtils.showLongToast(getApplicationContext(), "插入的音/视频链接，不支持下载");
                    return;
                }
                MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setMessage("文件存储在内部存储 > 快乐保益 > 论坛下载 > " + title);
                dialog.setConfirmText("开始下载");
                dialog.setCancelText("取消下载");
                dialog.setButtonListener(new BaseDialog.ButtonClickListener() {
                    @Override
                    public void onNegativeClick(View v) {
                        ToastUtils.showLongToast(getApplicationContext(), "已取消下载");
                    }

                    // Confirming starts the token request; the download itself begins only after
                    // the token arrives.
                    @Override
                    public void onPositiveClick(View v) {
                        // 请求Token下载
                        requestDownloadToken(fileId, title);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // initPlayer depends on these three views, so this must run before it.
        setContentView(R.layout.activity_bbs_ijkplayer);
        this.seekBar = (SeekBar) this.findViewById(R.id.seekBar1);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        surfaceView = (SurfaceView) findViewById(R.id.sv);
    }

    /**
     * Downloads url into a fixed folder under external storage, with a LoadingDialog showing
     * progress. The dialog is dismissed on success, error or cancellation.
     */
    public void downloadFile(String url) {
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        RequestParams params = new RequestParams(url);
        params.setAutoRename(false);
        params.setSaveFilePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/快乐保益/论坛下载/");
        // The later setAutoRename(true) is the value in effect when the request is sent.
        params.setAutoRename(true);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                dialog.dismissIfShowing();
                if (result != null) {
                    ToastUtils.showLongToast(getApplicationContext(), "已下载完成");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showLongToast(getApplicationContext(), "下载错误");
                dialog.dismissIfShowing();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismissIfShowing();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // The dialog is shown only once the request starts, and onLoading updates the text
                // only while it is showing.
                dialog.show();
                dialog.setMessage("已开始下载,请稍等");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (dialog.isShowing()) {
                    // Example: current 512 and total 2048 give 512/2048*100 = 25%.
                    int percent = (int) ((float) (int) current / total * 100.0F);
                    dialog.setMessage("正在下载" + percent + "%");
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must precede initPlayer because the player setup attaches listeners to seekBar
        // and surfaceView.
        super.onCreate(savedInstanceState);
        bindBackButton();
        title = getIntent().getStringExtra("title");
        setTitle(title);
        setupMenu();
        initViews();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tokenTask != null) {
            // Stops a pending token request, so its callbacks do not start a download after the
            // screen is gone.
            tokenTask.cancel(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity makes the seek bar visible.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            seekBar.setVisibility(View.VISIBLE);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
