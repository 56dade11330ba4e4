/*
 * Robolectric test that writes a JSON table of contents and an empty book into a temporary folder
 * and opens TxtChapterListActivity on both paths. It then reads the rows through the
 * RecyclerView's view holders to check the tree collapsed, and again after tapping the first node.
 * Every check runs after idling the main looper, so that layout and the expand animation's state
 * have been applied.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelor.boyinfo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TxtChapterListActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTopLevelAndExpandsANodeWithIndentAndLevel() throws Exception {
        File toc = folder.newFile("toc.json");
        // Two top-level nodes: 第一卷, whose children are 第一节 (which has a child of its own) and 第一章
        // (a leaf with start 0 and end 3), and the leaf 后记.
        Files.write(toc.toPath(), ("[{\"title\":\"第一卷\",\"children\":[{\"title\":\"第一节\",\"children\":"
                + "[{\"title\":\"第一小节\"}]},{\"title\":\"第一章\",\"start\":0,\"end\":3}]},"
                + "{\"title\":\"后记\"}]").getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent().putExtra("tocFilePath", toc.getPath())
                .putExtra("contentFilePath", folder.newFile("book.txt").getPath());
        TxtChapterListActivity activity = Robolectric.buildActivity(TxtChapterListActivity.class, intent)
                .setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_chapters);
        shadowOf(Looper.getMainLooper()).idle();

        TxtChapterAdapter.ChapterViewHolder volume = row(list, 0);
        assertEquals("第一卷", volume.titleView.getText().toString());
        // Top-level rows have an empty level prefix, so the description starts with a space before
        // the collapsed state.
        assertEquals(" 已折叠", volume.arrow.getContentDescription().toString());
        // Row 1 is 后记, which has no children, so its expand arrow is hidden but still takes its
        // space.
        assertEquals(View.INVISIBLE, row(list, 1).arrow.getVisibility());
        // Only the two top-level nodes are laid out while collapsed, so there is no holder at
        // position 2.
        assertNull(row(list, 2));

        // Expanding 第一卷 inserts its two children at positions 1 and 2 and pushes 后记 down to 3;
        // 第一小节 stays hidden because 第一节 is still collapsed.
        volume.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A 90-degree arrow marks an expanded node, and the description switches to 已展开.
        assertEquals(90f, row(list, 0).arrow.getRotation(), 0f);
        assertEquals(" 已展开", row(list, 0).arrow.getContentDescription().toString());
        TxtChapterAdapter.ChapterViewHolder section = row(list, 1);
        assertEquals("第一节", section.titleView.getText().toString());
        // Nested rows name their depth: 第一节 is on level 2, and it is still collapsed.
        assertEquals("第2层 已折叠", section.arrow.getContentDescription().toString());
        float density = activity.getResources().getDisplayMetrics().density;
        // A level-2 row is indented by 16dp converted to pixels; at density 1.5 that is (int) 24.0
        // = 24 px.
        assertEquals((int) (16 * density),
                ((ViewGroup.MarginLayoutParams) section.itemView.getLayoutParams()).leftMargin);
        assertEquals("第一章", row(list, 2).titleView.getText().toString());
        assertEquals("后记", row(list, 3).titleView.getText().toString());
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, which the
     * assertNull above relies on.
     */
    private static TxtChapterAdapter.ChapterViewHolder row(RecyclerView list, int position) {
        return (TxtChapterAdapter.ChapterViewHolder) list.findViewHolderForAdapterPosition(position);
    }
}
