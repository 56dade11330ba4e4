/*
 * Splits dual-SIM access by slot. Slot 0 uses the default TelephonyManager directly, and slot 1
 * calls same-named methods on the phone2 system service by reflection. The two private helpers
 * invoke a no-argument method on that service and turn a missing service or a failed call into
 * fixed fallback values, which the public queries pass through. Slot indexes other than 0 and 1
 * match no branch and keep each method's initial default.
 */
package telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.telephony.BaseTelephonyInfo;

/**
 * 卡一走 phone 服务, 卡二走 phone2 服务.
 */
public class DualPhoneSimInfo extends BaseTelephonyInfo {

    private TelephonyManager defaultTelephonyManager;
    /**
     * Held as Object because its methods are reached only by reflection. It is null when no phone2
     * service exists.
     */
    private Object phone2Service;

    public DualPhoneSimInfo(Context context) {
        super(context);
        defaultTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phone2Service = context.getSystemService("phone2");
    }

    /**
     * 判断多SIM服务是否存在.
     *
     * @return true - 已存在，false - 不存在.
     */
    public boolean areServicesPresent() {
        return defaultTelephonyManager != null && phone2Service != null;
    }

    /**
     * 执行类中方法，为 int 结果类型
     */
    private int invokeIntMethod(String name) {
        // A missing service returns -1 and a failed call returns 0, so callers can tell the two
        // apart. Example: slot 1 with no service gives -1 for getSimState, which is neither absent
        // nor ready.
        if (phone2Service == null) {
            return -1;
        }
        try {
            Class<?> clsPhone2Service = phone2Service.getClass();
            // getDeclaredMethod finds only methods declared on the service's own runtime class,
            // not inherited ones, and the method must take no arguments.
            Method method = clsPhone2Service.getDeclaredMethod(name);
            return (Integer) method.invoke(phone2Service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String invokeStringMethod(String name) {
        // Returns an empty string when the service is missing and null when the call fails or the
        // method returns null. Otherwise it returns the result's toString.
        if (phone2Service == null) {
            return "";
        }
        try {
            Class<?> clsPhone2Service = phone2Service.getClass();
            Method method = clsPhone2Service.getDeclaredMethod(name);
            Object result = method.invoke(phone2Service);
            return result == null ? null : result.toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getDeviceId(int slotId) {
        // Slots other than 0 and 1 keep the empty string.
        String deviceId = "";
        if (slotId == 0) {
            deviceId = defaultTelephonyManager.getDeviceId();
        }
        if (slotId == 1) {
            deviceId = invokeStringMethod("getDeviceId");
        }
        return deviceId;
    }

    @Override
    public String getSimOperatorName(int slotId) {
        String operatorName = "";
        if (slotId == 0) {
            operatorName = defaultTelephonyManager.getSimOperator();
        }
        if (slotId == 1) {
            operatorName = invokeStringMethod("getSimOperator");
        }
        if (operatorName != null) {
            // Known codes become display names. Any other code is returned unchanged, and a null
            // from slot 1 stays null.
            if (operatorName.equals("46000") || operatorName.equals("46002") || operatorName.equals("46007")) {
                // 中国移动
                operatorName = "中国移动";
            } else if (operatorName.equals("46001")) {
                // 中国联通
                operatorName = "中国联通";
            } else if (operatorName.equals("46003")) {
                // 中国电信
                operatorName = "中国电信";
            }
        }
        return operatorName;
    }

    @Override
    public boolean isAvailable() {
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public boolean isSimReady(int slotId) {
        boolean simReady = false;
        // 0 equals SIM_STATE_UNKNOWN, so an unknown slot index or a failed reflective call reads
        // as not ready.
        int simState = 0;
        if (slotId == 0) {
            simState = defaultTelephonyManager.getSimState();
        }
        if (slotId == 1) {
            simState = invokeIntMethod("getSimState");
        }
        if (simState == TelephonyManager.SIM_STATE_ABSENT ||
                simState == TelephonyManager.SIM_STATE_READY) {
            simReady = true;
        }
        return simReady;
    }

    @Override
    public void listen(PhoneStateListener listener, int events, int slotId) {
        if (slotId == 0) {
            // For slot 0, events is passed to the platform unchanged.
            defaultTelephonyManager.listen(listener, events);
        }
        if (phone2Service != null && slotId == 1) {
            try {
                Class<?> cls = phone2Service.getClass();
                // getMethod, unlike getDeclaredMethod in the helpers, also finds public inherited
                // methods.
                Method method = cls.getMethod("listen", PhoneStateListener.class, int.class);
                method.invoke(phone2Service, listener, new Integer(events));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Runs for every slot, after the slot-specific registration.
        super.listen(listener, events, slotId);
    }

    @Override
    public int getSimState(int slotId) {
        int simState = 0;
        if (slotId == 0) {
            simState = defaultTelephonyManager.getSimState();
        }
        if (slotId == 1) {
            simState = invokeIntMethod("getSimState");
        }
        return simState;
    }

    @Override
    public int getCallState(int slotId) {
        // 0 equals CALL_STATE_IDLE, so an unknown slot or a failed call reads as idle.
        int callState = 0;
        if (slotId == 0) {
            callState = defaultTelephonyManager.getCallState();
        }
        if (slotId == 1) {
            callState = invokeIntMethod("getCallState");
        }
        return callState;
    }
}
