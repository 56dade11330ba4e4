/*
 * Registers a cash-log entry for a chosen service through a SOAP request and, when opened with
 * type "update", loads an existing entry so it can be edited or deleted. onCreate reads the "type"
 * extra and sets up the views. initModeSelection then reads the stored commission mode and calls
 * loadServiceItems, whose reply fills menuBeans and either selects the first service or fetches
 * the existing record through loadCashLog. buildChargeItems derives the priced categories of the
 * selected service. mode, chargeItems and the two bell indexes are shared state read by the
 * selector dialogs, the price label and saveRecord. Each request wraps a "Param" JSON of the user
 * credentials and fields inside a map whose "Mode" names the server operation.
 */
package com.wellelor.happyboy.activities.housekeeper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.radio.SoapInterfaceTask;
import com.wellelor.happyboy.activities.user.UserInfoBean;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.FMServiceItemBean;
import com.wellelor.happyboy.beans.StatisticalContentBean;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.EditTextUtils;
import com.wellelor.lib.utils.SPUtils;
import com.wellelor.lib.utils.TimeUtil;
import com.google.gson.reflect.TypeToken;

import app.dialog.BaseDialog;
import app.dialog.ListDialog;
import app.dialog.MessageDialog;
import app.dialog.PopupMenuDialog;
import app.ui.ToastUtil;
import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MassageRegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Kept mutually exclusive by onCheckedChanged and updateModeViews; the checked box decides the
     * value of mode.
     */
    private CheckBox fixedCheckBox;
    private CheckBox manualCheckBox;
    private TextView priceText;
    private EditText clockNumInput;
    private EditText moneyInput;
    private EditText noteInput;
    private EditText dateInput;
    private EditText timeInput;
    private Button deleteButton;
    private Button selectServiceButton;
    private Button wayButton;
    private Button saveButton;
    /**
     * Its visibility decides whether saveRecord treats an empty money field as an error.
     */
    private LinearLayout moneyLayout;

    /**
     * One entry per service item, in server order, so a position here is also a position in
     * serviceItems; entries are appended in loadServiceItems and never cleared.
     */
    private ArrayList<MenuBean> menuBeans = new ArrayList<>();
    /**
     * Stays null until the service list reply arrives; saveRecord refuses to send while it is null
     * or empty.
     */
    private ArrayList<FMServiceItemBean> serviceItems;
    /**
     * Rebuilt by buildChargeItems with only the categories whose price is positive, in modeNames
     * order, so positions here can differ from modeNames; e.g. with the first price 0 and the
     * second 80, index 0 here holds "点钟".
     */
    private ArrayList<ChargeItem> chargeItems = new ArrayList<>();
    /**
     * Holds one of the StatisticalHomeActivity mode constants; MODE_ALL is never kept, because
     * initModeSelection replaces it with MODE_FIXED.
     */
    private String mode;

    /**
     * Category labels; a label's position plus 1 is the BellId sent to the server in both modes.
     */
    private String[] modeNames = {"轮钟", "点钟", "点排", "不排"};
    private String serviceTitle;
    /**
     * One of "add", "add_time" or "update"; it picks the title, which rows are shown, whether date
     * and time are validated and which server operation saveRecord uses.
     */
    private String type;
    /**
     * Position in chargeItems, used in fixed mode.
     */
    private int selectedBellIndex = 0;

    private SharedPreferences goldPrefs;

    /**
     * Position in modeNames, used in manual mode.
     */
    private int manualBellIndex = 0;
    /**
     * Position in serviceItems and menuBeans; starts at 0 to match the first menu entry being
     * preselected.
     */
    private int selectedServiceIndex = 0;
    /**
     * The record loaded in update mode; both the update branch of saveRecord and confirmDelete do
     * nothing while it is null.
     */
    private StatisticalContentBean cashLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical_massage_register);
        // type must be resolved before initViews, which reads it to prefill the time and show the
        // delete button.
        type=getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(type)){
            type="add";
        }
        if (type.equals("add")){
            setTitle("登记");
            findViewById(R.id.fm_register_date_layout).setVisibility(View.GONE);
        }else if (type.equals("add_time")){
            findViewById(R.id.ll_day).setVisibility(View.VISIBLE);
            setTitle("指定日期登记");
        }else if (type.equals("update")){
            setTitle("详情");
        }
        // initViews must run first because initModeSelection uses the checkboxes and layouts it
        // finds.
        initViews();
        initModeSelection();
    }


    private void initModeSelection() {
        goldPrefs = SPUtils.getSharedPerf(getActivity(),"gold_manager");
        // Falls back to MODE_MANUAL when no commission mode has been stored.
        mode = (String) SPUtils.get(goldPrefs, "commission_mode", StatisticalHomeActivity.MODE_MANUAL);
        // Only in MODE_ALL are the checkbox listeners attached and the mode row shown, so the user
        // can switch modes; otherwise the stored mode is fixed for this screen.
        if (mode.equals(StatisticalHomeActivity.MODE_ALL)) {
            fixedCheckBox.setOnCheckedChangeListener(this);
            manualCheckBox.setOnCheckedChangeListener(this);
            mode=StatisticalHomeActivity.MODE_FIXED;
            findViewById(R.id.fm_register_model_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fm_register_model_layout).setVisibility(View.GONE);
            updateModeViews();
        }
        // Runs after mode is settled, because its reply calls buildChargeItems, which picks the
        // wayButton label by mode.
        loadServiceItems();
    }

    private void initViews() {
        moneyLayout = findViewById(R.id.fm_register_money_layout);
        saveButton = findViewById(R.id.fm_register_save);
        saveButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.fm_register_delete);
        deleteButton.setOnClickListener(this);
        selectServiceButton = findViewById(R.id.fm_register_select_service);
        selectServiceButton.setOnClickListener(this);
        wayButton = findViewById(R.id.fm_register_way);
        wayButton.setOnClickListener(this);
        findViewById(R.id.bt_yesterday).setOnClickListener(this);
        findViewById(R.id.bt_before_yesterday).setOnClickListener(this);

        fixedCheckBox = findViewById(R.id.fm_register_fixed_commission);
        manualCheckBox = findViewById(R.id.fm_register_manual_commission);
        priceText = findViewById(R.id.fm_register_price);
        clockNumInput = findViewById(R.id.fm_register_clock_num);
        moneyInput = findViewById(R.id.fm_register_money);
        noteInput = findViewById(R.id.fm_register_note);
        dateInput=findViewById(R.id.fm_register_date);
        timeInput=findViewById(R.id.fm_register_time);
        // Only "add_time" prefills the time, as HHmm of the current moment, e.g. 14:05 gives
        // "1405"; the date stays empty until typed or set by the yesterday buttons.
        if (type.equals("add_time")){
            long currentTimeMillis = System.currentTimeMillis();
            timeInput.setText(TimeUtil.getTime(currentTimeMillis,"HHmm"));
        }
        EditTextUtils.setEditNumber(moneyInput, 2);
        EditTextUtils.setEditNumber(clockNumInput, 1);

        // Each keystroke refreshes the price label from selectedBellIndex, so the label follows
        // the quantity even while manual mode hides it.
        clockNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePriceText(selectedBellIndex);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Deleting is offered only for an existing record.
        if (type.equals("update")){
            deleteButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fixed mode shows the computed price label and hides the money input; manual mode does the
     * reverse. When listeners are attached, setChecked here re-enters onCheckedChanged, but
     * CompoundButton only notifies on a real change, so the calls settle once both boxes match.
     */
    private void updateModeViews() {

        if (mode.equals(StatisticalHomeActivity.MODE_FIXED)) {
            priceText.setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.GONE);
            fixedCheckBox.setChecked(true);
            manualCheckBox.setChecked(false);
        } else {
            fixedCheckBox.setChecked(false);
            manualCheckBox.setChecked(true);
            moneyLayout.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMenuItemSelected(int position) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forces the other box to the opposite state, so unchecking the fixed box also checks the
        // manual one and the pair never ends both off.
        switch (buttonView.getId()) {
            case R.id.fm_register_fixed_commission:
                fixedCheckBox.setChecked(isChecked);
                manualCheckBox.setChecked(!isChecked);
                break;
            case R.id.fm_register_manual_commission:
                fixedCheckBox.setChecked(!isChecked);
                manualCheckBox.setChecked(isChecked);
                break;
        }
        // The wayButton label is refreshed from the index that belongs to the new mode, since the
        // two modes track separate selections.
        if (manualCheckBox.isChecked()) {
            mode = StatisticalHomeActivity.MODE_MANUAL;
            updateManualBellText();
        } else {
            mode = StatisticalHomeActivity.MODE_FIXED;
            updateBellText();
        }
        updateModeViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_yesterday:
                // 24 * 3600 * 1000 is 86,400,000 ms, one day, and fits in an int; the date field
                // takes the yyyyMMdd form that saveRecord parses.
                String time = TimeUtil.getTime(System.currentTimeMillis() - 24 * 3600 * 1000, "yyyyMMdd");
                dateInput.setText(time);
                break;
            case R.id.bt_before_yesterday:
                // 48 * 3600 * 1000 is 172,800,000 ms, two days back, still within int range.
                dateInput.setText(TimeUtil.getTime(System.currentTimeMillis() - 48 * 3600 * 1000, "yyyyMMdd"));

                break;
            case R.id.fm_register_way:
                showBellSelector();
                break;
            case R.id.fm_register_save:
                saveRecord();
                break;
            case R.id.fm_register_select_service:
                showServiceSelector();
                break;
            case R.id.fm_register_delete:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    private void saveRecord() {
        // The request needs a ServiceId, so nothing is sent until the service list has loaded.
        if (serviceItems == null || serviceItems.size() == 0) {
            ToastUtil.showMessage(getApplicationContext(), "服务项目为空，无法登记");
            return;
        }
        String clockNum = clockNumInput.getText().toString();
        Map<String, Object> paramMap = new HashMap<>();
        // Credentials fall back to empty strings when no user info is held.
        paramMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        paramMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        paramMap.put("Mode", mode);
        paramMap.put("ServiceId", serviceItems.get(selectedServiceIndex).getId());
        paramMap.put("Remark", noteInput.getText().toString());
        if (mode.equals(StatisticalHomeActivity.MODE_FIXED)) {
            // Bell ids sent to the server are the 1-based category codes of modeNames, the same
            // numbers manual mode sends, whatever categories chargeItems leaves out.
            if (chargeItems.size() > selectedBellIndex) {
                paramMap.put("BellId", Arrays.asList(modeNames).indexOf(chargeItems.get(selectedBellIndex).getName()) + 1);
            }
            paramMap.put("Qty", clockNum);
            if (chargeItems.size() > selectedBellIndex) {
                ChargeItem chargeItem = chargeItems.get(selectedBellIndex);
                float price = ChargeItem.getPrice(chargeItem);
                // Fixed mode computes the amount locally as quantity times unit price; e.g.
                // quantity "2" at 98.0 sends 196.0, and an empty quantity counts as 0.
                paramMap.put("Amount", (Float.valueOf(TextUtils.isEmpty(clockNum) ? "0" : clockNum)) * price);
            }
        } else {
            // Manual mode sends the typed quantity and money as raw strings, and the bell id
            // straight from the modeNames position.
            paramMap.put("BellId", manualBellIndex + 1);
            paramMap.put("Qty", clockNumInput.getText().toString());
            paramMap.put("Amount", moneyInput.getText().toString());
        }
        // Plain "add" sends no CreateTime; the other two types must pass date and time checks
        // first.
        if (type.equals("add_time")||type.equals("update")){
            Integer today = Integer.valueOf(TimeUtil.getTime(System.currentTimeMillis(), "yyyyMMdd"));
            Integer time = Integer.valueOf(TimeUtil.getTime(System.currentTimeMillis(), "HHmm"));
            String date = dateInput.getText().toString();
            if (date.length()>0){
                // Comparing yyyyMMdd values as integers matches calendar order, so any later date
                // than today is rejected.
                if (Integer.valueOf(date).intValue()>today){
                    ToastUtil.showMessage(getApplicationContext(), "日期不能超过当前日期"+today);
                    return;
                }else {
                    String timeText = timeInput.getText().toString();
                    // The time must be non-empty and parse to at most 2399 as HHmm; date + time +
                    // "00" then forms yyyyMMddHHmmss, which is reformatted into the CreateTime
                    // text.
                    if (timeText.length()>0&&Integer.parseInt(timeText)<=2399){
                        paramMap.put("CreateTime",TimeUtil.getTime(date+timeText+"00", "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
                    }else {
                        ToastUtil.showMessage(getApplicationContext(), "时间不符合规范");
                        return;
                    }
                }
            }else {
                ToastUtil.showMessage(getApplicationContext(), "日期不符合规范");
                return;
            }
        }

        // Required-field checks depend on visibility, so the money field hidden in fixed mode is
        // never demanded.
        if (clockNumInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(clockNum)) {
            ToastUtil.showMessage(getApplicationContext(), clockNumInput.getHint().toString());
            return;
        }
        if (moneyLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(moneyInput.getText().toString())) {
            ToastUtil.showMessage(getApplicationContext(), moneyInput.getHint().toString());
            return;
        }
        Map<String, Object> requestMap = new HashMap<>();
        if (type.equals("update")){
            // Without a loaded record there is no Id to alter, so the save ends quietly.
            if (cashLog == null) {
                return;
            }
            requestMap.put("Mode", "AlterCashLog");
            paramMap.put("Id",cashLog.getId());

        }else {
            requestMap.put("Mode", "AddCashLog");
        }

        requestMap.put("Param", JsonUtils2.toJson(paramMap));
        SoapInterfaceTask task = new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String result, String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
                // An update hands result code 1001 back to the caller and closes; the add types
                // stay open and clear the inputs for the next entry while keeping the service and
                // bell choice.
                if (type.equals("update")){
                    Intent intent = new Intent();
                    setResult(1001,intent);
                    finish();
                }
                clockNumInput.setText("");
                moneyInput.setText("");
                noteInput.setText("");
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.showMessage(getApplicationContext(), errorMsg);
            }
        }, true);
        // Every request in this class goes through the same "CloudSeneschaln" call with the
        // request map as JSON.
        task.execute("CloudSeneschaln", JsonUtils2.toJson(requestMap));
    }

    /**
     * Sends DeleteCashLog only after the user confirms, and only for a loaded record.
     */
    private void confirmDelete() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage("确定删除吗？");
        messageDialog.show();
        messageDialog.setConfirmCheckListener(new BaseDialog.ConfirmCheckListener() {
            @Override
            public void onConfirm(View target, boolean isCheck) {
                if (cashLog!=null){
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
                    paramMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
                    paramMap.put("Id",cashLog.getId());
                    Map<String, Object> requestMap = new HashMap<>();
                    requestMap.put("Mode", "DeleteCashLog");
                    requestMap.put("Param", JsonUtils2.toJson(paramMap));
                    SoapInterfaceTask task = new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
                        @Override
                        public void onSuccess(String result, String message) {
                            ToastUtil.showMessage(getApplicationContext(), message);
                            Intent intent = new Intent();
                            // Uses the same result code 1001 as a successful update, so the caller
                            // reacts to both the same way.
                            setResult(1001,intent);
                            finish();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            ToastUtil.showMessage(getApplicationContext(), errorMsg);
                        }
                    }, true);
                    task.execute("CloudSeneschaln", JsonUtils2.toJson(requestMap));
                }
            }
        });

    }

    private void loadServiceItems() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        paramMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        // The service list is requested with BellId 0.
        paramMap.put("BellId", 0);
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("Mode", "GetServiceItemList");
        requestMap.put("Param", JsonUtils2.toJson(paramMap));
        SoapInterfaceTask task = new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String result, String message) {
                // The reply is parsed as a list of service items; a null parse leaves the menu
                // empty.
                serviceItems = JsonUtils2.fromJson(result, new TypeToken<ArrayList<FMServiceItemBean>>() {
                });
                if (serviceItems != null) {
                    for (int i = 0; i < serviceItems.size(); i++) {
                        MenuBean menuBean = new MenuBean();
                        // The first entry is marked selected, matching the initial
                        // selectedServiceIndex of 0.
                        if (i == 0) {

                            menuBean.setSelect(true);

                        } else {

                            menuBean.setSelect(false);
                        }
                        menuBean.setTitle(serviceItems.get(i).getServiceName());
                        menuBeans.add(menuBean);

                    }
                    if (menuBeans.size() > 0) {
                        // Update mode defers the service choice to loadCashLog, which selects the
                        // record's own service; an "id" extra missing from the intent reads as -1,
                        // which loadCashLog ignores.
                        if (type.equals("update")){
                            loadCashLog(getActivity().getIntent().getIntExtra("id",-1));
                        }else {
                            serviceTitle = menuBeans.get(0).getTitle();
                            selectServiceButton.setText("服务项目(" + serviceTitle + ")");
                            buildChargeItems();
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.showMessage(getApplicationContext(), errorMsg);
            }
        }, true);
        task.execute("CloudSeneschaln", JsonUtils2.toJson(requestMap));

    }

    private void showServiceSelector() {
        // Marks the entry whose title equals serviceTitle; items that share a title would all be
        // marked.
        for (int i = 0; i < menuBeans.size(); i++) {
            MenuBean menuBean = menuBeans.get(i);
            if (menuBean.getTitle().equals(serviceTitle)) {
                menuBean.setSelect(true);
            } else {
                menuBean.setSelect(false);
            }
        }
        PopupMenuDialog popupMenuDialog = new PopupMenuDialog(getActivity(), "选择服务", menuBeans);
        popupMenuDialog.setItemClickListener(new PopupMenuDialog.MenuItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu position also indexes serviceItems because both lists share order;
                // buildChargeItems then resets both bell indexes for the new service.
                selectedServiceIndex = position;
                serviceTitle = menuBeans.get(position).getTitle();
                selectServiceButton.setText("服务项目(" + serviceTitle + ")");
                buildChargeItems();
            }
        });
        popupMenuDialog.show();
    }

    private void showBellSelector() {
        // With no priced categories no dialog opens, in either mode.
        final int size = chargeItems.size();
        if (size > 0) {
            ListDialog dialog;
            // Fixed mode lists only priced categories, so a picked position indexes chargeItems;
            // manual mode lists all four labels, so it indexes modeNames.
            if (mode.equals(StatisticalHomeActivity.MODE_FIXED)) {
                String[] chargeItemNames = new String[size];
                for (int i = 0; i < size; i++) {
                    ChargeItem chargeItem = chargeItems.get(i);
                    chargeItemNames[i] = chargeItem.getName();
                }
                dialog = new ListDialog(getActivity(), chargeItemNames);
            } else {
                dialog = new ListDialog(getActivity(), modeNames);
            }
            dialog.show();
            dialog.setItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mode.equals(StatisticalHomeActivity.MODE_FIXED)) {
                        selectedBellIndex = position;
                        updateBellText();
                    } else {

                        manualBellIndex = position;
                        updateManualBellText();
                    }

                }
            });
        }

    }

    /**
     * 构造收费列表
     */
    private void buildChargeItems() {
        chargeItems.clear();
        // Needs serviceItems loaded and selectedServiceIndex in range.
        FMServiceItemBean serviceItemBean = serviceItems.get(selectedServiceIndex);

        float lunZhong = serviceItemBean.getLunZhong();
        // A category with zero or negative price is left out of the list and cannot be chosen in
        // fixed mode.
        if (lunZhong > 0) {
            ChargeItem chargeItem = new ChargeItem();
            ChargeItem.setName(chargeItem, "轮钟");
            ChargeItem.setPrice(chargeItem, lunZhong);
            chargeItems.add(chargeItem);
        }

        float dianZhong = serviceItemBean.getDianZhong();
        if (dianZhong > 0) {
            ChargeItem chargeItem = new ChargeItem();
            ChargeItem.setName(chargeItem, "点钟");
            ChargeItem.setPrice(chargeItem, dianZhong);
            chargeItems.add(chargeItem);
        }

        float dianPai = serviceItemBean.getDianPai();
        if (dianPai > 0) {
            ChargeItem chargeItem = new ChargeItem();
            ChargeItem.setName(chargeItem, "点排");
            ChargeItem.setPrice(chargeItem, dianPai);
            chargeItems.add(chargeItem);
        }

        float buPaiZhong = serviceItemBean.getBuPaiZhong();
        if (buPaiZhong > 0) {
            ChargeItem chargeItem = new ChargeItem();
            ChargeItem.setName(chargeItem, "不排");
            ChargeItem.setPrice(chargeItem, buPaiZhong);
            chargeItems.add(chargeItem);
        }

        // Both indexes return to 0 since an old index may point past the new list, e.g. index 3
        // from a service with four priced categories against a new one with two.
        manualBellIndex = 0;

        selectedBellIndex = 0;
        // With no priced categories the wayButton keeps its previous label.
        if (chargeItems.size() > 0) {
            if (mode.equals(StatisticalHomeActivity.MODE_FIXED)) {
                updateBellText();
            } else {
                updateManualBellText();
            }
        }
    }

    /**
     * Refreshes both the wayButton label and the price label from selectedBellIndex.
     */
    public void updateBellText() {
        if (chargeItems.size() == 0) {
            return;
        }
        wayButton.setText("排钟方式(" + ChargeItem.getLabel( chargeItems.get(selectedBellIndex)) + ")");
        updatePriceText(selectedBellIndex);
    }

    /**
     * 手动模式
     */
    public void updateManualBellText() {
        // Reads modeNames directly, so it works even when chargeItems is empty.
        wayButton.setText("排钟方式(" + modeNames[manualBellIndex] + ")");
    }

    /**
     * Shows the unit price of the given chargeItems position and a total of quantity times price,
     * e.g. "3" at 50.0 gives a total of 150.0; an empty quantity shows a total of 0.
     */
    public void updatePriceText(int index) {
        if (chargeItems.size() == 0) {
            return;
        }
        ChargeItem chargeItem = chargeItems.get(index);

        final float price = ChargeItem.getPrice(chargeItem);
        if (TextUtils.isEmpty(clockNumInput.getText().toString())) {

            priceText.setText("单价：" + price + "元,总金额：" + "0元");
        } else {
            float v = Float.valueOf((clockNumInput.getText().toString()));
            priceText.setText("单价：" + price + "元,总金额：" + v * price + "元");

        }
    }

    /**
     * A category label with its unit price; the static accessors take the instance as their
     * argument, and getName and getLabel return the same field.
     */
    static class ChargeItem {
        private String name;
        private float price;

        public String getName() {
            return name;
        }

        static float getPrice(ChargeItem chargeItem) {
            return chargeItem.price;
        }

        static String getLabel(ChargeItem chargeItem) {
            return chargeItem.name;
        }

        static void setPrice(ChargeItem chargeItem, float lunZhong) {
            chargeItem.price = lunZhong;
        }

        static void setName(ChargeItem chargeItem, String name) {
            chargeItem.name = name;
        }
    }

    /**
     * Fetches the record with GetCashLogData and fills the form from it; -1 means no id was
     * passed.
     */
    public void loadCashLog(int id) {
        if (id==-1){
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        paramMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        paramMap.put("Id",id);

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("Mode","GetCashLogData" );
        requestMap.put("Param", JsonUtils2.toJson(paramMap));
        SoapInterfaceTask task = new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String result, String message) {
                if (!TextUtils.isEmpty(result)) {
                    cashLog=JsonUtils2.fromJson(result,StatisticalContentBean.class);
                    if (cashLog!=null){
                        // The record's own mode overrides the stored commission mode for this
                        // screen.
                        mode=cashLog.getMode();
                        updateModeViews();
                        String createTime = cashLog.getCreateTime();
                        // CreateTime is split into the yyyyMMdd and HHmm forms that saveRecord
                        // later joins again.
                        dateInput.setText(TimeUtil.getTime(createTime,"yyyy-MM-dd HH:mm:ss","yyyyMMdd"));
                        timeInput.setText(TimeUtil.getTime(createTime, "yyyy-MM-dd HH:mm:ss", "HHmm"));
                        clockNumInput.setText(""+cashLog.getQty());
                        moneyInput.setText(""+cashLog.getAmount());
                        noteInput.setText(cashLog.getRemark());
                        // The unit price is derived as amount over quantity, e.g. amount 196 and
                        // quantity 2 give 98.
                        priceText.setText("单价："+cashLog.getAmount()/cashLog.getQty()+"元,总金额："+cashLog.getAmount()+"元");

                        // Finds the record's service by id; buildChargeItems resets the bell
                        // indexes, so restoring the bell must come after this loop. With no match,
                        // chargeItems is left unbuilt.
                        for (int i = 0; i < serviceItems.size(); i++) {
                            if (serviceItems.get(i).getId()==cashLog.getServiceId()){
                                selectedServiceIndex=i;
                                selectServiceButton.setText("服务项目("+serviceItems.get(i).getServiceName()+")");
                                buildChargeItems();
                                break;
                            }
                        }
                        // Fixed mode maps the stored bell id to a chargeItems position; manual
                        // mode uses it directly.
                        if (mode.equals(StatisticalHomeActivity.MODE_FIXED)){
                            // Maps the category code sent by saveRecord back to its position in chargeItems.
                            for (int i = 0; i < chargeItems.size(); i++) {
                                if (chargeItems.get(i).getName().equals(modeNames[cashLog.getBellId() - 1])) {
                                    selectedBellIndex = i;
                                }
                            }
                            updateBellText();
                        }else {
                            // The stored bell id minus 1 is the position in modeNames, the reverse
                            // of the plus 1 in saveRecord.
                            manualBellIndex=cashLog.getBellId()-1;
                            updateManualBellText();
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.showMessage(getApplicationContext(), errorMsg);
            }
        }, true);
        task.execute("CloudSeneschaln", JsonUtils2.toJson(requestMap));

    }
}
