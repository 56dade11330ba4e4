// Stand-in for AndroidX RecyclerView (androidx.recyclerview.widget.RecyclerView): a vertical
// list built on the framework ListView, which scrolls and recycles the rows. Each row is the
// holder's itemView inside a FrameLayout cell, so the itemView keeps margin layout params.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

public class RecyclerView extends FrameLayout {

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private BaseAdapter rows;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (rows != null) {
                rows.notifyDataSetChanged();
            }
        }
    }

    private final ListView list;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        list.setDivider(null);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The rows are always laid out as a vertical list. */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public <VH extends ViewHolder> void setAdapter(final Adapter<VH> adapter) {
        BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    // The view type is always 0 in this stub, while AndroidX passes the adapter's
                    // getItemViewType for the position.
                    VH created = adapter.onCreateViewHolder(RecyclerView.this, 0);
                    cell = new FrameLayout(getContext());
                    cell.addView(created.itemView);
                    cell.setTag(created);
                }
                VH holder = (VH) cell.getTag();
                holder.position = position;
                adapter.onBindViewHolder(holder, position);
                return cell;
            }
        };
        adapter.rows = rows;
        list.setAdapter(rows);
    }

    /**
     * ListView.setSelection brings the row to the top, while AndroidX's LinearLayoutManager
     * scrolls only as far as needed to make the row visible.
     */
    public void scrollToPosition(int position) {
        list.setSelection(position);
    }

    /** The holder of the row shown at that position, or null when the row is not on screen. */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewHolder holder = (ViewHolder) list.getChildAt(i).getTag();
            if (holder != null && holder.position == position) {
                return holder;
            }
        }
        return null;
    }
}
