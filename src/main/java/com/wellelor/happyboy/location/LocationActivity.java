/*
 * Asks PermissionManager for coarse and fine location permission when created. Depending on the
 * callback it either shows a dialog that leads to the app's system settings page or forwards the
 * launch intent's type extra. A "floor" type starts GeoLocationService, in the foreground on API
 * 26 and later. Any other type is sent out as a broadcast. The activity finishes after dispatching
 * or when the dialog is cancelled.
 */
package com.wellelor.happyboy.location;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;

import androidx.annotation.NonNull;

import permission.PermissionCallback;
import permission.PermissionManager;
import app.util.DialogHelper;

import com.wellelor.boyinfo.R;

/**
 * Description   : 随心走检索入口 Activity，负责权限申请并分发定位请求。
 */
public class LocationActivity extends Activity {

  /**
   * The positive button opens this app's details page in system settings and the negative button
   * closes the activity. Neither button dispatches a location request.
   */
  public void showSettingsDialog() {
    DialogHelper.createSimpleDialog(
        this,
        getString(R.string.permission_title),
        "为了能正常使用定位功能，请前往权限管理中设置定位权限",
        getString(R.string.permission_rationale_setting),
        getString(R.string.cancle),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 100000);
          }
        },
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        }
    ).show();
  }

  public void dispatchLocationRequest() {
    // The type extra is required. equals is called on it directly, so a launch without it throws.
    String type = getIntent().getStringExtra("type");
    if (type.equals("floor")) {
      Intent intent = new Intent(this, GeoLocationService.class);
      intent.putExtra("type", type);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // From API 26 the service must be started with startForegroundService, and
        // GeoLocationService then calls startForeground in onStartCommand.
        startForegroundService(intent);
      } else {
        startService(intent);
      }
    } else {
      // Every type other than floor is passed on by broadcast with the same type extra, for
      // whichever receiver listens for this action.
      Intent intent = new Intent("com.wellelor.happyboy.location");
      intent.putExtra("type", type);
      sendBroadcast(intent);
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestLocationPermissions();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes the results on so PermissionManager can call the callback registered in
    // requestLocationPermissions.
    PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
  }

  private void requestLocationPermissions() {
    String[] permissions = {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    };
    PermissionCallback callback = new PermissionCallback() {
      @Override
      public void onPermissionResult(String permission) {
        // If the callback names either location permission, the settings dialog is shown. Any
        // other permission name, or onPermissionDenied, leads straight to dispatch.
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
            || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
          showSettingsDialog();
        } else {
          dispatchLocationRequest();
        }
      }

      @Override
      public void onPermissionDenied() {
        dispatchLocationRequest();
      }
    };
    PermissionManager.getInstance().requestPermissions(this, permissions, callback);
  }

  @Override
  public DragAndDropPermissions requestDragAndDropPermissions(DragEvent event) {
    return super.requestDragAndDropPermissions(event);
  }
}
