/*
 * A process-wide singleton that forwards playback commands and queries to a bound PlayBackService2
 * binder. It also runs MediaStore work for a Favorites playlist and a music scan. bindService and
 * bindServiceWithUri start the service, bind to it and record one connection per wrapper context;
 * the binder arrives through setService, and unbind clears it once the last connection is gone.
 * Each wrapper does nothing, or returns a fixed default, when no binder is set or the call throws.
 * scanMusic fills ids and titles on the calling thread, then PathScanTask fills paths on a new
 * thread, and both report to the caller's Handler.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.service.DelegatingServiceConnection;
import com.wellelor.happyboy.service.PlayBackService;
import com.wellelor.happyboy.service.PlayBackService2;
import com.wellelor.happyboy.util.ChannelSubItem;

import app.music.binding.ContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * Controller class abstracting {@link PlayBackService2} operations.
 * 
 */
public class PlaybackController {
	
	/**
	 * Created eagerly. The private constructor leaves getInstance as the only way to reach it.
	 */
	private static final PlaybackController _instance = new PlaybackController();
	/**
	 * toIds returns this for a null cursor, so callers get an empty array rather than null.
	 */
	private final long EMPTY_IDS[] = new long[0];
	private final StringBuilder formatBuilder = new StringBuilder();
	/**
	 * The formatter writes into formatBuilder, which formatDuration empties before each use, with
	 * the default locale as it was when the singleton was created. It, formatBuilder and
	 * formatArgs are reused across calls, so concurrent calls would share one buffer.
	 */
	private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	private final Object formatArgs[] = new Object[5];
	/**
	 * Filled by scanMusic as parallel lists: the same index in titles and ids refers to the same
	 * track.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<Long> ids = new ArrayList<Long>();
	/**
	 * Distinct parent folders, written by PathScanTask on its background thread and handed out by
	 * getPaths and getPathList.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	
	/**
	 * Public and set by setService. unbind nulls it when the last connection is removed, and every
	 * wrapper below checks it before calling.
	 */
	public PlayBackService2 service = null;
	
	/** Service connections, one per bound context. */
	private HashMap<Context, DelegatingServiceConnection> connections = new HashMap<Context, DelegatingServiceConnection>();
    
    public boolean hasConnections() {
        return !connections.isEmpty();
    }
	
    private PlaybackController() { }
    
    /**
     * Finds the Favorites playlist, creating it through getOrCreatePlaylist when the query returns
     * no row, then deletes the member rows for this audio id. A negative id does nothing.
     */
    public static void removeFromFavorites(Context context, long id) {
        if (id < 0) return;
        ContentResolver resolver = context.getContentResolver();
        String[] cols = new String[] {MediaStore.Audio.Playlists._ID};
        String whereclause = MediaStore.Audio.Playlists.NAME + "='Favorites'";
        Cursor cur = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, whereclause, null, null);
        long favoritesId;
        if (cur.getCount() <= 0) {
            favoritesId = getOrCreatePlaylist(context, "Favorites");
        } else {
            cur.moveToFirst();
            favoritesId = cur.getLong(0);
            cur.close();
        }

        // remove the track from the playlist
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", favoritesId);
        // The where clause matches on the audio id, so all rows for this track are removed,
        // duplicates included.
        resolver.delete(uri, "audio_id=" + id, null);
    }
    
    /**
     * Builds a fresh Message carrying only what and arg1. The scan uses what 0 for the track count
     * and what 1 for the folder count.
     */
    private void sendMessage(Handler handler, int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }
    
    /**
     * Appends the track to the Favorites playlist unless it is already a member; a negative id
     * does nothing.
     */
    public static void addToFavorites(Context context, long id) {
        if (id < 0) return;
        ContentResolver resolver = context.getContentResolver();
        // make sure the favorites playlist exists
        String[] cols = new String[] {
                MediaStore.Audio.Playlists._ID
        };
        String whereclause = MediaStore.Audio.Playlists.NAME + "='Favorites'";
        Cursor cur = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, whereclause, null, null);
        long favoritesId;
        if (cur.getCount() <= 0) {
            // need to create the list
            favoritesId = getOrCreatePlaylist(context, "Favorites");
        } else {
            cur.moveToFirst();
            favoritesId = cur.getLong(0);
            cur.close();
        }
        cols = new String[] {MediaStore.Audio.Playlists.Members.AUDIO_ID };

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", favoritesId);

        cur = resolver.query(uri, cols, null, null, null);
        int base = cur.getCount();
        boolean found = false;
        // check if the song is already in the playlist
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
            if (cur.getLong(0) == id) {
                found = true;
                break;
            }
        }
        cur.close();
        if (found) {
            // no need to add twice
            return;
        }
        ContentValues values = new ContentValues();
        // The new row is ordered after the existing ones: with three members, base is 3 and the
        // play order is 4.
        int playOrder = base + 1;
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
        resolver.insert(uri, values);
    }
    
    /**
     * Looks up a playlist by exact name through a bound argument and inserts it when no row
     * matches. A null or empty name returns -1 without a query.
     */
    public static long getOrCreatePlaylist(Context context, String name) {
        long id = -1;
        if (name == null || name.length() <= 0) {
            return id;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] cols = new String[] { MediaStore.Audio.Playlists.NAME };
        String whereclause = MediaStore.Audio.Playlists.NAME + " = ?";
        Cursor cur = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols,
                whereclause, new String[] { name }, null);
        if (cur.getCount() <= 0) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Playlists.NAME, name);
            Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            // The new row's id is the last segment of the returned Uri, so a Uri ending in /42
            // gives 42.
            id = Long.parseLong(uri.getLastPathSegment());
        }
        return id;
    }
    
	/**
	 * Keeps everything up to and including the last slash, so "/music/a/b.mp3" gives "/music/a/".
	 * Empty or null input gives an empty string, and so does text with no slash, because
	 * lastIndexOf returns -1 and substring(0, 0) follows.
	 */
	private String toParentDir(String data) {
		if (TextUtils.isEmpty(data)) {
			return "";
		}
		
		return data.substring(0, data.lastIndexOf("/") + 1);
	}

	public boolean isRadio() {
		if (service == null) {
			return false;
		}
		
		try {
			return service.isRadio();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public boolean isOnline() {
		if (service == null) {
			return false;
		}
		
		try {
			return service.isOnline();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Check if currently playing.
	 * 
	 * @return true if currently playing otherwise false.
	 */
	public boolean isPlaying() {
		if (null == service) {
			return false;
		}
		
		try {
			return service.isPlaying();
		} catch (RemoteException e) {
			// Intended eat
		}
		
		return false;
	}
	
	/**
	 * The 3600 threshold picks the short format below it and the long format otherwise, and
	 * together with the divisions below it treats the value as seconds.
	 */
	public String formatDuration(Context context, long durationms) {
		long duration = durationms;
		int resource;
		if (duration < 3600) {
			resource = R.string.durationformatshort;
		} else {
			resource = R.string.durationformatlong;
		}
		String durationformat = context.getString(resource);
        // Provide multiple arguments so the format can be changed easily
        // by modifying the xml.
        formatBuilder.setLength(0);

        final Object[] timeArgs = formatArgs;
        // For a duration of 3725 the arguments are 1, 62, 2, 3725 and 5: hours, total minutes,
        // minutes within the hour, total seconds and seconds within the minute.
        timeArgs[0] = duration / 3600;
        timeArgs[1] = duration / 60;
        timeArgs[2] = duration / 60 % 60;
        timeArgs[3] = duration;
        timeArgs[4] = duration % 60;
        
        // Returns the whole builder, which holds only this result because its length was reset
        // above.
        return formatter.format(durationformat, timeArgs).toString();
    }
	
	public void playNext() {
		if (null == service) {
			return;
		}
		
		try {
			service.next();
		} catch (RemoteException e) {
			// Intended eat
		}
	}

	public void openPath(String path) {
		if (null == service) {
			return;
		}
		
		try {
			service.openFile(path);
		} catch (RemoteException e) {
	        // Intended eat
		}
	}
	
	/**
	 * Play a list at current position.
	 */
	public void playList(Context context, ArrayList<ChannelSubItem> list, int position, long positionInTrack) {
		if (null == service) {
			return;
		}
		try {
			// Passes the list, the start item and the offset within that track to the service. Any
			// exception, not only RemoteException, is printed and dropped.
			service.openList(list, position, positionInTrack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		if (null == service) {
			return;
		}
		try {
			service.pause();
		} catch (RemoteException e) {
	        // Intended to do nothing.
		}
	}

	/**
	 * Starts the given item from the beginning of its track.
	 */
	public void playListAt(Context context, ArrayList<ChannelSubItem> list, int position) {
		playList(context, list, position, 0);
	}

	/**
	 * Enqueue ids and start playback.
	 */
	public void playIds(Context context, long[] ids, int openIndex, boolean force) {
		if (ids.length == 0 || null == service) {
			return;
		}
		
		try {
			// When openIndex is the service's current queue index, the track at that index is the
			// current one and the whole queue equals ids, playback only resumes and the queue is
			// kept. ids[openIndex] is read only when openIndex equals the current index. Otherwise
			// the queue is replaced: it starts at openIndex, or at 0 when openIndex is negative,
			// and -1 is passed instead when force is set. For example, with queue {7, 8, 9}
			// playing 8 at index 1, calling with {7, 8, 9} and openIndex 1 only calls play.
			long curId = service.getCurrentTrackId();
			int curIndex = service.getQueueIndex();
			// Intended open index is current play index
			if (openIndex != -1 && (curIndex == openIndex && curId == ids[openIndex]) && Arrays.equals(ids, service.getQueue())) {
				service.play();
			} else {
				// Set the queue first, then play.
				int index = openIndex < 0 ? 0 : openIndex;
				service.setQueueIds(ids, force ? -1 : index);
				service.play();
			}
		} catch (Exception e) {
			// An openIndex beyond the end of ids throws inside the try when it equals the current
			// queue index, and ends up printed here.
			e.printStackTrace();
		}
	}

	public long getPosition() {
		if (service == null) {
			return 0;
		}
		
		try {
			return service.position();
		} catch (RemoteException e) {
		}
		
		return 0;
		
	}

	public void playPrevious() {
		if (service == null) {
			return;
		}
		
		try {
			service.previous();
		} catch (RemoteException e) {
		}
	}

	/**
	 * Seek to the intended position;
	 * 
	 * @param position
	 * @return progress
	 */
	public long seek(long position) {
		if (null == service) {
			return 0;
		}
		
		try {
			// The value the service reports after seeking is passed back unchanged.
			return service.seek(position);
		} catch (RemoteException e) {
		}
		
		return 0;
	}
	
	public void sendPlayerBroadcast(Context context) {
		// Sticky, so receivers registered later still get the last broadcast of this action.
		context.sendStickyBroadcast(new Intent("com.wellelor.player.sql"));
	}

	public void setCollectionJson(String collectionJson) {
		if (service != null) {
			try {
				service.setCollectionJson(collectionJson);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setSpeed(float speed) {
		if (service != null) {
			try {
				service.setPlaybackSpeed(speed);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void cyclePlayMode() {
		if (service == null) {
			return;
		}
		
		try {
			service.cycleRepeatMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void play() {
		if (null == service) {
			return;
		}
		
		try {
			service.play();
		} catch (RemoteException e) {
			// Intended eat
		}
	}
	
	/**
	 * Turns milliseconds given as text into mm:ss. Minutes wrap at 60, so "3725000" is 62 minutes
	 * and 5 seconds and is shown as "02:05". Null and the text "null" count as zero and give
	 * "00:00"; other non-numeric text makes Integer.valueOf throw NumberFormatException.
	 */
	public String formatTime(String input) {
		if (input == null || input.equals("null")) {
			input = "0";
		}
		int second = Integer.valueOf(input) / 1000;
		int min = second / 60;
		second = second % 60;
		min = min % 60;
		return String.format("%02d:%02d", min, second);
	}

	public static PlaybackController getInstance() {
		return _instance;
	}

	/**
	 * Removes the connection recorded for the holder's wrapper and unbinds it. A null holder, or a
	 * wrapper with no recorded connection, does nothing.
	 */
	public void unbind(ContextHolder mContextHolder) {
		if (mContextHolder == null) {
			 return;
		}
		ContextWrapper cw = mContextHolder.context;
        DelegatingServiceConnection connection = this.connections.remove(cw);
        if (connection == null) {
        	return;
        }
        cw.unbindService(connection);
        // The binder is cleared only once no connection remains, so other contexts that are still
        // bound keep using it.
        if (this.connections.isEmpty()) {
        	this.service = null;
        }
	}

	/**
	 * Starts PlayBackService before binding with flags 0, as a foreground service from Android O
	 * on. Because it is started, the service keeps running after unbind until it is stopped. The
	 * connection is stored under a new wrapper carried by the returned ContextHolder, and that
	 * holder must be passed to unbind, because the map key is this wrapper and not the caller's
	 * context. A failed bind records nothing and returns null.
	 */
	public ContextHolder bindService(Context context, ServiceConnection callback) {
		 ContextWrapper cw = new ContextWrapper(context);
         // Start the service before binding to it
         
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 cw.startForegroundService(new Intent(cw, PlayBackService.class));
		 } else {
             cw.startService(new Intent(cw, PlayBackService.class));
		 }
		 
         DelegatingServiceConnection dscon = new DelegatingServiceConnection(callback);
         if (cw.bindService(
                 new Intent().setClass(cw, PlayBackService.class),
                 dscon, 0)) {
             connections.put(cw, dscon);
             return new ContextHolder(cw);
         }
         return null;
	}

	/**
	 * Same as bindService, except that the start intent carries the Uri as its data. The bind
	 * intent does not, so the Uri reaches the service only through the start command.
	 */
	public ContextHolder bindServiceWithUri(Context context, ServiceConnection callback, Uri uri) {
		 ContextWrapper cw = new ContextWrapper(context);
		 // Start the service with the given data before binding to it
		 Intent intent = new Intent(cw, PlayBackService.class);
		 intent.setData(uri);
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 cw.startForegroundService(intent);
		 } else {
             cw.startService(intent);
		 }
		 
         DelegatingServiceConnection dscon = new DelegatingServiceConnection(callback);
         if (cw.bindService(
                 new Intent().setClass(cw, PlayBackService.class),
                 dscon, 0)) {
             connections.put(cw, dscon);
             return new ContextHolder(cw);
         }
         return null;
	}

	public void setService(PlayBackService2 binder) {
		service = binder;
	}

	public PlayBackService2 getService() {
		return service;
	}

	public long getDuration() {
		if (service == null) {
			return 0;
		}
		
		try {
			return service.getDuration();
		} catch (RemoteException e) {
		}
		return 0;
	}

	/**
	 * Each call starts its own thread. From here on the task owns the cursor and closes it when
	 * done.
	 */
	public void startScan(Cursor cursor, Handler uiHandler) {
		PathScanTask task = new PathScanTask(cursor, uiHandler);
		new Thread(task).start();
	}

	/**
	 * Query music files of at least the configured size, collect their ids and titles,
	 * then collect their folders on a background thread.
	 */
	public void scanMusic(Context context, Handler handler) {
		// The minimum size is spliced into the SQL as a quoted literal, so a filter of 1024 gives
		// "is_music=1 AND title != '' AND _size >= '1024'".
		String sizeClause = " AND _size >= '" + PrefsHelper.getFilterSize(context) + "'";
		String[] cols = new String[] {"_id", "title", "_size", "_data"};
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
				"is_music=1 AND title != ''" + sizeClause, null, null);
		// Earlier results are dropped before the lists are refilled; paths is left for
		// PathScanTask to clear.
		if (!titles.isEmpty() || !ids.isEmpty()) {
			titles.clear();
			ids.clear();
		}
		if (cursor == null) {
			// A null cursor still reports, as what 0 with a count of 0, and no folder scan starts.
			sendMessage(handler, 0, 0);
			return;
		}
		while (cursor.moveToNext()) {
			ids.add(cursor.getLong(0));
			titles.add(cursor.getString(1));
		}
		// Reports the track count as what 0 before the folder scan. The cursor now sits after its
		// last row, which is why PathScanTask rewinds it.
		sendMessage(handler, 0, cursor.getCount());
		startScan(cursor, handler);
	}

	/**
	 * Runs on the thread that startScan creates. It rebuilds paths from the cursor's data column
	 * and reports the folder count as what 1 through postProgress.
	 */
	class PathScanTask implements Runnable {
		private Cursor cursor;
		private Handler handler;
		private String lastData = null;
		private String lastPath = null;

		public PathScanTask(Cursor cursor, Handler handler) {
			this.cursor = cursor;
			this.handler = handler;
		}

		@Override
		public void run() {
			if (cursor != null) {
				if (paths != null) {
					paths.clear();
				}
				// Rewinds to before the first row, because scanMusic has already moved the cursor
				// past its end.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
					lastData = cursor.getString(dataIndex);
					lastPath = toParentDir(lastData);
					// The contains check keeps one entry per folder, in the order first seen:
					// "/m/a.mp3", "/m/b.mp3" and "/n/c.mp3" give ["/m/", "/n/"].
					if (!paths.contains(lastPath)) {
						paths.add(lastPath);
					}
				}
			}
			// The task closes the cursor it was given, so the caller must not use that cursor
			// after startScan.
			if (!cursor.isClosed()) {
				cursor.close();
			}
			postProgress(PlaybackController.this, handler, 1, paths != null ? paths.size() : 0);
		}
		
	}

	
	/**
	 * Static bridges that let code holding a controller send a message, read paths or reuse
	 * toParentDir; PathScanTask reports through postProgress.
	 */
	static void postProgress(PlaybackController playbackController,
			Handler handler, int what, int size) {
		playbackController.sendMessage(handler, what, size);
	}

	static ArrayList getPathList(PlaybackController playbackController) {
		return playbackController.paths;
	}

	static String toParentDirOf(PlaybackController playbackController, String data) {
		return playbackController.toParentDir(data);
	}

	/**
	 * Like playList and playIds, this catches every exception, not only RemoteException, and
	 * returns null on failure.
	 */
	public String getCurrentTitle() {
		if (null == service) {
			return null;
		}
		try {
			return service.getCurrentTitle();
		} catch (Exception e) {
			return null;
		}
	}

	public String getTrackTitle() {
		if (null == service) {
			return null;
		}
		try {
			return service.getTrackTitle();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getCurrentAlbum() {
		if (null == service) {
			return null;
		}
		try {
			return service.getCurrentAlbumJson();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Get current playing path.
	 * 
	 * @return path
	 */
	public String getCurrentPath() {
		if (null == service) {
			return null;
		}
		
		try {
			return service.getPath();
		} catch (RemoteException e) {
			// Intened eat
		}
		
		return null;
	}

	/**
	 * Reports 1.0f, normal speed, when there is no binder or the call fails.
	 */
	public float getSpeed() {
		if (service == null) {
			return 1.0f;
		}
		try {
			return service.getPlaybackSpeed();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1.0f;
	}

	/**
	 * -1 means that no repeat mode could be read.
	 */
	public int getPlayMode() {
		if (service == null) {
			return -1;
		}
		try {
			return service.getRepeatMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns an empty string, not null, when nothing can be read.
	 */
	public String getPlayListJson() {
		if (service != null) {
			try {
				return service.getPlayListJson();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Returns the live list that PathScanTask rewrites, not a copy.
	 */
	public ArrayList<String> getPaths() {
		return paths;
	}
	
	/**
	 * Reads one id per row, starting at the first row. It takes the AUDIO_ID column when the
	 * cursor has one, as a playlist members cursor does, and the _ID column otherwise. The cursor
	 * is left after its last row.
	 */
	public long[] toIds(Cursor cursor) {
	        if (null == cursor) {
	            return EMPTY_IDS;
	        }
	        long[] ids = new long[cursor.getCount()];
	        cursor.moveToFirst();
	        int columnIndex;
	        try {
	            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
	        } catch (IllegalArgumentException ex) {
	            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
	        }
	        for (int i = 0; i < ids.length; i++) {
	            ids[i] = cursor.getLong(columnIndex);
	            cursor.moveToNext();
	        }
	        return ids;
	 }
	
	public String getLocalTrackTitle() {
		if (null == service) {
				return null;
		}
		try {
			return service.getLocalTrackTitle();
		} catch (Exception e) {
			return null;
		}
	}

    /**
     * Does the same Favorites lookup as addToFavorites, creating the playlist if needed, then
     * scans its members for the id. Any exception, including one from a null query cursor, is
     * printed and reported as false. A negative id returns false without a query.
     */
    public boolean isFavorite(Context context, long id) {
        if (id < 0) return false;
        try {
            ContentResolver resolver = context.getContentResolver();
            String[] cols = new String[]{MediaStore.Audio.Playlists._ID};
            String whereclause = MediaStore.Audio.Playlists.NAME + "='Favorites'";
            Cursor cur = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, whereclause, null, null);

            long favoritesId;
            if (cur.getCount() <= 0) {
                favoritesId = getOrCreatePlaylist(context, "Favorites");
            } else {
                cur.moveToFirst();
                favoritesId = cur.getLong(0);
                cur.close();
            }
            cols = new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID};

            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", favoritesId);

            cur = resolver.query(uri, cols, null, null, null);

            // check if the song is already in the playlist
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                if (cur.getLong(0) == id) {
                    cur.close();
                    return true;
                }
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

	public boolean isChannelOrStreamPlayer() {
		if (service == null) {
			return false;
		}
		
		try {
			return service.isChannelOrStreamPlayer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

}
