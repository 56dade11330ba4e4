/*
 * Offers a multi-select screen for deleting either books or bookmarks, whose names arrive as a
 * string array in the intent; the flag extra picks which. Each row's checked state lives in the
 * adapter's checkedStates map keyed by position, and selectedNames mirrors the checked names so
 * the tip label can show the count. The select-all, inverse and cancel buttons rewrite both and
 * refresh the list. The delete button removes every checked entry, from the database and for books
 * also from files, then finishes. onCreate also clears the reader context held statically by
 * LocalBookReadActivity.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.database.BookDatabase;

import app.reader.BookmarkHelper;

import app.storage.BookPaths;

public class DeleteActivity extends BaseActivity {
    TextView tipView = null;
    ListView listView = null;
    Button selectAllButton = null;
    Button inverseButton = null;
    Button cancelButton = null;
    Button deleteButton = null;
    /**
     * Row i of the list always shows names[i], so positions double as indexes into this array.
     */
    String[] names;
    BookDatabase dbHelper;
    /**
     * 0 means names holds book names; any other value means bookmark names.
     */
    int mode = 0;
    /**
     * Position to pre-check from the index extra; -1 means none. Read by initCheckedStates and the
     * initial count label.
     */
    int index = -1;
    /**
     * Rebuilt or edited by each handler; its size is what the tip label shows.
     */
    ArrayList<String> selectedNames = null;

    private CheckableListAdapter adapter;
    private List<HashMap<String, Object>> items = null;

    /**
     * Deletes by the value BookmarkHelper.getBookId returns, then by name. Any exception is
     * printed and swallowed, so a batch delete keeps going.
     */
    private void removeBook(String bookName) {
        try {
            dbHelper.deleteBook(BookmarkHelper.getBookId(dbHelper, bookName));
            dbHelper.deleteBookByName(bookName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one map per path with its name and an unchecked flag. The adapter shares this list,
     * so row i always matches names[i].
     */
    public void initList() {
        items = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_tv", names[i]);
            map.put("item_cb", false);
            items.add(map);

            // Only the first key, item_tv, is read back in getView, as the checkbox label; checked
            // state comes from checkedStates, not from item_cb.
            adapter = new CheckableListAdapter(this, items, R.layout.delete_listviewitem, new String[]{"item_tv", "item_cb"},
                    new int[]{R.id.item_cb});
            listView.setAdapter(adapter);
            // If names is empty the loop body never runs, leaving adapter and selectedNames null.
            selectedNames = new ArrayList<String>();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tag is the CheckBoxHolder that getView sets on every row it returns.
                    CheckBoxHolder holder = (CheckBoxHolder) view.getTag();
                    holder.checkBox.toggle();
                    // The row state is stored by position, then selectedNames is rebuilt from all
                    // checked rows.
                    adapter.checkedStates.put(position, holder.checkBox.isChecked());
                    selectedNames.clear();
                    for (int i = 0; i < items.size(); i++) {
                        // Boolean.TRUE.equals treats a missing position as unchecked instead of
                        // failing on unboxing.
                        if (Boolean.TRUE.equals(adapter.checkedStates.get(i))) {
                            selectedNames.add(names[i]);
                        }
                    }
                    tipView.setText("已选中" + selectedNames.size() + "项");
                }
            });


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_activity);
        setTitle("管理");
        Intent intent = getIntent();
        // 0 or absent selects book names from books; any other value selects bookmark names from
        // marks.
        mode = intent.getIntExtra("flag", 0);
        if (mode == 0) {
            names = getIntent().getStringArrayExtra("books");
        } else {
            names = getIntent().getStringArrayExtra("marks");
        }
        index = getIntent().getIntExtra("index", -1);
        dbHelper = new BookDatabase(this);
        tipView = (TextView) findViewById(R.id.tv);
        listView = (ListView) findViewById(R.id.include_listview);
        // Starts at 1 when a row was pre-selected through index, otherwise at 0.
        tipView.setText("已选中" + ((index != -1) ? 1 : 0) + "项");
        selectAllButton = (Button) findViewById(R.id.selectall);
        inverseButton = (Button) findViewById(R.id.inverseselect);
        cancelButton = (Button) findViewById(R.id.cancel);
        deleteButton = (Button) findViewById(R.id.delete);
        // Must follow setting names, index and listView: initCheckedStates reads index and the
        // rows come from names.
        initList();
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When names is empty initList never created the adapter, so this guard returns
                // before it is used; the other buttons repeat the same check.
                if ((items.isEmpty() || items == null) && names.length == 0) {
                    return;
                }
                // Select all checks every row and rebuilds selectedNames from scratch.
                selectedNames = new ArrayList<String>();
                for (int i = 0; i < items.size(); i++) {
                    adapter.checkedStates.put(i, true);
                    selectedNames.add(names[i]);
                }
                adapter.notifyDataSetChanged();
                tipView.setText("已选中" + selectedNames.size() + "项");
            }
        });
        inverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((items.isEmpty() || items == null) && names.length == 0) {
                    return;
                }
                // Flips every row: newly checked names are added to selectedNames and newly
                // unchecked ones are removed.
                for (int i = 0; i < items.size(); i++) {
                    // Unboxing is safe here because initCheckedStates stores a value for every
                    // position from 0 to size minus 1.
                    if (!adapter.checkedStates.get(i)) {
                        adapter.checkedStates.put(i, true);
                        selectedNames.add(names[i]);
                    } else {
                        adapter.checkedStates.put(i, false);
                        // remove drops the first equal string, so with duplicate names it may take
                        // another row's entry, though the count stays right.
                        selectedNames.remove(names[i]);
                    }
                }
                adapter.notifyDataSetChanged();
                tipView.setText("已选中" + selectedNames.size() + "项");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((items.isEmpty() || items == null) && names.length == 0) {
                    return;
                }
                // Only rows that are checked are touched, and each is unchecked and its name
                // removed from selectedNames.
                for (int i = 0; i < items.size(); i++) {
                    if (adapter.checkedStates.get(i)) {
                        adapter.checkedStates.put(i, false);
                        selectedNames.remove(names[i]);
                    }
                }
                adapter.notifyDataSetChanged();
                tipView.setText("已选中" + selectedNames.size() + "项");
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((items.isEmpty() || items == null) && names.length == 0) {
                    return;
                }
                // Deletes every checked row. A book also loses its auto data, a UMD side file and
                // its converted copy. Bookmarks are deleted by name.
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    if (adapter.checkedStates.get(i)) {
                        if (mode == 0) {
                            removeBook(names[i]);
                            BookmarkHelper.clearAutoData(DeleteActivity.this, names[i]);
                            // UMD books also have a file under the base path, named without the last three characters
                            if (names[i].contains(".umd")) {
                                // For a name such as a.umd the side file is basePath + a., the
                                // name minus its last three characters; any name containing .umd
                                // qualifies, not only those ending in it.
                                String umdSideFile = BookPaths.basePath + names[i].substring(0, names[i].length() - 3);
                                File file = new File(umdSideFile);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            BookmarkHelper.deleteConvertedBook(names[i]);
                        } else {
                            dbHelper.deleteBookMarkByName(names[i]);
                        }
                    }

                }
                // items and names are left as they were; the screen closes right after the loop.
                adapter.notifyDataSetChanged();
                finish();
            }
        });


        // Runs on every creation of this screen, before any deletion: the static context is
        // cleared and then dropped.
        TxtReaderContext readerContext = LocalBookReadActivity.readerContext;
        if (readerContext != null) {
            readerContext.clear();
            LocalBookReadActivity.readerContext = null;
        }

    }


    /**
     * Row labels come from the shared items list; checkedStates is the only record of which rows
     * are ticked and is public so the activity's handlers can edit it directly.
     */
    public class CheckableListAdapter extends BaseAdapter {

        public HashMap<Integer, Boolean> checkedStates;
        private Context context = null;
        private LayoutInflater inflater = null;
        private String[] keys = null;
        private String label = null;
        private int[] viewIds = null;
        private List<HashMap<String, Object>> items;

        public CheckableListAdapter(Context context,
                                    List<HashMap<String, Object>> items, int resource,
                                    String[] keys, int[] viewIds) {
            this.context = context;
            this.items = items;
            this.keys = new String[keys.length];
            this.viewIds = new int[viewIds.length];
            System.arraycopy(keys, 0, this.keys, 0, keys.length);
            System.arraycopy(viewIds, 0, this.viewIds, 0, viewIds.length);
            inflater = LayoutInflater.from(context);
            initCheckedStates();
        }

        /**
         * Every position starts unchecked except index; with index 2, only position 2 is true.
         */
        public void initCheckedStates() {
            checkedStates = new HashMap<Integer, Boolean>();

            for (int i = 0; i < items.size(); i++) {
                checkedStates.put(i, i == index);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh holder is created and set as the tag on every call, so the tag always refers
            // to the checkbox of the view being returned.
            CheckBoxHolder holder = new CheckBoxHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.delete_listviewitem, null);
            }
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(holder);
            HashMap<String, Object> itemMap = items.get(position);
            if (itemMap != null) {
                label = (String) itemMap.get(keys[0]);
                holder.checkBox.setText(label);
                holder.checkBox
                        .setChecked(checkedStates.get(position));
            }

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
            return 0;
        }
    }

    /**
     * Carries a row's checkbox from getView to the item click listener through the view tag.
     */
    public class CheckBoxHolder {

        public CheckBox checkBox = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after closing keeps a second onDestroy path from closing it again.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }

    }

    @Override
    public void onMenuItemSelected(int i) {

    }
}
