/*
 * Lets the user write a private message to one forum user, named by the intent extras id and name,
 * then posts it and closes the screen on success. Sending starts from the commit button or the
 * Enter key. The keyboard opens by itself shortly after the screen appears.
 */
package com.wellelor.happyboy.activities.bbs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.utils.KeyBoardUtils;

import app.calendar.ToastUtils;
import app.util.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

public class PersonalLetterEditActivity extends BaseActivity {
    private int receiverId;
    private String receiverName;
    private EditText contentEdit;
    private Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_post_edit);
        this.contentEdit = findViewById(R.id.mEtContent);
        this.commitButton = findViewById(R.id.mBtCommit);
        this.commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLetter();
            }
        });
        this.bindBackButton();

        // A missing id extra gives receiver 0, which is sent as is.
        this.receiverId = getIntent().getIntExtra("id", 0);
        this.receiverName = getIntent().getStringExtra("name");
        this.setTitle("发私信给：" + receiverName);
        this.contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the key-down Enter event sends, so one press does not send twice. Returning
                // false lets the editor handle the key as usual.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendLetter();
                }
                return false;
            }
        });

        // Focus and the keyboard are requested 400 ms after onCreate rather than at once. This
        // Handler is created on the main thread, so its message is handled there.
        new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                contentEdit.requestFocus();
                KeyBoardUtils.openKeybord(contentEdit, getActivity());
            }
        }.sendEmptyMessageDelayed(0, 400);
    }

    private void sendLetter() {
        // Only empty text is rejected; text made only of spaces is still sent.
        if (TextUtils.isEmpty(this.contentEdit.getText().toString())){
            ToastUtils.showLongToast(getApplicationContext(), "内容不可为空");
            return;
        }
        KeyBoardUtils.closeKeybord(contentEdit, getActivity());
        BbsRequestTask createTask = new BbsRequestTask(getActivity(), new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data, String msg) {
                ToastUtils.showLongToast(getApplicationContext(), "发送成功");
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showLongToast(getApplicationContext(), msg);
            }
        });
        Map<String, Object> map = new HashMap<>();
        map.put("rUserId", this.receiverId);
        map.put("content", this.contentEdit.getText().toString());
        // Two arguments make BbsRequestTask send a POST with the map as its JSON body. On failure
        // the screen stays open with the text intact.
        createTask.execute("/msg", JsonUtils2.toJson(map));
    }
}
