// Stand-in for the support library's MediaSessionCompat
// (android.support.v4.media.session.MediaSessionCompat): a framework
// android.media.session.MediaSession whose media-button receiver is the given component.
package android.support.v4.media.session;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;

public class MediaSessionCompat {

    public static final int FLAG_HANDLES_MEDIA_BUTTONS = MediaSession.FLAG_HANDLES_MEDIA_BUTTONS;
    public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;

    /** Receives the session's media-button events; unhandled ones return false. */
    public abstract static class Callback {
        /**
         * Always false in this stub; the library's default turns media keys such as play and pause
         * into calls to the callback's transport methods.
         */
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            return false;
        }
    }

    private final MediaSession session;

    /** The tag must not be empty (the framework session refuses it). */
    public MediaSessionCompat(Context context, String tag, ComponentName mbrComponent, PendingIntent mbrIntent) {
        session = new MediaSession(context, tag);
        if (mbrIntent == null && mbrComponent != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(mbrComponent);
            mbrIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }
        if (mbrIntent != null) {
            session.setMediaButtonReceiver(mbrIntent);
        }
    }

    public void setFlags(int flags) {
        session.setFlags(flags);
    }

    public void setCallback(final Callback callback) {
        session.setCallback(callback == null ? null : new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                return callback.onMediaButtonEvent(mediaButtonIntent);
            }
        });
    }

    public boolean isActive() {
        return session.isActive();
    }

    public void setActive(boolean active) {
        session.setActive(active);
    }

    public void release() {
        session.release();
    }
}
