/*
 * Shows cash-log statistics for one day, one month or a fixed date range, and lets the user step
 * from period to period. initFromIntent reads the mode from the intent, picks the first period and
 * title, and calls queryStatistics, which sends a GetCashLogList request and fills both pager
 * pages and the totals text. The up and down buttons and swipes on the pager all go through
 * callPrevious and callNext, which move the day string or the shared calendar and query again.
 * startTime and endTime keep the last queried range, so a checkbox change or a 1001 result can
 * repeat it. initViews must run before initFromIntent, because the latter reads the checkboxes and
 * labels the buttons.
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

import app.housekeeper.list.StatisticalListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.radio.SoapInterfaceTask;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.StatisticalBean;
import com.wellelor.lib.utils.TimeUtil;

import app.ui.ToastUtil;
import app.util.JsonUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticalActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ViewPager pager;
    /**
     * Current day as yyyy-MM-dd; it is only set and moved in day mode.
     */
    private String date;
    /**
     * 日统计，还是月统计
     */
    private String type;
    /**
     * 提成模式
     */
    private String value;
    private Button upButton;
    private Button downButton;
    //统计and明细
    private CheckBox countCheck;
    private CheckBox detailCheck;
    /**
     * The start index sits far into the endless pager so the user can swipe backward as well as
     * forward; each new position is compared with this value to tell the direction.
     */
    private int currentPage = 2700;
    //标题
    private String title;
    //日期时间框
    private TextView dayText;

    private String startTime;
    private String endTime;

    private StatisticalListView firstPage;
    private StatisticalListView secondPage;
    /**
     * Month cursor for month mode; shiftMonth, getMonthStart and getMonthEnd all change it in
     * place, so the order of their calls decides which dates come out.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Only two page views exist, and the pager reuses them for every position.
     */
    private List<View> pageViews = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose request and result codes are both 1001 reloads the current range.
        if (requestCode == resultCode && resultCode == 1001) {
            //重新加载当前时间段的数据
            queryStatistics(startTime, endTime);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical);
        initViews();
        initFromIntent();
    }

    private void initViews() {
        upButton = (Button) findViewById(R.id.fm_statistical_action_up);
        downButton = (Button) findViewById(R.id.fm_statistical_action_down);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        countCheck = (CheckBox) findViewById(R.id.fm_statistical_count);
        detailCheck = (CheckBox) findViewById(R.id.fm_statistical_detail);
        detailCheck.setOnCheckedChangeListener(this);
        countCheck.setOnCheckedChangeListener(this);
        dayText = (TextView) findViewById(R.id.fm_statistical_day);
        pager = (ViewPager) findViewById(R.id.view_pager);
        firstPage = new StatisticalListView(this);
        secondPage = new StatisticalListView(this);
        pageViews.add(firstPage.getView());
        pageViews.add(secondPage.getView());
        ViewAdapter adapter = new ViewAdapter();
        pager.setAdapter(adapter);
        // The jump to the start index happens before the listener is added, so it does not count
        // as a page change and does not trigger a query.
        pager.setCurrentItem(currentPage);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //向前翻页
                if (currentPage > position) {
                    callPrevious();
                } else {
                    callNext();
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onMenuItemSelected(int menuId) {

    }

    private void initFromIntent() {
        type = getIntent().getStringExtra("type");
        value = getIntent().getStringExtra("value");
        if (type.equals("type_day")) {
            //自日统计模式
            int dayType = getIntent().getIntExtra("day_type", 0);
            if (dayType == 0) {
                //包括今天则显示今天的日期
                date = TimeUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd");
            } else if (dayType == -1) {
                //不包括今天，则直接显示昨天的日期
                date = shiftDate(TimeUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), false, 1);
            } else {
                //不包括今天和昨天，则直接显示前天的日期
                date = shiftDate(TimeUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), false, 2);
            }
            // The day becomes a whole-day range, from D 00:00:00 to D 23:59:59 for day D.
            queryStatistics(date + " 00:00:00", date + " 23:59:59");
            title = date;
            upButton.setText("前一天");
            downButton.setText("后一天");
        } else if (type.equals("type_month")) {
            //自月统计模式
            int dayType = getIntent().getIntExtra("month_type", 0);
            if (dayType == 0) {
                //显示本月
                title = TimeUtil.getTime(System.currentTimeMillis(), "yyyy-MM");
            } else if (dayType == -1) {
                //显示上个月
                title = shiftMonth(false);
            } else {
                //显示上上月
                shiftMonth(false);
                title = shiftMonth(false);
            }
            // The arguments are evaluated left to right, so the start sets day 1 and the end then
            // moves the same calendar to the month's last day, where it stays. A later shiftMonth
            // keeps that day where it fits and otherwise clamps it; for example, going back one
            // month from the 31st of March gives the last day of February.
            queryStatistics(getMonthStart(), getMonthEnd());
            upButton.setText("前一月");
            downButton.setText("后一月");
        } else {
            // A fixed range cannot be stepped, so the buttons are hidden and the page listener is
            // removed, which stops swipes from shifting anything.
            title = "指定日期";
            upButton.setVisibility(View.GONE);
            downButton.setVisibility(View.GONE);
            pager.clearOnPageChangeListeners();
            // The startTime and endTime extras are expected as bare dates, and the times of day
            // are appended here.
            queryStatistics(getIntent().getStringExtra("startTime") + " 00:00:00", getIntent().getStringExtra("endTime") + " 23:59:59");
        }
        setTitle(title);
    }

    /**
     * The input must match "yyyy-MM-dd HH:mm:ss". The step moves whole calendar days in the
     * default time zone. Callers pass 1 or 2.
     */
    public String shiftDate(String date, boolean add, int dayInter) {
        // The input is parsed to epoch milliseconds, so any time of day it carries is ignored by
        // the date-only output.
        long timeMillis = TimeUtil.getTime(date, "yyyy-MM-dd HH:mm:ss");

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMillis);
        if (add) {
            // Calendar.add carries across month and year limits; for example, going back one day
            // from the 1st of a month gives the previous month's last day.
            day.add(Calendar.DAY_OF_MONTH, dayInter);
        } else {
            day.add(Calendar.DAY_OF_MONTH, -dayInter);
        }
        timeMillis = day.getTimeInMillis();
        String curDate = TimeUtil.getTime(timeMillis, "yyyy-MM-dd");
        return curDate;
    }

    public String shiftMonth(boolean add) {
        if (add) {
            calendar.add(Calendar.MONTH, 1);
        } else {
            calendar.add(Calendar.MONTH, -1);
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1; the month is not zero-padded, so January
        // comes out as year-1 and not year-01.
        int month = calendar.get(Calendar.MONTH) + 1;

        return year + "-" + month;
    }

    /**
     * 获取月初
     */
    public String getMonthStart() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Day 1 is set on the shared calendar. The start time ends in 00:00:00.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return dateFormat.format(calendar.getTime()) + " 00:00:00";
    }

    /**
     * 获取月尾
     */
    public String getMonthEnd() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // getActualMaximum returns 28 to 31, depending on the month and on leap years.
        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//月尾
        calendar.set(Calendar.DAY_OF_MONTH, actualMaximum);
        return dateFormat.format(calendar.getTime()) + " 23:59:59";
    }

    /**
     * 根据统计或明细类型拉取统计信息
     *
     * @param startTime 日钟表开始时间
     * @param endTime   日钟表结束时间
     */
    public void queryStatistics(final String startTime, final String endTime) {
        // The range is stored before the request is sent, so a checkbox toggle or an activity
        // result can query it again.
        this.startTime = startTime;
        this.endTime = endTime;
        Map<String, Object> param = new HashMap<>();
        param.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        param.put("Passwd", UserSettings.userInfo != null ? UserSettings.userInfo.getPasswd() : "");
        param.put("TiChengMode", value);
        // The statistics checkbox selects Mode 2, and any other state selects Mode 1.
        if (countCheck.isChecked()) {
            param.put("Mode", 2);
        } else {
            param.put("Mode", 1);
        }
        param.put("StartDate", startTime);
        param.put("EndDate", endTime);
        Map<String, Object> map = new HashMap<>();
        map.put("Mode", "GetCashLogList");
        map.put("Param", JsonUtils2.toJson(param));
        new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String result, String startId) {
                // An empty response changes nothing, and the pages keep their previous content.
                if (!TextUtils.isEmpty(result)) {
                    StatisticalBean bean = JsonUtils2.fromJson(result, StatisticalBean.class);
                    firstPage.setContents(bean.getList());
                    secondPage.setContents(bean.getList());
                    // When the period has no entries, a toast names the title and the totals line
                    // is cleared.
                    if (bean.getList().size() == 0) {
                        ToastUtil.showMessage(getApplicationContext(), title + "无统计内容");
                        dayText.setText("");
                    } else {
                        dayText.setText("总钟数：" + bean.getSumQty() + "\n总金额：" + bean.getSumAmount());
                    }
                }
            }

            @Override
            public void onError(String cause) {
                ToastUtil.showMessage(getApplicationContext(), cause);
            }
        }, true)
                .execute("CloudSeneschaln", JsonUtils2.toJson(map));
    }

    /**
     * 相应统计 明细被选择事件
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.fm_statistical_count:
                // Each box is set explicitly, so only one of the two stays checked; setChecked
                // calls back into this listener only when a box actually changes state, so the
                // mirrored update settles after one extra pass.
                countCheck.setChecked(isChecked);
                detailCheck.setChecked(!isChecked);
                break;
            case R.id.fm_statistical_detail:
                countCheck.setChecked(!isChecked);
                detailCheck.setChecked(isChecked);
                break;
        }
        // The page type follows the detail box, 1 for detail and 2 otherwise.
        if (detailCheck.isChecked()) {
            firstPage.setType(1);
            secondPage.setType(1);
        } else {
            firstPage.setType(2);
            secondPage.setType(2);
        }
        // The same range is queried again so that the Mode parameter matches the new selection.
        queryStatistics(startTime, endTime);
    }

    /**
     * 点击钟表上下时间
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fm_statistical_action_up:
                callPrevious();
                break;
            case R.id.fm_statistical_action_down:
                callNext();
                break;
        }
    }

    /**
     * 根据type，向前移动一天或一月,并拉取相应的统计信息
     */
    private void callPrevious() {
        if (type.equals("type_day")) {
            // In day mode, the date moves one calendar day and becomes the title; every other mode
            // is stepped as months.
            title = date = shiftDate(date + " 00:00:00", false, 1);
            queryStatistics(date + " 00:00:00", date + " 23:59:59");
        } else {
            // The title takes the year-month string that shiftMonth returns, and the range is then
            // recomputed from the moved calendar.
            title = shiftMonth(false);
            queryStatistics(getMonthStart(), getMonthEnd());
        }
        setTitle(title);
    }

    /**
     * 根据type，向后移动一天或一月,并拉取相应的统计信息
     */
    private void callNext() {
        if (type.equals("type_day")) {
            title = date = shiftDate(date + " 00:00:00", true, 1);
            queryStatistics(date + " 00:00:00", date + " 23:59:59");
        } else {
            title = shiftMonth(true);
            queryStatistics(getMonthStart(), getMonthEnd());
        }
        setTitle(title);
    }

    public class ViewAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages make the pager effectively endless, and position modulo 2
            // picks which of the two views a page shows.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) container);

        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When both views are already attached, the one about to be reused is detached first,
            // because a view can have only one parent; for example, position 2701 maps to index 1.
            if (container.getChildCount() == pageViews.size()) {
                container.removeView(pageViews.get(position % pageViews.size()));

            }
            container.addView(pageViews.get(position % pageViews.size()), 0);//添加页卡
            return pageViews.get(position % pageViews.size());
        }

    }
}
