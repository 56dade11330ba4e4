/*
 * Lets the user add a new income or payment record, or view, edit and delete an existing one,
 * sending each action to the remote service through SoapInterfaceTask. onCreate reads the "type"
 * extra, defaulting to "add", and in update mode also reads the existing record. initViews then
 * sets the check boxes before loadAmountTypes fetches the type list, so the checked box decides
 * which list the loaded selection is taken from. The income and payment check boxes choose the
 * active list, and selectedIndex and selectedTypeName track the chosen entry in it. Saving looks
 * the type id up by selectedIndex, while the button label and the selector's highlight use
 * selectedTypeName.
 */
package com.wellelor.happyboy.activities.housekeeper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.radio.SoapInterfaceTask;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.FinancialContentBean;
import com.wellelor.happyboy.beans.PaymentTypeBean;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.EditTextUtils;
import com.google.gson.reflect.TypeToken;

import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.dialog.PopupMenuDialog;
import app.ui.ToastUtil;
import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class FinancialRegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Holds "add" or "update" after onCreate; later checks compare only against "update", so any
     * other value behaves like add.
     */
    private String registerType;
    private CheckBox incomeCheckBox;
    private CheckBox paymentCheckBox;

    private Button selectButton;
    private Button saveButton;
    private Button deleteButton;
    private EditText moneyEdit;
    private EditText noteEdit;

    /**
     * Both lists are filled from the same server response by mode: mode 1 goes to incomeTypes and
     * every other mode goes to paymentTypes.
     */
    private ArrayList<PaymentTypeBean> paymentTypes = new ArrayList<>();//支出
    private ArrayList<PaymentTypeBean> incomeTypes = new ArrayList<>();//收入

    /**
     * Name of the chosen type, shown on the select button and used to mark the matching menu
     * entry; it is never sent to the server.
     */
    private String selectedTypeName;
    /**
     * The record being edited, read from the "data" extra only in update mode; it stays null in
     * add mode, and the delete and update paths read its id.
     */
    private FinancialContentBean financialContent;

    /**
     * Index of the chosen type within the currently active list (paymentTypes or incomeTypes), not
     * within allTypes; saveRecord uses it to pick the TypeId.
     */
    private int selectedIndex;

    /**
     * Asks for confirmation, and only after the user confirms sends a DeleteBusinessLog request
     * with the user's credentials and the record id. Success closes the screen with result code
     * 1001; failure only shows the error and leaves the screen open. The delete button that calls
     * this is made visible only in update mode, which is where financialContent is set.
     */
    private void deleteRecord() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage("确定删除吗？");
        messageDialog.show();
        messageDialog.setConfirmCheckListener(new BaseDialog.ConfirmCheckListener() {
            @Override
            public void onConfirm(View rootView, boolean isChecked) {

                HashMap<String, Object> map = new HashMap<>();
                // When no user info is loaded, the credentials fall back to empty strings.
                map.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
                map.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
                map.put("Id", financialContent.getId());

                HashMap<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("Mode", "DeleteBusinessLog");
                // The inner map is serialised to JSON and nested as the "Param" string beside the
                // "Mode" operation name; the outer map is then serialised again when the task
                // runs.
                paramsMap.put("Param", JsonUtils2.toJson(map));
                SoapInterfaceTask task = new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
                    @Override
                    public void onSuccess(String state, String message) {
                        ToastUtil.showMessage(getApplicationContext(), message);
                        Intent intent = new Intent();
                        setResult(1001, intent);
                        finish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ToastUtil.showMessage(getApplicationContext(), errorMsg);
                    }
                }, true);

                task.execute("CloudSeneschaln", JsonUtils2.toJson(paramsMap));
            }
        });

    }

    /**
     * Full parsed response of the last type load; each successful load replaces it, and it may be
     * null when parsing yields nothing.
     */
    private ArrayList<PaymentTypeBean> allTypes = new ArrayList<>();

    /**
     * Fetches every amount type (request Mode 0), splits the types into incomeTypes and
     * paymentTypes, and then sets up the initial selection. For example, types with modes 1, 2, 1
     * put the first and third into incomeTypes and the second into paymentTypes.
     */
    private void loadAmountTypes() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        map.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        map.put("Mode", 0);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("Mode", "GetAmountTypeList");
        paramsMap.put("Param", JsonUtils2.toJson(map));
        SoapInterfaceTask task = new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {

            @Override
            public void onSuccess(String state, String message) {
                allTypes = JsonUtils2.fromJson(state, new TypeToken<ArrayList<PaymentTypeBean>>() {
                });
                // Both lists are cleared before the null check, so a response that parses to null
                // leaves them empty and leaves the button label untouched.
                paymentTypes.clear();
                incomeTypes.clear();
                if (allTypes != null) {
                    for (int i = 0; i < allTypes.size(); i++) {
                        PaymentTypeBean bean = allTypes.get(i);
                        if (bean.getMode() == 1) {
                            incomeTypes.add(bean);
                        } else {
                            paymentTypes.add(bean);
                        }
                    }
                    // In update mode the fields are filled from the existing record, and the
                    // record's type is selected in the active list.
                    if (registerType.equals("update")) {
                        selectedTypeName = financialContent.getTypeName();
                        // selectedIndex is set to the last entry whose name equals the record's
                        // type name; if no entry matches, it keeps its prior value.
                        ArrayList<PaymentTypeBean> active = paymentCheckBox.isChecked() ? paymentTypes : incomeTypes;
                        for (int i = 0; i < active.size(); i++) {
                            if (active.get(i).getName().equals(selectedTypeName)) {
                                selectedIndex = i;
                            }
                        }
                        selectButton.setText("收支类型(" + selectedTypeName + ")");
                        // The amount is turned into text by string concatenation, so it appears in
                        // the number's default string form.
                        moneyEdit.setText(financialContent.getAmount() + "");
                        noteEdit.setText(financialContent.getRemark());
                    } else {
                        // In add mode the first type of the active list is preselected, and
                        // selectedIndex is reset to 0 to match it.
                        ArrayList<PaymentTypeBean> active = paymentCheckBox.isChecked() ? paymentTypes : incomeTypes;
                        selectedIndex = 0;
                        if (active.size() > 0) {
                            selectedTypeName = active.get(0).getName();
                            selectButton.setText("收支类型(" + selectedTypeName + ")");
                        } else {
                            selectButton.setText("收支类型(无)");
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.showMessage(getApplicationContext(), errorMsg);
            }
        }, true);

        task.execute("CloudSeneschaln", JsonUtils2.toJson(paramsMap));

    }

    /**
     * Binds the views and registers this activity as their click and check listener. In update
     * mode it shows the delete button and checks the box that matches the "value" extra: "2"
     * selects payment and any other value selects income. These setChecked calls can re-enter
     * onCheckedChanged before the lists are loaded; the label set then is replaced once
     * loadAmountTypes completes.
     */
    private void initViews() {

        saveButton = (Button) findViewById(R.id.financial_register_save);
        saveButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.financial_register_delete);
        deleteButton.setOnClickListener(this);
        selectButton = (Button) findViewById(R.id.financial_register_select);
        selectButton.setOnClickListener(this);

        paymentCheckBox = (CheckBox) findViewById(R.id.financial_register_payment);
        paymentCheckBox.setOnCheckedChangeListener(this);
        incomeCheckBox = (CheckBox) findViewById(R.id.financial_register_income);
        incomeCheckBox.setOnCheckedChangeListener(this);

        moneyEdit = (EditText) findViewById(R.id.financial_register_money);
        noteEdit = (EditText) findViewById(R.id.financial_register_note);
        EditTextUtils.setEditNumber(moneyEdit, 2);

        if (registerType.equals("update")) {
            deleteButton.setVisibility(View.VISIBLE);
            String action = getIntent().getStringExtra("value");
            if (action.equals("2")) {
                incomeCheckBox.setChecked(false);
                paymentCheckBox.setChecked(true);
            } else {
                incomeCheckBox.setChecked(true);
                paymentCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public void onMenuItemSelected(int id) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_register);

        // A missing or empty "type" extra is treated as add.
        registerType = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(registerType)) {
            registerType = "add";
        }

        if (registerType.equals("add")) {
            setTitle("财务登记");
        } else if (registerType.equals("update")) {
            setTitle("详情");

            financialContent = (FinancialContentBean) getIntent()
                    .getSerializableExtra("data");
        }

        // initViews must run before loadData, because the load callback reads the check boxes and
        // writes to the buttons and edit fields that initViews binds.
        initViews();
        loadData();
    }

    private void loadData() {
        loadAmountTypes();
    }

    /**
     * Keeps the two check boxes in opposite states and resets the selection to the first type of
     * the newly active list. Calling setChecked on the other box re-enters this method for that
     * box; the nested call finds both boxes already set and only repeats the reset. When the
     * active list is empty, only the label changes, and selectedIndex and selectedTypeName keep
     * their old values.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.financial_register_payment://支出
                paymentCheckBox.setChecked(isChecked);
                incomeCheckBox.setChecked(!isChecked);
                break;
            case R.id.financial_register_income://收入
                paymentCheckBox.setChecked(!isChecked);
                incomeCheckBox.setChecked(isChecked);
                break;
        }
        if (incomeCheckBox.isChecked()) {
            if (incomeTypes.size() > 0) {
                selectedIndex = 0;
                selectedTypeName = incomeTypes.get(0).getName();
                selectButton.setText("收支类型(" + selectedTypeName + ")");
            } else {
                selectButton.setText("收支类型(无)");
            }
        } else {
            if (paymentTypes.size() > 0) {
                selectedIndex = 0;
                selectedTypeName = paymentTypes.get(0).getName();
                selectButton.setText("收支类型(" + selectedTypeName + ")");
            } else {
                selectButton.setText("收支类型(无)");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.financial_register_delete://删除
                deleteRecord();
                break;
            case R.id.financial_register_save://保存
                saveRecord();
                break;
            case R.id.financial_register_select://选择类型
                showTypeSelector();
                break;
        }
    }

    /**
     * Shows a popup with the active list's type names and marks the entry equal to
     * selectedTypeName as selected. Menu entries are built in list order, so a clicked position is
     * also the index in the active list, which is what saveRecord expects to find in
     * selectedIndex.
     */
    private void showTypeSelector() {
        ArrayList<MenuBean> menuBeen = new ArrayList<>();
        if (paymentCheckBox.isChecked()) {
            for (int i = 0; i < paymentTypes.size(); i++) {
                MenuBean bean = new MenuBean();
                bean.setTitle(paymentTypes.get(i).getName());
                if (paymentTypes.get(i).getName().equals(selectedTypeName)) {
                    bean.setSelect(true);
                } else {
                    bean.setSelect(false);
                }
                menuBeen.add(bean);
            }
        } else {
            for (int i = 0; i < incomeTypes.size(); i++) {
                MenuBean bean = new MenuBean();
                bean.setTitle(incomeTypes.get(i).getName());
                if (incomeTypes.get(i).getName().equals(selectedTypeName)) {
                    bean.setSelect(true);
                } else {
                    bean.setSelect(false);
                }
                menuBeen.add(bean);
            }
        }

        PopupMenuDialog popupMenuDialog = new PopupMenuDialog(getActivity(),
                "选择服务", menuBeen);
        popupMenuDialog
                .setItemClickListener(new PopupMenuDialog.MenuItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        selectedIndex = position;
                        selectedTypeName = menuBeen.get(position).getTitle();
                        selectButton.setText("收支类型(" + selectedTypeName + ")");
                    }
                });
        popupMenuDialog.show();
    }

    /**
     * Builds an AddBusinessLog request, or in update mode an AlterBusinessLog request with the
     * record id, from the chosen type's id, the amount and the remark. It stops with a toast when
     * the active list is empty, because there is then no type id to send.
     */
    private void saveRecord() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        map.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        if (paymentCheckBox.isChecked()) {
            if (paymentTypes.size() == 0) {
                ToastUtil.showMessage(getApplicationContext(), "没有选择类型,无法提交保存");
                return;
            }
            // The type id is taken by selectedIndex from the payment list; selectedTypeName is not
            // consulted here.
            map.put("TypeId", paymentTypes.get(selectedIndex).getId());
        } else {
            if (incomeTypes.size() == 0) {
                ToastUtil.showMessage(getApplicationContext(), "没有选择类型,无法提交保存");
                return;
            }
            map.put("TypeId", incomeTypes.get(selectedIndex).getId());
        }

        String money = moneyEdit.getText().toString();
        if (TextUtils.isEmpty(money)) {
            // An empty amount field is sent as "0.0"; any other text is sent exactly as typed, as
            // a string.
            money = "0.0";
        }
        map.put("Amount", money);

        map.put("Remark", noteEdit.getText().toString());

        HashMap<String, Object> paramsMap = new HashMap<>();
        if (registerType.equals("update")) {
            map.put("Id", financialContent.getId());
            paramsMap.put("Mode", "AlterBusinessLog");
        } else {
            paramsMap.put("Mode", "AddBusinessLog");
        }
        paramsMap.put("Param", JsonUtils2.toJson(map));
        SoapInterfaceTask task = new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {

            // Both fields are cleared on success. In add mode the screen stays open with the same
            // type selected for the next entry, while update mode closes with result code 1001, as
            // a delete does.
            @Override
            public void onSuccess(String response, String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
                moneyEdit.setText("");
                noteEdit.setText("");
                if (registerType.equals("update")) {
                    Intent intent = new Intent();
                    setResult(1001, intent);
                    finish();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.showMessage(getApplicationContext(), errorMsg);
            }
        }, true);

        task.execute("CloudSeneschaln", JsonUtils2.toJson(paramsMap));
    }
}
