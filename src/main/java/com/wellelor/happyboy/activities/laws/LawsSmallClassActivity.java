/*
 * Lists the subcategories of one law category, named by the "intent_largeclass" extra, and opens
 * the title list for a chosen subcategory. onCreate sends GetFaLvFaGuiSmallClass with that name as
 * LargeClass. onSuccess parses the "List" text into LawsSmallClass and shows its names. A tap
 * passes the id and the name from the same position to LawsTitleActivity.
 */
package com.wellelor.happyboy.activities.laws;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import app.data.LawsSmallClass;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 显示小类
 */
public class LawsSmallClassActivity extends OnLineBaseActivity implements SoapCallback {
    /**
     * Set only from the intent. When it is absent, no request is sent and the screen stays empty.
     */
    private String largeClassName = null;
    /**
     * Holds two parallel lists, ids and names, that share positions with the rows on screen.
     */
    private LawsSmallClass smallClassData;
    private SoapRetryTask soapTask;
    private ListView listView;

    @Override
    public void handleItemClick(AdapterView<?> par, View view, int pos, long id) {
        // Taps before a successful reply do nothing.
        if (smallClassData == null)
            return;
        listView.setSelection(pos);
        Intent intent = new Intent(this, LawsTitleActivity.class);
        // Id and name are taken at the same pos. LawsTitleActivity needs both, and it returns
        // early if either is missing.
        intent.putExtra("intent_small_class_id", smallClassData.getSmallClassIds().get(pos));
        intent.putExtra("intent_small_class", smallClassData.getSmallClasses().get(pos));
        startActivity(intent);
    }

    @Override
    public void initView() {
        setContentView(R.layout.include_list);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onSuccess(SoapObject result) {
        String list = result.getProperty("List").toString();
        SourceXmlPullParser parser = new SourceXmlPullParser(LawsSmallClassActivity.this);
        smallClassData = parser.lawsSmallClassParse(list);
        // A null parse leaves the list as it was.
        if (smallClassData != null) {
            showSmallClasses(smallClassData.getSmallClasses());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            largeClassName = intent.getStringExtra("intent_largeclass");
        }
        if (largeClassName == null) {
            // Leaves before setTitle and before any request, so soapTask stays null and onDestroy
            // skips the cancel.
            return;
        }
        setTitle(largeClassName);
        soapTask = new SoapRetryTask(this, this);
        SoapObject rpc = soapTask.newRequest("GetFaLvFaGuiSmallClass");
        rpc.addProperty("License", "YOUR_LICENSE_KEY");
        // The category's display name itself is the request key; no separate id is sent.
        rpc.addProperty("LargeClass", largeClassName);
        soapTask.execute(rpc);
    }

    @Override
    protected void onDestroy() {
        if (soapTask != null) {
            soapTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onMenuItemSelected(int itemId) {

    }

    public void showSmallClasses(List<String> classes) {
        if (classes != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    LawsSmallClassActivity.this, R.layout.include_textview, classes);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onFailure(String msg) {
        // The toast is all that happens; smallClassData stays null and the list stays empty.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

}
