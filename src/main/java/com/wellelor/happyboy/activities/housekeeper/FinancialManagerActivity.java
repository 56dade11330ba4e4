/*
 * Menu screen for the finance features. Each of four buttons opens its own screen, and the helper
 * button opens a reader screen showing the financial_helper string resource.
 */
package com.wellelor.happyboy.activities.housekeeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.ReaderActivity;

/**
 * 财务管理界面
 */
public class FinancialManagerActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("财务管理");
        setContentView(R.layout.activity_financial_manager);
        // All four buttons share onClick, which dispatches on the view id.
        findViewById(R.id.financial_register).setOnClickListener(this);
        findViewById(R.id.financial_query).setOnClickListener(this);
        findViewById(R.id.financial_type_manager).setOnClickListener(this);
        findViewById(R.id.financial_helper).setOnClickListener(this);
    }

    @Override
    public void onMenuItemSelected(int number) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.financial_register:
                startActivity(new Intent(this, FinancialRegisterActivity.class));
                break;
            case R.id.financial_query: {
                startActivity(new Intent(this, FinancialQueryActivity.class));
            }
            break;

            case R.id.financial_type_manager: {
                startActivity(new Intent(this, FinancialTypeActivity.class));
            }
            break;
            case R.id.financial_helper: {
                // Msg carries the help text taken from resources, and Type is passed as 1.
                Intent intent = new Intent(getActivity(), ReaderActivity.class);
                intent.putExtra("Msg", getString(R.string.financial_helper));
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
            break;

        }

    }
}
