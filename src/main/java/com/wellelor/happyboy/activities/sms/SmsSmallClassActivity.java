/*
 * Second level of the SMS browser. It reads intent_large_class, requests GetSmsSmallClass for it,
 * parses the List property into LawsSmallClass and lists the small-class names. Tapping a name
 * opens SmsContentActivity with intent_small_class. Without the extra, no request is made and the
 * list stays empty.
 */
package com.wellelor.happyboy.activities.sms;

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
 * 经典短信小类显示
 *
 */
public class SmsSmallClassActivity extends OnLineBaseActivity
                                        implements SoapCallback {
    
    private ListView listView;
	private LawsSmallClass data;
	private SoapRetryTask task;
	private String largeClass = null;
    
    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before the reply has been parsed are ignored.
        if (data == null) {
            return;
        }
        listView.setSelection(position);
        Intent intent = new Intent(SmsSmallClassActivity.this,
                SmsContentActivity.class);
        // position indexes getSmallClasses(), the list the adapter shows.
        intent.putExtra("intent_small_class", data.getSmallClasses().get(position));
        startActivity(intent);
    }

    @Override
    public void onMenuItemSelected(int featureId) {
        
    }

    @Override
    public void initView() {
        setContentView(R.layout.include_list);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onSuccess(SoapObject resultObject) {
        String list = resultObject.getProperty("List").toString();
        SourceXmlPullParser parser = new SourceXmlPullParser(this);
        data = parser.lawsSmallClassParse(list);
        // A null parse leaves the list as it was.
        if (data != null) {
            showList(data.getSmallClasses());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            largeClass = intent.getStringExtra("intent_large_class");
        }
        
        // Without a large class there is nothing to query, so the screen stays blank.
        if (largeClass == null) {
            return;
        }
        
    	setTitle(largeClass);
        
    	task = new SoapRetryTask(this, this);
        SoapObject request = task.newRequest("GetSmsSmallClass");
        request.addProperty("License", "YOUR_SERVICE_LICENSE");
        request.addProperty("LargeClass", largeClass);
        task.execute(request);
    }

    @Override
    protected void onDestroy() {
        // Cancels the request if it is still pending when the screen goes away.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onFailure(String message) {
        // A failure only shows a toast; the request is not repeated here.
        Toast.makeText(SmsSmallClassActivity.this, message, Toast.LENGTH_LONG).show();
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

}
