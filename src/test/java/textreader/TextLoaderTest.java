package textreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import localbooks.BookFiles;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gbkFileIsDetectedAndReadInByteWindows() throws Exception {
        TextLoader loader = new TextLoader(RuntimeEnvironment.getApplication());
        assertNull(loader.readAt(0));
        File gbk = BookFiles.text(tmp.newFile("g.txt"), "春眠不觉晓，处处闻啼鸟。", "GBK");
        loader.open(gbk.getPath());
        assertEquals("gbk", loader.getContent());
        // GBK: two bytes a character; bytes 12..19 are the second line's first four characters.
        assertEquals("处处闻啼", loader.readChunk(8, 12));
        assertEquals("春眠不觉晓，处处闻啼鸟。", loader.readAt(0));
    }

    @Test
    public void utf8AndBomFilesAndAnOffsetInsideACharacter() throws Exception {
        TextLoader loader = new TextLoader(RuntimeEnvironment.getApplication());
        loader.open(BookFiles.text(tmp.newFile("u.txt"), "春眠不觉晓", "UTF-8").getPath());
        assertEquals("utf-8", loader.getContent());
        // Offset 4 lies one byte into 眠 (bytes 3..5): two bytes to the next character.
        assertEquals(2, loader.measureOffset(4));
        loader.open(BookFiles.text(tmp.newFile("le.txt"), "\uFEFF春眠不觉晓", "UTF-16LE").getPath());
        assertEquals("unicode", loader.getContent());
        // bytes 4..7 are 眠不, read with no byte-order mark in front of them; byte 12 is the end
        assertEquals("眠不", loader.readChunk(4, 4));
        assertEquals("", loader.readChunk(4, 12));
        assertFalse(loader.open(new File(tmp.getRoot(), "none.txt").getPath()));
    }
}
