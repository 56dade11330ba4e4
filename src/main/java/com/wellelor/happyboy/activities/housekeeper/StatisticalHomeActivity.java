/*
 * Shows the housekeeper statistics home screen. Its buttons open the register, statistics,
 * service-manager and help screens, and one button shows and changes the commission mode. The mode
 * is kept in two places: the "commission_mode" key of the "gold_manager" preferences, and a server
 * setting reached through SoapInterfaceTask with the "CloudSeneschaln" method. onCreate first
 * labels the button from the stored value. loadCommissionSettings then replaces that label with
 * the server's first setting and records the setting's name, which saveMode sends back when a new
 * mode is picked in the dialog. modeLabel is the shared state from which both the button text and
 * the dialog's checked row are derived.
 */
package com.wellelor.happyboy.activities.housekeeper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.ReaderActivity;
import com.wellelor.happyboy.activities.radio.SoapInterfaceTask;
import com.wellelor.happyboy.activities.user.UserInfoBean;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.FMSettingBean;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import app.dialog.PopupMenuDialog;
import app.ui.ToastUtil;
import util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticalHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mode codes sent to and read from the server. Their order matches the dialog titles, so a
     * list position converts directly to a code.
     */
    public static String MODE_ALL = "0";
    public static String MODE_FIXED = "1";
    public static String MODE_MANUAL = "2";
    /**
     * Handle on the "gold_manager" preferences, opened in onCreate. The load callback writes to
     * it, so it must be set before loadCommissionSettings runs.
     */
    private SharedPreferences goldPrefs;
    /**
     * Text of the current mode, used for the button label and to pick the checked dialog row.
     * onCreate overwrites this initial value.
     */
    private String modeLabel = "所有提成";
    private Button settingButton;
    /**
     * Setting name taken from the first entry of the server reply. Only a successful load sets it,
     * and it is null before that.
     */
    private String settingName;

    @Override
    public void onMenuItemSelected(int menuItemId) { }

    /**
     * Maps "0" to the all label (with a trailing space) and "1" to the fixed label. Any other
     * code, including "2", gives the manual label.
     */
    private String toModeText(String mode) {
        return mode.equals(MODE_ALL) ? "所有提成 " : (mode.equals(MODE_FIXED) ? "固定提成" : "手动提成");
    }

    private void loadCommissionSettings() {
        Map<String, String> param = new HashMap<>();
        // Missing user info sends empty credentials rather than skipping the request.
        param.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        param.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());

        Map<String, String> request = new HashMap<>();
        request.put("Mode", "GetSetting");
        // The parameters are JSON nested as a string inside the outer JSON request.
        request.put("Param", JsonUtils.toJson(param));

        new SoapInterfaceTask(
                getActivity(), new SoapInterfaceTask.ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String data, String message) {
                ArrayList<FMSettingBean> settings = (ArrayList<FMSettingBean>) JsonUtils.fromJson(
                        data, new TypeToken<ArrayList<FMSettingBean>>() {
                        });
                // An empty or unparseable reply leaves the cached label and the stored mode
                // unchanged.
                if (settings == null || settings.isEmpty()) {
                    return;
                }
                settingName = (settings.get(0).getName());
                // Only the first setting in the list is used, and its value both refreshes the
                // cache and drives the label.
                SPUtils.put(goldPrefs, "commission_mode", settings.get(0).getValue());
                modeLabel = toModeText(settings.get(0).getValue());
                settingButton.setText("提成模式设置(" + modeLabel + ")");
            }

            @Override
            public void onError(String errMessage) {
                ToastUtil.showMessage(getApplicationContext(), errMessage);
            }
        }, true).execute("CloudSeneschaln", JsonUtils.toJson(request));
    }

    /**
     * Sends the chosen code together with settingName, so the name comes from an earlier
     * successful load. The label changes only when the server confirms.
     */
    private void saveMode(final String value) {
        Map<String, String> param = new HashMap<>();
        param.put("UserId", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getUserId());
        param.put("Passwd", UserSettings.userInfo == null ? "" : UserSettings.userInfo.getPasswd());
        param.put("Value", value);
        param.put("Name", settingName);

        Map<String, String> request = new HashMap<>();
        request.put("Mode", "SaveSetting");
        request.put("Param", JsonUtils.toJson(param));

        new SoapInterfaceTask(
                getActivity(), new SoapInterfaceTask.ResultCallback() {
            @Override
            public void onSuccess(String data, String message) {
                // On success the server's message is shown, not a local text.
                ToastUtil.showMessage(getApplicationContext(), message);
                modeLabel = toModeText(value);
                settingButton.setText("提成模式设置(" + modeLabel + ")");
            }

            @Override
            public void onError(String errMessage) {
                ToastUtil.showMessage(getApplicationContext(), errMessage);
            }
        }, true).execute("CloudSeneschaln", JsonUtils.toJson(request));
    }

    private void showModeDialog() {
        String[] titles = {"所有提成", "固定提成", "手动提成"};

        List<MenuBean> dataList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            MenuBean bean = new MenuBean();
            bean.setTitle(titles[i]);
            // Uses contains rather than equals, so the trailing space in the all label still
            // matches its title.
            if (modeLabel.contains(titles[i]))
                bean.setSelect(true);
            else
                bean.setSelect(false);
            dataList.add(bean);
        }

        PopupMenuDialog menuDialog = new PopupMenuDialog(getActivity(), "提成模式", dataList);
        menuDialog.show();
        menuDialog.setItemClickListener(new PopupMenuDialog.MenuItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position becomes the mode code. For example, tapping 固定提成 gives position 1,
                // which is sent as "1", the MODE_FIXED code.
                saveMode("" + position);

                // This is the same "gold_manager" file as goldPrefs. It is written at once, before
                // the save reply arrives.
                SharedPreferences prefs = SPUtils.getSharedPerf(getActivity(), "gold_manager");
                SPUtils.put(prefs, "commission_mode", "" + position);

            }
        });

    }


    /**
     * type tells MassageRegisterActivity which register flow to start; the click handler passes
     * "add" or "add_time".
     */
    public void openRegister(String type) {
        Intent intent = new Intent(getActivity(), MassageRegisterActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fm_today_register:
                openRegister("add");
                break;
            case R.id.fm_fixed_date_register:
                openRegister("add_time");
                break;
            case R.id.fm_setting:
                showModeDialog();
                break;
            case R.id.fm_statistical_query:
                startActivity(new Intent(getActivity(), MassageStatisticalActivity.class));
                break;
            case R.id.fm_service_manager:
                startActivity(new Intent(getActivity(), ServiceManagerActivity.class));
                break;
            // Help opens ReaderActivity with the statistical help string as its message and Type
            // 1.
            case R.id.fm_service_helper: {
                Intent intent = new Intent(getActivity(), ReaderActivity.class);
                intent.putExtra("Msg", getString(R.string.statistical_helper));
                intent.putExtra("Type", 1);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.massage_statistical);
        initBackButton();
        // The content view must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_statistical_home);

        goldPrefs = SPUtils.getSharedPerf(getActivity(), "gold_manager");

        findViewById(R.id.fm_today_register).setOnClickListener(this);
        findViewById(R.id.fm_fixed_date_register).setOnClickListener(this);

        settingButton = (Button) findViewById(R.id.fm_setting);
        settingButton.setOnClickListener(this);
        // When nothing is stored yet, the manual mode is shown by default until the server reply
        // replaces it.
        modeLabel = toModeText(((String) SPUtils.get(goldPrefs, "commission_mode", MODE_MANUAL)));
        settingButton.setText("提成模式设置(" + modeLabel + ")");

        findViewById(R.id.fm_statistical_query).setOnClickListener(this);

        findViewById(R.id.fm_service_manager).setOnClickListener(this);
        findViewById(R.id.fm_service_helper).setOnClickListener(this);

		/*
         * 加载提成相关设置
		 */
        loadCommissionSettings();
    }

}
