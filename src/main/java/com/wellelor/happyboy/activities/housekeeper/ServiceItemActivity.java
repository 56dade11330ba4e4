/*
 * Creates, edits or deletes a service item. The "type" extra picks "new_item", which hides delete,
 * or editing, where a serialized FMServiceItemBean from "data" sets the title. For "exist_item"
 * the bean also fills the name and the four numeric fields. The cached commission mode decides
 * whether those numeric rows are shown; in MODE_MANUAL they are hidden and an explanatory text
 * appears instead. Save and delete each build a JSON request with the stored credentials and send
 * it through SoapInterfaceTask. On success each returns a result to the caller and finishes.
 */
package com.wellelor.happyboy.activities.housekeeper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.radio.SoapInterfaceTask;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.FMServiceItemBean;
import com.wellelor.lib.utils.EditTextUtils;
import com.wellelor.lib.utils.SPUtils;

import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.ui.ToastUtil;
import util.JsonUtils;

import java.util.HashMap;

/**
 * 功能描述：服务项目编辑<br>
 */
public class ServiceItemActivity extends BaseActivity implements View.OnClickListener {


    private EditText serviceNameInput;
    private EditText roundClockInput;
    private EditText oClockInput;
    private EditText bellsInput;
    private EditText noBellsInput;

    private TextView modelText;

    private Button deleteButton;
    private Button updateButton;

    private String pageType;

    /**
     * Loaded from the "data" extra whenever the type is not "new_item"; the fill, save and delete
     * steps read it only on the edit path.
     */
    private FMServiceItemBean serviceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical_service_item);
        serviceNameInput = (EditText) findViewById(R.id.service_name);
        roundClockInput = (EditText) findViewById(R.id.service_round_clock);
        oClockInput = (EditText) findViewById(R.id.service_o_clock);
        bellsInput = (EditText) findViewById(R.id.service_bells);
        noBellsInput = (EditText) findViewById(R.id.service_no_bells);

        // All four numeric fields are later sent as strings and, when editing, parsed with
        // Float.valueOf.
        EditTextUtils.setEditNumber(roundClockInput, 2);
        EditTextUtils.setEditNumber(oClockInput, 2);
        EditTextUtils.setEditNumber(bellsInput, 2);
        EditTextUtils.setEditNumber(noBellsInput, 2);

        modelText = (TextView) findViewById(R.id.service_model_text);
        deleteButton = (Button) findViewById(R.id.servce_delete);
        updateButton = (Button) findViewById(R.id.servce_update);
        deleteButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);


        pageType = getIntent().getStringExtra("type");
        // Any value other than "new_item" loads the bean, but only "exist_item" later fills the
        // inputs and switches save to AlterServiceItem.
        if (pageType.equals("new_item")) {
            setTitle("新建服务项目");
            // 新建隐藏删除按钮
            deleteButton.setVisibility(View.GONE);
        } else {
            // 编辑
            serviceItem = (FMServiceItemBean) getIntent().getSerializableExtra("data");
            setTitle(serviceItem.getServiceName());
        }

        // 获取缓存的提成模式
        String commissionMode = (String) SPUtils.get(SPUtils.getSharedPerf(getActivity(), "gold_manager"),
                "commission_mode", "");
        // Only MODE_MANUAL hides the rows. The fields still exist, and save still sends their
        // contents: the bean's values when editing, or "0" when left empty.
        if (commissionMode.equals(StatisticalHomeActivity.MODE_MANUAL)) {
            // 当前为手动提成模式
            findViewById(R.id.layout_no_bells).setVisibility(View.GONE);
            findViewById(R.id.layout_bells).setVisibility(View.GONE);
            findViewById(R.id.layout_o_clock).setVisibility(View.GONE);
            findViewById(R.id.layout_round_clock).setVisibility(View.GONE);
            findViewById(R.id.layout_model_text).setVisibility(View.VISIBLE);
            modelText.setText("在手动提成模式下无法设置轮钟，点钟，点排，不排。");
        }

        if (pageType.equals("exist_item")) {
            // 编辑
            roundClockInput.setText(serviceItem.getLunZhong() + "");
            oClockInput.setText(serviceItem.getDianZhong() + "");
            bellsInput.setText(serviceItem.getDianPai() + "");
            noBellsInput.setText(serviceItem.getBuPaiZhong() + "");
            serviceNameInput.setText(serviceItem.getServiceName());
        }
    }

    @Override
    public void onMenuItemSelected(int menuItemId) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.servce_delete:
                // The confirm listener ignores the check-box flag it receives and deletes on any
                // confirmation.
                MessageDialog messageDialog = new MessageDialog(getActivity(), "你确定删除该服务项目吗?");
                messageDialog.show();
                messageDialog.setConfirmCheckListener(new BaseDialog.ConfirmCheckListener() {
                    @Override
                    public void onConfirm(View view, boolean isChecked) {
                        deleteServiceItem();
                    }
                });
                break;

            case R.id.servce_update:
                saveServiceItem();
                break;

            default:
                break;
        }
    }

    /**
     * 删除服务项目
     */
    private void deleteServiceItem() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        hashMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        // Uses the id of the bean from the launching intent; the delete button is hidden for new
        // items, so this runs only while editing.
        hashMap.put("Id", serviceItem.getId());


        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Mode", "DeleteServiceItem");
        map.put("Param", JsonUtils.toJson(hashMap));
        String jsonMessage = JsonUtils.toJson(map);

        new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String mode, String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
                // Result 1001 here marks a deletion and carries the position from the launching
                // intent, or -1 if absent; save uses 1000 instead.
                Intent intent = new Intent();
                intent.putExtra("position", getActivity().getIntent().getIntExtra("position", -1));
                setResult(1001, intent);
                finish();
            }

            @Override
            public void onError(String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
            }

        }, true).execute("CloudSeneschaln", jsonMessage);
    }

    /**
     * 保存服务项目
     */
    private void saveServiceItem() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        // Credentials are added before the name check, but nothing is sent for an empty name
        // because the method returns first.
        hashMap.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());

        String serviceName = serviceNameInput.getText().toString();
        if (TextUtils.isEmpty(serviceName)) {
            ToastUtil.showMessage(getApplicationContext(), "服务名称不能为空");
            return;
        }
        hashMap.put("ServiceName", serviceName);

        String lunZhong = roundClockInput.getText().toString();
        // Empty numeric fields become "0", so a form with only a name sends zeros for LunZhong,
        // DianZhong, DianPai and BuPaiZhong.
        if (TextUtils.isEmpty(lunZhong)) {
            lunZhong = "0";
        }
        hashMap.put("LunZhong", lunZhong);

        String dianZhong = oClockInput.getText().toString();
        if (TextUtils.isEmpty(dianZhong)) {
            dianZhong = "0";
        }
        hashMap.put("DianZhong", dianZhong);

        String dianPai = bellsInput.getText().toString();
        if (TextUtils.isEmpty(dianPai)) {
            dianPai = "0";
        }
        hashMap.put("DianPai", dianPai);

        String buPaiZhong = noBellsInput.getText().toString();
        if (TextUtils.isEmpty(buPaiZhong)) {
            buPaiZhong = "0";
        }
        hashMap.put("BuPaiZhong", buPaiZhong);

        String mode = "AddServiceItem";
        // Editing copies the new values onto the bean, parsing each numeric string with
        // Float.valueOf so that "0" becomes 0.0f. The same bean is returned to the caller on
        // success, and the request switches to AlterServiceItem with the existing id.
        if (pageType.equals("exist_item")) {
            // 修改
            serviceItem.setServiceName(serviceName);
            serviceItem.setLunZhong(Float.valueOf(lunZhong));
            serviceItem.setDianZhong(Float.valueOf(dianZhong));
            serviceItem.setDianPai(Float.valueOf(dianPai));
            serviceItem.setBuPaiZhong(Float.valueOf(buPaiZhong));
            hashMap.put("Id", serviceItem.getId());
            mode = "AlterServiceItem";
        }

        // Same envelope as deletion: Mode names the server action and Param holds the inner map
        // serialized as a JSON string.
        HashMap<String, String> map = new HashMap<>();
        map.put("Mode", mode);
        map.put("Param", JsonUtils.toJson(hashMap));
        String jsonMessage = JsonUtils.toJson(map);

        new SoapInterfaceTask(getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String mode, String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
                Intent intent = new Intent();
                // Both paths return result 1000, and the caller can tell them apart by the "type"
                // extra; only the edit path adds the updated bean and its list position.
                if (pageType.equals("exist_item")) {
                    // 修改
                    intent.putExtra("type", "exist_item");
                    intent.putExtra("data", serviceItem);
                    intent.putExtra("position", getActivity().getIntent().getIntExtra("position", -1));
                } else {
                    // 新建
                    intent.putExtra("type", "new_item");
                }
                getActivity().setResult(1000, intent);
                finish();
            }

            @Override
            public void onError(String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
            }

        }, true).execute("CloudSeneschaln", jsonMessage);
    }
}
