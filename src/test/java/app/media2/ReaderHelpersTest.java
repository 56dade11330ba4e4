/*
 * Exercises the reader helpers under Robolectric. Sentence splitting takes its cut rule from the
 * "text_cut_way" preference in "local_book". UriPathUtils turns file URIs into paths, creates a
 * reader context, gives each chapter the page its start paragraph falls on, and sets the
 * read-aloud button's description. The chapter test uses four paragraphs of 300 characters each,
 * so page boundaries are easy to work out by hand.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.happyboy.activities.bookstore.localbook.model.ParagraphData;
import com.wellelor.happyboy.activities.bookstore.localbook.model.SentenceBean;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
public class ReaderHelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Flattens the splitter's beans into "index:content" strings, so one assertEquals can compare
     * the whole split, indices included.
     */
    private static String sentences(Context context, String text) {
        List<String> out = new ArrayList<>();
        for (SentenceBean bean : SentenceSplitter.splitSentences(context, text)) {
            out.add(bean.getIndex() + ":" + bean.getContent());
        }
        return out.toString();
    }

    @Test
    public void sentencesEndAtPunctuationOrAtLineBreaksAsSet() {
        Context context = RuntimeEnvironment.getApplication();
        // By default a sentence ends after 。 or ？, and a line break stays inside the sentence it
        // falls in.
        assertEquals("[0:天亮了。, 1:你好吗？, 2:走吧\n再见]", sentences(context, "天亮了。你好吗？走吧\n再见"));
        // With the cut way set to "2", a line break ends a sentence and 。 does not; commit writes
        // synchronously, so the very next split sees the new value.
        context.getSharedPreferences("local_book", 0).edit().putString("text_cut_way", "2").commit();
        assertEquals("[0:天亮了。你好\n, 1:再见]", sentences(context, "天亮了。你好\n再见"));
        // Empty text gives null rather than an empty list.
        assertNull(SentenceSplitter.splitSentences(context, ""));
    }

    @Test
    public void uriPathsChapterPagesAndTheReadAloudLabel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File book = BookFiles.text(tmp.newFile("书.txt"), "正文", "UTF-8");
        assertEquals(book.getPath(), UriPathUtils.resolvePath(context, Uri.fromFile(book)));
        // A null URI and a URI with a non-file scheme both resolve to no path.
        assertNull(UriPathUtils.resolvePath(context, null));
        assertNull(UriPathUtils.resolvePath(context, Uri.parse("http://books.example/a.txt")));

        // The context is created with null as its second argument and is then filled by hand with
        // paragraphs and chapters.
        TxtReaderContext reader = UriPathUtils.createReaderContext(context, null);
        ParagraphData paragraphs = new ParagraphData();
        char[] line = new char[300];
        Arrays.fill(line, '字');
        for (int i = 0; i < 4; i++) {
            paragraphs.addParagraph(new String(line));
        }
        reader.setParagraphData(paragraphs);
        // A parent chapter with one nested child that starts at paragraph 2, plus a second
        // top-level chapter that starts at paragraph 9, past the four paragraphs that exist.
        Chapter part = new Chapter("上卷", 0, 3);
        part.Children.add(new Chapter("第二章", 2, 3));
        reader.setChapters(new ArrayList<>(Arrays.asList(part, new Chapter("尾声", 9, 9))));
        ArrayList<Chapter> chapters = UriPathUtils.getChapters(reader);
        // Paragraph 2 starts at character 600: page 1 of 500-character pages.
        assertEquals(1, chapters.get(0).Children.get(0).pageIndex);
        // A chapter whose start paragraph lies beyond the text gets page 0.
        assertEquals(0, chapters.get(1).pageIndex);

        View view = new View(context);
        // With true, meaning reading is under way, the description offers to pause reading.
        UriPathUtils.setReadAloudDescription(true, view);
        assertEquals("暂停朗读", view.getContentDescription());
    }
}
