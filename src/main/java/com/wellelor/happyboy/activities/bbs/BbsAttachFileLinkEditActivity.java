/*
 * Collects an external link and its description for a forum post attachment. It returns them to
 * the caller as a BbsPostAttachBean under the "data" extra with result code 2.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostAttachBean;
import com.wellelor.lib.activity.BaseActivity;

import app.calendar.ToastUtils;

public class BbsAttachFileLinkEditActivity extends BaseActivity {

    private EditText urlEdit;
    private EditText descEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindBackButton();

        setTitle("添加外部链接");
        setContentView(R.layout.activity_bbs_outside_link_edit);

        urlEdit = findViewById(R.id.et_file_link);
        descEdit = findViewById(R.id.et_file_des);
        findViewById(R.id.bt_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. The first empty one shows a toast and keeps the
                // screen open for correction.
                String url = urlEdit.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showLongToast(getApplicationContext(), "外部地址不能为空");
                    return;
                }
                String desc = descEdit.getText().toString();
                if (TextUtils.isEmpty(desc)) {
                    ToastUtils.showLongToast(getApplicationContext(), "描述不可为空");
                    return;
                }
                BbsPostAttachBean bean = new BbsPostAttachBean();
                bean.desc=desc;
                bean.url=url;
                // For a "video" attachment the link itself also serves as coverUrl, so the bean
                // carries a cover value without any uploaded cover.
                String type=getIntent().getStringExtra("type");
                if (type.equals("video")){
                    bean.coverUrl=bean.url;
                }
                Intent intent = new Intent();
                intent.putExtra("data", bean);
                // Result code 2 and the "data" extra match what BbsFileEditActivity returns for an
                // uploaded file, so a caller can read both the same way.
                BbsAttachFileLinkEditActivity.this.setResult(2, intent);
                finish();
            }
        });
    }
}
