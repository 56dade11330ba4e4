/*
 * Opens plain-text books through TxtFileOpener into a fresh TxtReaderContext and checks what it
 * fills in. That covers the file info, one paragraph per line with empty lines dropped, chapters
 * found from heading lines, 500-character pages, and each paragraph's page and character offset.
 * GBK and UTF-8 files both decode. Every open reports to one shared callback, so within a test the
 * results list grows across opens.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.reader2.LoadCallback;
import localbooks.BookFiles;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TxtFileOpenerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> results = new ArrayList<>();
    /**
     * Records "ok" on success or the failure description, in call order; JUnit creates a new
     * instance per test, so the list starts empty each time.
     */
    private final LoadCallback callback = new LoadCallback() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onFailure(String describe) {
            results.add(describe);
        }
    };

    /**
     * The assertions read the context and results right after open returns, so here the load
     * finishes within the call.
     */
    private TxtReaderContext open(File file) {
        TxtReaderContext context = new TxtReaderContext();
        context.context = RuntimeEnvironment.getApplication();
        new TxtFileOpener().open(file.getPath(), context, false, callback);
        return context;
    }

    @Test
    public void gbkBookLoadsParagraphsPagesAndChapters() throws Exception {
        // Line lengths are chosen for easy arithmetic: each heading line is 7 characters with its
        // line break, and each sentence line is 11.
        StringBuilder text = new StringBuilder("第一章 出发\n\n");
        for (int i = 0; i < 60; i++) {
            text.append("这是第一章的一句话。\n");
        }
        text.append("第二章 回家\n我们回家了。\n");
        TxtReaderContext context = open(BookFiles.text(tmp.newFile("书.txt"), text.toString(), "GBK"));

        assertEquals("[ok]", results.toString());
        assertTrue(context.getInitDone());
        assertEquals("书.txt", context.getFileMsg().FileName);
        // 63 paragraphs: heading, 60 sentence lines, second heading and last line; the empty line
        // after the first heading becomes no paragraph.
        assertEquals(63, context.getParagraphData().getParagraphNum());
        List<Chapter> chapters = context.getChapters();
        assertEquals(2, chapters.size());
        assertEquals("第二章 回家", chapters.get(1).Title);
        // The second heading is paragraph 61, so chapter one ends at 60, its last sentence line.
        assertEquals(61, chapters.get(1).StartParagraphIndex);
        assertEquals(60, chapters.get(0).EndParagraphIndex);
        // 7 + 60 * 11 + 7 + 7 characters: pages of 500, the last one holds the rest.
        assertEquals(2, context.getPages().size());
        assertEquals(181, context.getPages().get(1).pageContent.length());
        // Paragraph 50 starts at character 7 + 49 * 11 = 546: on page 1.
        assertEquals(1, context.getParagraphData().getParagraph(50).pageIndex);
        // charIndex counts from the start of the book, not from the start of the page.
        assertEquals(546, context.getParagraphData().getParagraph(50).charIndex);
    }

    @Test
    public void utf8BookIsDecodedAndAMissingFileFails() throws Exception {
        TxtReaderContext context = open(BookFiles.text(tmp.newFile("b.txt"), "你好，世界。\n", "UTF-8"));
        // A paragraph keeps its trailing line break.
        assertEquals("你好，世界。\n", context.getParagraphData().getParagraph(0).content);

        // The missing file is opened after the good one in the same test, so results holds "ok"
        // first and then the failure text.
        TxtReaderContext missing = open(new File(tmp.getRoot(), "none.txt"));
        assertEquals("[ok, 文件不存在]", results.toString());
        assertFalse(missing.getInitDone());
        // A failed open leaves the context uninitialised with no page list at all.
        assertNull(missing.getPages());
    }
}
