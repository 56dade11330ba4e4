/*
 * Looks up a list of entries for a chosen month and day through a "LiShiJinTian" SOAP request and
 * shows their titles in a list. The month and day come from two edit fields, which are filled from
 * today's date on start or from picker dialogs; a today button also queries at once. calendarType
 * is read from the "state" intent extra. It decides whether the date is taken as plain Gregorian
 * numbers (65281, the default) or converted with DateUtils.toLunarDate into month and day names,
 * and it also sets the keyboard type in onResume. Parsing is keyed by the class name. Tapping a
 * row opens ReaderActivity with the id that PublicModel holds under that same key at the row's
 * position.
 */
package com.wellelor.happyboy.activities.kepu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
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
import com.wellelor.happyboy.activities.ReaderActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import app.calendar.DateUtils;
import app.calendar.NumberUtils;
import app.calendar.PadUtils;
import app.calendar.PickerLists;
import app.data.PublicModel;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;
import app.util.ControlKeyBroadcaster;

import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class LiShiJinTianActivity extends OnLineBaseActivity implements SoapCallback, View.OnClickListener {

    /**
     * Only the most recent request task is kept, so onDestroy can cancel only that one.
     */
    private SoapRetryTask soapTask;
    private ListView listView;

    private EditText monthEdit;
    private EditText dayEdit;

    private Button monthButton;
    private Button dayButton;
    private Button queryButton;

    /**
     * Date parts shared by setDefaultDate, the pickers and validateAndQuery. All are strings, and
     * outside the default calendar type they may hold names rather than digits.
     */
    private String year;
    private String month;
    private String day;
    private String hour;

    String lastQuery = "";

    /**
     * Message 1 is posted 300 ms after ReaderActivity is opened; it calls
     * ControlKeyBroadcaster.speak with empty text and 0.
     */
    Handler speechHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ControlKeyBroadcaster.speak(LiShiJinTianActivity.this, "", 0);
            }
        }
    };
    /**
     * 当前日期计算方式
     */
    private int calendarType = 65281;

    @Override
    public void initView() {
        setTitle(R.string.history_day);
        setContentView(R.layout.activity_query);
        listView = (ListView) findViewById(R.id.public_listview);
        listView.setOnItemClickListener(this);
    }

    /**
     * Each call builds a fresh task that replaces soapTask, and the query string goes in the
     * Content property.
     */
    public void querySoap(String query) {
        soapTask = new SoapRetryTask(this, this);
        SoapObject soap = soapTask.newRequest("LiShiJinTian");
        soap.addProperty("License", "YOUR_LICENSE_KEY");
        soap.addProperty("Content", query);
        soapTask.execute(soap);
    }

    @Override
    public void onSuccess(SoapObject result) {
        // The "List" property carries XML that the parser turns into titles.
        String xml = result.getProperty("List").toString();
        Log.e("NewsBaseActivity", xml);
        SourceXmlPullParser parser = new SourceXmlPullParser(this);
        // This class-name key is the same one handleItemClick uses to fetch ids.
        showResults(parser.lishijingtianParse(xml, getClass().getName()).getTitles());
    }

    @Override
    protected void onDestroy() {
        if (soapTask != null) {
            // Cancels the latest request when the screen is destroyed.
            soapTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Moves the caret to the end of the text on every focus change, whether focus is gained or
     * lost.
     */
    private View.OnFocusChangeListener cursorToEnd = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ((EditText) v).setSelection(((EditText) v).getText().length());
        }
    };

    /**
     * Reads both fields, checks them, normalises them into a key and sends the query. Early exits
     * show a toast and return 2 (empty month), 3 (empty day), 5 (bad month) or 6 (bad day); the
     * path that reaches querySoap returns -1. Exceptions are not caught here but in onClick.
     */
    private int validateAndQuery() {
        month = monthEdit.getText().toString().trim();
        day = dayEdit.getText().toString().trim();
        if (TextUtils.isEmpty(month)) {
            Toast.makeText(this, "请输入月", Toast.LENGTH_SHORT).show();
            return 2;
        }
        if (TextUtils.isEmpty(day)) {
            Toast.makeText(this, "请输入日", Toast.LENGTH_SHORT).show();
            return 3;
        }
        int monthNumber = DateUtils.monthToNumber(month);
        if (monthNumber < 1 || monthNumber > 12) {
            // A month outside 1 to 12 is still accepted when it contains 闰.
            if (!month.contains("闰")) {
                Toast.makeText(this, "您输入的月格式有误，请重新输入",
                        Toast.LENGTH_SHORT).show();
                return 5;
            }
        }
        int dayNumber = DateUtils.dayToNumber(day);
        if (dayNumber == -1) {
            Toast.makeText(this, "您输入的月格式有误，请重新输入",
                    Toast.LENGTH_SHORT).show();
            return 6;
        }
        month = PadUtils.padTwoDigits(month);
        day = PadUtils.padTwoDigits(day);
        hour = PadUtils.padTwoDigits(hour);
        int solarState = 65281;
        // Only the 65282 type converts a numeric month to its name with DateUtils.monthName; a
        // month that parses to 0 is kept as typed.
        if (calendarType != solarState) {
            if (calendarType == 65282) {
                int cmonth = NumberUtils.parseIntOrZero(month);
                if (cmonth > 0)
                    month = DateUtils.monthName(cmonth);
            }
        }
        if (day != null && day.length() == 1) {
            day = "0" + day;
        }
        // The key drops a leading zero from the month but keeps two-digit days. Month "03" and day
        // "07" give "307"; month "12" and day "25" give "1225".
        if (month != null && month.length() == 2) {
            String monthFirstStr = month.substring(0, 1);
            if (monthFirstStr.equals("0")) {
                month = month.substring(1);
            }
        }
        String query = month + day;
        if (!TextUtils.isEmpty(query)) {
            querySoap(query);
        }

        return -1;
    }

    /**
     * Missing extras keep the default type 65281. setDefaultDate writes into the edit fields, so
     * bindViews must run first.
     */
    private void readIntentState() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            calendarType = extras.getInt("state", 65281);
        }
        setDefaultDate();
    }

    private void bindViews() {
        findViewById(R.id.query_button_today).setOnClickListener(this);
        monthEdit = (EditText) findViewById(R.id.query_edit_m);
        dayEdit = (EditText) findViewById(R.id.query_edit_d);

        monthButton = (Button) findViewById(R.id.query_button_m);
        dayButton = (Button) findViewById(R.id.query_button_d);
        queryButton = (Button) findViewById(R.id.query_button);

        monthButton.setOnClickListener(this);
        dayButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        monthEdit.setOnFocusChangeListener(cursorToEnd);
        dayEdit.setOnFocusChangeListener(cursorToEnd);

    }

    private void setDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        // The 65281 type takes the Gregorian fields directly; Calendar.MONTH is zero-based, hence
        // the +1.
        if (calendarType == 65281) {
            year = String.valueOf(calendar.get(Calendar.YEAR));
            month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            day = String.valueOf(calendar.get(Calendar.DATE));
            hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));

        } else {
            String cnStr = DateUtils.toLunarDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE));
            // Expects a dash-separated year-month-day string and reads indexes 0 to 2 of it.
            String[] cnArray = cnStr.split("-");
            year = cnArray[0];
            month = DateUtils.monthName(NumberUtils.parseIntOrZero(cnArray[1]));
            day = DateUtils.dayName(NumberUtils.parseIntOrZero(cnArray[2]));
            hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        }

        monthEdit.setText(month);
        dayEdit.setText(day);
    }

    /**
     * A null result leaves the previous list in place.
     */
    public void showResults(List<String> results) {

        if (results != null) {
            listView.setAdapter(new ArrayAdapter<String>(this,
                    R.layout.include_textview, results));
        }
    }

    @Override
    public void onFailure(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void searchOnClick(View view) {
        Toast.makeText(this, "search", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        listView.setSelection(position);
        // The id list is read at the tapped position, so it has to line up with the titles shown.
        String itemId = PublicModel.getCached(getClass().getName()).getIds().get(position);

        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra("source_flag", 3);
        intent.putExtra("intent_id", itemId);
        intent.putExtra("intent_from", "LiShiJinTian");
        startActivity(intent);

        speechHandler.sendEmptyMessageDelayed(1, 300);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == queryButton.getId()) {
            try {
                validateAndQuery();
            } catch (Exception e) {
                Toast.makeText(this, "您输入的月格式有误，请重新输入", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (view.getId() == monthButton.getId()) {
            // Pickers receive the calendar type, the year and the field to fill. The day picker
            // also gets the month text currently typed.
            PickerLists.showMonthPickerForEdit(this, calendarType, year, monthEdit);
        } else if (view.getId() == dayButton.getId()) {
            String monthText = monthEdit.getText().toString();
            PickerLists.showDayPickerForEdit(this, calendarType, year,
                    monthText, dayEdit);
        } else if (view.getId() == R.id.query_button_today) {
            // Today's key is built like validateAndQuery's but without checks or calendar
            // conversion. For example, 5 March gives "3" and "05", so the key is "305".
            Calendar calendar = Calendar.getInstance();
            String todayMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String todayDay = String.valueOf(calendar.get(Calendar.DATE));
            // 去掉月份前面的0
            if (todayMonth != null && todayMonth.length() == 2 && todayMonth.startsWith("0")) {
                todayMonth = todayMonth.substring(1);
            }
            // 如果是一位，前面补0
            if (todayDay != null && todayDay.length() == 1) {
                todayDay = "0" + todayDay;
            }
            String query = todayMonth + todayDay;
            querySoap(query);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Any exception from binding views or reading the intent is only printed, and the screen
        // stays up.
        try {
            bindViews();
            readIntentState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        // The default type gets a numeric keyboard. Other types use text input, matching the month
        // and day names that setDefaultDate fills in.
        if (calendarType == 65281) {
            monthEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            dayEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            monthEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            dayEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        super.onResume();
    }

    @Override
    public void onMenuItemSelected(int itemId) {

    }

}
