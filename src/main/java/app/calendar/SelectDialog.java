/*
 * A dialog that lists strings in a ListView and preselects one row. Tapping a row reports its text
 * and index to a single listener, and the cancel button closes the dialog. The view tree is built
 * in the constructor, so setTitle and the listener setter work before show(). The adapter reads
 * the same items list object the caller passed in.
 */
package app.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;

import java.util.ArrayList;

public class SelectDialog extends Dialog {
	private Context context;
	private ArrayList<String> items;
	/**
	 * A 0-based row handed to ListView.setSelection once, when the view is built.
	 */
	private int selection;
	/**
	 * Read at click time, so it may be set any time before a row is tapped; while it is null, taps
	 * do nothing.
	 */
	private OnItemSelectListener listener;
	private SelectAdapter adapter;
	private ListView listView;
	private TextView titleView;
	private Button cancelButton;

	public SelectDialog(Context context, ArrayList<String> items, int selection) {
		super(context, R.style.dialog);
		this.context = context;
		this.items = items;
		this.selection = selection;
		// Must run in the constructor, because setTitle writes to titleView and titleView is only
		// assigned here.
		View contentView = createContentView();
		setContentView(contentView);
	}

	private View createContentView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_select_date, null);
		listView = (ListView) view.findViewById(R.id.dialog_select_list);
		titleView = (TextView) view.findViewById(R.id.dialog_select_title_name);
		cancelButton = (Button) view.findViewById(R.id.dialog_select_cancel);

		adapter = new SelectAdapter();
		listView.setAdapter(adapter);
		listView.setSelection(selection);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item,
					int position, long id) {
				if (listener != null) {
					listener.onItemSelected(item, items.get(position),
							position);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectDialog.this.dismiss();
			}
		});

		return view;
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Binds each row to items by position; getItemId returns the position itself.
	 */
	private class SelectAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their TextView in the view's tag, so only new rows are inflated
			// and searched.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.text_view, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.text_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(items.get(position));
			return convertView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	static class ViewHolder {
		TextView text;
	}

	public interface OnItemSelectListener {
		public void onItemSelected(View item, String text, int index);
	}

	/**
	 * Overridden to fill the layout's own title TextView rather than the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	@Override
	public void show() {
		super.show();
	}
}
