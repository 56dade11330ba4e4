/*
 * Implements TelephonyInfo on the default TelephonyManager, so each card or subscription argument
 * is ignored and single-SIM values come back. isAvailable reports false, and setMobileDataEnabled
 * reaches the telephony binder through the hidden android.os.ServiceManager by reflection.
 */
package app.telephony;

import android.content.Context;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import phone.PhoneService;

public class DefaultTelephonyInfo implements TelephonyInfo {
  private Context context;
  private TelephonyManager telephonyManager;

  public DefaultTelephonyInfo(Context context) {
    this.context = context;
    telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  @Override
  public String getDeviceId(int cardId) {
    return telephonyManager.getDeviceId();
  }

  @Override
  public String getSimOperatorName(int cardId) {
    return telephonyManager.getSimOperatorName();
  }

  /**
   * events are registered on the default TelephonyManager; subId is not used.
   */
  @Override
  public void listen(PhoneStateListener l, int events, int subId) {
    telephonyManager.listen(l, events);
  }

  @Override
  public int getSimState(int cardId) {
    return telephonyManager.getSimState();
  }

  @Override
  public boolean isSimReady(int cardId) {
    // noinspection ResourceType
    return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
  }

  @Override
  public int getCallState(int cardId) {
    return telephonyManager.getCallState();
  }

  @Override
  public boolean isAvailable() {
    return false;
  }

  /**
   * Fetches the telephony service binder with ServiceManager.getService, wraps it as PhoneService
   * and calls setDataEnabled; any exception is printed and swallowed, so the caller gets no signal
   * of failure.
   */
  @Override
  public void setMobileDataEnabled(boolean enabled) {
        try {
          Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
          Method  getServiceMethod =
              serviceManagerClazz.getMethod("getService", String.class);
          Object phoneService =
              getServiceMethod.invoke(null, Context.TELEPHONY_SERVICE);
          PhoneService iTelephony =
              PhoneService.Stub.asInterface(
                  (IBinder) phoneService);
          iTelephony.setDataEnabled(enabled);
        } catch (Exception e) {
          e.printStackTrace();
        }
  }
}
