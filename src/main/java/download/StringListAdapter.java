/*
 * Shows a list of strings, one per row, in a single TextView layout. The TextView itself is stored
 * as the row's tag, so a recycled row only has its text replaced. The list passed in is used
 * directly, so later changes to it show up in rows bound afterwards.
 */
package download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellelor.boyinfo.R;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {

	private ArrayList<String> items = new ArrayList<String>();

	private LayoutInflater inflater;

	public StringListAdapter(Context context, ArrayList<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.items = list;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		String path = this.items.get(position);
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.costom_textview, null);
			textView = (TextView) convertView.findViewById(R.id.costom_content_textview);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(path);
		return convertView;
	}

}
