/*
 * Binds the flat TocItem list kept by TxtChapterListActivity to chapter rows. Each row is indented
 * by 16 dp for each step of item.index. A node with children shows an arrow, rotated by expansion
 * state, with a spoken description. Taps go to the listener. The adapter keeps a reference to the
 * caller's list, so the caller changes that list and then notifies.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.model.JsonTocNode;

import java.util.List;

import app.reader.TocItem;

public class TxtChapterAdapter extends RecyclerView.Adapter<TxtChapterAdapter.ChapterViewHolder> {

    private final Context context;
    private final List<TocItem> items;
    private final OnChapterClickListener listener;

    public TxtChapterAdapter(Context context, List<TocItem> items, OnChapterClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * With a null listener, taps do nothing. itemView is not passed on.
     */
    private void notifyItemClicked(TocItem item, View itemView) {
        if (listener != null) {
            listener.onChapterClick(item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        TocItem item = items.get(position);
        holder.titleView.setText(item.node.title);

        // The cast holds because onCreateViewHolder inflates with the parent, which gives
        // RecyclerView layout params, and those are margin params.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // For example, index 2 at density 3.0 gives 16 × 2 × 3 = 96 px. The cast truncates, so
        // index 1 at density 1.25 gives 20 px. The margin is set on every bind, even to 0, so a
        // recycled row never keeps an old indent.
        int indentPx =
                (int)
                        (16
                                * item.index
                                * context.getResources().getDisplayMetrics().density); // 每层缩进 16dp 转换为 px
        layoutParams.leftMargin = indentPx;
        holder.itemView.setLayoutParams(layoutParams);

        // 设置箭头方向
        List<JsonTocNode> children = item.node.children;
        if (children != null && !children.isEmpty()) { // 如果有子节点
            holder.arrow.setVisibility(View.VISIBLE);
            holder.arrow.setRotation(item.node.isExpanded ? 90f : 0f); // 设置箭头方向

            String prefix = "";
            if (item.index != 0) {
                // A top-level row gets no prefix, so its description is " 已折叠". Index 2 gives "第3层
                // 已折叠".
                prefix = "第" + (item.index + 1) + "层";
            }
            String description = prefix + (item.node.isExpanded ? " 已展开" : " 已折叠");
            holder.arrow.setContentDescription(description);
        } else { // 没有子节点，隐藏箭头
            // INVISIBLE keeps the arrow's space, so leaf titles line up with parent titles.
            holder.arrow.setVisibility(View.INVISIBLE);
        }

        // 处理点击事件
        holder.itemView.setOnClickListener(view -> notifyItemClicked(item, view));
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(context).inflate(R.layout.item_txt_chapter, parent, false);
        return new ChapterViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnChapterClickListener {

        void onChapterClick(TocItem tocTree);
    }

    static class ChapterViewHolder extends RecyclerView.ViewHolder {

        ImageView arrow;
        TextView titleView;

        ChapterViewHolder(@NonNull View itemView) {
            super(itemView);
            arrow = itemView.findViewById(R.id.iv_arrow);
            titleView = itemView.findViewById(R.id.tv_chapter_title);
        }
    }
}
