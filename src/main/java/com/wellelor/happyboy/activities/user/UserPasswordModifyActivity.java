/*
 * Screen for changing the logged-in user's password and then logging in again with the new one.
 * Confirm checks the fields; submitPasswordChange sends "AlterPasswd" with the UserId from
 * UserSettings.userInfo and the old and new passwords. On success verifyAndLogin sends a "Check"
 * request with the new password, and on that success stores the auto-login flag and the login
 * parameters in the "user" preferences before closing. One progressDialog serves both requests,
 * with its text changed for each step.
 */
package com.wellelor.happyboy.activities.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.util.JsonUtils;
import com.wellelor.lib.utils.SPUtils;

import app.util.JsonUtils2;

import java.util.HashMap;

import app.dialog.LoadingDialog;
import app.ui.ToastUtil;

/**
 * 修改密码
 */
public class UserPasswordModifyActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button confirmButton;

    /**
     * Shared by both requests; after a successful change it stays shown until the login step ends.
     */
    private LoadingDialog progressDialog;


    @Override
    public void onMenuItemSelected(int itemId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改密码");
        setContentView(R.layout.activity_user_password_modify);
        progressDialog = new LoadingDialog(getActivity());
        initViews();
    }

    private void initViews() {
        oldPasswordEdit = (EditText) findViewById(R.id.user_modify_old);
        newPasswordEdit = (EditText) findViewById(R.id.user_modify_new);
        confirmPasswordEdit = (EditText) findViewById(R.id.user_modify_new_copy);
        confirmButton = (Button) findViewById(R.id.user_bottom_confirm);
        confirmButton.setOnClickListener(this);
    }

    private String buildPasswordJson(){
        HashMap<String,String> map = new HashMap<String, String>();
        // UserSettings.userInfo must already be loaded, for example by UserSettings.getUserInfo,
        // before this runs.
        map.put("UserId", UserSettings.userInfo.getUserId());
        map.put("OldPasswd",oldPasswordEdit.getText().toString().trim());
        map.put("NewPasswd",newPasswordEdit.getText().toString().trim());
        return JsonUtils.toJson(map);
    }

    /**
     * 提交修改密码
     */
    private void submitPasswordChange() {
        progressDialog.setMessageText("正在修改中..");
        progressDialog.show();
        new PasswordRequestTask(this, new PasswordRequestTask.ResultCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtil.showMessage(getApplicationContext(),message);
                progressDialog.dismissIfShowing();
            }

            @Override
            public void onSuccess(String data, String message) {
                ToastUtil.showMessage(getApplicationContext(),message);
                // The dialog is not dismissed here; verifyAndLogin switches its text and keeps it
                // up for the second request.
                verifyAndLogin();
            }
        }).execute("AlterPasswd", buildPasswordJson());
    }

    private void verifyAndLogin() {
        // Final because the success callback serialises this same map for storage.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", UserSettings.userInfo.getUserId());
        params.put("Passwd", newPasswordEdit.getText().toString().trim());
        // This Mode travels inside Param and is separate from the outer mode "Check".
        params.put("Mode", 1);
        progressDialog.setMessageText("正在登录中...");
        progressDialog.show();

        new PasswordRequestTask(this, new PasswordRequestTask.ResultCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtil.showMessage(getApplicationContext(),message);
                progressDialog.dismissIfShowing();
            }

            @Override
            public void onSuccess(String data, String message) {
                ToastUtil.showMessage(getActivity(),message);
                progressDialog.dismissIfShowing();
                // "user" is the same file as UserSettings.SHARED_USER, so UserSettings.getUserInfo
                // later reads back the params JSON stored under USER_INFO.
                SPUtils.put(getActivity(),"user", UserSettings.USER_LOGIN_IS_AUTOMATIC,true);
                SPUtils.put(getActivity(),"user", UserSettings.USER_INFO,JsonUtils2.toJson(params));

                finish();
            }
        }).execute("Check", JsonUtils2.toJson(params));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_bottom_confirm:
                // The else-if chain shows only the first failing message; the old password is only
                // checked for being non-empty.
                if(TextUtils.isEmpty(oldPasswordEdit.getText().toString().trim())){
                    ToastUtil.showMessage(this,"原密码不能为空");
                }else if(TextUtils.isEmpty(newPasswordEdit.getText().toString().trim())){
                    ToastUtil.showMessage(this,"新密码不能为空");
                }else if(!TextUtils.equals(newPasswordEdit.getText().toString().trim(),confirmPasswordEdit.getText().toString().trim())){
                    ToastUtil.showMessage(this,"两次输入的密码不一致");
                }else{
                    submitPasswordChange();
                }
                break;
        }
    }
}
