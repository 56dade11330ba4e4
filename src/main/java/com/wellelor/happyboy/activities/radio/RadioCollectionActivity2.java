/*
 * Shows the signed-in user's saved radio collections in a list and lets them play an entry or
 * delete several at once. The list is fetched once from onCreate through a SoapInterfaceTask and
 * kept in the collections field, which CollectionAdapter reads directly, so each change to it is
 * followed by notifyDataSetChanged. An editMode flag switches rows between a plain title and a
 * checkbox. It is turned on by the title-bar menu item or a long press, and turned off by that
 * menu item, the navigation button or the back key. Deleting sends the ids of the ticked rows to
 * the server and, on success, keeps only the unticked rows.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.RadioDirBean;
import com.wellelor.happyboy.beans.RadioDirCollectionBean;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.beans.MenuBean;
import com.google.gson.reflect.TypeToken;

import app.dialog.LoadingDialog;
import app.ui.ToastUtil;
import app.util.JsonUtils2;
import menu.ActionMenuHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioCollectionActivity2 extends BaseActivity implements AdapterView.OnItemClickListener
{

	/**
	 * 是否处于编辑模式
	 */
	private boolean editMode = false;

	/**
	 * Backing list shared by the adapter, the delete request and the player hand-off; each entry's
	 * mIsSelect flag records whether its checkbox is ticked in edit mode.
	 */
	private ArrayList<RadioDirCollectionBean> collections = new ArrayList<RadioDirCollectionBean>();
	private CollectionAdapter adapter;
	private Button deleteButton;
	private Button selectAllButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The toolbar listeners registered here read adapter, selectAllButton and deleteButton
		// only when they are clicked, which is after onCreate has assigned those fields further
		// down.
		setupToolbar();
		bindBackButton();

		setContentView(R.layout.activity_radio_collection);

		ListView listViewCollection = (ListView) findViewById(R.id.include_listview);
		selectAllButton = (Button) findViewById(R.id.selectall);
		deleteButton = (Button) findViewById(R.id.deleteSelect);
		adapter = new CollectionAdapter();
		listViewCollection.setAdapter(adapter);
		listViewCollection.setOnItemClickListener(this);

		// Starts the asynchronous fetch; the list stays empty until its success callback fills
		// collections.
		loadCollections();
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteSelectedCollections();
			}
		});
		selectAllButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Marks every loaded entry as selected, then redraws so each checkbox shows as
				// checked.
				for (int i = 0; i < collections.size(); i++)
				{
					collections.get(i).mIsSelect = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
		listViewCollection.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A long press enters edit mode directly and pre-selects the pressed row; the menu
				// label switches to its cancel-edit text so the next menu tap toggles editMode
				// back off.
				MenuBean menuBean = new MenuBean();
				menuBean.setTitle("取消编辑");
				getTitleBar().updateMenuItem(menuBean);

				editMode = true;
				collections.get(position).mIsSelect = true;
				adapter.notifyDataSetChanged();

				selectAllButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				// Returning true consumes the long press so the same touch does not also reach
				// onItemClick.
				return true;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Taps are ignored in edit mode. Otherwise every collection is copied into a RadioDirBean
		// so the player gets the whole list as JSON and starts at the tapped index; for example,
		// tapping the third row sends index 2 along with all rows.
		if (!editMode)
		{
			ArrayList<RadioDirBean> radios = new ArrayList<RadioDirBean>();
			for (int i = 0; i < collections.size(); i++)
			{
				RadioDirBean radioDirBean = new RadioDirBean();
				RadioDirCollectionBean collection = collections.get(i);
				radioDirBean.setTid(collection.Tid);
				radioDirBean.setDesc(collection.Desc);
				radioDirBean.setData(collection.Data);
				radioDirBean.setTitle(collection.Title);
				radioDirBean.setUrl(collection.Url);
				radios.add(radioDirBean);
			}
			Intent intent = new Intent(getActivity(), RadioPlayerActivity.class);
			intent.putExtra("index", position);
			intent.putExtra("data", JsonUtils2.toJson(radios));
			startActivity(intent);
		}
	}

	/**
	 * 删除选中的收藏
	 */
	private void deleteSelectedCollections()
	{
		// Reloads the cached user when none is held; if that still yields null, the request is
		// sent with empty UserId and Passwd.
		if (UserSettings.userInfo == null)
		{
			UserSettings.userInfo = UserSettings.getUserInfo(this);
		}

		// One pass splits the entries: selected ids are joined with commas, and unselected entries
		// are kept so the list can be rebuilt locally after a successful delete without fetching
		// it again.
		final List<RadioDirCollectionBean> remainCollections = new ArrayList<RadioDirCollectionBean>();
		StringBuilder uuid = new StringBuilder();
		for (int i = 0; i < collections.size(); i++)
		{
			RadioDirCollectionBean collection = collections.get(i);
			if (collection.mIsSelect)
			{
				uuid.append(collection.Id).append(",");
			}
			else
			{
				remainCollections.add(collection);
			}
		}
		// With nothing selected, no dialog is shown and no request is made.
		if (uuid.length() == 0)
		{
			return;
		}
		// Drops the trailing comma, so ids 5 and 9 become "5,9".
		uuid.deleteCharAt(uuid.length() - 1);

		final LoadingDialog dialog = new LoadingDialog(this, "正在删除,请稍等");
		dialog.show();

		Map<String, Object> deleteMap = new HashMap<>();
		deleteMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
		deleteMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
		deleteMap.put("Id", uuid.toString());

		// The credentials and ids travel as a JSON string in Param, nested inside an outer JSON
		// object whose Mode names the server operation.
		Map<String, Object> soapMap = new HashMap<>();
		soapMap.put("Mode", "DeleteCollection");
		soapMap.put("Param", JsonUtils2.toJson(deleteMap));
		new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback()
		{
			@Override
			public void onError(String err)
			{
				// On failure the list and its selections are left as they were.
				dialog.dismissIfShowing();
				ToastUtil.showMessage(RadioCollectionActivity2.this.getApplicationContext(), err);
			}

			@Override
			public void onSuccess(String data, String msg)
			{
				dialog.dismissIfShowing();
				ToastUtil.showMessage(RadioCollectionActivity2.this.getApplicationContext(), msg);
				// On success the local list is replaced by the kept entries; editMode is not
				// changed here.
				collections.clear();
				collections.addAll(remainCollections);
				adapter.notifyDataSetChanged();
			}
		}, true).execute("RadioStation2", JsonUtils2.toJson(soapMap));
	}

	/**
	 * Sends the same request shape as the delete, but with Mode GetCollection and no ids; the
	 * result is appended to collections.
	 */
	private void loadCollections()
	{
		if (UserSettings.userInfo == null)
		{
			UserSettings.userInfo = UserSettings.getUserInfo(this);
		}
		Map<String, Object> collectionMap = new HashMap<>();
		collectionMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
		collectionMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
		Map<String, Object> soapMap = new HashMap<>();
		soapMap.put("Mode", "GetCollection");
		soapMap.put("Param", JsonUtils2.toJson(collectionMap));
		new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback()
		{
			@Override
			public void onSuccess(String data, String msg)
			{
				// A TypeToken is needed because the target type is a generic ArrayList of
				// RadioDirCollectionBean.
				ArrayList<RadioDirCollectionBean> radios = JsonUtils2.fromJson(data, new
						TypeToken<ArrayList<RadioDirCollectionBean>>()
				{
				});
				collections.addAll(radios);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String err)
			{
				ToastUtil.showMessage(RadioCollectionActivity2.this.getApplicationContext(), err);
			}
		}, true).execute("RadioStation2", JsonUtils2.toJson(soapMap));
	}

	private void setupToolbar()
	{
		setTitle("收藏");
		MenuBean menuBean = new MenuBean();
		menuBean.setTitle("编辑收藏");
		setMenuItems(menuBean);
		getTitleBar().setOnMenuItemClickListener(new ActionMenuHelper.MenuItemClickListener()
		{
			@Override
			public void onMenuItemClick(View v, int cmd)
			{
				// Toggles editMode and updates the label, rows and buttons. When toggling off,
				// exitEditMode also clears every selection and repeats those updates.
				editMode = !editMode;
				MenuBean menuBean = new MenuBean();
				menuBean.setTitle(editMode ? "取消编辑" : "编辑收藏");
				getTitleBar().updateMenuItem(menuBean);
				adapter.notifyDataSetChanged();
				selectAllButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
				deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
				if (!editMode)
				{
					exitEditMode();
				}
			}
		});
		setNavigationClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The navigation button leaves edit mode first; it closes the screen only when
				// edit mode is already off.
				if (editMode)
				{
					exitEditMode();
				}
				else
				{
					finish();
				}
			}
		});
	}

	/**
	 * 退出编辑模式
	 */
	public void exitEditMode()
	{
		// Resets every mIsSelect flag so the next edit session starts with nothing ticked.
		editMode = false;
		MenuBean menuBean = new MenuBean();
		menuBean.setTitle("编辑收藏");
		getTitleBar().updateMenuItem(menuBean);
		for (int i = 0; i < collections.size(); i++)
		{
			collections.get(i).mIsSelect = false;
		}
		adapter.notifyDataSetChanged();
		selectAllButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the back key pressed while editing is intercepted; all other keys, and back outside
		// edit mode, go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && editMode)
		{
			exitEditMode();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Reads the outer collections list directly, so there is no separate copy to keep in sync.
	 */
	class CollectionAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return collections.size();
		}

		@Override
		public Object getItem(int position)
		{
			return collections.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_radio_collection, null);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.radio_title);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_radio_title);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Edit mode hides the plain title and shows the checkbox, which carries the title as
			// its own text; normal mode does the reverse.
			viewHolder.titleView.setVisibility(editMode ? View.GONE : View.VISIBLE);
			viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
			viewHolder.titleView.setText(collections.get(position).Title);
			viewHolder.checkBox.setText(collections.get(position).Title);
			viewHolder.checkBox.setChecked(collections.get(position).mIsSelect);
			// A new listener is set on every bind because a recycled row can now stand for a
			// different position. It flips only the model flag, since the checkbox has already
			// toggled its own checked state.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					collections.get(position).mIsSelect = !collections.get(position).mIsSelect;
				}
			});
			return convertView;
		}

		class ViewHolder
		{
			TextView titleView;
			CheckBox checkBox;
		}

	}

}
