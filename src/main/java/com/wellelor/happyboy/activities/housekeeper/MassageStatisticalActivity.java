/*
 * Lets the user pick a reporting period and opens StatisticalActivity for it. Each of seven
 * buttons puts a "type" extra (type_day, type_month or type_custom) into the intent, together with
 * a day or month offset or an entered start and end date. Every launch also carries the current
 * commission mode under "value". The mode is read from the "gold_manager" shared preferences. Only
 * when the cached value is MODE_ALL are the fixed and manual check boxes shown and wired, and they
 * then switch the mode between fixed and manual.
 */
package com.wellelor.happyboy.activities.housekeeper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.lib.utils.SPUtils;

import app.ui.ToastUtil;

public class MassageStatisticalActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private EditText startTimeInput;
    private EditText endTimeInput;
    private CheckBox manualCommissionCheck;
    private CheckBox fixedCommissionCheck;
    /**
     * Defaults to MODE_MANUAL when nothing is cached. In MODE_ALL it is narrowed to MODE_FIXED, so
     * the extra names one concrete mode rather than MODE_ALL.
     */
    private String commissionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("统计查询");
        setContentView(R.layout.activity_statistical_query);

        findViewById(R.id.statistical_query_tyday).setOnClickListener(this);
        findViewById(R.id.statistical_query_yesterday).setOnClickListener(this);
        findViewById(R.id.statistical_query_before_yesterday).setOnClickListener(this);
        findViewById(R.id.statistical_query_month).setOnClickListener(this);
        findViewById(R.id.statistical_query_up_month).setOnClickListener(this);
        findViewById(R.id.statistical_query_before_up_month).setOnClickListener(this);
        findViewById(R.id.statistical_query_assign).setOnClickListener(this);
        startTimeInput = (EditText) findViewById(R.id.fm_query_start_time);
        endTimeInput = (EditText) findViewById(R.id.fm_query_end_time);
        fixedCommissionCheck = (CheckBox) findViewById(R.id.fm_query_fixed_commission);
        manualCommissionCheck = (CheckBox) findViewById(R.id.fm_query_manual_commission);


        // 获取缓存的提成模式
        commissionMode = (String) SPUtils.get(SPUtils.getSharedPerf(getActivity(), "gold_manager"),
                "commission_mode", StatisticalHomeActivity.MODE_MANUAL);

        // Outside MODE_ALL the boxes get no listener and the layout is hidden, so commissionMode
        // keeps the cached value for every query.
        if (commissionMode.equals(StatisticalHomeActivity.MODE_ALL)) {
            fixedCommissionCheck.setOnCheckedChangeListener(this);
            manualCommissionCheck.setOnCheckedChangeListener(this);
            commissionMode = StatisticalHomeActivity.MODE_FIXED;
            findViewById(R.id.fm_query_model_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fm_query_model_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onMenuItemSelected(int menuItemId) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning one box on turns the other off, and the mode follows the manual box: checked
        // gives MODE_MANUAL, anything else gives MODE_FIXED.
        switch (buttonView.getId()) {
            case R.id.fm_query_fixed_commission:
                fixedCommissionCheck.setChecked(isChecked);
                manualCommissionCheck.setChecked(!isChecked);
                break;

            case R.id.fm_query_manual_commission:
                fixedCommissionCheck.setChecked(!isChecked);
                manualCommissionCheck.setChecked(isChecked);
                break;

            default:
                break;
        }
        if (manualCommissionCheck.isChecked()) {
            commissionMode = StatisticalHomeActivity.MODE_MANUAL;
        } else {
            commissionMode = StatisticalHomeActivity.MODE_FIXED;
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is built per click and filled by the switch. The day buttons send type_day
        // with day_type 0, -1 or -2, and the month buttons send type_month with month_type 0, -1
        // or -2.
        Intent intent = new Intent(getActivity(), StatisticalActivity.class);
        switch (v.getId()) {
            case R.id.statistical_query_tyday:
                intent.putExtra("type", "type_day");
                intent.putExtra("day_type", 0);
                break;

            case R.id.statistical_query_yesterday:
                intent.putExtra("type", "type_day");
                intent.putExtra("day_type", -1);
                break;


            case R.id.statistical_query_before_yesterday:
                intent.putExtra("type", "type_day");
                intent.putExtra("day_type", -2);
                break;


            case R.id.statistical_query_month:
                intent.putExtra("type", "type_month");
                intent.putExtra("month_type", 0);
                break;


            case R.id.statistical_query_up_month:
                intent.putExtra("type", "type_month");
                intent.putExtra("month_type", -1);
                break;


            case R.id.statistical_query_before_up_month:
                intent.putExtra("type", "type_month");
                intent.putExtra("month_type", -2);
                break;


            case R.id.statistical_query_assign:
                intent.putExtra("type", "type_custom");
                String startTime = startTimeInput.getText().toString();
                String endTime = endTimeInput.getText().toString();
                // Only length is checked: both fields must be exactly eight characters, so
                // "12345678" passes and "1234567" fails. The content is not parsed, and a failure
                // returns before any activity starts.
                if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)
                        || startTime.length() != 8 || endTime.length() != 8) {
                    ToastUtil.showMessage(getApplicationContext(), "日期长度不规范，请重新输入");
                    return;
                }
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                break;

            default:
                break;
        }

        // 当前提成模式
        intent.putExtra("value", commissionMode);

        startActivity(intent);
    }
}
