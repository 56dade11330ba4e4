/*
 * Wraps a ListView, inflated from a shared list layout, that shows service statistics rows and, in
 * editable mode, opens the massage register screen to update the tapped row. Callers attach
 * getView(), choose the mode with setType and push data with setContents; the inner adapter
 * renders from the same contents list. Unlike the financial list, a click passes only the row's id
 * and service name rather than the whole bean.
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
import com.wellelor.happyboy.activities.housekeeper.MassageRegisterActivity;
import com.wellelor.happyboy.activities.housekeeper.StatisticalActivity;
import com.wellelor.happyboy.beans.StatisticalContentBean;

import java.util.ArrayList;

public class StatisticalListView {
    private Context context;
    /**
     * Owned list the adapter reads; setContents swaps its elements, never the list itself.
     */
    private ArrayList<StatisticalContentBean> contents = new ArrayList<>();
    private LayoutInflater inflater;
    private View view;
    private ListView listView;
    /**
     * Only 1 enables updating on click; the default 2 makes rows read-only until setType is
     * called.
     */
    private int type = 2;

    /**
     * Clears and refills the rows, then redraws; an empty argument leaves the list empty, while a
     * null one throws.
     */
    public void setContents(ArrayList<StatisticalContentBean> arrayList) {
        this.contents.clear();
        if (arrayList.size() > 0) {
            this.contents.addAll(arrayList);
        }
        this.adapter.notifyDataSetChanged();
    }

    private StatisticalAdapter adapter;

    public StatisticalListView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.view = this.inflater.inflate(R.layout.common_listview, null);
        this.listView = (ListView) this.view.findViewById(R.id.common_list_view);
        this.adapter = new StatisticalAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only editable entries open the register screen for updating
                if (type == 1) {
                    // The hosting Context must be a StatisticalActivity for the cast below; the
                    // result returns there with request code 1001.
                    Intent intent = new Intent(context, MassageRegisterActivity.class);
                    intent.putExtra("type", "update");
                    intent.putExtra("id", contents.get(position).getId());
                    intent.putExtra("service_name", contents.get(position).getServiceName());
                    ((StatisticalActivity) context).startActivityForResult(intent, 1001);
                }
            }
        });
    }

    public View getView() {
        return this.view;
    }

    public void setType(int type) {
        this.type = type;
    }

    class StatisticalAdapter extends BaseAdapter {

        class StatisticalViewHolder {
            private TextView name;
            private TextView content;
            private TextView note;
            private LinearLayout noteLayout;
            private TextView time;
        }

        StatisticalAdapter() {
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
            // Positions double as ids, so they are not stable across setContents calls.
            return (long) position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            StatisticalViewHolder holder;
            // Child views are looked up once per inflated row and cached in the tag; recycled rows
            // reuse them.
            if (view == null) {
                view = inflater.inflate(R.layout.item_fm_statistical, null);
                holder = new StatisticalViewHolder();
                holder.name = (TextView) view.findViewById(R.id.item_statistical_name);
                holder.content = (TextView) view.findViewById(R.id.item_statistical_content);
                holder.note = (TextView) view.findViewById(R.id.item_statistical_note);
                holder.noteLayout = (LinearLayout) view.findViewById(R.id.item_statistical_note_layout);
                holder.time = (TextView) view.findViewById(R.id.item_statistical_time);
                view.setTag(holder);
            } else {
                holder = (StatisticalViewHolder) view.getTag();
            }
            StatisticalContentBean statisticalContentBean = contents.get(i);
            // The name line carries the service name; this adapter never changes its visibility.
            holder.name.setText(statisticalContentBean.getServiceName() + ",");
            holder.content.setText(statisticalContentBean.getBellMode() + ",钟数：" + statisticalContentBean.getQty() + ",提成金额：" + statisticalContentBean.getAmount() + "元,");
            // Note row visibility is reset on each call since a recycled row may still hide or
            // show it from an earlier entry.
            if (TextUtils.isEmpty(statisticalContentBean.getRemark())) {
                holder.noteLayout.setVisibility(View.GONE);
            } else {
                holder.noteLayout.setVisibility(View.VISIBLE);
                holder.note.setText(statisticalContentBean.getRemark() + ",");
            }
            // The position parameter is no longer needed after the bean is fetched, so i is reused
            // to hold the margin in pixels.
            i = context.getResources().getDimensionPixelSize(R.dimen.margin_big);
            // Top padding stays 0 in both cases; the bottom margin is applied only when the time
            // line is hidden.
            if (TextUtils.isEmpty(statisticalContentBean.getCreateTime())) {
                holder.time.setVisibility(View.GONE);
                holder.content.setPadding(i, 0, i, i);
            } else {
                holder.content.setPadding(i, 0, i, 0);
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText("创建时间：" + statisticalContentBean.getCreateTime());
            }
            return view;
        }
    }
}
