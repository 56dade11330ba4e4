/*
 * Lists the top-level law categories returned by a SOAP service, and lets the user open one
 * category or run a keyword search. onCreate sends a single GetFaLvFaGuiLargeClass request.
 * onSuccess parses the reply's "List" text into LargeClassData and binds its names to the list.
 * Tapping a row passes that row's name to LawsSmallClassActivity as "intent_largeclass". The
 * search button, or the Enter or Search key in the text box, passes any non-empty text to
 * LawsTitleActivity as "Search".
 */
package com.wellelor.happyboy.activities.laws;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import app.data.LargeClassData;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 显示大类
 */
public class LawsLargeClassActivity extends OnLineBaseActivity implements SoapCallback {

    /**
     * Stays null until a reply parses; until then handleItemClick ignores taps.
     */
    private LargeClassData largeClassData;
    private SoapRetryTask soapTask;
    private ListView listView;
    private EditText searchEdit;

    @Override
    public void handleItemClick(AdapterView<?> par, View view, int pos, long id) {
        if (largeClassData == null)
            return;
        // Keeps the tapped row in view so it is still shown on return from the next screen.
        listView.setSelection(pos);
        Intent intent = new Intent(this, LawsSmallClassActivity.class);
        // The adapter was built from this same getLargeClassNames list, so positions line up:
        // tapping the third row (pos 2) sends the name at index 2.
        intent.putExtra("intent_largeclass", largeClassData.getLargeClassNames().get(pos));
        startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle(R.string.str_laws);
        setContentView(R.layout.include_search_list);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
        searchEdit = (EditText) findViewById(R.id.include_search_edit);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_ENTER:
                        // Both a key press and its release reach this listener, so reacting only
                        // to ACTION_DOWN starts one search per press, not two.
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                            startSearch();
                }
                // Returning false leaves the key unconsumed, so the EditText still gets its normal
                // handling of it.
                return false;
            }
        });
        Button searchButton = (Button) findViewById(R.id.include_search_btn);
        searchButton.setText(R.string.find);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
    }

    private void startSearch() {
        // Only an exactly empty box is rejected; text made only of spaces still opens a search.
        if ("".equals(searchEdit.getText().toString()))
            return;
        Intent intent = new Intent(this, LawsTitleActivity.class);
        intent.putExtra("Search", searchEdit.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onSuccess(SoapObject result) {
        // The reply's "List" property is passed to the parser as a string.
        String list = result.getProperty("List").toString();
        SourceXmlPullParser parser = new SourceXmlPullParser(LawsLargeClassActivity.this);
        largeClassData = parser.LargeClassParse(list);
        // If parsing yields null, the list keeps whatever it showed before, which on first load is
        // nothing.
        if (largeClassData != null) {
            showLargeClasses(largeClassData.getLargeClassNames());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The class list is requested once, here. The reply comes back through onSuccess or onFailure
        // on this activity.
        soapTask = new SoapRetryTask(this, this);
        SoapObject rpc = soapTask.newRequest("GetFaLvFaGuiLargeClass");
        rpc.addProperty("License", "YOUR_LICENSE_KEY");
        soapTask.execute(rpc);
    }

    @Override
    protected void onDestroy() {
        if (soapTask != null) {
            // Stops the pending class-list request when the screen goes away.
            soapTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onMenuItemSelected(int itemId) {

    }

    public void showLargeClasses(List<String> classes) {
        if (classes != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    LawsLargeClassActivity.this, R.layout.include_textview, classes);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onFailure(String msg) {
        // After a failure largeClassData stays null, so the list stays empty and taps are ignored.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the same search as the search button and the Enter key.
     */
    public void searchOnClick(View v) {
        startSearch();
    }

}
