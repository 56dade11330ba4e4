/*
 * Builds an uploaded-file attachment for a forum post. onCreate immediately opens
 * AttachSelectActivity with the "type" extra, and its result fills filePath, fileName and a
 * default description. The finish button checks the path and description, then calls uploadFile.
 * uploadFile posts the file as multipart to an endpoint chosen by type. On a usable response it
 * returns the server's attachment bean, plus the local name and description, under "data" with
 * result code 2.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsBasicBean;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostAttachBean;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.lib.activity.BaseActivity;

import app.calendar.ToastUtils;
import app.dialog.LoadingDialog;
import app.util.JsonUtils2;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BbsFileEditActivity extends BaseActivity {

    /**
     * Read from the launching intent, type sets both the picker's media filter and the upload
     * endpoint.
     */
    private String type;
    private EditText descEdit;
    private LoadingDialog progressDialog;
    private String fileName;
    private String filePath;

    public void uploadFile(String path) {
        String url;
        // Types other than file, audio and video return without any message or upload.
        switch (type) {
            case "file":
            case "audio":
                url = "/file";
                break;
            case "video":
                url = "/file/video";
                break;
            default:
                return;
        }
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showLongToast(getApplicationContext(), "文件不存在");
            return;
        }
        // 100 × 1024 × 1024 = 104,857,600 bytes; a file of exactly that length is rejected too,
        // because the check is >=.
        long fileMaxSize = 100L * 1024 * 1024;
        if (file.length() >= fileMaxSize) {
            ToastUtils.showLongToast(getApplicationContext(), "文件大小不能超过100M");
            return;
        }
        progressDialog.show();
        RequestParams params = new RequestParams("https://bbs.forum.example/api" + url);
        params.setMultipart(true);
        // The stored forum user token is sent as-is in the Authorization header.
        params.addHeader("Authorization", UserSettings.getBbsUserToken(this));
        params.addBodyParameter("file", file, "multipart/form-data");
        x.http().post(params, new Callback.ProgressCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                progressDialog.dismissIfShowing();
                // The wrapper's data field is serialized back to JSON and parsed again as
                // BbsPostAttachBean, which turns the generic data object into the typed
                // attachment.
                BbsBasicBean bbsBasicBean = JsonUtils2.fromJson(result.toString(), BbsBasicBean.class);
                if (bbsBasicBean != null && bbsBasicBean.data != null) {
                    BbsPostAttachBean postAttachBean = JsonUtils2.fromJson(JsonUtils2.toJson(bbsBasicBean.data), BbsPostAttachBean.class);
                    if (postAttachBean == null) {
                        ToastUtils.showLongToast(getApplicationContext(), "文件上传错误");
                        return;
                    }
                    // The server's cover id, cover url and id are copied into the attachFileId,
                    // attachFileUrl and fileId fields, and the local file name and the current
                    // description are added.
                    postAttachBean.fileName = fileName;
                    postAttachBean.attachFileId=postAttachBean.coverId;
                    postAttachBean.attachFileUrl=postAttachBean.coverUrl;
                    postAttachBean.fileId=postAttachBean.id;
                    postAttachBean.desc = descEdit.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("data", postAttachBean);
                    BbsFileEditActivity.this.setResult(2, intent);
                    finish();
                } else {
                    ToastUtils.showLongToast(getApplicationContext(), "文件上传错误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismissIfShowing();
                ToastUtils.showLongToast(getApplicationContext(), "文件上传失败,请重新再试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                progressDialog.dismissIfShowing();
                ToastUtils.showLongToast(getApplicationContext(), "已取消上传");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                ToastUtils.showLongToast(getApplicationContext(), "开始上传");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (progressDialog.isShowing()) {
                    // For 52,428,800 of 104,857,600 bytes this gives 100 × 0.5 = 50. Casting
                    // current to int stays in range because uploads are capped below 100 MiB.
                    progressDialog.setMessage("正在上传" + (int) (100 * ((float) ((int) current) / (float) total)) + "%");
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code openFilePicker uses. When the user backs out, the picker
        // finishes without data, so data is null and the previous selection stays.
        if (requestCode == 1000) {
            if (data != null) {
                filePath = data.getStringExtra("path");
                fileName = data.getStringExtra("name");
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
                    // A fresh selection replaces any description, including one prefilled from the
                    // "desc" extra.
                    descEdit.setText(fileName);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加附件");
        bindBackButton();
        setContentView(R.layout.activity_bbs_file_edit);

        type = getIntent().getStringExtra("type");

        descEdit = findViewById(R.id.et_file_des);
        String desc = getIntent().getStringExtra("desc");
        if (!TextUtils.isEmpty(desc)) {
            descEdit.setText(desc);
        }
        findViewById(R.id.bt_select_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
            }
        });

        findViewById(R.id.bt_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = descEdit.getText().toString();


                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.showLongToast(getApplicationContext(), "文件不可为空");
                    return;
                }
                if (TextUtils.isEmpty(desc)) {
                    ToastUtils.showLongToast(getApplicationContext(), "描述不可为空");
                    return;
                }
                uploadFile(filePath);
            }
        });
        // The picker opens right away. The loading dialog is created in the same onCreate, before
        // any picker result or button tap can reach uploadFile.
        openFilePicker();
        progressDialog = new LoadingDialog(getActivity(), "正在上传,请稍后...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the activity is destroyed while an upload is still showing
        // it.
        progressDialog.dismissIfShowing();
    }

    public void openFilePicker() {
        Intent intent = new Intent(this, AttachSelectActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, 1000);
    }
}
