/*
 * Shows each MenuBean as a CheckedTextView row whose check mark follows the item's isSelect flag,
 * and reuses recycled rows through a holder kept in the row's tag. getView delegates to bindView,
 * which fills the title and check state from the item at the given position.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.wellelor.lib.beans.MenuBean;

import app.res.LayoutIds;
import app.res.MenuIds;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private List<MenuBean> items;
	private Context context;

	public MenuAdapter(Context context, List<MenuBean> items) {
		this.items = items;
		this.context = context;
	}

	public View bindView(int position, View convertView) {
		final int itemPosition = position;
		final CheckedViewHolder holder;
		final View rowView;

		if (convertView == null) {
			holder = new CheckedViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					LayoutIds.checkedMenuItem, null);
			// The title view is found by id inside the inflated layout and kept in the holder, so
			// later binds skip the lookup.
			holder.titleView = (CheckedTextView) rowView
					.findViewById(MenuIds.title);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (CheckedViewHolder) convertView.getTag();
		}
		MenuBean item = (MenuBean) getItem(itemPosition);
		holder.titleView.setText(item.getTitle());
		// Making the title non-focusable lets the list row, rather than the text view, take focus
		// and clicks.
		holder.titleView.clearFocus();
		holder.titleView.setFocusable(false);
		// Both branches are needed because a recycled row still carries the previous item's check
		// state.
		if (item.isSelect()) {
			holder.titleView.setChecked(true);
		} else {
			holder.titleView.setChecked(false);
		}
		return rowView;
	}

	class CheckedViewHolder {
		CheckedTextView titleView;
	}

	@Override
	public int getCount() {
		// The count is read from the list on each call, so changes to items show only after the
		// adapter is told to refresh.
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.bindView(position, convertView);
	}

}
