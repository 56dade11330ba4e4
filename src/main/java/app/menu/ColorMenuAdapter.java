/*
 * Shows each MenuBean as a single TextView row and reuses recycled rows through a holder kept in
 * the row's tag. Each bind resets the row background, parses a text ColorStateList from an XML
 * resource and then sets the item's title, so a reused row never keeps the previous row's styling.
 */
package app.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellelor.lib.beans.MenuBean;

import app.res.LayoutIds;
import app.res.MenuColors;
import app.res.MenuXmlRes;

import java.util.List;

public class ColorMenuAdapter extends BaseAdapter {

	private List<MenuBean> items;
	private Context context;
	private int itemMode;

	public ColorMenuAdapter(Context context, List<MenuBean> items, int itemMode) {
		this.items = items;
		this.context = context;
		this.itemMode = itemMode;
	}

	public View bindView(int position, View convertView) {
		final int itemPosition = position;
		final TextViewHolder holder;
		final View rowView;

		// A new row is inflated with no parent, and the layout's root must itself be a TextView
		// because it is cast directly.
		if (convertView == null) {
			holder = new TextViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					LayoutIds.textMenuItem, null);
			holder.textView = (TextView) rowView;
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			// A recycled row must be one this adapter inflated, since its tag is cast to
			// TextViewHolder.
			holder = (TextViewHolder) convertView.getTag();
		}
		holder.textView.setBackgroundResource(MenuColors.background);
		// The color list is parsed again on every bind. The parser is closed in finally even when
		// parsing throws, and in that case the row keeps its earlier text color.
		XmlResourceParser xrp = context.getResources().getXml(
				MenuXmlRes.colorStates);
		try {
			ColorStateList colorList = ColorStateList.createFromXml(context.getResources(),
					xrp);
			holder.textView.setTextColor(colorList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			xrp.close();
		}

		// A position outside items makes items.get throw IndexOutOfBoundsException.
		MenuBean item = (MenuBean) getItem(itemPosition);
		holder.textView.setText(item.getTitle());
		return rowView;
	}

	class TextViewHolder {
		TextView textView;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id changes whenever items are inserted or removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.bindView(position, convertView);
	}

}
