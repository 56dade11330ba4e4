package com.wellelor.happyboy.activities.bookstore.localbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelor.happyboy.activities.bookstore.localbook.model.JsonTocNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.reader.TocItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TxtChapterAdapterTest {

    @Test
    public void rowsShowIndentLevelAndExpandStateAndReportClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        JsonTocNode volume = new JsonTocNode("第一卷");
        volume.isExpanded = true;
        JsonTocNode section = new JsonTocNode("第一节");
        section.children.add(new JsonTocNode("第一小节"));
        JsonTocNode chapter = new JsonTocNode("第一章");
        volume.children.addAll(Arrays.asList(section, chapter));
        List<TocItem> items = Arrays.asList(new TocItem(volume, 0), new TocItem(section, 1), new TocItem(chapter, 2));
        List<TocItem> clicked = new ArrayList<>();

        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TxtChapterAdapter(activity, items, clicked::add));
        shadowOf(Looper.getMainLooper()).idle();

        TxtChapterAdapter.ChapterViewHolder top = row(list, 0);
        assertEquals("第一卷", top.titleView.getText().toString());
        assertEquals(View.VISIBLE, top.arrow.getVisibility());
        assertEquals(90f, top.arrow.getRotation(), 0f);
        assertEquals(" 已展开", top.arrow.getContentDescription().toString());
        assertEquals(0, leftMargin(top));

        TxtChapterAdapter.ChapterViewHolder collapsed = row(list, 1);
        assertEquals(0f, collapsed.arrow.getRotation(), 0f);
        assertEquals("第2层 已折叠", collapsed.arrow.getContentDescription().toString());

        TxtChapterAdapter.ChapterViewHolder leaf = row(list, 2);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (16 * 2 * density), leftMargin(leaf));
        assertEquals(View.INVISIBLE, leaf.arrow.getVisibility());

        leaf.itemView.performClick();
        assertEquals(Arrays.asList(items.get(2)), clicked);
    }

    private static TxtChapterAdapter.ChapterViewHolder row(RecyclerView list, int position) {
        return (TxtChapterAdapter.ChapterViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static int leftMargin(RecyclerView.ViewHolder holder) {
        return ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).leftMargin;
    }
}
