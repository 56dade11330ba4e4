/*
 * Shows each PreferenceIdentity as one TextView row holding its name and a Chinese state label. A
 * recycled TextView is reused; any other convertView is replaced by a new TextView.
 */
package app.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** Rows of the legacy download lists: the task's name and state. */
public class DownloadItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<PreferenceIdentity> items;

    public DownloadItemAdapter(Context context, List<PreferenceIdentity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never asks getView for one.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(16, 24, 16, 24);
        view.setTextSize(18);
        PreferenceIdentity item = items.get(position);
        // Any state other than "downloading" or "downloaded", null included, shows as 已暂停.
        String state = "downloading".equals(item.getState()) ? "正在下载" : "downloaded".equals(item.getState()) ? "已下载" : "已暂停";
        view.setText(item.getName() + "  " + state);
        return view;
    }
}
