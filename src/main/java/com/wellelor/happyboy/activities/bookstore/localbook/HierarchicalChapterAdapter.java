/*
 * Renders a flattened, depth-tagged chapter tree as rows of a RecyclerView. Each row shows the
 * chapter title, optionally followed by the start of that chapter's page text, is indented by its
 * depth, and shows an arrow when the chapter has children. The node list is held by reference, so
 * the owner rebuilds it in place and calls notifyDataSetChanged. Row clicks go back through
 * OnChapterClickListener, and the listener decides whether to toggle or open the chapter.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.happyboy.activities.bookstore.localbook.model.PageData;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;

import java.util.List;

public class HierarchicalChapterAdapter extends RecyclerView.Adapter<HierarchicalChapterAdapter.ChapterViewHolder> {
    private final Context context;
    /**
     * The same list object the owner fills and clears. It is not copied, so changes show up after
     * the owner's notifyDataSetChanged.
     */
    private final List<LocalChapterActivity.ChapterNode> items;
    private final OnChapterClickListener listener;
    private final boolean showPageContent;
    private final TxtReaderContext readerContext;
    private Chapter selectedChapter;

    public HierarchicalChapterAdapter(Context context, List<LocalChapterActivity.ChapterNode> items, OnChapterClickListener listener, boolean showPageContent,
                                      TxtReaderContext readerContext) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showPageContent = showPageContent;
        this.readerContext = readerContext;
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_txt_chapter, parent, false);
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        LocalChapterActivity.ChapterNode item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedChapter(Chapter selectedChapter) {
        this.selectedChapter = selectedChapter;
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView arrowView;

        ChapterViewHolder(@NonNull View itemView) {
            super(itemView);
            arrowView = itemView.findViewById(R.id.iv_arrow);
            titleView = itemView.findViewById(R.id.tv_chapter_title);
        }

        void bind(LocalChapterActivity.ChapterNode node) {
            StringBuilder sb = new StringBuilder();
            // 显示章节标题
            sb.append(node.chapter.Title);

            if (showPageContent && readerContext != null && readerContext.getPages() != null) {
                // Looks up the page that starts this chapter by its pageIndex. A null page or
                // empty text leaves the row showing the title alone.
                PageData page = readerContext.getPages().get(node.chapter.pageIndex);
                if (page != null) {
                    String content = page.pageContent;
                    if (!TextUtils.isEmpty(content)) {
                        // Text longer than 30 characters is cut to its first 29 characters, so a
                        // 45-character page adds 29 characters. Text of exactly 30 characters is
                        // added whole. No separator is inserted between the title and this text.
                        if (content.length() > 30) {
                            sb.append(content.substring(0, 29));
                        } else {
                            sb.append(content);
                        }
                    }
                }
            }

            titleView.setText(sb.toString());
            // 设置缩进
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            float density = context.getResources().getDisplayMetrics().density;
            // 20dp * density converts dp to pixels
            params.leftMargin = (int) (node.depth * 2 * 10 * density);
            itemView.setLayoutParams(params);

            // 展开箭头
            if (node.chapter.Children != null && !node.chapter.Children.isEmpty()) {
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setRotation(node.chapter.isExpanded ? 90 : 0);
                // For depth 1 the description reads "第2层 已展开". For depth 0 the level prefix is
                // dropped, which leaves a leading space before the state.
                String desc = "第" +
                        (node.depth + 1) + "层";
                if (node.depth == 0) {
                    desc = "";
                }
                arrowView.setContentDescription(desc +
                        (node.chapter.isExpanded ? " 已展开" : " 已折叠"));
            } else {
                arrowView.setVisibility(View.INVISIBLE);
            }

            // Set on every bind because recycled holders are rebound to different nodes. The
            // lambda captures the node for this bind.
            itemView.setOnClickListener(v -> onChapterClicked(node, v));
        }

        private void onChapterClicked(LocalChapterActivity.ChapterNode node, View view) {
            // With no listener, clicks are ignored.
            if (listener != null) {
                listener.onChapterClick(node);
            }
        }
    }

    public interface OnChapterClickListener {
        void onChapterClick(LocalChapterActivity.ChapterNode node);
    }
}
