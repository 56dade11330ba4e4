/*
 * Edits or creates a payment type. The "type" extra chooses create mode ("type_new") or edit mode;
 * in edit mode the serialized PaymentTypeBean from the "data" extra fills the name field and the
 * two check boxes. The check boxes work as a pair that sets mode: 2 when expend is checked,
 * otherwise 1. The update and delete buttons build a JSON request with the stored user id and
 * password and send it through SoapInterfaceTask. Successful edits and deletes return at once with
 * the list position. Successful creations only raise changeCount, which finishEditing turns into a
 * result when the user leaves by the back key or the title back listener.
 */
package com.wellelor.happyboy.activities.housekeeper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.radio.SoapInterfaceTask;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.PaymentTypeBean;

import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.ui.ToastUtil;
import util.JsonUtils;

import java.util.HashMap;

/**
 * 功能描述：货款类型信息编辑<br>
 */
public class FinancialTypeEditActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private CheckBox expendCheck;

    private CheckBox incomeCheck;

    private EditText nameInput;

    private Button updateButton;

    private Button deleteButton;

    /**
     * Holds the "type" extra; "type_new" means create, and any other value is treated as editing
     * an existing bean.
     */
    private String pageType;

    /**
     * Set only in edit mode and null when creating, which is why saveType checks it before copying
     * the new values in.
     */
    private PaymentTypeBean paymentType;

    /**
     * Sent as "Mode" in the save request; it is 2 when the expend box is checked and 1 otherwise,
     * and it starts at 1 so a new type counts as income until expend is picked.
     */
    private int mode = 1;

    /**
     * Counts successful saves made on this screen; finishEditing sets result 1000 only when it is
     * above zero, so two additions leave it at 2 and the next back press returns 1000.
     */
    private int changeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_type_edit);
        pageType = getIntent().getStringExtra("type");
        initViews();
        if (pageType.equals("type_new")) {
            setTitle("新增类型");
            // A new type has no server id, so delete is hidden and deleteType, which reads
            // paymentType.getId(), can only be reached in edit mode.
            deleteButton.setVisibility(View.GONE);
        } else {
            setTitle("编辑");
            paymentType = (PaymentTypeBean) getIntent().getSerializableExtra("data");
            nameInput.setText(paymentType.getName());
            mode = paymentType.getMode();
            // Any stored mode other than 2 is shown as income, which matches how onCheckedChanged
            // maps the boxes back to 1 or 2.
            if (mode == 2) {
                expendCheck.setChecked(true);
                incomeCheck.setChecked(false);
            } else {
                expendCheck.setChecked(false);
                incomeCheck.setChecked(true);
            }
        }
        // Sends the title back button through the same path as the hardware back key, so both
        // report saved changes.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing();
            }
        });
    }

    private void initViews() {
        expendCheck = (CheckBox) findViewById(R.id.financial_type_expend);
        incomeCheck = (CheckBox) findViewById(R.id.financial_type_income);
        expendCheck.setOnCheckedChangeListener(this);
        incomeCheck.setOnCheckedChangeListener(this);
        updateButton = (Button) findViewById(R.id.financial_update);
        updateButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.financial_delete);
        deleteButton.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.financial_type_name);

    }

    @Override
    public void onMenuItemSelected(int menuItemId) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the two boxes mutually exclusive: checking expend unchecks income and the reverse,
        // and unchecking the box that is on turns the other one on. CompoundButton only notifies
        // when its state actually changes, so the nested setChecked calls settle after one round.
        switch (buttonView.getId()) {
            case R.id.financial_type_expend:
                expendCheck.setChecked(isChecked);
                incomeCheck.setChecked(!isChecked);
                break;

            case R.id.financial_type_income:
                expendCheck.setChecked(!isChecked);
                incomeCheck.setChecked(isChecked);
                break;

            default:
                break;
        }
        // Takes mode from the final box state rather than from isChecked, so it is right whichever
        // box fired.
        if (expendCheck.isChecked()) {
            mode = 2;
        } else {
            mode = 1;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.financial_update:
                saveType();
                break;

            case R.id.financial_delete:
                // Deletion runs only after the user confirms; the negative button does nothing and
                // leaves the screen as it is.
                MessageDialog messageDialog = new MessageDialog(FinancialTypeEditActivity.this);
                messageDialog.setMessage("确定删除吗？");
                messageDialog.show();
                messageDialog.setButtonListener(new BaseDialog.ButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        deleteType();
                    }

                    @Override
                    public void onNegativeClick(View view) {
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * 删除
     */
    private void deleteType() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // When no user info is stored, the request is still sent, with empty credentials.
        hashMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        hashMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        hashMap.put("Id", paymentType.getId());

        // The inner map is serialized into the "Param" string, so the server receives a JSON
        // object whose Param value is itself a JSON string.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Mode", "DeleteAmountType");
        map.put("Param", JsonUtils.toJson(hashMap));
        String jsonMessage = JsonUtils.toJson(map);

        new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String mode, String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
                // On success in edit mode the caller gets result 1002 with the list position from
                // the launching intent, or -1 if none was passed.
                if (pageType.equals("type_edit")) {
                    Intent intent = new Intent();
                    intent.putExtra("position", getIntent().getIntExtra("position", -1));
                    setResult(1002, intent);
                    finish();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
            }

        }, true).execute("CloudSeneschaln", jsonMessage);
    }

    /**
     * 保存
     */
    private void saveType() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(getApplicationContext(), "名称不能为空");
            return;
        }

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        hashMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        hashMap.put("Mode", mode);
        hashMap.put("Name", name);

        HashMap<String, String> map = new HashMap<String, String>();
        // Edit mode adds the existing id and uses AlterAmountType; create mode sends no id and
        // uses AddAmountType.
        if (pageType.equals("type_edit")) {
            // 修改
            hashMap.put("Id", paymentType.getId());
            map.put("Mode", "AlterAmountType");
        } else {
            // 新建
            map.put("Mode", "AddAmountType");
        }

        map.put("Param", JsonUtils.toJson(hashMap));
        String jsonMessage = JsonUtils.toJson(map);

        // The in-memory bean is updated before the request is sent, so the copy returned with
        // result 1001 already holds the new name and mode.
        if (paymentType != null) {
            paymentType.setMode(mode);
            paymentType.setName(name);
        }

        new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String mode, String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
                // In create mode the screen stays open after a save, so this count is the only
                // thing that later tells the caller the list changed.
                changeCount++;
                if (pageType.equals("type_edit")) {
                    Intent intent = new Intent();
                    intent.putExtra("position", getIntent().getIntExtra("position", -1));
                    intent.putExtra("data", paymentType);
                    setResult(1001, intent);
                    finish();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
            }

        }, true).execute("CloudSeneschaln", jsonMessage);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Runs finishEditing for the back key and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishEditing();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void finishEditing() {
        // Result 1000 carries an empty intent; when nothing was saved, the screen finishes without
        // setting a result.
        if (changeCount > 0) {
            Intent intent = new Intent();
            setResult(1000, intent);
            finish();
        } else {
            finish();
        }
    }
}
