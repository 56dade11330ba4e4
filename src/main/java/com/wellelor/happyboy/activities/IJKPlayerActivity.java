/*
 * Plays one row of a list of string maps passed in the intent, starting at the given position, in
 * a VideoPlayerIJK view. Rows are read as online lines or local files depending on the mode flag.
 * The click handler moves the index and calls playVideo, which sets the path and the window title.
 * The active flag links the player callbacks to the activity's lifetime.
 */
package com.wellelor.happyboy.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.VideoPlayerIJK;
import com.wellelor.happyboy.activities.filmword.WebPlayerActivty;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.cache.VideoPlayerListener;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays the rows of a video list: "Url" of online lines (LineActivity) or "path" of local files
 * (SubLocalVideoActivity), with previous / play-pause / next / replay, and in online mode a
 * button that opens the line's web page player. Built on the layout of TvPlayerActivity.
 */
public class IJKPlayerActivity extends Activity implements View.OnClickListener {
    /**
     * playIndex is the row now loaded; active is true from onCreate until onDestroy.
     */
    private VideoPlayerIJK videoPlayer;
    private List<Map<String, String>> playList = new ArrayList<>();
    private int playIndex;
    private boolean onlineMode, active;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijkplayer);
        Intent intent = getIntent();
        // Without a "position" extra the first row plays; without "data" the list stays empty and
        // nothing is loaded.
        playIndex = intent.getIntExtra("position", 0);
        onlineMode = intent.getBooleanExtra("online_Mode", false);
        Object data = intent.getSerializableExtra("data");
        if (data != null) {
            playList = (List<Map<String, String>>) data;
        }
        // The shared layout's list and progress areas are hidden; only the buttons and the player
        // remain.
        findViewById(R.id.player_list_view).setVisibility(View.GONE);
        findViewById(R.id.play_progress_Layout).setVisibility(View.GONE);
        int[] buttons = {R.id.play_previous, R.id.play_play, R.id.play_next, R.id.play_replay, R.id.play_webplay};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // The web-play button shows only in online mode, since only those rows come with a web
        // page.
        findViewById(R.id.play_webplay).setVisibility(onlineMode ? View.VISIBLE : View.GONE);
        active = true;
        videoPlayer = (VideoPlayerIJK) findViewById(R.id.video_player);
        videoPlayer.setListener(new VideoPlayerListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Preparation can finish after onDestroy; the player is then released.
                if (active) {
                    mp.start();
                } else {
                    mp.stop();
                    mp.release();
                }
            }

            @Override
            public void onCompletion(IMediaPlayer mp) {
            }

            @Override
            public void onSeekComplete(IMediaPlayer mp) {
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            }

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            }

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Any player error is shown as a short toast; false leaves the error unhandled for
                // the player.
                Toast.makeText(IJKPlayerActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        // An out-of-range position leaves the player empty; the buttons still work, and next from
        // -1 starts at row 0.
        if (playIndex >= 0 && playIndex < playList.size()) {
            playVideo(playIndex);
        }
    }

    /** The address of row index: its "Url" online, its "path" for a local file. */
    private void playVideo(int index) {
        Map<String, String> row = playList.get(index);
        // In online mode the address comes from "Url", otherwise from "path"; the title comes from
        // "subTitle" in both modes.
        videoPlayer.setVideoPath(onlineMode ? row.get("Url") : row.get("path"));
        setTitle(row.get("subTitle"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_previous:
                // The index changes before playing, so previous from row 2 plays row 1; at row 0
                // only a toast is shown.
                if (playIndex > 0) {
                    playVideo(--playIndex);
                } else {
                    Toast.makeText(this, "已经是第一个", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.play_play:
                // The button's icon and description show the action the next tap will perform:
                // pause sets the play icon.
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
                if (playIndex < playList.size() - 1) {
                    playVideo(++playIndex);
                } else {
                    Toast.makeText(this, "已经到最后一个", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.play_replay:
                videoPlayer.seekTo(0);
                break;
            case R.id.play_webplay:
                try {
                    // Both the "Source" and "WebUrl" extras are UTF-8 URL-encoded so spaces and
                    // '&' survive as query values; an encoding failure is only logged.
                    String title = URLEncoder.encode(getIntent().getStringExtra("Source"), "UTF-8");
                    Intent intent = new Intent(this, WebPlayerActivty.class);
                    intent.putExtra("url", "http://media.example:9009/TV/Play?Url=" + URLEncoder.encode(getIntent().getStringExtra("WebUrl"), "UTF-8") + "&Title=" + title);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing active before stopping makes a prepare that finishes later release the player
        // instead of starting it.
        active = false;
        videoPlayer.stop();
        videoPlayer.release();
    }
}
