/*
 * Runs one of three lookups chosen by the "intent_type" extra: "phone", "IDcard" or
 * "xinhua_zidian". initFromIntent sets the title, hint and keyboard type for that mode. The search
 * button and a released Enter or Search key both lead to searchOnClick, which trims the input and
 * then either sends a SOAP query through SoapRetryTask or, for "xinhua_zidian", opens
 * ReaderActivity. The task reports back through onSuccess or onFailure, and both end in
 * showResultDialog or a toast. searchInput must already be assigned in initView before
 * initFromIntent runs, because initFromIntent changes that view.
 */
package com.wellelor.happyboy.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import app.data.ValueHolder;

public class PhoneAndIdCardAndZidianActivity extends OnLineBaseActivity
        implements SoapCallback {

    private EditText searchInput;
    private Button searchButton;
    /**
     * Mode string taken from the intent. It stays null when there is no intent or extra, and then
     * searchOnClick does nothing after its empty check.
     */
    private String searchType;
    /**
     * Holds only the most recent task, because querySoap replaces it on each search; onDestroy
     * cancels that one.
     */
    private SoapRetryTask soapTask;

    /**
     * 获取启动当前Activity传递过来的Intent参数
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing or unknown type matches none of the branches below, so the view keeps its
        // layout defaults. The dictionary mode also keeps the default input type.
        searchType = intent.getStringExtra("intent_type");
        if ("phone".equals(searchType)) {
            setTitle(R.string.str_sjgs);
            searchInput.setHint(R.string.str_sjgs_hint);
            searchInput.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if ("IDcard".equals(searchType)) {
            setTitle(R.string.str_sfzcx);
            searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            searchInput.setHint(R.string.str_sfzcx_hint);
        } else if ("xinhua_zidian".equals(searchType)) {
            setTitle(R.string.str_xhzd);
            searchInput.setHint(R.string.str_xhzd_hint);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it writes to searchInput, which initView must have
        // assigned first.
        initFromIntent();
    }

    @Override
    public void initView() {
        // 设置布局文件
        setContentView(R.layout.include_search_bar);
        // 进行初始化
        searchInput = (EditText) findViewById(R.id.include_search_edit);
        searchButton = (Button) findViewById(R.id.include_search_btn);
        searchButton.setText(getString(R.string.find));

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_ENTER:
                        // Both key down and key up reach this listener, so acting only on
                        // ACTION_UP starts one search per press. Returning false leaves the event
                        // unconsumed.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            searchOnClick(v);
                        }
                        break;
                }
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOnClick(v);
            }
        });
    }

    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    public void onMenuItemSelected(int featureId) {
    }

    /**
     * Builds a fresh task for each call and sends the shortened query as the Content property of
     * the named SOAP method. The reply arrives in onSuccess or onFailure on this activity.
     */
    public void querySoap(String method, String value) {
        // 查询数据
        soapTask = new SoapRetryTask(this, this);
        SoapObject soapObject = soapTask.newRequest(method);
        soapObject.addProperty("License", "YOUR_LICENSE_KEY");
        soapObject.addProperty("Content", value);
        soapTask.execute(soapObject);
    }

    public void showResultDialog(final String message) {
        // A null message shows nothing. An empty one shows the no-result text instead, and the
        // copy button copies that same text.
        if (message == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                PhoneAndIdCardAndZidianActivity.this);
        builder.setTitle(R.string.str_search_result);
        builder.setMessage("".equals(message) ? getString(R.string.str_nope_result) : message);
        // No listener is set, so this button only closes the dialog.
        builder.setPositiveButton(R.string.dialog_commit,null);
        builder.setNegativeButton(R.string.str_copy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, "".equals(message) ? getString(R.string.str_nope_result) : message));
            }
        });
        builder.create().show();
    }

    @Override
    public void onFailure(String message) {
        // The failure text is compared with the no-data string resource. That case is shown as an
        // empty result dialog rather than a toast.
        if (getResources().getString(R.string.str_nope_data).equals(message)) {
            showResultDialog("");
        } else {
            Toast.makeText(PhoneAndIdCardAndZidianActivity.this, message,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onSuccess(SoapObject result) {
        // The reply's List property holds XML text, which phoneAndIDParse turns into one value. A
        // null holder shows no dialog.
        String xml = result.getProperty("List").toString();
        SourceXmlPullParser sourceParser = new SourceXmlPullParser(
                PhoneAndIdCardAndZidianActivity.this);
        ValueHolder valueHolder = sourceParser.phoneAndIDParse(xml);
        if (valueHolder != null) {
            showResultDialog(valueHolder.getValue());
        }
    }

    @Override
    protected void onDestroy() {
        if (soapTask != null) {
            soapTask.cancel(true);
        }
        super.onDestroy();
    }

    public void searchOnClick(View view) {
        String queryString = searchInput.getText().toString();
        String query = queryString.trim();
        // Input that is blank after trimming is ignored without any message.
        if ("".equals(query)) {
            return;
        }
        if ("phone".equals(searchType)) {
            // Only the first seven characters are sent, so "13812345678" becomes "1381234".
            // Shorter input only shows a toast.
            if (query.length() >= 7) {
                query = query.substring(0, 7);
                querySoap("LaiDianGuiShuDi", query);
            } else {
                Toast.makeText(PhoneAndIdCardAndZidianActivity.this,
                        R.string.str_unvalid_phone, Toast.LENGTH_SHORT).show();
            }
        } else if ("IDcard".equals(searchType)) {
            // Only the first six characters are sent, so "110101199001011234" becomes "110101".
            if (query.length() >= 6) {
                query = query.substring(0, 6);
                querySoap("ShenFenZheng", query);
            } else {
                Toast.makeText(PhoneAndIdCardAndZidianActivity.this,
                        R.string.str_unvalid_idcard, Toast.LENGTH_SHORT).show();
            }
        } else if ("xinhua_zidian".equals(searchType)) {
            // The dictionary mode makes no SOAP call here. It hands the whole trimmed query to
            // ReaderActivity with source flag 4, without any length check.
            Intent intent = new Intent(PhoneAndIdCardAndZidianActivity.this,
                    ReaderActivity.class);
            intent.putExtra("source_flag", 4);
            intent.putExtra("intent_id", query);
            startActivity(intent);
        }
    }

}
