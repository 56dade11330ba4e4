package app.cache;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** All the player events VideoPlayerIJK hands on, in one listener. */
public interface VideoPlayerListener extends IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnErrorListener {
}
