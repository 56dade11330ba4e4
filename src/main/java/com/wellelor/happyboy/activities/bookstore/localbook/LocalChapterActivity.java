/*
 * Shows a book's table of contents as an expandable tree and returns the tapped leaf chapter to
 * the caller. The tree is parsed from JSON stored in "sp_chapter" under the "path" extra.
 * visibleNodes is a flat list of the chapters whose ancestors are all expanded, shared by
 * reference with HierarchicalChapterAdapter. onCreate creates the adapter first. Then
 * restoreCurrentChapter expands the branch holding the "pageIndex" page, and refreshChapterList
 * flattens, scrolls and focuses. Each tap on a parent toggles its isExpanded and refreshes again.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.ToastUtils;
import app.storage.StoragePaths;
import app.util.JsonUtils2;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;
import com.wellelor.lib.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalChapterActivity extends BaseActivity implements HierarchicalChapterAdapter.OnChapterClickListener {

    private RecyclerView recyclerView;
    private HierarchicalChapterAdapter adapter;
    private List<Chapter> chapters = new ArrayList<>();
    private Chapter currentChapter;
    private String chapterPath;
    /**
     * Taken from LocalBookReadActivity's static field. onCreate dereferences it at once, so it
     * must already be set.
     */
    public TxtReaderContext readerContext;
    /**
     * True when a PDF with the book's name exists. It is passed to the adapter to turn on
     * page-text previews.
     */
    private boolean hasPdf;

    // 扁平化列表用于显示
    private final List<ChapterNode> visibleNodes = new ArrayList<>();

    /**
     * 章节及其所在层级
     */
    public static class ChapterNode implements Serializable {
        public Chapter chapter;
        public int depth;

        public ChapterNode(Chapter chapter, int depth) {
            this.chapter = chapter;
            this.depth = depth;
        }
    }

    /**
     * Depth-first, parent before children, and descends only into expanded chapters. For example,
     * A (expanded, children B and C) followed by D yields A@0, B@1, C@1, D@0.
     */
    private void buildVisibleNodes(List<Chapter> chapterList, int depth) {
        if (chapterList == null) return;
        for (Chapter chapter : chapterList) {
            visibleNodes.add(new ChapterNode(chapter, depth));
            if (chapter.isExpanded && chapter.Children != null && !chapter.Children.isEmpty()) {
                buildVisibleNodes(chapter.Children, depth + 1);
            }
        }
    }

    /**
     * Among siblings, takes the chapter with the largest pageIndex not above the target, keeping
     * the first on ties, then repeats in its children. For siblings starting at 0, 10 and 25 with
     * target 18, it picks 10. It returns false and adds nothing when every sibling starts after
     * the target. The children's result is ignored.
     */
    private boolean findChapterPath(List<Chapter> chapterList, int targetPageIndex, List<Chapter> path) {
        if (chapterList == null || chapterList.isEmpty()) {
            return false;
        }
        Chapter bestMatch = null;
        for (Chapter chapter : chapterList) {
            if (chapter.getPageIndex() <= targetPageIndex) {
                if (bestMatch == null || chapter.getPageIndex() > bestMatch.getPageIndex()) {
                    bestMatch = chapter;
                }
            }
        }
        if (bestMatch != null) {
            path.add(bestMatch);
            findChapterPath(bestMatch.Children, targetPageIndex, path);
            return true;
        }
        return false;
    }

    /**
     * Compares by identity, so currentChapter must be an object from this same tree. It returns -1
     * when a collapsed ancestor hides it.
     */
    private int indexOfCurrentChapter() {
        if (currentChapter == null) return -1;
        for (int i = 0; i < visibleNodes.size(); i++) {
            if (visibleNodes.get(i).chapter == currentChapter) {
                return i;
            }
        }
        return -1;
    }

    private void focusItem(int position) {
        // Null when the row has not been laid out yet, in which case nothing is focused.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            holder.itemView.requestFocus();
        }
    }

    private void refreshChapterList() {
        // Rebuilt from scratch because any expansion flag may have changed. The adapter sees the
        // new contents through the shared list.
        visibleNodes.clear();
        buildVisibleNodes(chapters, 0);
        adapter.notifyDataSetChanged();
        // 刷新后无论是否折叠了，都尝试滚动到当前章节(如果当前章节还在列表中)
        // 这样至少能看到选中项的位置
        if (currentChapter != null) {
            int pos = indexOfCurrentChapter();
            if (pos != -1) {
                recyclerView.scrollToPosition(pos);
                // Posted so focusing runs after the scroll's layout pass has bound the row's view
                // holder.
                recyclerView.post(() -> focusItem(pos));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_chapter_list);
        setTitle("章节目录");
        getTitleBar().bindBackButton();

        chapterPath = getIntent().getStringExtra("path");

        // 从LocalBookReadActivity获取阅读上下文
        readerContext = LocalBookReadActivity.readerContext;
        // 检查PDF是否存在
        String pdfFileName = readerContext.getFileMsg().FileName.replace(".txt", ".pdf");
        String pdfPath = StoragePaths.PDF_DIR + File.separator + pdfFileName;
        File pdfFile = new File(pdfPath);
        hasPdf = pdfFile.exists();
        // 检查章节数据是否存在
        String chapterJson = (String) SPUtils.get(this,
                "sp_chapter", chapterPath, "");
        if (TextUtils.isEmpty(chapterJson)) {
            ToastUtils.showLongToast(getApplicationContext(),
                    "无法解析章节信息");
            finish();
            return;
        }
        // A null parse result or an empty list both end the activity below.
        chapters = JsonUtils2.fromJson(chapterJson, new TypeToken<ArrayList<Chapter>>() {
        });
        if (chapters == null || chapters.isEmpty()) {
            ToastUtils.showLongToast(getApplicationContext(),
                    "章节列表为空");
            finish();
            return;
        }
        recyclerView = findViewById(R.id.recycler_view_chapters);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HierarchicalChapterAdapter(this, visibleNodes, this, hasPdf, readerContext);
        recyclerView.setAdapter(adapter);
        // Must run before refreshChapterList, because the expansion flags it sets have to be in
        // place when the list is flattened.
        restoreCurrentChapter();
        refreshChapterList();
    }

    private void restoreCurrentChapter() {
        Intent intent = getIntent();
        int pageIndex = intent.getIntExtra("pageIndex", 0);
        // A missing or zero pageIndex leaves nothing selected and the tree with its stored
        // expansion flags.
        if (pageIndex <= 0) return;
        List<Chapter> path = new ArrayList<>();
        findChapterPath(chapters, pageIndex, path);
        if (!path.isEmpty()) {
            currentChapter = path.get(path.size() - 1);
            // 展开路径
            for (int i = 0; i < path.size() - 1; i++) {
                path.get(i).isExpanded = true;
            }
            adapter.setSelectedChapter(currentChapter);
        }
    }

    @Override
    public void onChapterClick(ChapterNode node) {
        // Tapping a parent toggles it and makes it current, so the refresh scrolls back to it.
        // Tapping a leaf returns it under result code 1000121 with the "chapter" extra.
        if (node.chapter.Children != null && !node.chapter.Children.isEmpty()) {
            // 切换展开状态
            node.chapter.isExpanded = !node.chapter.isExpanded;
            currentChapter = node.chapter;
            refreshChapterList();
        } else {
            // 返回选中章节
            Intent intent = new Intent();
            intent.putExtra("chapter", node.chapter);
            getActivity().setResult(1000121, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onMenuItemSelected(int id) {
    }
}
