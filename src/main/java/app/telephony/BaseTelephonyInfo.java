/*
 * Supplies shared reflection helpers for telephony implementations plus do-nothing defaults for
 * the TelephonyInfo methods. The subscription-id lookups call the static
 * SubscriptionManager.getSubId(int) by reflection and take the first array element, while the
 * invoke helpers call a named one-argument public method on any object and unbox or stringify its
 * result. Each helper falls back to 0 or an empty string for the reflective failures it catches.
 * The constructor leaves the context and a TelephonyManager in protected fields for subclasses.
 */
package app.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseTelephonyInfo implements TelephonyInfo {

  protected Context context;
  protected TelephonyManager telephonyManager;

  public BaseTelephonyInfo(Context context) {
    this.context = context;

    telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }
  /**
   * Gives the subscription id for a SIM slot when the platform's getSubId returns long[]; a
   * missing method, an int[] result, an empty array or any other exception yields 0.
   */
  public long getSubIdAsLong(int simId) {
    long subId = 0;
    // 声明 Class 类
    Class<?> subscriptionManagerClass = null;
    try {
      subscriptionManagerClass =
          Class.forName("android.telephony.SubscriptionManager");
      // 获取 声明的方法
      Method getSubId = subscriptionManagerClass.getMethod("getSubId", int.class);
      long subIds[] = (long[]) getSubId.invoke(null, simId);
      subId = subIds[0];
    } catch (Exception e) {
      e.printStackTrace();
    }
    return subId;

  }
  /**
   * Counterpart of getSubIdAsLong for an int[] result; on a given platform at most one of the two
   * casts can succeed, and the other method returns 0.
   */
  public int getSubIdFromSlot(int simId) {
    int subId = 0;
    // 声明 Class 类
    Class<?> subscriptionManagerClass = null;
    try {
      subscriptionManagerClass =
              Class.forName("android.telephony.SubscriptionManager");
      // 获取 声明的方法
      Method getSubId = subscriptionManagerClass.getMethod("getSubId", int.class);
      int  subIds[] = (int[]) getSubId.invoke(null, simId);
      subId = subIds[0];
    } catch (Exception e) {
      e.printStackTrace();
    }
    return subId;

  }
  /**
   * Maps known operator codes and a few letter codes, compared case-insensitively so "CUCC" and
   * "cucc" match alike, to a display name; any other code is returned unchanged and null becomes
   * an empty string.
   */
  public String toOperatorName(String imsiOperatorCode) {
    String operatorName = "";
    if (imsiOperatorCode != null) {
      if (imsiOperatorCode.equals("46000") || imsiOperatorCode.equals("46002")
          || imsiOperatorCode.equals("46007") || imsiOperatorCode.equalsIgnoreCase("CMCC")) {
        operatorName = "中国移动";
      } else if (imsiOperatorCode.equals("46001") || imsiOperatorCode.equals("46009")
          || imsiOperatorCode.equalsIgnoreCase("CUCC")) {
        operatorName = "中国联通";
      } else if (imsiOperatorCode.equals("46003") || imsiOperatorCode.equals("46011")) {
        operatorName = "中国电信";
      } else {
        operatorName = imsiOperatorCode;
      }
    }
    return operatorName;
  }
  /**
   * Calls proxy's public method method_name(int) and unboxes the result; the four listed
   * reflective failures give 0, but a null or non-Integer return throws from the cast and is not
   * caught.
   */
  protected int invokeIntResult(Object proxy, String method_name, int arg) {
    // 执行某方法
    int result = 0;
    try {
      result = (java.lang.Integer) proxy.getClass().getMethod(method_name, int.class).invoke(proxy, new Integer(arg));

    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return result;
  }
  /**
   * Same as invokeIntResult for a method taking a long argument.
   */
  protected int invokeLongReturnsInt(Object proxy, String method_name, long arg) {
    // 执行某方法
    int result = 0;
    try {
      result =
          (Integer) proxy.getClass().getMethod(method_name, long.class).invoke(proxy, new Long(arg));
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return result;
  }
  /**
   * Gives the same result as invokeLongReturnsInt, holding the return as Object before the same
   * Integer cast.
   */
  protected int invokeLongReturnsIntAlt(Object proxy, String method_name, long arg) {
    // 执行某方法
    int result = 0;
    try {
      Object returned =
          proxy.getClass().getMethod(method_name, long.class).invoke(proxy, new Long(arg));
      result = (Integer) returned;
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 直接返回String类型
   *
   * @param proxy 代理对象
   * @param method_name 方法名字
   */
  protected String invokeLongForString(Object proxy, String method_name, long arg) {
    // 执行某方法
    try {
      // getMethod finds public methods only, inherited ones included; a null return makes toString
      // throw NullPointerException, which none of the catches handle, and a good result is also
      // printed to standard output.
      Method method = proxy.getClass().getMethod(method_name, long.class);
      String result = method.invoke(proxy, new Long(arg)).toString();
      System.out.println(result);
      return result;
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return "";
  }
  /**
   * int-argument form of invokeLongForString: prints the result before returning it and gives an
   * empty string on the caught failures.
   */
  protected String invokeIntForString(Object proxy, String method_name, int arg) {

    // 执行某方法
    try {
      Method method = proxy.getClass().getMethod(method_name, int.class);
      String result = method.invoke(proxy, new Integer(arg)).toString();
      System.out.println(result);
      return result;
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return "";
  }
  /**
   * Same outcome as invokeLongForString, including the print to standard output.
   */
  protected String invokeLongForStringAlt(Object proxy, String method_name, long arg) {
    // 执行某方法
    String result = "";
    try {
      Method method = proxy.getClass().getMethod(method_name, long.class);
      result =  method.invoke(proxy, new Long(arg)).toString();
      System.out.println(result);
      return result;
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }

    return "";
  }

  /**
   * Returns null for every slot; the defaults below do nothing or report 0 or false.
   */
  @Override
  public String getDeviceId(int simId) {
    return null;
  }
  @Override
  public String getSimOperatorName(int simId) {
    return null;
  }
  @Override
  public void listen(PhoneStateListener listener, int events, int simId) {
  }
  @Override
  public int getSimState(int card) {
    return 0;
  }
  @Override
  public boolean isSimReady(int card) {
    return false;
  }
  @Override
  public int getCallState(int cardId) {
    return 0;
  }
  /**
   * Returns true, where DefaultTelephonyInfo returns false.
   */
  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public void setMobileDataEnabled(boolean enabled) {

  }
}
