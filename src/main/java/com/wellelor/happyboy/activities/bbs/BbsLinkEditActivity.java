/*
 * Lets the user enter a link URL and a description, prefilled from the "link" and "title" extras,
 * and returns them as a BbsPostAttachBean. Tapping OK starts a worker thread that checks the two
 * fields in order and posts one message code to LinkEditHandler. The handler runs on the main
 * thread because it is created in onCreate. Codes 0–2 show a toast and leave the screen open,
 * while code 3 sets the result and finishes. onDestroy clears any message still queued.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostAttachBean;
import com.wellelor.lib.activity.BaseActivity;

import app.calendar.ToastUtils;

import app.util.StringUtils2;

import java.lang.ref.WeakReference;

public class BbsLinkEditActivity extends BaseActivity {
    private EditText urlEdit;
    private EditText descEdit;

    /**
     * Created in onCreate and used from the worker thread; sendEmptyMessage and obtainMessage only
     * enqueue, so handleMessage runs on the main looper.
     */
    private LinkEditHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("编辑链接");
        bindBackButton();

        setContentView(R.layout.activity_bbs_link_edit);

        handler = new LinkEditHandler(this);

        urlEdit = (EditText) findViewById(R.id.et_link_url);
        descEdit = (EditText)findViewById(R.id.et_link_des);

        // A missing or empty extra leaves the field as the layout defines it, so the same screen
        // serves a new link.
        String link = getIntent().getStringExtra("link");
        if (!TextUtils.isEmpty(link)) {
            urlEdit.setText(link);
        }

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            descEdit.setText(title);
        }

        findViewById(R.id.bt_link_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run off the main thread. Outcomes come back to the handler as
                // message codes 0–3; code 3 also carries the checked URL and description.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String url = urlEdit.getText().toString();
                        String desc = descEdit.getText().toString();
                        // Order matters: two empty fields yield code 0, and a filled URL with an
                        // empty description yields 2; isUrlReachable is called only once both
                        // fields are filled.
                        if (TextUtils.isEmpty(url)) {
                            handler.sendEmptyMessage(0);
                            return;
                        } else if (TextUtils.isEmpty(desc)) {
                            handler.sendEmptyMessage(2);
                            return;
                        } else if (!StringUtils2.isUrlReachable(url)) {
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        handler.obtainMessage(3, new String[]{url, desc}).sendToTarget();
                    }
                }.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passing null removes every pending message and callback, dropping outcomes already
        // queued when the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static and holding only a WeakReference, so a queued message does not keep the activity
     * alive; once the activity has been collected, messages are ignored.
     */
    private static class LinkEditHandler extends Handler {
        private final WeakReference<BbsLinkEditActivity> activityRef;

        public LinkEditHandler(BbsLinkEditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BbsLinkEditActivity activity = activityRef.get();

            super.handleMessage(msg);

            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        ToastUtils.showLongToast(activity.getApplicationContext(), "链接不可为空");
                        break;
                    case 1:
                        ToastUtils.showLongToast(activity.getApplicationContext(), "请输入合法有效链接");
                        break;
                    case 2:
                        ToastUtils.showLongToast(activity.getApplicationContext(), "描述不可为空");
                        break;
                    case 3: {
                        // The values that passed the checks are carried in the message and
                        // returned as they were checked.
                        Intent data = new Intent();
                        BbsPostAttachBean attach = new BbsPostAttachBean();
                        String[] checked = (String[]) msg.obj;
                        attach.url = checked[0];
                        attach.desc = checked[1];
                        data.putExtra("data", attach);
                        // Echoes the "index" extra the screen was started with, or -1 if it was
                        // not given, beside the bean stored under "data".
                        data.putExtra("index", activity.getIntent().getIntExtra("index", -1));
                        // Result code 1 is not Activity.RESULT_OK (-1), so a caller testing for
                        // RESULT_OK would not match it.
                        activity.setResult(1, data);
                        activity.finish();
                    }
                    break;
                }
            }
        }
    }
}
