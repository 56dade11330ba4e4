/*
 * A ContentProvider under the "media" authority that keeps audio rows in an in-memory SQLite
 * table, so code reading MediaStore.Audio.Media gets real cursors. addSong ties three things
 * together for one song: a zero-filled file on disk, a 60 s ShadowMediaPlayer entry for its path,
 * and a row inserted through the content resolver. Query, update and delete all use the single
 * audio table whatever the URI path, except that a numeric last segment picks that row by id.
 */
package music;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The device's MediaStore audio table for the tests: rows in an in-memory SQLite table. */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * install must run before addSong, which inserts through the resolver and so needs the
     * provider registered.
     */
    static FakeMediaStore install() {
        return Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
    }

    /** Writes a short file into dir, registers it as music and gives the player a 60 s track for it. */
    long addSong(File dir, String title, String artist) throws Exception {
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes give the file a non-zero length, which goes into _size.
            out.write(new byte[2048]);
        }
        // The player shadow needs media info for each data source it is handed; 60000 ms matches
        // the duration column.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", artist);
        // album is the folder name, so songs in Music and Music/Opera fall into two albums.
        v.put("album", dir.getName());
        v.put("_data", file.getPath());
        v.put("_display_name", file.getName());
        v.put("_size", file.length());
        v.put("duration", 60000);
        v.put("is_music", 1);
        // The id is parsed from the row URI that insert returns, which ends in the SQLite row id.
        return ContentUris.parseId(getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a memory database, so each installed provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio (_id integer primary key, title text, artist text, album text, _data text,"
                + " _display_name text, _size integer, duration integer, is_music integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // A URI ending in digits, such as one ending in 7, replaces any given selection with
        // _id=7; args still pass through.
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id=" + uri.getLastPathSegment();
        }
        Cursor c = db.query("audio", projection, selection, args, null, null, sort);
        // The notification URI lets observers of the queried URI hear the notifyChange sent by
        // insert.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // delete and update ignore the URI and send no change notification.
        return db.delete("audio", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("audio", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
