/*
 * A bottom bar view that shows the current track title and has previous, play/pause and next
 * buttons, all of which drive the PlaybackController singleton. The host must call
 * registerMetaReceiver to listen for the metachanged broadcast and to bind the playback service,
 * with this bar as the ServiceConnection that hands the service to the controller, and later
 * unregisterMetaReceiver with the same context. Each broadcast runs updateControlBar, which
 * refreshes the title and the play icon. Previous and next clear the title and arm a one-shot
 * accessibility announcement, which the next non-null title from setMusicName consumes. Tapping
 * the title opens the radio or audio player screen.
 */
package com.wellelor.happyboy.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.activities.radio.RadioPlayerActivity;
import com.wellelor.happyboy.beans.RadioPlayListBean;
import com.wellelor.happyboy.service.PlayBackService2;
import com.wellelor.happyboy.view.MarqueeTextView;

import app.music.binding.ContextHolder;

import app.util.PlaybackController;
import app.util.JsonUtils2;

public class BottomControlBar extends LinearLayout implements View.OnClickListener, ServiceConnection {
    private Context context;
    private MarqueeTextView titleView;
    private ImageButton prevButton;
    private ImageButton playPauseButton;
    private ImageButton nextButton;
    private ContextHolder binding;
    /**
     * Set by the previous and next clicks and cleared by the next setMusicName call that has a
     * non-null title, so only the first title after a skip is spoken.
     */
    private boolean pendingAnnounce = false;

    public BottomControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.bottom_controlbar, this);
        titleView = (MarqueeTextView) findViewById(R.id.txt_controlbar_show_tile);
        prevButton = (ImageButton) findViewById(R.id.btn_controlbar_pre);
        playPauseButton = (ImageButton) findViewById(R.id.btn_controlbar_play_pause);
        nextButton = (ImageButton) findViewById(R.id.btn_controlbar_next);

        titleView.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Before any broadcast arrives, the icon reflects the controller's state at construction
        // time.
        if (PlaybackController.getInstance().isPlaying()) {
            playPauseButton.setImageDrawable(this.getResources().getDrawable(R.drawable.pause));
        } else {
            playPauseButton.setImageDrawable(this.getResources().getDrawable(R.drawable.play));
        }
    }

    /**
     * Matches by substring, so any class name under the radio activities package, such as
     * "com.wellelor.happyboy.activities.radio.RadioPlayerActivity", selects radio labels;
     * activityName must be non-null.
     */
    public void updateForActivity(String activityName) {
        if (activityName.contains("com.wellelor.happyboy.activities.radio")) {
            setRadioMode(true);
        } else {
            setRadioMode(false);
        }
    }

    public void setRadioMode(boolean isRadio) {
        if (isRadio) {
            // Radio mode uses hard-coded labels, while the other mode reads string resources.
            prevButton.setContentDescription("上一个电台");
            nextButton.setContentDescription("下一个电台");
        } else {
            prevButton.setContentDescription(context.getString(R.string.str_pre));
            nextButton.setContentDescription(context.getString(R.string.str_next));
        }
    }

    public void registerMetaReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellelor.boyradioplayer.metachanged");
        context.registerReceiver(metaReceiver, filter);
        // The binding is kept so that unregisterMetaReceiver can release it; the service handle
        // itself arrives later through onServiceConnected.
        binding = PlaybackController.getInstance().bindService(context, this);
        Log.d("BottomBar", "registerReceiver");
    }

    /**
     * Unbinds whenever a binding is held, even if the connection to the service has already
     * dropped.
     */
    public void unregisterMetaReceiver(Context context) {
        // This must follow registerMetaReceiver on the same context, because
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        context.unregisterReceiver(metaReceiver);
        if (binding != null) {
            PlaybackController.getInstance().unbind(binding);
        }
    }

    /**
     * For a channel or stream player, its track title is shown. Otherwise the local track title is
     * shown. A null result leaves the title unchanged (see setMusicName).
     */
    public void updateControlBar() {
        Log.d("BottomBar", "updateControlBar");
        setMusicName(PlaybackController.getInstance().isChannelOrStreamPlayer() ? PlaybackController.getInstance().getTrackTitle()
                : PlaybackController.getInstance().getLocalTrackTitle());
        // The icon is chosen from the controller's state at the moment of the call.
        if (PlaybackController.getInstance().isPlaying()) {
            setPlayState(R.drawable.pause);
        } else {
            setPlayState(R.drawable.play);
        }
    }

    /**
     * Because it is registered without a Handler, onReceive runs on the main thread, so it may
     * touch the views directly.
     */
    private BroadcastReceiver metaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateControlBar();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_controlbar_next:
                // Clears the old title at once and puts a fixed placeholder label in its place
                // until the new title arrives through setMusicName.
                titleView.setText("");
                titleView.setContentDescription("播放条");
                PlaybackController.getInstance().playNext();

                requestAnnounce();
                break;
            case R.id.btn_controlbar_play_pause:
                if (PlaybackController.getInstance().isPlaying()) {
                    // setPlayState derives the label from the controller's state before the
                    // toggle, so the explicit label on the next line is needed to show the
                    // post-toggle action.
                    setPlayState(R.drawable.play);
                    playPauseButton.setContentDescription(getContext().getString(R.string.str_play));
                    PlaybackController.getInstance().pause();
                } else {
                    setPlayState(R.drawable.pause);
                    // Radio streams are labelled stop rather than pause once playing.
                    if (PlaybackController.getInstance().isRadio()) {
                        playPauseButton.setContentDescription(getContext().getString(R.string.str_stop));
                    } else {
                        playPauseButton.setContentDescription(getContext().getString(R.string.str_pause));
                    }
                    PlaybackController.getInstance().play();
                }
                break;
            case R.id.btn_controlbar_pre:
                titleView.setText("");
                titleView.setContentDescription("播放条");
                PlaybackController.getInstance().playPrevious();

                requestAnnounce();
                break;
            case R.id.txt_controlbar_show_tile:

                // Taps are ignored when no title is shown and nothing is playing.
                if (!TextUtils.isEmpty(titleView.getText().toString()) || PlaybackController.getInstance().isPlaying()) {
                    // Online radio opens RadioPlayerActivity with the playlist position and
                    // directory JSON; if the stored JSON is empty, it opens without extras.
                    // Everything else opens AudioPlayerActivity.
                    if (PlaybackController.getInstance().isOnline() && PlaybackController.getInstance().isRadio()) {
                        Intent intent = new Intent(context, RadioPlayerActivity.class);
                        String json = PlaybackController.getInstance().getPlayListJson();
                        if (!TextUtils.isEmpty(json)) {
                            RadioPlayListBean playListBean = JsonUtils2.fromJson(json, RadioPlayListBean.class);
                            intent.putExtra("index", playListBean.getPosition());
                            intent.putExtra("data", playListBean.getDirJson());
                        }
                        context.startActivity(intent);
                    } else {
                        context.startActivity(new Intent(context, AudioPlayerActivity.class));
                    }
                }
                break;
        }
    }

    public void setMusicName(String musicName) {
        // A null title keeps the previous text and leaves pendingAnnounce armed. An empty title
        // clears the text and disarms the flag without announcing.
        if (musicName == null)
            return;
        titleView.setText(musicName);
        titleView.setContentDescription(musicName);

        if (pendingAnnounce) {
            pendingAnnounce = false;

            String message = titleView.getText().toString();
            if (!TextUtils.isEmpty(message)) {
                titleView.announceForAccessibility(message);
            }
        }
    }

    /**
     * resid only picks the icon. The label always follows the controller's current playing and
     * radio state.
     */
    public void setPlayState(int resid) {
        if (PlaybackController.getInstance().isPlaying()) {
            if (PlaybackController.getInstance().isRadio()) {
                playPauseButton.setContentDescription(getContext().getString(R.string.str_stop));
            } else {
                playPauseButton.setContentDescription(getContext().getString(R.string.str_pause));
            }
        } else {
            playPauseButton.setContentDescription(getContext().getString(R.string.str_play));
        }

        playPauseButton.setImageDrawable(this.getResources().getDrawable(resid));
    }

    private void requestAnnounce() {
        pendingAnnounce = true;
    }

    /**
     * The binder is wrapped as the playback service interface for the controller; on disconnect it
     * is set to null so that the controller drops the stale handle.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PlaybackController.getInstance().setService(PlayBackService2.Stub.asInterface(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PlaybackController.getInstance().setService(null);
    }

    /**
     * These setters override the labels from setRadioMode, and the last call wins.
     */
    public void setBarNextBtnDescription(String description) {
        nextButton.setContentDescription(description);
    }

    public void setBarPrevBtnDescription(String description) {
        prevButton.setContentDescription(description);
    }
}
