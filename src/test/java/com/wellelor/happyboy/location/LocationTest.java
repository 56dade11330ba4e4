/*
 * Robolectric tests for the location features: the random-walk search that the companion app
 * configures through raw binder transactions, the locating retries, the location request screen
 * and its permission flow, and the compass helpers. setUp gives the location manager a last known
 * GPS fix and turns accessibility on, because results are read from the content description of the
 * last accessibility event sent. Search tests bind GeoLocationService, call configure, then call
 * startSearch and idle the main looper, so the posted work and its announcement are done before
 * lastAnnouncement reads them.
 */
package com.wellelor.happyboy.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;


import app.location.LocationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

/** The random-walk service bound by the companion app, and the location request screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTest {

  /**
   * Shared by the helpers that read shadow state from the application's system services.
   */
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // The fix: 100 m west of 麦当劳中关村店 (stubs/com/amap/api/services/poisearch/pois.txt).
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    // The floor test expects these exact coordinates back in its broadcast.
    fix.setLatitude(39.98300);
    fix.setLongitude(116.31383);
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    // Announcements go out as accessibility events, which need the manager enabled.
    shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
        .setEnabled(true);
  }

  private IBinder bind() {
    // Creates the service and returns its binder directly, without going through bindService.
    return Robolectric.buildService(GeoLocationService.class).create().get().onBind(new Intent());
  }

  /** The companion app's call: configure(mode, type, keywords json, point, distance, 3 flags, rounds). */
  private void configure(IBinder binder, int mode, String keywordsJson) throws Exception {
    // Defaults are type 餐饮服务, point-count index 4, distance index 2 and three rounds.
    configure(binder, mode, "餐饮服务", keywordsJson, 4, 2, 3);
  }

  /**
   * Writes the arguments in the exact order the service's transaction reads them. Changing their
   * order or count breaks unmarshalling.
   */
  private void configure(IBinder binder, int mode, String type, String keywordsJson,
      int pointNumIndex, int distanceIndex, int rounds) throws Exception {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    // The token must match the interface descriptor, or the stub's interface check rejects the
    // call.
    data.writeInterfaceToken("com.wellelor.happyboy.location.ILocationService");
    data.writeInt(mode);
    data.writeString(type);
    data.writeString(keywordsJson);
    data.writeInt(pointNumIndex);
    data.writeInt(distanceIndex);
    // The three flags, each set to 1.
    data.writeInt(1);
    data.writeInt(1);
    data.writeInt(1);
    data.writeInt(rounds);
    // FIRST_CALL_TRANSACTION + 3 is the code of configure. transact returns false for a code the
    // stub does not handle.
    assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION + 3, data, reply, 0));
    // Rethrows any exception the service wrote into the reply.
    reply.readException();
  }

  private String lastAnnouncement() {
    List<AccessibilityEvent> events =
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
            .getSentAccessibilityEvents();
    assertTrue("nothing announced", events.size() > 0);
    // Takes the newest event's content description, which carries the spoken text.
    return events.get(events.size() - 1).getContentDescription().toString();
  }

  @Test
  public void randomWalkAnnouncesAddressHeadingAndNearbyPois() throws Exception {
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    ShadowSensorManager shadowSensors = shadowOf(sensors);
    // Registers an orientation sensor so the service can read a heading.
    shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    IBinder binder = bind();
    // Mode 1 with no keywords.
    configure(binder, 1, "");
    // The binder is in-process, so queryLocalInterface yields the service object itself.
    LocationServiceInterface service =
        (LocationServiceInterface) binder.queryLocalInterface(
            "com.wellelor.happyboy.location.ILocationService");
    // Starts the walk with a keyword that the expected POI name contains.
    service.startSearch("麦当劳");
    // An azimuth of 355° is within 10° of north, so the heading reads as 正北, which fits the 20°
    // wide due-south sector tested below.
    SensorEvent facingNorth = SensorEventBuilder.newBuilder(
            sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {355f, 0f, 0f})
        .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build();
    shadowSensors.sendSensorEventToListeners(facingNorth);
    // Runs everything posted to the main looper, so the result is announced before the assert.
    shadowOf(Looper.getMainLooper()).idle();

    String text = lastAnnouncement();
    // The address of the nearest place, the heading, then only the POIs whose names hold a keyword.
    assertEquals("北京市海淀区中关村大街1号，面向正北，附近有：右边麦当劳中关村店99米正东,", text);
  }

  @Test
  public void keywordModeWithoutKeywordsSaysSo() throws Exception {
    IBinder binder = bind();
    // Mode 2 is keyword mode, and empty keyword JSON means no keywords are set.
    configure(binder, 2, "");
    ((LocationServiceInterface) binder).startSearch("");
    shadowOf(Looper.getMainLooper()).idle();

    String text = lastAnnouncement();
    // The announcement ends with a notice that no keywords have been set.
    assertTrue(text, text.endsWith("，您还没有设置关键词"));
  }

  @Test
  public void keywordModeSearchesTheKeywordList() throws Exception {
    IBinder binder = bind();
    // The keyword JSON is a list of objects whose title fields name the words to search.
    configure(binder, 2, "[{\"title\":\"银行\"},{\"title\":\"书店\"}]");
    ((LocationServiceInterface) binder).startSearch("");
    shadowOf(Looper.getMainLooper()).idle();

    String text = lastAnnouncement();
    // Only POIs matching the list words appear, so the restaurant announced in mode 1 is absent.
    assertTrue(text, text.contains("工商银行中关村支行"));
    assertTrue(text, !text.contains("麦当劳"));
  }

  @Test
  public void lastPageSizeGoesOnForTheConfiguredNumberOfRounds() throws Exception {
    // Page size index 9 (10 a page) pages on; 11 POIs of type 服务 lie within 2000 m.
    for (int rounds = 1; rounds <= 2; rounds++) {
      IBinder binder = bind();
      // Page-size index 9 and distance index 4, with the round count under test.
      configure(binder, 1, "服务", "", 9, 4, rounds);
      ((LocationServiceInterface) binder).startSearch("");
      shadowOf(Looper.getMainLooper()).idle();
      // Every listed POI carries a distance in 米, so the number of pieces minus one counts the
      // POIs: one round gives the first page of 10, and two rounds reach the 11th.
      assertEquals(rounds == 1 ? 10 : 11, lastAnnouncement().split("米").length - 1);
    }
  }

  @Test
  public void locatingWithoutAnyFixAsksToWaitThenBlamesTheNetwork() throws Exception {
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    // All three providers are disabled, so no fresh fix can be obtained during the test.
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
    LocationServiceInterface service = (LocationServiceInterface) bind();
    // The first three attempts ask the user to wait, and the fourth gives up and points to the
    // network.
    for (int i = 1; i <= 4; i++) {
      service.startLocating();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(i < 4 ? "定位中，请稍候" : "定位失败，请检查手机网络后重试", lastAnnouncement());
    }
  }

  @Test
  public void floorRequestStartsTheServiceWhichBroadcastsTheFix() {
    // With both permissions already granted, the screen starts the service and finishes during
    // create.
    shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    ActivityController<LocationActivity> screen = Robolectric.buildActivity(
        LocationActivity.class, new Intent().putExtra("type", "floor")).create();
    assertTrue(screen.get().isFinishing());
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(GeoLocationService.class.getName(), started.getComponent().getClassName());

    // Starts the service with the intent the screen built, so the floor type reaches it.
    Robolectric.buildService(GeoLocationService.class, started).create().startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    // The floor broadcast carries the setUp fix as lat and lon extras.
    Intent floor = lastBroadcast();
    assertEquals("com.wellelor.happyboy.location_floor", floor.getAction());
    // The tiny tolerance means the coordinates must come through unchanged.
    assertEquals(39.98300, floor.getDoubleExtra("lat", 0), 1e-9);
    assertEquals(116.31383, floor.getDoubleExtra("lon", 0), 1e-9);
  }

  @Test
  public void mainMenuRequestIsBroadcastAfterThePermissionIsGranted() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView menu = (ListView) main.findViewById(R.id.include_listview);
    // Finds the menu row whose intent targets LocationActivity instead of relying on a fixed
    // position.
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      if (main.intentFor(i).getComponent().getClassName().equals(LocationActivity.class.getName())) {
        menu.performItemClick(null, i, i);
      }
    }
    // Builds the screen from the intent the menu actually started.
    LocationActivity screen = Robolectric.buildActivity(
        LocationActivity.class, shadowOf(main).getNextStartedActivity()).create().get();
    // Answers the screen's own permission request with both permissions granted.
    String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
    screen.onRequestPermissionsResult(0, asked,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    // Once the permissions are granted, the request goes out as a broadcast of type location and
    // the screen closes.
    Intent sent = lastBroadcast();
    assertEquals("com.wellelor.happyboy.location", sent.getAction());
    assertEquals("location", sent.getStringExtra("type"));
    assertTrue(screen.isFinishing());
  }

  @Test
  public void refusedPermissionOpensTheSettingsDialog() {
    LocationActivity screen = Robolectric.buildActivity(
        LocationActivity.class, new Intent().putExtra("type", "navigation")).create().get();
    String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
    // Refusing the first permission stops the flow, even though the second is granted.
    screen.onRequestPermissionsResult(0, asked,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    assertTrue(dialog.isShowing());
    // Nothing is broadcast, and the screen stays open behind the settings dialog.
    assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    assertTrue(!screen.isFinishing());
  }

  /**
   * Returns the newest broadcast sent by the application, and fails if there is none.
   */
  private Intent lastBroadcast() {
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    assertTrue("nothing broadcast", sent.size() > 0);
    return sent.get(sent.size() - 1);
  }

  @Test
  public void relativeDirectionIsThePoiSectorSeenFromTheHeading() {
    // Facing 东南, a POI in 西南 lies to the right; facing 西南, 东南 lies to the left; the same sector is
    // straight ahead.
    assertEquals("右边", LocationUtils.getRelativeDirection("东南", "西南"));
    assertEquals("左边", LocationUtils.getRelativeDirection("西南", "东南"));
    assertEquals("前方", LocationUtils.getRelativeDirection("正南", "正南"));
  }

  @Test
  public void dueSouthIsTwentyDegreesWide() {
    // Due south runs from 170° up to, but not including, 190°, so 169.9 still falls in 东南 and 190
    // begins 西南.
    assertEquals("东南", LocationUtils.getCompassSector(169.9f));
    assertEquals("正南", LocationUtils.getCompassSector(170f));
    assertEquals("正南", LocationUtils.getCompassSector(189.9f));
    assertEquals("西南", LocationUtils.getCompassSector(190f));
    // 260° opens due west, just as 170° opens due south, 90° earlier.
    assertEquals("正西", LocationUtils.getCompassSector(260f));
  }
}
