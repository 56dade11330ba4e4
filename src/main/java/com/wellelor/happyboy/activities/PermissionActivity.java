/*
 * Walks the user through granting a queue of permissions one at a time, showing an explanation
 * dialog before each. onCreate fills two index-aligned lists, pendingPermissions and
 * pendingDescriptions, from the intent extras and shows the dialog for the head entry. Accepting
 * the dialog calls requestSinglePermission through PermissionManager. The system result arrives in
 * onRequestPermissionsResult, which drops the granted head and any other entries already granted,
 * then shows the next dialog or finishes. Declining, pressing back, or meeting a permission with
 * no built-in text and no description finishes the activity.
 */
package com.wellelor.happyboy.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import permission.PermissionCallback;
import permission.PermissionManager;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.activity.UmengActivity;

import app.ui.ToastUtil;
import app.util.AppHelper;
import app.util.DialogHelper;
import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionActivity extends UmengActivity {

    /**
     * Permissions still to ask for; the head, at index 0, is the one whose dialog is showing.
     */
    private ArrayList<String> pendingPermissions = new ArrayList<>();
    /**
     * Either empty or the same length as pendingPermissions, so index i describes permission i;
     * when empty, the built-in texts in showPermissionDialog are used.
     */
    private ArrayList<String> pendingDescriptions = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent()!=null){
            String[]permissions = getIntent().getStringArrayExtra("permissions");
            // Without a "permissions" array, onCreate returns without showing any dialog.
            if(permissions==null||permissions.length==0){
                return;
            }
            List<String> list = Arrays.asList(permissions);
            pendingPermissions.addAll(list);
            String [] descriptions = getIntent().getStringArrayExtra("permissions_des");
            // Descriptions are taken only when their count equals the permission count. For
            // example, three permissions with two descriptions keep none, and every dialog falls
            // back to the built-in texts.
            if(descriptions!=null&&descriptions.length==pendingPermissions.size()) {
                pendingDescriptions.addAll(Arrays.asList(descriptions));
            }
            if(pendingPermissions.size()!=pendingDescriptions.size()){
                pendingDescriptions.clear();
            }
            showPermissionDialog(pendingPermissions.get(0), pendingDescriptions.size() > 0 ? pendingDescriptions.get(0) : "");
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to PermissionManager before the checks below, so it sees every
        // result, including refusals that return early.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        // If the head permission is still not granted, the queue is left unchanged and no new
        // dialog is shown.
        if (ContextCompat.checkSelfPermission(this, pendingPermissions.get(0)) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            if (pendingPermissions.size() > 0) {
                pendingPermissions.remove(0);
            }
            if (pendingDescriptions.size() > 0) {
                pendingDescriptions.remove(0);
            }
            // Entries granted in the meantime are also removed, so no dialog is shown for them.
            // Example: with the queue [A, B, C] and B already held, A is removed after being
            // granted. At i=0, B is removed and i-- makes i -1, which the loop raises back to 0. C
            // is not granted, so it stays, and its dialog shows next.
            for (int i = 0; i < pendingPermissions.size(); i++) {
                if (ContextCompat.checkSelfPermission(this, pendingPermissions.get(i)) == PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.remove(i);
                    if (pendingDescriptions.size() > 0) {
                        pendingDescriptions.remove(i);
                    }
                    // the next entry has moved to index i
                    i--;
                }
            }
            if (pendingPermissions.size() > 0) {
                showPermissionDialog(pendingPermissions.get(0), pendingDescriptions.size() > 0 ? pendingDescriptions.get(0) : "");
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }

    }

    /**
     * Two entries skip the explanation dialog: the "write_setting" token opens the system
     * write-settings flow, and MANAGE_EXTERNAL_STORAGE is handed to AppHelper. Otherwise, when no
     * description was passed in, the switch supplies a short name and a default description. A
     * permission not listed in the switch shows a toast and finishes.
     */
    private void showPermissionDialog(final String permission, String permissionDes) {
        if (pendingPermissions.get(0).equals("write_setting")) {
            showWriteSettingsDialog();
            return;
        }
        if (permission.equals("android.permission.MANAGE_EXTERNAL_STORAGE")) {
            AppHelper.showAllFilesPermissionDialog(this, true);
            return;
        }

        String desp = null;

        if (TextUtils.isEmpty(permissionDes)) {
            switch (permission) {
                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                case Manifest.permission.READ_CALL_LOG: {
                    //通话记录
                    desp = "通话记录";
                    permissionDes = "为实现双SIM卡手机来电语音播报功能";
                    break;
                }

                case Manifest.permission.CHANGE_WIFI_STATE:
                case Manifest.permission.ACCESS_WIFI_STATE:
                    desp = "wifi";
                    permissionDes = "为了实现登录、获取会员信息等功能";
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    desp = "录音";
                    permissionDes = "为了实现录音翻译功能";
                    break;
                case Manifest.permission.INTERNET:
                case Manifest.permission.ACCESS_NETWORK_STATE:
                    desp = "联网";
                    permissionDes = "为了实现登录、获取会员信息等功能";
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    desp = "存储";
                    permissionDes = "为实现如图书下载、音乐下载等软件运行必备数据的存储";
                    break;

                case Manifest.permission.READ_PHONE_STATE: {
                    desp = "读取电话状态";
                    permissionDes = "为了辅助盲人用户顺利操作拨打、接听、挂断等涉及电话的功能";
                    break;
                }
                case Manifest.permission.CALL_PHONE: {
                    //拨打电话
                    desp = "拨打电话";
                    permissionDes = "为了辅助盲人用户顺利拨打客服电话进行操作咨询";
                    break;
                }
                case Manifest.permission.REQUEST_INSTALL_PACKAGES: {
                    //安装应用
                    desp = "安装应用";
                    permissionDes = "为了实现本软件的正常升级";
                    break;
                }

                case Manifest.permission.READ_CONTACTS: {
                    //联系人
                    desp = "联系人";
                    permissionDes = "为实现来电时为盲人语音播报来电信息功能";
                    break;
                }
                default:
                    ToastUtil.showMessage(getApplicationContext(), "权限申请失败");
                    finish();
                    return;
            }
        }
        // The string resource takes two arguments: the description, then the short name or "此"
        // when none was set. When the caller supplied a description, desp stays null, so the
        // second argument is "此".
        Dialog dialog = DialogHelper.createSimpleDialog(this, "权限申请提示", getString(R.string.permission_apply_text_2, permissionDes != null ? permissionDes : desp, desp == null ? "此" : desp), "申请", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestSinglePermission(permission);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Outside touches are ignored, so the dialog closes only through a button or the back key,
        // each of which advances or ends the flow.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back finishes the activity, and returning false still lets the dialog handle the
                // key itself.
                if (event.KEYCODE_BACK == keyCode) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * 显示跳转到设置写入权限
     */
    private void showWriteSettingsDialog() {
        // The positive button opens the system screen that lets this package change system
        // settings, then finishes at once. The result is therefore not awaited, and the rest of
        // the queue is not shown.
        AlertDialog writeSettingsDialog = new AlertDialog.Builder(this)
                .setMessage("使用屏幕保镖需要用到修改系统设置,请点击前往按钮开启此设置")
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).create();
        writeSettingsDialog.setCanceledOnTouchOutside(false);
        writeSettingsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.KEYCODE_BACK == keyCode) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });
        writeSettingsDialog.show();
    }


    /**
     * Requests exactly one permission through PermissionManager; when its callback reports a
     * result, DialogUtils.showPermissionDialog is opened for this activity.
     */
    private void requestSinglePermission(final String permission) {
        PermissionManager.getInstance().requestPermissions(this,new String[]{permission}, new PermissionCallback() {
            @Override
            public void onPermissionResult(String res) {
                DialogUtils.showPermissionDialog(PermissionActivity.this,null,true);
            }

            @Override
            public void onPermissionDenied() {
                if(permission.equals(Manifest.permission.READ_PHONE_STATE)){

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public DragAndDropPermissions requestDragAndDropPermissions(DragEvent event) {
        return super.requestDragAndDropPermissions(event);
    }
}
