/*
 * Binds downloads in progress to list rows, reusing inflated rows through a holder cached in the
 * tag. For each item it derives a percentage from downloaded and total bytes, a size label from
 * formatSize, and SeekBar bounds scaled to fit an int. It also picks a status line by the item's
 * numeric state, where one state adds speed and remaining time from formatDuration.
 */
package download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.beans.DownloadBean;

import java.util.ArrayList;

public class DownloadingAdapter extends BaseAdapter {
	public ArrayList<DownloadBean> items = new ArrayList<DownloadBean>();
	private LayoutInflater inflater;

	public DownloadingAdapter(Context context, ArrayList<DownloadBean> list) {
		inflater = LayoutInflater.from(context);
		if (list != null) {
			items = list;
		}
	}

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

	/**
	 * Splits seconds into hours, minutes and seconds, each padded to at least two digits; e.g.
	 * 3725 gives h = 1, remainder 125, min = 2, s = 5, so "01:02:05", and 59 gives "00:00:59";
	 * hours above 99 print in full.
	 */
	public String formatDuration(long duration) {
		long h = 0, min = 0, s = 0;

		if (duration >= 3600) {
			h = duration / 3600;
			s = duration % 3600;
			if (s != 0) {
				if (s >= 60) {
					min = s / 60;
					s %= 60;
					if (s == 0) {
						s = 0;
					}
				} else {
					min = 0;
				}
			} else {
				min = 0;
				s = 0;
			}
		} else {
			min = duration / 60;
			s = duration % 60;
			if (s == 0) {
				s = 0;
			}
		}
		String hh, mm, ss;
		if (h < 10) {
			hh = "0" + h;
		} else {
			hh = h + "";
		}
		if (min < 10) {
			mm = "0" + min;
		} else {
			mm = min + "";
		}
		if (s < 10) {
			ss = "0" + s;
		} else {
			ss = s + "";
		}
		return hh + ":" + mm + ":" + ss;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DownloadingViewHolder holder;
		if (convertView == null) {
			holder = new DownloadingViewHolder();
			convertView = inflater.inflate(R.layout.item_download, null);

			holder.progressBar = (SeekBar) convertView
					.findViewById(R.id.pbProgress);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.tvFileName);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.tvTotalSize);
			holder.percentText = (TextView) convertView
					.findViewById(R.id.tvPercent);
			holder.statusText = (TextView) convertView.findViewById(R.id.tvText);
			convertView.setTag(holder);
		} else {
			holder = (DownloadingViewHolder) convertView.getTag();
		}
		DownloadBean item = getItem(position);
		holder.fileName.setText(item.getFileName() + ",");
		double sizeMB = item.getDownloadedSize() / 1024.0f / 1024.0f;
		double totalSizeMB = item.getFileSize() / 1024.0f / 1024.0f;
		// A zero total would divide by zero, so the label falls back to 0%; for 1 MB of 3 MB the
		// ratio times 100 rounds to 33.33, and anything over 100 is shown as -1.
		if (totalSizeMB != 0) {
			double percent = roundToCents((sizeMB / totalSizeMB) * 100);
			if (percent > 100) {
				percent = -1;
			}
			holder.percentText.setText("进度：" + percent + "%");
		} else {
			holder.percentText.setText("进度：0%");
		}

		holder.sizeText.setText("大小：" + formatSize(item.getFileSize()));

		// scale sizes that do not fit into an int so the SeekBar can show them
		int total = (int) (item.getFileSize());
		int progress = (int) (item.getDownloadedSize());
		long maxInt = Integer.MAX_VALUE;
		// Only sizes above Integer.MAX_VALUE are rescaled, e.g. a total of twice Integer.MAX_VALUE
		// gives scale 2.0, so max becomes Integer.MAX_VALUE and progress is the downloaded count
		// halved, keeping the ratio; otherwise the plain casts above are used.
		double scale = item.getFileSize() / (maxInt * 1.0);
		if (scale > 1.0) {
			total = (int) maxInt;
			progress = (int) (item.getDownloadedSize() / scale);
		}
		holder.progressBar.setMax(total);
		holder.progressBar.setProgress(progress);

		// The bar is hidden on every bind, whatever bounds were just set.
		holder.progressBar.setVisibility(View.GONE);

		// State 4 shows the speed rounded to two decimals in KB/s plus the remaining time; 2 and 3
		// share one label, and any state not listed falls to the default label.
		switch (item.getState()) {
		case 4:
			holder.statusText.setText(roundToCents(item.getDownloadSpeed())
					+ "KB/s   " + formatDuration(item.getRemainTime()));
			break;
		case 7:
			holder.statusText.setText("下载失败");
			break;
		case 2:
		case 3:
			holder.statusText.setText("正在准备");
			break;
		case 6:
			holder.statusText.setText("已暂停");
			break;
		case 5:
			holder.statusText.setText("已完成");
			break;
		case 8:
			holder.statusText.setText("文件不存在");
			break;
		default:
			holder.statusText.setText("等待下载");
			break;
		}

		return convertView;
	}

	/**
	 * Rounds half up to two decimals by scaling by 100, e.g. 33.3333 becomes 3333.33, rounds to
	 * 3333 and returns 33.33.
	 */
	public double roundToCents(double value) {
		return Math.round(value * 100d) / 100d;
	}

	class DownloadingViewHolder {
		TextView fileName;
		TextView sizeText;
		TextView percentText;
		TextView statusText;
		SeekBar progressBar;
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
