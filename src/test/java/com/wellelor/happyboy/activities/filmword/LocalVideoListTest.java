/*
 * Robolectric checks of the local video screens. The first check writes files of chosen sizes into
 * a temporary directory, opens SubLocalVideoActivity on that path, and verifies which files are
 * listed and what a tap sends to IJKPlayerActivity. The second registers MediaFiles as the "media"
 * provider and fills it with file paths. It then walks MainActivity → FilmWordActivity →
 * LocalVideoActivity and checks the folder rows and the path a tap passes on. Both checks share
 * write to create their files.
 */
package com.wellelor.happyboy.activities.filmword;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.IJKPlayerActivity;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalVideoListTest {

    /**
     * Only the length matters here: setLength grows the file to size bytes without writing
     * content, and mode "rw" creates the file or resizes an existing one.
     */
    private static void write(File dir, String name, long size) throws Exception {
        RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw");
        file.setLength(size);
        file.close();
    }

    /** Only video files of at least 1 MB are listed, and a tap hands the list to the video player. */
    @Test
    @SuppressWarnings("unchecked")
    public void bigVideoFilesAreListedAndATapPlaysTheChosenOne() throws Exception {
        // 1048576 is 1024 × 1024, so film.mp4 sits exactly on the 1 MB line. small.mp4 is under
        // it, notes.txt is big but not a video name, and clip.MP4 has an upper-case extension. The
        // single row asserted below means only film.mp4 passes.
        File dir = Files.createTempDirectory("videos").toFile();
        write(dir, "film.mp4", 1048576);
        write(dir, "small.mp4", 1000);
        write(dir, "notes.txt", 1048576);
        write(dir, "clip.MP4", 1048576);
        Intent start = new Intent().putExtra("path", dir.getPath());
        SubLocalVideoActivity screen = Robolectric.buildActivity(SubLocalVideoActivity.class, start).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.common_list_view);
        // The list fills asynchronously, so this polls until the first row appears. The count is
        // then checked to make sure no second file slipped in.
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());

        // The started intent carries the whole row list under "data" and the tapped index under
        // "position". If "position" were missing, the -1 default would make rows.get throw rather
        // than pass.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(IJKPlayerActivity.class.getName(), play.getComponent().getClassName());
        List<Map<String, String>> rows = (List<Map<String, String>>) play.getSerializableExtra("data");
        assertEquals(new File(dir, "film.mp4").getPath(), rows.get(play.getIntExtra("position", -1)).get("path"));

        // Gives ShadowMediaPlayer media info for film.mp4's path: a 1000 ms duration and zero
        // preparation delay. This lets the player activity set that source during setup.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, "film.mp4").getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        IJKPlayerActivity player = Robolectric.buildActivity(IJKPlayerActivity.class, play).setup().get();
        // For a local file, the web-play control is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.play_webplay).getVisibility());
    }

    /** MediaStore's files table for the test: the paths it holds, queried with the screen's own selection. */
    public static class MediaFiles extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
         * starts empty and nothing outlives the process.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // _data is the column name behind MediaStore.Files.FileColumns.DATA, which is the
            // column the rows below fill in.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored. The caller's projection, selection and sort order go straight to
            // SQLite, so the screen's real selection runs against these rows.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row is stored without looking at the uri, and the same uri comes back instead of
            // one carrying the new row id.
            db.insert("files", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Folders holding a video of at least 1 MB are listed (the camera folder by its fixed name); a tap opens its video list. */
    @Test
    public void foldersOfBigVideosFromTheMediaStore() throws Exception {
        // Registering under "media", the authority of MediaStore content URIs, routes the app's
        // MediaStore.Files queries to MediaFiles.
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        File root = Files.createTempDirectory("storage").toFile();
        File camera = new File(root, "DCIM/Camera");
        File movies = new File(root, "Movies");
        File music = new File(root, "Music");
        camera.mkdirs();
        movies.mkdirs();
        music.mkdirs();
        // Two folders hold a 1048576-byte video (a.mp4 and b.mkv). Music holds only a 1000-byte
        // one, so two folder rows are expected.
        write(camera, "a.mp4", 1048576);
        write(movies, "b.mkv", 1048576);
        write(music, "c.mp4", 1000);
        for (File f : new File[] { new File(camera, "a.mp4"), new File(movies, "b.mkv"), new File(music, "c.mp4") }) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Files.FileColumns.DATA, f.getPath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main menu row is found by its label "在线视频" rather than by a fixed index.
        Intent hub = main.intentFor(MainActivityTest.rows(main).indexOf("在线视频"));
        FilmWordActivity film = Robolectric.buildActivity(FilmWordActivity.class, hub).setup().get();
        ((ListView) film.findViewById(R.id.common_list_view)).performItemClick(null, 1, 1);
        // Tapping row 1 of FilmWordActivity's list starts LocalVideoActivity, built here from that
        // started intent.
        LocalVideoActivity folders = Robolectric.buildActivity(LocalVideoActivity.class, shadowOf(film).getNextStartedActivity()).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.common_list_view);
        await(() -> list.getAdapter().getCount() >= 2);
        assertEquals(2, list.getAdapter().getCount());
        // The row order isn't pinned. If row 0 has the camera's fixed subtitle "相机", Movies is row
        // 1; otherwise it is row 0.
        int at = ((Map<?, ?>) list.getAdapter().getItem(0)).get("subTitle").equals("相机") ? 1 : 0;
        assertEquals("Movies", ((Map<?, ?>) list.getAdapter().getItem(at)).get("subTitle"));
        list.performItemClick(null, at, at);
        // The folder tap sends the folder's path in the same "path" extra that
        // SubLocalVideoActivity reads in the first check.
        assertEquals(movies.getPath(), shadowOf(folders).getNextStartedActivity().getStringExtra("path"));
    }
}
