/*
 * Edits forum reply text in one of three modes chosen by intent extras: a new reply to a post, a
 * new reply to another reply (data set), or a change to an existing reply (isReply set).
 * Submitting appends a fixed signature, checks the length, and sends a POST or PUT through
 * BbsRequestTask. Leaving by back or the navigation button returns the draft without sending it.
 * Either way, the caller gets back the text, a send flag and its own index through the activity
 * result.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsReplyInfoBean;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.utils.KeyBoardUtils;

import app.calendar.ToastUtils;
import app.util.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

public class ReplyPostEditActivity extends BaseActivity {
    private EditText contentEdit;
    private Button commitButton;
    /**
     * When true, the request edits parentReply in place with PUT, and the result code is 1001
     * instead of 1000.
     */
    private boolean isReply;
    private BbsReplyInfoBean parentReply;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_post_edit);
        this.contentEdit = findViewById(R.id.mEtContent);
        this.commitButton = findViewById(R.id.mBtCommit);
        this.commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply();
            }
        });

        String content = this.getIntent().getStringExtra("content");
        // isReply true also needs the data extra, since submitReply then writes into parentReply.
        isReply = this.getIntent().getBooleanExtra("isReply", false);
        this.contentEdit.setText(content);
        this.bindBackButton();
        if (getIntent().getSerializableExtra("data") != null) {
            parentReply = (BbsReplyInfoBean) getIntent().getSerializableExtra("data");
            // isChange only affects the title; isReply decides the request type.
            if (getIntent().getBooleanExtra("isChange", false)) {
                this.setTitle("修改回复");
            } else {
                this.setTitle("回复：" + parentReply.userName);
            }
        } else {
            this.setTitle("回帖");
        }
        this.contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitReply();
                }
                return false;
            }
        });
        // The navigation button and back both return the draft with send false, so the caller can
        // keep the text.
        getTitleBar().setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });


        new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                contentEdit.requestFocus();
                KeyBoardUtils.openKeybord(contentEdit, getActivity());
            }
        }.sendEmptyMessageDelayed(0, 400);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回的
            finishWithResult(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and handled on key up, so finishWithResult runs once per
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean checkContent(String content) {
        // The upper limit counts the nine-character signature, so typed text over 491 characters
        // fails: 492 typed characters give 501 and a message of 1 over. The minimum of 5 counts
        // only the typed text.
        if (content.length() > 500) {
            ToastUtils.showLongToast(getApplicationContext(), "发表失败,限制491字，您已超出" + (content.length() - 500) + "个字");
            return false;
        } else if (this.contentEdit.getText().length() < 5) {
            ToastUtils.showLongToast(getApplicationContext(), "回复内容不能低于5个字");
            return false;
        } else {
            return true;
        }
    }

    public void finishWithResult(boolean send) {
        Intent intent = new Intent();
        intent.putExtra("content", this.contentEdit.getText().toString());
        intent.putExtra("send", send);
        // index is passed back unchanged, or -1 when absent, so the caller can match the result to
        // the item it opened.
        intent.putExtra("index", getIntent().getIntExtra("index", -1));
        setResult(this.isReply ? 1001 : 1000, intent);
        finish();
    }

    public void submitReply() {
        String content = this.contentEdit.getText().toString();
        StringBuilder sb = new StringBuilder();
        sb.append(content);
        sb.append("\n\n来自：");
        sb.append("示例应用");
        content = sb.toString();
        if (!checkContent(content)) {
            return;
        }
        KeyBoardUtils.closeKeybord(contentEdit, getActivity());
        BbsRequestTask createTask = new BbsRequestTask(getActivity(), new BbsRequestTask.ResultCallback() {
            @Override
            public void onSuccess(Object data, String msg) {
                finishWithResult(true);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showLongToast(getApplicationContext(), msg);
            }
        });
        if (!this.isReply) {
            Map<String, Object> map = new HashMap<>();
            // A missing postId extra sends -1. parentId is added only when replying to a reply.
            map.put("postId", getIntent().getIntExtra("postId", -1));
            map.put("body", content);
            if (this.parentReply != null) {
                map.put("parentId", parentReply.id);
            }
            createTask.execute("/reply", JsonUtils2.toJson(map));
        } else {
            // The signature is written into parentReply itself, so the held bean changes even if
            // the PUT fails.
            parentReply.body = content;
            createTask.execute("/reply", JsonUtils2.toJson(parentReply), "PUT");
        }
    }

}
