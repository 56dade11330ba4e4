/*
 * Shows income and expense statistics for one day, one month or a custom date range, fetched from
 * a SOAP service and rendered into two list views. initFromIntent reads the period kind from the
 * intent, works out the first range and calls loadStatistics. After that, the up/down buttons and
 * ViewPager swipes step to the previous or next day or month through goToPreviousPeriod and
 * goToNextPeriod. Day navigation keeps its position in currentDate. Month navigation moves the
 * shared calendar field, which monthStartTime and monthEndTime then read and adjust. The detail
 * and count checkboxes act as one switch that picks the list mode and the service Mode, and any
 * change reloads the last range.
 */
package com.wellelor.happyboy.activities.housekeeper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.housekeeper.list.FinancialListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.radio.SoapInterfaceTask;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.FinancialBean;
import com.wellelor.lib.utils.TimeUtil;

import app.util.JsonUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.ToastUtil;

/**
 * 统计界面
 */
public class FinancialActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private CheckBox detailCheckBox;
    private CheckBox countCheckBox;


    private TextView summaryText;

    private Button upButton;
    private Button downButton;

    /**
     * "type_day" and "type_month" enable stepping; any other value is handled as a custom range.
     */
    private String type; //类型
    /**
     * The day being viewed, in yyyy-MM-dd form; only day navigation uses it.
     */
    private String currentDate;//动态日期
    private String periodLabel;//查询的时间范围
    /**
     * The last range sent by loadStatistics. It is kept so that a checkbox change or a returning
     * result can rerun the same query.
     */
    private String startTime;
    private String endTime;


    private ViewPager viewPager;

    /**
     * Both pages show the same data. Two adapters are needed because the pager displays two views
     * in alternation.
     */
    private FinancialListView firstPageAdapter;
    private FinancialListView secondPageAdapter;
    /**
     * The pager reports Integer.MAX_VALUE pages, so starting at 2700 lets the user swipe backwards
     * up to 2700 times before reaching the first page.
     */
    private int currentPage = 2700;//用于ViewPager切换

    /**
     * The amount filter from the "value" extra. It is sent as AmountType and also passed to the
     * list views.
     */
    private String amountType;

    /**
     * The cursor for month navigation. It starts at the current instant, is moved by shiftMonth,
     * and has its day-of-month changed by monthStartTime and monthEndTime.
     */
    private Calendar calendar = Calendar.getInstance();
    private List<View> pageViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical);
        initViews();
        initFromIntent();
    }

    /**
     * 初始化数据
     */
    private void initFromIntent() {
        type = getIntent().getStringExtra("type");
        amountType = getIntent().getStringExtra("value");

        // Precondition: the "type" extra must be set, since equals is called on it directly.
        if (type.equals("type_day")) {
            int dayType = getIntent().getIntExtra("day_type", 0);
            // day_type 0 means today, -1 means yesterday, and any other value means two days back.
            if (dayType == 0) {
                currentDate = TimeUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
            } else if (dayType == -1) {
                // The full timestamp format is used here because that is the format shiftDate
                // parses.
                currentDate = shiftDate(TimeUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), false, 1);
            } else {
                currentDate = shiftDate(TimeUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), false, 2);
            }
            // A day query runs from 00:00:00 to 23:59:59 of currentDate.
            loadStatistics(currentDate + " 00:00:00", currentDate + " 23:59:59");
            periodLabel = currentDate;
            upButton.setText("前一天");
            downButton.setText("后一天");
        } else if (type.equals("type_month")) {
            int monthType = getIntent().getIntExtra("month_type", 0);
            // month_type 0 labels the current month straight from the clock. -1 steps the calendar
            // back once, and any other value steps it back twice, so the calendar always ends on
            // the month being shown.
            if (monthType == 0) {
                periodLabel = TimeUtil.getTime(System.currentTimeMillis(), "yyyy-MM");
            } else if (monthType == -1) {
                periodLabel = shiftMonth(false);
            } else {
                shiftMonth(false); // 回退两个月
                periodLabel = shiftMonth(false);
            }
            // Start is computed before end. monthStartTime moves the calendar to day 1, then
            // monthEndTime moves it to that month's last day, both within the month shiftMonth
            // chose.
            loadStatistics(monthStartTime(), monthEndTime());
            upButton.setText("前一月");
            downButton.setText("后一月");
        } else {
            // Custom ranges cannot step, so the buttons are hidden and the pager listener is
            // removed. Swiping then only flips between the two identical pages.
            periodLabel = "指定日期";
            upButton.setVisibility(View.GONE);
            downButton.setVisibility(View.GONE);
            viewPager.clearOnPageChangeListeners();
            // The start and end extras are used exactly as given, with the day's first and last
            // second appended.
            loadStatistics(getIntent().getStringExtra("startTime") + " 00:00:00", getIntent().getStringExtra("endTime") + " 23:59:59");
        }

        setTitle(periodLabel);
    }


    /**
     * 初始化界面
     */
    private void initViews() {
        upButton = (Button) findViewById(R.id.fm_statistical_action_up);
        downButton = (Button) findViewById(R.id.fm_statistical_action_down);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);

        countCheckBox = (CheckBox) findViewById(R.id.fm_statistical_count);
        detailCheckBox = (CheckBox) findViewById(R.id.fm_statistical_detail);
        detailCheckBox.setOnCheckedChangeListener(this);
        countCheckBox.setOnCheckedChangeListener(this);

        summaryText = (TextView) findViewById(R.id.fm_statistical_day);

        // 统计结果
        viewPager = (ViewPager) findViewById(R.id.view_pager);


        firstPageAdapter = new FinancialListView(this);
        secondPageAdapter = new FinancialListView(this);


        pageViews.add(firstPageAdapter.getView());
        pageViews.add(secondPageAdapter.getView());
        ViewAdapter pagerAdapter = new ViewAdapter();
        viewPager.setAdapter(pagerAdapter);
        // This is set before the listener is added, so the initial jump does not trigger a period
        // change.
        viewPager.setCurrentItem(currentPage);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Direction comes from comparing the new position with the previous one. A lower
                // index is a swipe back and anything else is forward; for example, moving from
                // 2700 to 2699 loads the previous period.
                if (FinancialActivity.this.currentPage > position) {
                    goToPreviousPeriod();
                } else {
                    goToNextPeriod();
                }
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    //前一下一方法//

    /**
     * 查看上一个周期
     */
    private void goToPreviousPeriod() {
        if (type.equals("type_day")) {
            // shiftDate parses a date with a time part, so 00:00:00 is appended before stepping
            // one day back.
            currentDate = shiftDate(currentDate + " 00:00:00", false, 1);
            periodLabel = currentDate;
            loadStatistics(currentDate + " 00:00:00", currentDate + " 23:59:59");
        } else {
            periodLabel = shiftMonth(false);
            loadStatistics(monthStartTime(), monthEndTime());
        }
        setTitle(periodLabel);

    }

    /**
     * 查看下一个周期
     */
    private void goToNextPeriod() {

        if (type.equals("type_day")) {
            // Dates are compared as yyyyMMdd integers, so "2024-05-07" becomes 20240507. Stepping
            // forward stops once the shown day equals today.
            int shownDay = Integer.parseInt(currentDate.replace("-", ""));
            int today = Integer.parseInt(TimeUtil.getTime(System.currentTimeMillis(), "yyyyMMdd"));
            if (shownDay == today) {
                ToastUtil.showMessage(getApplicationContext(), "已经是最后一天了");
                return;
            }
            currentDate = shiftDate(currentDate + " 00:00:00", true, 1);
            periodLabel = currentDate;
            loadStatistics(currentDate + " 00:00:00", currentDate + " 23:59:59");
        } else {
            // Calendar months are 0-based, so May 2024 gives 2024*100+4+1 = 202405. That matches
            // today's yyyyMM value when the calendar sits on the current month.
            int currentMonth = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
            int maxMonth = Integer.parseInt(TimeUtil.getTime(System.currentTimeMillis(), "yyyyMM"));
            if (currentMonth == maxMonth) {
                ToastUtil.showMessage(getApplicationContext(), "已经是最后一月了");
                return;
            }
            periodLabel = shiftMonth(true);
            loadStatistics(monthStartTime(), monthEndTime());
        }
        setTitle(periodLabel);

    }

    //获取时间日期

    /**
     * 切换日期，前（false）后（true）
     */
    public String shiftDate(String time, boolean up, int number) {
        // The input must match yyyy-MM-dd HH:mm:ss, and the time part is dropped from the result.
        // For example, ("2024-03-01 00:00:00", false, 1) returns "2024-02-29".
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(TimeUtil.getTime(time, "yyyy-MM-dd HH:mm:ss"));
        // Whole calendar days, so a daylight-saving change neither repeats nor skips a date.
        day.add(Calendar.DAY_OF_MONTH, up ? number : -number);
        return TimeUtil.getTime(day.getTimeInMillis(), "yyyy-MM-dd");
    }

    //切换月份Lable
    public String shiftMonth(boolean isUp) {
        // Moves the shared calendar one month forward or back and returns an unpadded label such
        // as "2024-5". If the target month lacks the calendar's current day, Calendar clamps it,
        // so March 31 minus one month lands at the end of February and the month is still correct.
        if (isUp) {
            calendar.add(Calendar.MONTH, 1);
        } else {
            calendar.add(Calendar.MONTH, -1);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;  //第一个月从0开始
        return year + "-" + month;
    }

    //获取当月第一天时间
    public String monthStartTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // This changes the shared calendar to day 1, so call it before monthEndTime for the same
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return format.format(calendar.getTime()) + " 00:00:00";
    }

    //获取当月最后一天
    public String monthEndTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // getActualMaximum gives the real length of the month, for example 29 for February 2024.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format.format(calendar.getTime()) + " 23:59:59";
    }

    /**
     * 加载统计数据
     */
    public void loadStatistics(String startTime, String endTime) {
        // The range is saved before the request so it can be reused by reloads.
        this.startTime = startTime;
        this.endTime = endTime;

        Map<String, Object> param = new HashMap<>();

        //基本信息构建
        param.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        param.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        param.put("AmountType", amountType);


        // Mode 2 requests the count view and Mode 1 the detail view. The two checkboxes are always
        // kept opposite.
        if (countCheckBox.isChecked()) {
            param.put("Mode", 2);
        } else {
            param.put("Mode", 1);
        }
        param.put("StartDate", startTime);
        param.put("EndDate", endTime);

        Map<String, Object> boyinfoSoapParam = new HashMap<>();
        // The request is wrapped twice. The query fields become a JSON string inside a second map
        // that names the GetBusinessLogList operation, and that map is JSON-encoded again for the
        // call below.
        boyinfoSoapParam.put("Mode", "GetBusinessLogList");
        boyinfoSoapParam.put("Param", JsonUtils2.toJson(param));
        SoapInterfaceTask soapInterfaceTask = new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String result, String attachment) {
                // An empty result leaves the lists and the summary as they were; failures arrive
                // in onError instead.
                if (!TextUtils.isEmpty(result)) {
                    FinancialBean beans = JsonUtils2.fromJson(result, FinancialBean.class);

                    firstPageAdapter.setContents(beans.getList());
                    secondPageAdapter.setContents(beans.getList());

                    // An empty list clears the summary and shows the period label with a no-data
                    // message.
                    if (beans.getList().size() == 0) {
                        ToastUtil.showMessage(getApplicationContext(), periodLabel + "无统计内容");
                        summaryText.setText("");
                    } else {
                        summaryText.setText("总收入：" + beans.getIncome() + "\n总支出：" + beans.getExpenditure());
                    }

                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showMessage(getApplicationContext(), msg);
            }
        }, true);
        soapInterfaceTask.execute("CloudSeneschaln", JsonUtils2.toJson((boyinfoSoapParam)));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the last range only when the request code and result code are both 1001.
        if (requestCode == resultCode && requestCode == 1001) {
            loadStatistics(startTime, endTime);
        }
    }

    // 选择方法
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Setting the partner box fires this listener again for that box. The nested call finds
        // both boxes already holding the requested values, so the pair settles with one checked
        // and one unchecked.
        switch (buttonView.getId()) {
            case R.id.fm_statistical_detail:
                countCheckBox.setChecked(!isChecked);
                detailCheckBox.setChecked(isChecked);
                break;
            case R.id.fm_statistical_count:
                countCheckBox.setChecked(isChecked);
                detailCheckBox.setChecked(!isChecked);
                break;
        }
        // Detail mode passes 1 to both lists and count mode passes 2, the same pairing as the
        // service Mode.
        if (detailCheckBox.isChecked()) {
            firstPageAdapter.setTypeAndValue(1, amountType);
            secondPageAdapter.setTypeAndValue(1, amountType);
        } else {
            firstPageAdapter.setTypeAndValue(2, amountType);
            secondPageAdapter.setTypeAndValue(2, amountType);
        }
        loadStatistics(startTime, endTime);

    }

    @Override
    public void onMenuItemSelected(int number) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fm_statistical_action_up:
                goToPreviousPeriod();
                break;
            case R.id.fm_statistical_action_down:
                goToNextPeriod();
                break;
        }
    }


    /**
     * ViewPager适配器
     */
    public class ViewAdapter extends PagerAdapter {

        /**
         * An endless pager over two views: the position modulo 2 picks the view, so positions 2700
         * and 2702 both show the first list.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A view can have only one parent. When both views are already attached, the one being
            // requested is detached first and then re-added at index 0.
            if (container.getChildCount() == pageViews.size()) {
                container.removeView(pageViews.get(position % pageViews.size()));
            }
            container.addView(pageViews.get(position % pageViews.size()), 0);
            return pageViews.get(position % pageViews.size());
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(container);
        }


        @Override
        public int getCount() {
            // A practically endless page count lets swiping continue in both directions from the
            // start page.
            return Integer.MAX_VALUE;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }
    }

}
