/*
 * Wraps a ListView, inflated from a shared list layout, that shows financial entries and, in
 * editable mode, opens a register screen to update the tapped entry. Callers construct it with a
 * Context, attach getView() to their layout, set the mode with setTypeAndValue and push data with
 * setContents. The inner adapter reads the same contents list that setContents fills, so every
 * refresh goes through notifyDataSetChanged.
 */
package app.housekeeper.list;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.housekeeper.FinancialActivity;
import com.wellelor.happyboy.activities.housekeeper.FinancialRegisterActivity;
import com.wellelor.happyboy.beans.FinancialContentBean;

import java.io.Serializable;
import java.util.ArrayList;

public class FinancialListView {
    private Context context;
    /**
     * Owned list of rows; setContents replaces its elements rather than the list itself, so the
     * adapter always reads the same instance.
     */
    private ArrayList<FinancialContentBean> contents = new ArrayList<>();
    private LayoutInflater inflater;
    private ListView listView;
    /**
     * Mode flag: only 1 makes rows clickable; the default 2 leaves clicks ignored until
     * setTypeAndValue changes it.
     */
    private int type = 2;
    /**
     * Passed through unchanged as the "value" extra when an entry is opened for update.
     */
    private String value = "2";
    private View view;

    /**
     * Replaces all rows with the given ones and redraws; an empty list clears the view, while a
     * null list throws on size().
     */
    public void setContents(ArrayList<FinancialContentBean> arrayList) {
        this.contents.clear();
        if (arrayList.size() > 0) {
            this.contents.addAll(arrayList);
        }
        this.adapter.notifyDataSetChanged();
    }

    private FinancialAdapter adapter;

    public FinancialListView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.view = this.inflater.inflate(R.layout.common_listview, null);
        this.listView = (ListView) this.view.findViewById(R.id.common_list_view);
        this.adapter = new FinancialAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only editable entries open the register screen for updating
                if (type == 1) {
                    // The result comes back to the hosting FinancialActivity under request code
                    // 1001; the cast below throws if the Context is any other type.
                    Intent intent = new Intent(context, FinancialRegisterActivity.class);
                    intent.putExtra("type", "update");
                    // The whole bean is sent, so FinancialContentBean must be Serializable or this
                    // cast fails at click time.
                    intent.putExtra("data", (Serializable) contents.get(position));
                    intent.putExtra("value", value);
                    ((FinancialActivity) context).startActivityForResult(intent, 1001);
                }
            }
        });
    }

    public void setTypeAndValue(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public View getView() {
        return this.view;
    }

    class FinancialAdapter extends BaseAdapter {

        class FinancialViewHolder {
            private TextView name;
            private TextView content;
            private TextView note;
            private LinearLayout noteLayout;
            private TextView time;
        }

        FinancialAdapter() {
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever contents is replaced.
            return (long) position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FinancialViewHolder holder;
            // View-holder reuse: inflate and look up the child views once per row view, then read
            // them back from the tag on recycled views.
            if (view == null) {
                view = inflater.inflate(R.layout.item_fm_statistical, null);
                holder = new FinancialViewHolder();
                holder.name = (TextView) view.findViewById(R.id.item_statistical_name);
                holder.content = (TextView) view.findViewById(R.id.item_statistical_content);
                holder.note = (TextView) view.findViewById(R.id.item_statistical_note);
                holder.noteLayout = (LinearLayout) view.findViewById(R.id.item_statistical_note_layout);
                holder.time = (TextView) view.findViewById(R.id.item_statistical_time);
                view.setTag(holder);
            } else {
                holder = (FinancialViewHolder) view.getTag();
            }
            int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_big);
            FinancialContentBean financialContentBean = contents.get(position);
            // Every visibility and padding is set on each call because recycled rows keep whatever
            // the previous entry left behind.
            holder.name.setVisibility(View.GONE);
            holder.content.setText(financialContentBean.getAmount() + "元,收支类型：" + financialContentBean.getTypeName() + ",");
            holder.content.setPadding(margin, 0, margin, margin);
            // TextUtils.isEmpty treats null and "" alike, so a missing remark hides the whole note
            // row.
            if (TextUtils.isEmpty(financialContentBean.getRemark())) {
                holder.noteLayout.setVisibility(View.GONE);
            } else {
                holder.noteLayout.setVisibility(View.VISIBLE);
                holder.note.setText(financialContentBean.getRemark() + ",");
            }
            // Without a time line the content keeps full padding on all sides; with one, its
            // bottom padding is dropped so the time sits close beneath it.
            if (TextUtils.isEmpty(financialContentBean.getCreateTime())) {
                holder.time.setVisibility(View.GONE);
                holder.content.setPadding(margin, margin, margin, margin);
            } else {
                holder.content.setPadding(margin, margin, margin, 0);
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText("创建时间：" + financialContentBean.getCreateTime());
            }
            return view;
        }
    }
}
