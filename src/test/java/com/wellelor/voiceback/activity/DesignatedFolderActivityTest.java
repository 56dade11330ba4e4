/*
 * Launches DesignatedFolderActivity under Robolectric with an intent that carries a list of
 * accepted extensions, a folder path and an optional hint. It then reads the file list, the hint
 * layout, the latest toast and the result the activity sets. open builds each activity through
 * setup, so the folder scan has already run when the assertions read the views. The first test
 * fills a temporary folder with matching files, a non-matching file and a directory. The second
 * checks the no-files toast for a missing folder and for an empty one.
 */
package com.wellelor.voiceback.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ids.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesignatedFolderActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every launch asks for ".txt" files only; a null hint lets the second test check that the
     * hint layout is gone.
     */
    private DesignatedFolderActivity open(String path, String hint) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignatedFolderActivity.class)
                .putExtra("type", new ArrayList<>(Arrays.asList(".txt"))).putExtra("path", path).putExtra("hint", hint);
        return Robolectric.buildActivity(DesignatedFolderActivity.class, intent).setup().get();
    }

    @Test
    public void listsMatchingFilesNewestFirstAndReturnsTheTappedPath() throws Exception {
        File old = folder.newFile("old.txt");
        // The two modification times make the order deterministic: 2,000,000 ms is newer than
        // 1,000,000 ms, so NEW.TXT must come first.
        old.setLastModified(1_000_000L);
        File upper = folder.newFile("NEW.TXT");
        upper.setLastModified(2_000_000L);
        // song.mp3 has another extension and sub.txt is a directory, so neither may be listed; a
        // count of 2 therefore shows that matching ignores case and skips folders.
        folder.newFile("song.mp3");
        folder.newFolder("sub.txt");

        DesignatedFolderActivity activity = open(folder.getRoot().getPath(), "选一个文件");
        ListView list = activity.findViewById(ViewIds.fileListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(upper, list.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.hintLayout).getVisibility());

        // Tapping position 1, the older file, must finish with result code 2 and that file's path
        // in the "path" extra.
        shadowOf(list).performItemClick(1);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(old.getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void missingOrEmptyFolderSaysNoFiles() throws Exception {
        // A path that does not exist and, below, an existing empty folder must both give the same
        // toast.
        DesignatedFolderActivity activity = open(new File(folder.getRoot(), "none").getPath(), null);
        assertEquals("没有发现文件", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(ViewIds.hintLayout).getVisibility());

        // reset drops the toast from the first launch, so the next assertion passes only if the
        // second launch shows its own toast.
        ShadowToast.reset();
        open(folder.newFolder("empty").getPath(), null);
        assertEquals("没有发现文件", ShadowToast.getTextOfLatestToast());
    }
}
