package com.wellelor.happyboy.activities.filmword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.IJKPlayerActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalVideoListTest {

    private static void write(File dir, String name, long size) throws Exception {
        RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw");
        file.setLength(size);
        file.close();
    }

    /** C-31: only video files of at least 1 MB are listed, and a tap hands the list to the video player. */
    @Test
    @SuppressWarnings("unchecked")
    public void bigVideoFilesAreListedAndATapPlaysTheChosenOne() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        write(dir, "film.mp4", 1048576);
        write(dir, "small.mp4", 1000);
        write(dir, "notes.txt", 1048576);
        write(dir, "clip.MP4", 1048576);
        Intent start = new Intent().putExtra("path", dir.getPath());
        SubLocalVideoActivity screen = Robolectric.buildActivity(SubLocalVideoActivity.class, start).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.common_list_view);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(IJKPlayerActivity.class.getName(), play.getComponent().getClassName());
        List<Map<String, String>> rows = (List<Map<String, String>>) play.getSerializableExtra("data");
        assertEquals(new File(dir, "film.mp4").getPath(), rows.get(play.getIntExtra("position", -1)).get("path"));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, "film.mp4").getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        IJKPlayerActivity player = Robolectric.buildActivity(IJKPlayerActivity.class, play).setup().get();
        assertEquals(View.GONE, player.findViewById(R.id.play_webplay).getVisibility());
    }
}
