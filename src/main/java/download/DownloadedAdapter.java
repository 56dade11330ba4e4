/*
 * Feeds a list widget with rows for finished downloads, inflating each row once and caching its
 * child views in a holder stored as the row's tag. Each row shows either a check box or a details
 * layout, depending on the item's show flag. Check box changes are written back to the item's
 * select flag in the shared items list. formatSize turns byte counts into the size label.
 */
package download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.beans.DownloadBean;

import java.util.ArrayList;

public class DownloadedAdapter extends BaseAdapter {
	/**
	 * Public, and when a non-null list is passed in it is the caller's own list object, so changes
	 * on either side are seen by the other; a null list leaves this empty one.
	 */
	public ArrayList<DownloadBean> items = new ArrayList<DownloadBean>();
	private LayoutInflater inflater;

	public DownloadedAdapter(Context context, ArrayList<DownloadBean> list) {
		inflater = LayoutInflater.from(context);
		if (list != null) {
			items = list;
		}
	}

	/**
	 * Whole B and KB values are truncated, while MB and GB keep two decimals by scaling by 100
	 * before the last division; e.g. 5242880 bytes gives 5120 KB, then 512000 / 1024 = 500,
	 * printed as "5.00MB", and 1536 bytes gives "1KB".
	 */
	public String formatSize(long size) {
		if (size < 1024) {
			return String.valueOf(size) + "B";
		}
		size /= 1024;
		if (size < 1024) {
			return String.valueOf(size) + "KB";
		}
		long prefixSize = size;
		String back = "";
		if (size < 1024 * 1024) {
			size = size * 100 / 1024;
			prefixSize = size / 100;
			back = String.valueOf(prefixSize) + "."
					+ String.format("%02d", size % 100) + "MB";
			return back;
		}
		size = size / 1024 * 100 / 1024;
		prefixSize = size / 100;
		back = String.valueOf(prefixSize) + "." + String.format("%02d", size % 100)
				+ "GB";
		return back;
	}

	public class DownloadedViewHolder {
		public TextView fileName;
		public TextView sizeText;
		public CheckBox checkBox;
		 private LinearLayout layout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DownloadedViewHolder holder;
		if (convertView == null) {
			holder = new DownloadedViewHolder();
			convertView = inflater.inflate(R.layout.item_downloaded, null);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.tvFileName);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.tvTotalSize);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cbSelect);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (DownloadedViewHolder) convertView.getTag();
		}
		DownloadBean item = getItem(position);
		// in selection mode only the check box is shown
		if(item.isShow()){
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.layout.setVisibility(View.GONE);
		}else{
			holder.layout.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.GONE);
		}
		// Restores the item's own selection, because a recycled row still holds the previous
		// item's state; the old row's listener is removed first so it writes nothing.
		holder.checkBox.setOnCheckedChangeListener(null);
		if(item.isSelect()){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The position is fixed when the row is bound, so this bound check stops an index
				// error if the list has shrunk before the box is toggled.
				if (position < items.size()) {
					items.get(position).setSelect(isChecked);
				}
				
			}
		});
		holder.checkBox.setText(item.getFileName());
		holder.fileName.setText(item.getFileName() + ",");
		holder.sizeText.setText("大小："
				+ formatSize(item.getFileSize()));
		return convertView;
	}



	@Override
	public DownloadBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
