/*
 * Lets the user pick an image, describe it and upload it, then returns the server's attachment
 * record to the caller. On entry it opens AttachSelectActivity (request code 1000); the chosen
 * path and name fill filePath and the description field. The finish button checks that both are
 * present before uploadImage sends a multipart POST with the user's bbs token. A successful
 * response is converted into a BbsPostAttachBean, which is returned with result code 2 under the
 * extra "data".
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import image.ImageLoader;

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

public class BbsImageEditActivity extends BaseActivity {
    private EditText descEdit;
    private ImageView imageView;
    /**
     * Set only from the selector's result. The finish button refuses to upload while it is empty.
     */
    private String filePath;
    /**
     * Created at the end of onCreate and reused for every upload attempt.
     */
    private LoadingDialog uploadDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches openAttachSelector. A cancelled selection that returns no data
        // leaves the current image and text as they were.
        if (requestCode == 1000 && data != null) {
            filePath = data.getStringExtra("path");
            String fileName = data.getStringExtra("name");
            // Both path and name must be present. The file name then replaces any description
            // already typed or passed in.
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
                ImageLoader.with(this).load(new File(filePath)).into(imageView);
                descEdit.setText(fileName);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加图片附件");
        bindBackButton();
        setContentView(R.layout.activity_bbs_image_edit);
        imageView = (ImageView) findViewById(R.id.iv_image);
        descEdit = (EditText) findViewById(R.id.et_image_des);
        // An optional "desc" extra pre-fills the description, but a later selection overwrites it
        // with the file name.
        String desc = getIntent().getStringExtra("desc");
        if (!TextUtils.isEmpty(desc)) {
            descEdit.setText(desc);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAttachSelector();
            }
        });
        findViewById(R.id.bt_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = descEdit.getText().toString();
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.showLongToast(getApplicationContext(), "图片不可为空");
                    return;
                }
                if (TextUtils.isEmpty(desc)) {
                    ToastUtils.showLongToast(getApplicationContext(), "描述不可为空");
                    return;
                }
                uploadImage(filePath);
            }
        });
        // The selector opens straight away, so the user starts by picking an image; tapping the
        // preview opens it again.
        openAttachSelector();
        uploadDialog = new LoadingDialog(getActivity(), "正在上传,请稍后...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uploadDialog.dismissIfShowing();
    }

    public void openAttachSelector() {
        Intent intent = new Intent(this, AttachSelectActivity.class);
        intent.putExtra("type", "image");
        startActivityForResult(intent, 1000);
    }

    public void uploadImage(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.showLongToast(getApplicationContext(), "文件不存在");
            return;
        }
        // The limit is 100*1024*1024 = 104,857,600 bytes, and a file of exactly that size is also
        // rejected.
        if (file.length() >= 100 * 1024 * 1024) {
            ToastUtils.showLongToast(getApplicationContext(), "文件大小不能超过100M");
            return;
        }
        uploadDialog.show();
        RequestParams params = new RequestParams("https://bbs.forum.example/api/file/image");
        params.setMultipart(true);
        // The server request is authorised with the stored bbs user token.
        params.addHeader("Authorization", UserSettings.getBbsUserToken(this));
        params.addBodyParameter("file", file, "multipart/form-data");

        x.http().post(params, new Callback.ProgressCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                uploadDialog.dismissIfShowing();
                BbsBasicBean basicBean = JsonUtils2.fromJson(result.toString(), BbsBasicBean.class);
                if (basicBean == null || basicBean.data == null) {
                    ToastUtils.showLongToast(getApplicationContext(), "图片上传错误");
                } else {
                    // The generic data field is serialised back to JSON and parsed as
                    // BbsPostAttachBean, so only fields matching that bean survive.
                    BbsPostAttachBean bean = JsonUtils2.fromJson(JsonUtils2.toJson(basicBean.data), BbsPostAttachBean.class);
                    if (bean != null) {
                        // The server's id is copied into fileId, the field the player screen uses
                        // for downloads. The description is read from the text field at the moment
                        // the response arrives.
                        bean.fileId = bean.id;
                        bean.desc = descEdit.getText().toString();
                        Intent intent = new Intent();
                        intent.putExtra("data", bean);
                        // Result code 2 with extra "data" is what the caller receives on success;
                        // every failure path stays on this screen.
                        setResult(2, intent);
                        finish();
                    } else {
                        ToastUtils.showLongToast(getApplicationContext(), "图片上传错误");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                uploadDialog.dismissIfShowing();
                ToastUtils.showLongToast(getApplicationContext(), "图片上传失败,请重新再试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                uploadDialog.dismissIfShowing();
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
            public void onLoading(long total, long current, boolean isUploading) {
                if (uploadDialog.isShowing()) {
                    // Example: 30 of 120 bytes sent gives 30/120*100 = 25, shown as "正在上传 25%".
                    int percent = (int) ((float) (int) current / total * 100.0F);
                    uploadDialog.setMessage("正在上传 " + percent + "%");
                }
            }
        });
    }
}
