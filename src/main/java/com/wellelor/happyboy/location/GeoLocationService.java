/*
 * Runs a foreground service that gives bound clients location and nearby-place search through a
 * Binder stub. Each request goes to one LocationHelper, which is created on first use and shared
 * by the binder methods and onStartCommand. The helper reports back through the LocationCallback
 * methods. onLocationResult turns an address, or the lack of one, into a spoken accessibility
 * announcement and then drops the helper. onLocationFinished leaves the foreground state. Starting
 * the service with a "floor" type extra begins a one-shot location whose coordinates the helper
 * broadcasts instead of speaking them.
 */
package com.wellelor.happyboy.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import app.util.ErrorLogger;

/**
 * Description   : 后台定位服务，通过 AIDL 对外提供定位和检索能力。
 */
public class GeoLocationService extends Service implements LocationHelper.LocationCallback {

  /** 连续定位失败计数，超过阈值提示用户排查网络。 */
  private int failCount = 0;
  /**
   * Created by whichever entry point runs first and set to null after each onLocationResult, so
   * every entry point checks for null before using it.
   */
  private LocationHelper locationHelper;

  /**
   * Returned from onBind. Each method makes sure the shared helper exists before forwarding the
   * request to it.
   */
  private final LocationServiceInterface.LocationServiceStub binder =
      new LocationServiceInterface.LocationServiceStub() {
        @Override
        public void startSearch(String searchKeywords) {
          try {
            if (locationHelper == null) {
              locationHelper = new LocationHelper(GeoLocationService.this, GeoLocationService.this);
            }
            // Keywords are set before the walk starts so that this run's POI results are filtered
            // by them. Any exception during setup is logged and not passed back to the client.
            locationHelper.setKeywords(searchKeywords);
            locationHelper.startRandomWalk();
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        }

        @Override
        public void stopTracking() {
          if (locationHelper == null) {
            locationHelper = new LocationHelper(GeoLocationService.this, GeoLocationService.this);
          }
          // Disabling makes the helper ignore a location result that is still pending, and it
          // unregisters the orientation sensor.
          locationHelper.disable();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(true);
          }
        }

        @Override
        public void startLocating() {
          if (locationHelper == null) {
            locationHelper = new LocationHelper(GeoLocationService.this, GeoLocationService.this);
          }
          // This action makes the helper register the orientation sensor and send its final text
          // back through onLocationResult instead of speaking it.
          locationHelper.setAction("baoyi.voiceback.action.location");
          locationHelper.startLocation();
        }

        @Override
        public void configure(
            int searchModeValue,
            String customSearchModelType,
            String searchConditionWrapBeanJson,
            int pointNumIndex,
            int distanceIndex,
            boolean isSearchIncludeDistance,
            boolean isSearchIncludeDirection,
            boolean isSearchIncludeAngle,
            int searchPageCount) {
          if (locationHelper == null) {
            locationHelper = new LocationHelper(GeoLocationService.this, GeoLocationService.this);
          }
          // Only stores the values. They apply to the next location or search started through this
          // helper, and a fresh helper created after a result starts again from the defaults.
          locationHelper.configure(
              searchModeValue,
              customSearchModelType,
              searchConditionWrapBeanJson,
              pointNumIndex,
              distanceIndex,
              isSearchIncludeDistance,
              isSearchIncludeDirection,
              isSearchIncludeAngle,
              searchPageCount);
        }
      };

  /**
   * On API 26 and later a notification can only be posted to an existing channel, so the channel
   * is created first. Low importance keeps the notification silent.
   */
  private void showForegroundNotification() {
    final String channelId = "location_service_channel";

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(
          channelId,
          "定位服务",
          NotificationManager.IMPORTANCE_LOW
      );
      NotificationManager manager = (NotificationManager)
          getSystemService(Context.NOTIFICATION_SERVICE);
      if (manager != null) {
        manager.createNotificationChannel(channel);
      }
    }

    Notification notification;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notification = new Notification.Builder(this, channelId)
          .setContentTitle("随心走运行中")
          .setContentText("正在保持后台定位服务")
          .setSmallIcon(android.R.drawable.ic_menu_mylocation)
          .build();
    } else {
      notification = new Notification.Builder(this)
          .setContentTitle("随心走运行中")
          .setContentText("正在保持后台定位服务")
          .setSmallIcon(android.R.drawable.ic_menu_mylocation)
          .build();
    }

    // Id 1001 names this notification for the system. The stopForeground calls elsewhere in this
    // service remove it.
    startForeground(1001, notification);
  }

  @Override
  public void onLocationFinished() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      stopForeground(true);
    }
  }

  /**
   * An empty address counts as a failure. The fourth empty result in a row (count above 3)
   * announces the failure and resets the count to 0. Earlier empty results announce that location
   * is still in progress.
   */
  @Override
  public void onLocationResult(double latitude, double longitude, String address) {
    // Dropping the helper means the next binder call or floor start builds a new one with default
    // search settings.
    locationHelper = null;
    if (TextUtils.isEmpty(address)) {
      failCount++;
      if (failCount > 3) {
        announce("定位失败，请检查手机网络后重试");
        failCount = 0;
      } else {
        announce("定位中，请稍候");
      }
    } else {
      // A leading two-character country name is removed before announcing, so an address that
      // starts with 中国 loses those two characters.
      if (address.startsWith("中国")) {
        address = address.substring(2);
      }
      announce(address);
    }
  }

  /**
   * Sends the text as an accessibility announcement for a running screen reader to speak. When
   * accessibility is disabled, nothing is sent.
   */
  void announce(String text) {
    AccessibilityManager am =
        (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
    event.setContentDescription(text);
    if (am.isEnabled()) {
      am.sendAccessibilityEvent(event);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    stopForeground(true);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, as when the system restarts a sticky service, gives a null type, so only the
    // notification step runs.
    String type = intent != null ? intent.getStringExtra("type") : null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // 前台服务，以常驻通知显示
      showForegroundNotification();
    }
    // The floor action makes the helper broadcast coordinates and then call onLocationFinished,
    // instead of speaking.
    if (type != null && type.equals("floor")) {
      if (locationHelper == null) {
        locationHelper = new LocationHelper(this, this);
      }
      locationHelper.setAction("baoyi.voiceback.action.location_floor");
      locationHelper.startLocation();
    }
    // START_STICKY asks the system to recreate the service after it is killed and to call this
    // again with a null intent.
    return Service.START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
