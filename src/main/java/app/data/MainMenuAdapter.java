/*
 * Shows each string of an array as one row inflated from include_textview. The text size is 22
 * when the adapter is built as large and 18 otherwise; a recycled TextView is reused.
 */
package app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellelor.boyinfo.R;

/** Plain text rows over a string array (menus and lists of names). */
public class MainMenuAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;
    private final boolean large;

    public MainMenuAdapter(Context context, String[] items) {
        this(context, items, false);
    }

    /** large: bigger text, for the top-level menus. */
    public MainMenuAdapter(Context context, String[] items, boolean large) {
        this.context = context;
        this.items = items;
        this.large = large;
    }

    @Override
    public int getCount() {
        // A null array gives no rows.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs include_textview's root to be a TextView. Any other convertView is
        // dropped and a new row is inflated.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.include_textview, parent, false);
        // The size is set again on every call, so a reused view always gets this adapter's size.
        view.setTextSize(large ? 22 : 18);
        view.setText(items[position]);
        return view;
    }
}
