/*
 * Collects query options and starts FinancialActivity with them as intent extras. Six buttons
 * choose a preset day or month offset. The assign button sends a custom range from the two text
 * fields, after checking that each is exactly eight characters. The payment and income checkboxes
 * act as a single switch, and its state becomes the "value" extra on every launch.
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

import app.ui.ToastUtil;

/**
 * 财务查询
 */
public class FinancialQueryActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Raw text of the custom range; only its length is checked before it is sent.
     */
    private EditText startTimeInput, endTimeInput;
    private CheckBox paymentCheckBox;
    private CheckBox incomeCheckBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("财务查询");
        setContentView(R.layout.activity_financial_query);
        findViewById(R.id.financial_query_tyday).setOnClickListener(this);
        findViewById(R.id.financial_query_yesterday).setOnClickListener(this);
        findViewById(R.id.financial_query_before_yesterday).setOnClickListener(this);
        findViewById(R.id.financial_query_month).setOnClickListener(this);
        findViewById(R.id.financial_query_up_month).setOnClickListener(this);
        findViewById(R.id.financial_query_before_up_month).setOnClickListener(this);
        findViewById(R.id.financial_query_assign).setOnClickListener(this);
        startTimeInput = (EditText) findViewById(R.id.financial_query_start_time);
        endTimeInput = (EditText) findViewById(R.id.financial_query_end_time);
        paymentCheckBox = (CheckBox) findViewById(R.id.financial_query_payment);
        incomeCheckBox = (CheckBox) findViewById(R.id.financial_query_income);
        paymentCheckBox.setOnCheckedChangeListener(this);
        incomeCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onMenuItemSelected(int number) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changing one box sets the other to the opposite state. The nested callback this triggers
        // finds nothing left to change, so the pair stays opposite.
        switch (buttonView.getId()) {
            case R.id.financial_query_payment:
                paymentCheckBox.setChecked(isChecked);
                incomeCheckBox.setChecked(!isChecked);
                break;
            case R.id.financial_query_income:
                paymentCheckBox.setChecked(!isChecked);
                incomeCheckBox.setChecked(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh intent is built on each click, and the switch fills in the period extras.
        Intent intent = new Intent(getActivity(), FinancialActivity.class);
        switch (v.getId()) {
            case R.id.financial_query_month:
                intent.putExtra("type", "type_month");
                intent.putExtra("month_type", 0);
                break;
            case R.id.financial_query_up_month:
                intent.putExtra("type", "type_month");
                intent.putExtra("month_type", -1);
                break;
            // -2 falls into FinancialActivity's else branch, which steps back two months.
            case R.id.financial_query_before_up_month:
                intent.putExtra("type", "type_month");
                intent.putExtra("month_type", -2);
                break;
            case R.id.financial_query_tyday:
                intent.putExtra("type", "type_day");
                intent.putExtra("day_type", 0);
                break;
            case R.id.financial_query_yesterday:
                intent.putExtra("type", "type_day");
                intent.putExtra("day_type", -1);
                break;
            // -2 falls into FinancialActivity's else branch, which shifts back two days.
            case R.id.financial_query_before_yesterday:
                intent.putExtra("type", "type_day");
                intent.putExtra("day_type", -2);
                break;
            case R.id.financial_query_assign: {
                intent.putExtra("type", "type_custom");
                String startTime = startTimeInput.getText().toString();
                String endTime = endTimeInput.getText().toString();
                // Both fields must be non-empty and exactly eight characters long. Otherwise a
                // toast is shown and nothing is started.
                if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime) || startTime.length() != 8 || endTime.length() != 8) {
                    ToastUtil.showMessage(getApplicationContext(), "日期长度不规范，请重新输入");
                    return;
                }
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
            }

            break;
        }
        // The value is "2" when payment is checked and "1" otherwise, including when neither box
        // is checked. FinancialActivity sends it as AmountType.
        if (paymentCheckBox.isChecked()) {
            intent.putExtra("value", "2");
        } else {
            intent.putExtra("value", "1");
        }
        startActivity(intent);
    }
}
