/*
 * Top level of the SMS browser. On creation it requests GetSmsLargeClass, parses the List property
 * into LargeClassData and lists its names. Tapping a name opens SmsSmallClassActivity with
 * intent_large_class. Text in the search box, sent by the enter or search key or by the button,
 * opens SmsContentActivity in search mode with intent_search_name.
 */
package com.wellelor.happyboy.activities.sms;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
 * 经典短信大类显示
 *
 */
public class SmsLargeClassActivity extends OnLineBaseActivity
                                        implements SoapCallback {
    
    private ListView listView;
	private LargeClassData data;
	private SoapRetryTask task;
    private EditText searchEdit;
    
    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // data is null until the first successful reply, so early taps do nothing.
        if (data == null) {
            return;
        }
        Intent intent = new Intent(SmsLargeClassActivity.this,
                SmsSmallClassActivity.class);
        // position indexes getNames(), the same list shown by the adapter.
        intent.putExtra("intent_large_class", data.getNames().get(position));
        startActivity(intent);
    }

    @Override
    public void onMenuItemSelected(int featureId) {
        
    }

    @Override
    public void initView() {
        setTitle(R.string.str_sms);
        setContentView(R.layout.include_search_list);
        searchEdit = (EditText)findViewById(R.id.include_search_edit);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key release keeps one press from searching twice; returning false
                // lets the EditText handle the key as well.
                if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode ==KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    searchOnClick(v);
                }
                return false;
            } 
        });
        Button btn = (Button) findViewById(R.id.include_search_btn);
        btn.setText(R.string.find);
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                searchOnClick(v);
            }
        });
    }

    @Override
    public void onSuccess(SoapObject resultObject) {
        String list = resultObject.getProperty("List").toString();
        SourceXmlPullParser parser = new SourceXmlPullParser(this);
        // A null parse leaves the list as it was.
        data = parser.LargeClassParse(list);
        if (data != null) {
            showList(data.getNames());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category list is requested once per creation, with no retry here beyond what
        // SoapRetryTask does.
        task = new SoapRetryTask(this, this);
        SoapObject request = task.newRequest("GetSmsLargeClass");
        request.addProperty("License", "YOUR_SERVICE_LICENSE");
        task.execute(request);
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onFailure(String message) {
        // A failure only shows a toast; the list stays empty until the activity is recreated.
        Toast.makeText(SmsLargeClassActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示列表内容
     */
    public void showList(List<String> data) {
        if (data != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.include_textview, data);
            listView.setAdapter(adapter);
        }
    }
	
	public void searchOnClick(View v) {
        // Input is trimmed, so whitespace-only text starts no search and "  love " searches for
        // "love".
        String content = searchEdit.getText().toString().trim();
        if ("".equals(content)) {
            return;
        }
        Intent intent = new Intent(SmsLargeClassActivity.this,
                SmsContentActivity.class);
        intent.putExtra("intent_search_name", content);
        startActivity(intent);
    }

}
