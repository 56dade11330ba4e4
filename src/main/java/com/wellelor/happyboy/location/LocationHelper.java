/*
 * Gets one location fix from the AMap location client. It then either broadcasts the fix's
 * coordinates (floor action) or builds a spoken description of nearby points of interest using
 * AMap POI search. Control runs from startLocation or startRandomWalk to locationListener, then to
 * searchPoi, which can call itself for further pages. Text builds up in resultBuilder across pages
 * and is either spoken as an accessibility announcement or passed to
 * LocationCallback.onLocationResult, depending on action. For some actions an orientation sensor
 * keeps the orientation field current so results can be phrased relative to where the phone
 * points, and the search and error paths unregister it. configure and setKeywords must be called
 * before starting for their values to apply.
 */
package com.wellelor.happyboy.location;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.wellelor.boyinfo.R;
import com.wellelor.lib.beans.MenuBean;
import com.google.gson.reflect.TypeToken;

import app.location.LocationUtils;
import util.JsonUtils;

import java.util.ArrayList;

/**
 * Description   : 封装定位 + POI 检索流程，用于随心走助手。
 */
public class LocationHelper implements SensorEventListener {

  /** 定位回调，供调用方接收最终结果。 */
  public interface LocationCallback {

    /**
     * Receives the final text for the plain location action, or null after a failed fix, together
     * with the fix's coordinates.
     */
    void onLocationResult(double latitude, double longitude, String address);

    /**
     * Called after a floor broadcast and after a failed fix.
     */
    void onLocationFinished();
  }

  /** 当前处理的动作类型（随心走 / 楼层）。 */
  private String action;
  private Context context;
  private LocationCallback callback;
  /** 设备方位描述，用于辅助方向判断。 */
  private String orientation;
  /** 搜索关键字过滤，逗号分隔。 */
  private String keywords;
  /** 控制是否继续响应定位结果。 */
  public boolean enabled = true;
  /** 高德定位客户端实例。 */
  public AMapLocationClient locationClient = null;
  /** 高德定位参数。 */
  public AMapLocationClientOption clientOption = null;
  /**
   * Collects the spoken text across all pages of one search. Each successful non-floor fix
   * replaces it with a new builder that starts with the address.
   */
  private StringBuilder resultBuilder = new StringBuilder();
  /** 累计 POI 数量，用于决定提示语。 */
  private int poiCount = 0;
  /** POI 检索的最大分页数。 */
  private final int maxPages = 3;
  /** 传感器管理器，提供方位角。 */
  public SensorManager sensorManager;

  /** 检索模式：1=周边，其他=关键词。 */
  int searchMode = 1;
  /** 周边搜索分类。 */
  String poiType = "";
  /** 关键词 JSON 数组。 */
  String keywordsJson = "";
  /** 每页点位数索引。 */
  int pointNumIndex = 0;
  /** 搜索距离索引。 */
  int distanceIndex = 2;
  /** 是否包含距离播报。 */
  boolean includeDistance = true;
  /** 是否包含方向播报。 */
  boolean includeDirection = true;
  /** 是否包含方位播报。 */
  boolean includeBearing = true;
  /** 搜索轮次。 */
  int searchRounds = 3;

  /**
   * poiType starts from a resource default until configure replaces it.
   */
  public LocationHelper(Context context, LocationCallback callback) {
    this.context = context;
    this.callback = callback;
    this.sensorManager =
        (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    this.poiType = context.getString(R.string.DEFAULT_POI_CLASS);
  }

  /**
   * Runs one page of a nearby POI search around the fix and appends its items to resultBuilder. It
   * calls itself for the next page until a stop condition is met. Page numbers start at 1.
   */
  private void searchPoi(final AMapLocation location, PoiSearch.Query query, final int pageNum)
      throws AMapException {
    // With searchRounds 3, pages 1 to 3 run. A call for page 4 only unregisters the sensor and
    // returns, without speaking.
    if (pageNum > searchRounds) {
      unregisterSensor();
      return;
    }
    // True for the plain location action. In that case the text goes to the callback after this
    // page instead of being spoken.
    boolean fromBroadcast =
        action != null && action.equals("baoyi.voiceback.action.location");
    // Page size and radius are read from resource arrays by index, so the configured indices must
    // lie inside those arrays or this throws.
    query.setPageSize(context.getResources().getIntArray(R.array.random_walk_point_num_value)[pointNumIndex]);
    query.setPageNum(pageNum);
    final int distance =
        context.getResources().getIntArray(R.array.random_walk_distance_value)[distanceIndex];
    PoiSearch poiSearch = new PoiSearch(context, query);
    // The search area is a circle of that radius, in metres, centred on the fix.
    poiSearch.setBound(
        new PoiSearch.SearchBound(
            new LatLonPoint(location.getLatitude(), location.getLongitude()), distance));
    poiSearch.searchPOIAsyn();
    poiSearch.setOnPoiSearchListener(
        new PoiSearch.OnPoiSearchListener() {
          @Override
          public void onPoiSearched(PoiResult result, int code) {
            // The heading is read once, before the sensor is removed, so every item on this page
            // uses the same heading.
            String currentOrientation = orientation;
            unregisterSensor();
            if (code == 1000 && result != null) {
              boolean withDistance = includeDistance;
              boolean withDirection = includeDirection;
              boolean withBearing = includeBearing;
              if (result.getPois().size() > 0) {
                if (pageNum == 1) {
                  // Only the first page adds the heading prefix and the "surrounding" phrase.
                  // Later pages just append more items.
                  if ((withDirection || withBearing)
                      && !TextUtils.isEmpty(currentOrientation)) {
                    resultBuilder.append("，");
                    // A two-character heading gets the "in front of" phrase before it. A heading
                    // of any other length is appended as it is.
                    if (currentOrientation.length() == 2) {
                      resultBuilder.append(context.getString(R.string.in_front_of_the));
                    }
                    resultBuilder.append(currentOrientation);
                  }
                  resultBuilder.append(context.getString(R.string.surrounding));
                }
                int poiSize = result.getPois().size();
                for (int index = 0; index < poiSize; index++) {
                  PoiItem poiItem = result.getPois().get(index);
                  // Keyword filter: with keywords "bank,park", a POI whose text contains neither
                  // word is skipped and not counted. Empty keywords keep every POI.
                  if (!TextUtils.isEmpty(keywords)) {
                    String[] keywordslist = keywords.split(",");
                    // 只保留名称包含任一关键字的 POI
                    if (keywordslist.length > 0) {
                      boolean matched = false;
                      for (int j = 0; j < keywordslist.length; j++) {
                        if (poiItem.toString().contains(keywordslist[j])) {
                          matched = true;
                          break;
                        }
                      }
                      if (!matched) {
                        continue;
                      }
                    }
                  }
                  // Counts only POIs that pass the filter. The count is never reset, so it carries
                  // over across pages and later searches by this helper.
                  poiCount++;
                  LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                  LatLng poiLatLng =
                      new LatLng(
                          poiItem.getLatLonPoint().getLatitude(),
                          poiItem.getLatLonPoint().getLongitude());
                  String direction =
                      LocationUtils.getCompassDirectionBetween(
                          location.getLatitude(),
                          location.getLongitude(),
                          poiItem.getLatLonPoint().getLatitude(),
                          poiItem.getLatLonPoint().getLongitude());
                  // When a heading is known, the POI's compass direction from the fix is turned
                  // into a direction relative to the phone's heading.
                  if (withDirection
                      && !TextUtils.isEmpty(currentOrientation)) {
                    resultBuilder.append(
                        LocationUtils.getRelativeDirection(currentOrientation, direction));
                  }
                  resultBuilder.append(poiItem.toString());
                  if (withDistance) {
                    // Straight-line distance in metres, cut to a whole number, so 123.9 becomes
                    // 123.
                    resultBuilder.append(
                        String.valueOf((int) AMapUtils.calculateLineDistance(currentLatLng, poiLatLng)));
                    resultBuilder.append(context.getString(R.string.unit_of_m));
                  }
                  if (withBearing) {
                    resultBuilder.append(
                        LocationUtils.getCompassDirectionBetween(
                            location.getLatitude(),
                            location.getLongitude(),
                            poiItem.getLatLonPoint().getLatitude(),
                            poiItem.getLatLonPoint().getLongitude()));
                  }
                  resultBuilder.append(",");
                }
              } else {
                if ((withDirection || withBearing)
                    && !TextUtils.isEmpty(currentOrientation)) {
                  resultBuilder.append(",");
                  resultBuilder.append(context.getString(R.string.in_front_of_the));
                  resultBuilder.append(currentOrientation);
                }
                // An empty page adds the "nothing nearby" phrase in three cases: on the last
                // allowed page when no POI has been counted yet, on the result's last page, or on
                // any plain-location search.
                if ((poiCount == 0 && pageNum == searchRounds)
                    || pageNum == result.getPageCount()
                    || fromBroadcast) {
                  resultBuilder.append(
                      context.getString(R.string.near_the_site_without_your_attention));
                }
              }
            }
            // Plain location uses only one page and sends the text to the callback. If nothing
            // follows the "surrounding" phrase, the "nothing nearby" phrase is added first.
            if (fromBroadcast) {
              String text = resultBuilder.toString();
              if (text.endsWith(context.getString(R.string.surrounding))) {
                text = text + context.getString(R.string.near_the_site_without_your_attention);
              }
              callback.onLocationResult(location.getLatitude(), location.getLongitude(), text);
            } else {
              // Otherwise the text is spoken now if any of these holds: the last round is reached,
              // the search returned no result, the result's last page is reached, or pointNumIndex
              // is below 9. Only when none holds is the next page requested. For example,
              // pointNumIndex 2 speaks after page 1.
              if (pageNum == searchRounds
                  || result == null
                  || pageNum == result.getPageCount()
                  || pointNumIndex < 9) {
                String text = resultBuilder.toString();
                if (text.endsWith(context.getString(R.string.surrounding))) {
                  text = text + context.getString(R.string.near_the_site_without_your_attention);
                }
                speak(text);
              } else {
                try {
                  // The recursive call reuses the same query and resultBuilder, so the next page's
                  // items are appended to this text.
                  searchPoi(location, query, pageNum + 1);
                } catch (AMapException e) {
                  e.printStackTrace();
                }
              }
            }
          }

          @Override
          public void onPoiItemSearched(PoiItem item, int code) {}
        });
  }

  /**
   * 写入用户自定义的搜索配置，提供给定位与 POI 检索流程复用。
   */
  public void configure(
      int searchModeValue,
      String customSearchModelType,
      String searchConditionWrapBeanJson,
      int pointNumIndexValue,
      int distanceIndexValue,
      boolean isSearchIncludeDistance,
      boolean isSearchIncludeDirection,
      boolean isSearchIncludeAngle,
      int searchPageCount) {
    // Only stores the values for the next search to read. searchPageCount becomes searchRounds,
    // the highest page number searchPoi will run.
    this.searchMode = searchModeValue;
    this.poiType = customSearchModelType;
    this.keywordsJson = searchConditionWrapBeanJson;
    this.pointNumIndex = pointNumIndexValue;
    this.distanceIndex = distanceIndexValue;
    this.includeDistance = isSearchIncludeDistance;
    this.includeDirection = isSearchIncludeDirection;
    this.includeBearing = isSearchIncludeAngle;
    this.searchRounds = searchPageCount;
  }

  /**
   * Only the plain location action registers the orientation sensor here. Other actions set
   * through this method do not.
   */
  public void setAction(String action) {
    this.action = action;
    boolean isLocationAction = false;
    if (action != null && action.equals("baoyi.voiceback.action.location")) {
      isLocationAction = true;
    }
    if (isLocationAction) {
      registerSensor();
    }
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Unreliable readings are ignored, leaving the last orientation in place.
    if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
      return;
    }
    int sensorType = event.sensor.getType();
    switch (sensorType) {
      case Sensor.TYPE_ORIENTATION:
        float angle = event.values[0];
        // values[1] is pitch in degrees. Beyond 20 degrees either way the phone counts as not
        // level, and orientation becomes a prompt to hold it level and forward. For example, pitch
        // -35 gives the prompt, while pitch 10 gives the compass sector of the azimuth in
        // values[0].
        boolean isPhoneVertical =
            event.values[1] < -20.0F
                || event.values[1] > 20.0F;
        if (isPhoneVertical) {
          orientation = context.getString(R.string.please_phone_level_forward);
        } else {
          orientation = LocationUtils.getCompassSector(angle);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Uses the same announcement method as the service, so nothing is sent when accessibility is
   * off.
   */
  void speak(String text) {
    AccessibilityManager am =
        (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
    event.setContentDescription(text);
    if (am.isEnabled()) {
      am.sendAccessibilityEvent(event);
    }
  }

  /**
   * Builds and starts a new client on each call. enabled is set only after the start succeeds. An
   * exception is only printed, which leaves the helper with no running client.
   */
  public void startLocation() {
    try {
      // 创建定位客户端之前，向定位 SDK 标记隐私政策已展示并同意。
      AMapLocationClient.updatePrivacyAgree(context, true);
      AMapLocationClient.updatePrivacyShow(context, true, true);
      locationClient = new AMapLocationClient(context.getApplicationContext());
      clientOption = LocationUtils.createLocationOption();
      locationClient.setLocationListener(locationListener);
      locationClient.setLocationOption(clientOption);
      locationClient.startLocation();
      enabled = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** 定位监听器，落地结果后再根据场景分流处理。 */
  public AMapLocationListener locationListener =
      new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
          try {
            // Results that arrive after disable are ignored, but the client is still destroyed
            // below.
            if (enabled) {
              if (location.getErrorCode() == 0) {
                // action must be set before a result arrives. A null action makes this throw, and
                // the catch only prints the exception.
                if (action.equals("baoyi.voiceback.action.location_floor")) {
                  // Floor action: the coordinates go out as the double extras lat and lon, and the
                  // service is told to leave the foreground. No POI search runs.
                  Intent intent = new Intent("com.wellelor.happyboy.location_floor");
                  intent.putExtra("lat", location.getLatitude());
                  intent.putExtra("lon", location.getLongitude());
                  context.sendBroadcast(intent);
                  callback.onLocationFinished();
                } else {
                  String address = location.getAddress();
                  resultBuilder = new StringBuilder();
                  resultBuilder.append(address);
                  // The listener is removed so that later fixes from this client cannot start
                  // another search.
                  locationClient.unRegisterLocationListener(locationListener);
                  PoiSearch.Query query = null;
                  // Mode 1 searches by the poiType category within the fix's city. Other modes
                  // search by the titles in keywordsJson joined with "|", so titles Bank and Park
                  // give "Bank|Park|".
                  if (searchMode == 1) {
                    query = new PoiSearch.Query("", poiType, location.getCity());
                  } else {
                    String keywords = keywordsJson;
                    // In keyword mode with no keywords, the address is spoken with a notice and
                    // the client is torn down here, because the early return skips the cleanup
                    // below.
                    if (TextUtils.isEmpty(keywords)) {
                      speak(
                          address
                              + context.getString(R.string.and_you_did_not_define_key_words));
                      unregisterSensor();
                      locationClient.onDestroy();
                      locationClient = null;
                      clientOption = null;
                      return;
                    }
                    ArrayList<MenuBean> list =
                        JsonUtils.fromJson(keywords, new TypeToken<ArrayList<MenuBean>>() {});
                    StringBuffer typesBuffer = new StringBuffer();
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                      typesBuffer.append(list.get(i).getTitle());
                      typesBuffer.append("|");
                    }
                    query = new PoiSearch.Query(typesBuffer.toString(), "", location.getCity());
                  }
                  searchPoi(location, query, 1);
                }
              } else {
                // On a failed fix, the plain location action reports null so the service counts a
                // failure. Other actions speak a failure message.
                if (action.equals("baoyi.voiceback.action.location")) {
                  callback.onLocationResult(location.getLatitude(), location.getLongitude(), null);
                  unregisterSensor();
                } else {
                  speak(
                      context.getString(
                          R.string.positioning_failed_please_check_the_mobile_phone_network));
                  unregisterSensor();
                }
                callback.onLocationFinished();
              }
            }
            // Each fix is one-shot: the client is destroyed after its first callback, so the next
            // startLocation builds another.
            if (locationClient != null) {
              locationClient.onDestroy();
              locationClient = null;
              clientOption = null;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };

  /** 触发随心走定位流程。 */
  public void startRandomWalk() {
    // This action is neither plain location nor floor, so the page chain speaks its result
    // directly instead of passing it to the callback.
    action = "baoyi.voiceback.action.random_walk_start";
    registerSensor();
    startLocation();
  }

  /** 禁用当前定位请求并清理传感器。 */
  public void disable() {
    enabled = false;
    unregisterSensor();
  }

  /** 解绑方向传感器。 */
  public void unregisterSensor() {
    if (sensorManager != null) {
      sensorManager.unregisterListener(this);
    }
  }

  /** 注册方向传感器，实时更新朝向角。 */
  public void registerSensor() {
    // Updates arrive through onSensorChanged and overwrite orientation until unregisterSensor
    // removes this listener.
    sensorManager.registerListener(
        this,
        sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
        SensorManager.SENSOR_DELAY_GAME);
  }

  /** 设置关键字列表，调用方在搜索前注入。 */
  public void setKeywords(String keywords) {
    this.keywords = keywords;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
