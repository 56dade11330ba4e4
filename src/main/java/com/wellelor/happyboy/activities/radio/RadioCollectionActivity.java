/*
 * Shows radio stations saved as a JSON list in shared preferences, plays them as a playlist when
 * tapped, and lets the user delete a selection. The editMode flag is shared by the title-bar menu,
 * the back and navigation handlers, the long-press listener and the adapter. Entering it swaps
 * each row's title for a checkbox and shows the select-all and delete buttons, and exitEditMode
 * undoes all of that and clears every mIsSelect flag. Deletion rewrites the stored list with only
 * the unselected rows, so the screen and storage stay in step.
 */
package com.wellelor.happyboy.activities.radio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.beans.RadioByTypeBean;
import com.wellelor.happyboy.util.ChannelSubItem;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import app.calendar.ToastUtils;

import app.util.JsonUtils2;
import app.util.PlaybackController;
import menu.ActionMenuHelper;

import java.util.ArrayList;

public class RadioCollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Backs the adapter. Each bean's mIsSelect flag holds that row's selection and is written by
     * the checkbox, select-all and long press.
     */
    private ArrayList<RadioByTypeBean> radioList = new ArrayList<RadioByTypeBean>();
    private RadioAdapter adapter;
    private boolean editMode;
    private Button selectAllButton;
    private Button deleteButton;

    /**
     * Keeps only the rows whose flag is clear and saves just those. For example, three stations
     * with the second selected leaves two on screen and in storage. Edit mode stays on afterwards.
     */
    private void removeSelected() {
        ArrayList<RadioByTypeBean> saveList = new ArrayList<RadioByTypeBean>();
        for (int i = 0; i < radioList.size(); i++) {
            RadioByTypeBean bean = radioList.get(i);
            if (!bean.mIsSelect) {
                saveList.add(bean);
            }
        }

        radioList.clear();
        radioList.addAll(saveList);
        adapter.notifyDataSetChanged();

        // Same file and key that loadCollection reads.
        SPUtils.put(getActivity(), "set_data", "radio_collection", JsonUtils2.toJson(saveList));
    }
    private void loadCollection() {
        // When nothing is stored, the empty default leads to the toast below.
        String json = (String) SPUtils.get(getActivity(), "set_data", "radio_collection", "");
        if (!TextUtils.isEmpty(json)) {
            ArrayList<RadioByTypeBean> list = JsonUtils2.fromJson(json, new TypeToken<ArrayList<RadioByTypeBean>>() {});
            // A value that fails to parse is treated as an empty list.
            if (list == null) {
                list = new ArrayList<RadioByTypeBean>();
            }
            radioList.addAll(list);
            adapter.notifyDataSetChanged();
            // Also covers a stored but empty list, such as after deleting every station.
            if (radioList.size() == 0) {
                ToastUtils.showLongToast(getApplicationContext(), "无收藏的电台");
            }
        } else {
            ToastUtils.showLongToast(getApplicationContext(), "无收藏的电台");
        }
    }

    private void setupActionBar() {
        setTitle("收藏");
        MenuBean menuBean = new MenuBean();
        menuBean.setTitle("编辑收藏");
        setMenuItems(menuBean);
        getTitleBar().setOnMenuClickListener(new ActionMenuHelper.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int id) {
                // Toggles edit mode; leaving it through the menu also clears all selections via
                // exitEditMode.
                editMode = !editMode;
                MenuBean newMenuBean = new MenuBean();
                newMenuBean.setTitle(editMode ? "取消编辑" : "编辑收藏");
                getTitleBar().updateMenu(newMenuBean);

                adapter.notifyDataSetChanged();
                selectAllButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
                deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
                if (!editMode) {
                    exitEditMode();
                }
            }
        });
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the navigation button only leaves edit mode instead of closing the
                // screen.
                if (editMode) {
                    exitEditMode();
                } else {
                    finish();
                }
            }
        });
    }
    /**
     * Resets the menu title, selections and button visibility in one place; called from the menu,
     * the navigation button and the back key.
     */
    public void exitEditMode() {
        editMode = false;
        MenuBean newMenuBean = new MenuBean();
        newMenuBean.setTitle("编辑收藏");
        getTitleBar().updateMenu(newMenuBean);

        for (int i = 0; i < radioList.size(); i++) {
            radioList.get(i).mIsSelect = false;
        }
        adapter.notifyDataSetChanged();
        selectAllButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press while editing only leaves edit mode and is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && editMode) {
            exitEditMode();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        bindBackButton();
        setContentView(R.layout.activity_radio_collection);

        ListView mListView = (ListView) findViewById(R.id.include_listview);
        selectAllButton = (Button) findViewById(R.id.selectall);
        deleteButton = (Button) findViewById(R.id.deleteSelect);

        // The adapter must exist before loadCollection, which notifies it of the loaded rows.
        adapter = new RadioAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        loadCollection();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               removeSelected();
            }
        });

        // Selects every row but keeps edit mode; the buttons are only visible while editing
        // anyway.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < radioList.size(); i++) {
                    radioList.get(i).mIsSelect = true;
                }
                adapter.notifyDataSetChanged();
            }
        });

        // A long press enters edit mode with the pressed row already selected. Returning true
        // stops a normal click from following.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MenuBean newMenuBean = new MenuBean();
                newMenuBean.setTitle("取消编辑");
                getTitleBar().updateMenu(newMenuBean);

                editMode = true;
                radioList.get(position).mIsSelect = true;
                adapter.notifyDataSetChanged();

                selectAllButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);

                return true;
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a row tap does nothing; selection changes only through the checkbox.
        if (!editMode) {
            Intent intent = new Intent(this, AudioPlayerActivity.class);
            startActivity(intent);

            // Every saved station goes into the playlist, which starts at the tapped position.
            // Each item's category carries the full bean as JSON.
            ArrayList<ChannelSubItem> audioBeanList = new ArrayList<>();
            for (int i = 0; i < radioList.size(); i++) {
                ChannelSubItem item = new ChannelSubItem();
                item.setLink(radioList.get(i).Url);
                item.setTitle(radioList.get(i).Name);

                item.setVisible(true);
                item.setSelected(true);

                item.setCategory(JsonUtils2.toJson(radioList.get(i)));

                audioBeanList.add(item);

            }
            PlaybackController.getInstance().playListAt(getApplicationContext(), audioBeanList, position);
        }
    }
    class RadioAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return radioList.size();
        }
        @Override
        public Object getItem(int position) {
            return radioList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_radio_collection, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.radio_title);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_radio_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Edit mode shows the checkbox instead of the title text, and both carry the station
            // name.
            holder.titleView.setVisibility(editMode ? View.GONE : View.VISIBLE);

            holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.titleView.setText(radioList.get(position).Name);
            holder.checkBox.setText(radioList.get(position).Name);
            holder.checkBox.setChecked(radioList.get(position).mIsSelect);
            // The listener is replaced on each bind, so a recycled row flips the flag of its
            // current position. No refresh is needed because the checkbox already shows the new
            // state.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioList.get(position).mIsSelect = !radioList.get(position).mIsSelect;
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            CheckBox checkBox;
        }
    }
}
