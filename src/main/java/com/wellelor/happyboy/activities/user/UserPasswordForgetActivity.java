/*
 * Screen for resetting a forgotten password with a verification code. Tapping the get-code button
 * checks the phone number, starts countDownTimer and sends a "VerificationCode" request; each tick
 * disables that button and shows the remaining seconds, and onFinish re-enables it. Tapping the
 * submit button runs its checks in order and sends a "ResetPasswd" request with the phone as
 * UserId, the code and the new password. Each request shows its own LoadingDialog, which both
 * callbacks dismiss, and only a successful reset closes the screen.
 */
package com.wellelor.happyboy.activities.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import app.util.JsonUtils2;
import app.util.StringUtils2;

import countdown.CountDownHelper;
import countdown.CountDownListener;

import java.util.HashMap;

import app.dialog.LoadingDialog;
import app.ui.ToastUtil;

/**
 * 忘记密码
 */
public class UserPasswordForgetActivity extends BaseActivity implements
        View.OnClickListener, CountDownListener {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText passwordCopyEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button findPasswordButton;

    /**
     * Created in onCreate before initViews; its ticks arrive at this activity's onTick and
     * onFinish, which both touch getCodeButton.
     */
    CountDownHelper countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("找回密码");
        setContentView(R.layout.activity_user_password_forget);

        countDownTimer = new CountDownHelper(this);

        initViews();
    }

    @Override
    public void onMenuItemSelected(int itemId) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from reaching the button after the screen is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onTick(long retryTime) {
        // Disabled on every tick so repeated taps cannot send more code requests during the
        // countdown; a tick of 45 shows "45秒".
        getCodeButton.setEnabled(false);
        getCodeButton.setText(retryTime + "秒");

    }

    @Override
    public void onFinish() {
        getCodeButton.setEnabled(true);
        // Only after the countdown ends can another code be requested.
        getCodeButton.setText("重新获取");
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.user_forget_id);
        passwordEdit = (EditText) findViewById(R.id.user_forget_password);
        codeEdit = (EditText) findViewById(R.id.register_msg_code);
        passwordCopyEdit = (EditText) findViewById(R.id.user_forget_password_copy);
        getCodeButton = (Button) findViewById(R.id.register_get_code);
        findPasswordButton = (Button) findViewById(R.id.user_find_pw_bt);


        findPasswordButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    /**
     * 找回密码
     */
    private void submitPasswordReset() {
        // Final local so both callbacks below can dismiss the same dialog.
        final LoadingDialog dialog = new LoadingDialog(getActivity(),"正在找回密码...");
        dialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("UserId", phoneEdit.getText().toString().trim());
        // The code is sent as typed, while the phone and new password are trimmed.
        map.put("Code", codeEdit.getText().toString());
        map.put("NewPasswd", passwordEdit.getText().toString().trim());
        new PasswordRequestTask(this, new PasswordRequestTask.ResultCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtil.showMessage(getApplicationContext(),message);
                dialog.dismissIfShowing();
            }

            @Override
            public void onSuccess(String data, String message) {
                ToastUtil.showMessage(getActivity(),message);
                dialog.dismissIfShowing();
                // Only success closes the screen; on failure the inputs stay so the user can
                // retry.
                finish();
            }
        }).execute("ResetPasswd", JsonUtils2.toJson(map));
    }

    /**
     * 获取验证码
     */
    private void requestVerificationCode() {
        final LoadingDialog dialog = new LoadingDialog(getActivity(),"正在获取验证码...");
        dialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        // The phone is sent untrimmed here, though the check in onClick tests the trimmed text.
        map.put("Phone", phoneEdit.getText().toString());
        new PasswordRequestTask(this, new PasswordRequestTask.ResultCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtil.showMessage(getApplicationContext(),message);
                dialog.dismissIfShowing();
            }

            @Override
            public void onSuccess(String data, String message) {
                ToastUtil.showMessage(getActivity(),message);
                // The screen stays open so the user can enter the received code.
                dialog.dismissIfShowing();
            }
        }).execute("VerificationCode", JsonUtils2.toJson(map));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_find_pw_bt:
                // The checks run in order and the first failing one shows its toast and returns,
                // so only one message appears per tap.
                if(!StringUtils2.isDigits(phoneEdit.getText().toString().trim())){
                    ToastUtil.showMessage(this,"请输入正确的手机号码");
                    return;
                }
                // Both fields must pass the format check on their own before they are compared.
                if(!StringUtils2.isValidPassword(passwordEdit.getText().toString().trim()) || !StringUtils2.isValidPassword(passwordCopyEdit.getText().toString().trim())){
                    ToastUtil.showMessage(this,"请输入正确的密码");
                    return;
                }
                if(!TextUtils.equals(passwordEdit.getText().toString().trim(),passwordCopyEdit.getText().toString().trim())){
                    ToastUtil.showMessage(this,"两次输入的密码不一致");
                    return;
                }
                // Only emptiness is checked; the code's format is left to the server.
                if(TextUtils.isEmpty(codeEdit.getText().toString())){
                    ToastUtil.showMessage(this,"验证码不能为空");
                    return;
                }
                submitPasswordReset();
                break;
            case R.id.register_get_code:
                if(!StringUtils2.isDigits(phoneEdit.getText().toString().trim())){
                    ToastUtil.showMessage(this,"请输入正确的手机号码");
                    return;
                }
                // The countdown starts before the request is sent and keeps running whether the
                // request succeeds or fails.
                countDownTimer.start();
                requestVerificationCode();
                break;
        }
    }
}
