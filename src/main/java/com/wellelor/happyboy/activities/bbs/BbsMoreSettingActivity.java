/*
 * Shows two switches for board display options and stores each one's state as a boolean in the
 * "bbs_setting" preferences as soon as it is toggled. onCreate reads the stored values, with the
 * home-list switch defaulting to true and the reply-time switch to false. One listener serves both
 * switches and tells them apart by view id.
 */
package com.wellelor.happyboy.activities.bbs;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.utils.SPUtils;

public class BbsMoreSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any other view id is ignored.
        switch (buttonView.getId()) {
            case R.id.switch_home_list_introduction: //切换主页列表简介
                SPUtils.put(this, "bbs_setting", "switch_home_introduction",isChecked);
                break;
            case R.id.switch_reply_time: //切换 回复时间
                SPUtils.put(this, "bbs_setting", "switch_shielding_reply_time",isChecked);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindBackButton();
        setTitle("更多设置");

        setContentView(R.layout.activity_more_setting);

        Switch switchHome = (Switch) findViewById(R.id.switch_home_list_introduction);
        // The listener is attached before setChecked, so when the stored value differs from the
        // layout's initial state, onCheckedChanged fires and writes that same value back.
        switchHome.setOnCheckedChangeListener(this);
        boolean spHome = (boolean) SPUtils.get(this, "bbs_setting", "switch_home_introduction",true);
        switchHome.setChecked(spHome);

        Switch switchReply =(Switch) findViewById(R.id.switch_reply_time);
        switchReply.setOnCheckedChangeListener(this);
        boolean spReply = (boolean) SPUtils.get(this, "bbs_setting", "switch_shielding_reply_time",false);
        switchReply.setChecked(spReply);

    }
}
