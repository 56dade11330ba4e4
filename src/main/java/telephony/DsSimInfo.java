/*
 * Serves dual-SIM queries through the system service named phone2, which the constructor looks up
 * once and casts to TelephonyManager. Each per-slot query passes a Ds-suffixed method name and the
 * slot index to inherited helpers. listen calls listenDs on that service by reflection and then
 * the base class listen. isTelephonyAvailable reports whether the service was found.
 */
package telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.telephony.BaseTelephonyInfo;

/**
 * Ds series.
 */
public class DsSimInfo extends BaseTelephonyInfo {
    private TelephonyManager phone2Manager;

    public DsSimInfo(Context context) {
        super(context);
        // getSystemService returns null when no service has this name, and isTelephonyAvailable
        // reports that case.
        phone2Manager = (TelephonyManager) context.getSystemService("phone2");
    }

    /**
     * 判断 phone2 系统服务是否存在.
     *
     * @return true - 已存在，false - 不存在.
     */
    public boolean isTelephonyAvailable() {
        return phone2Manager != null;
    }

    @Override
    public boolean isAvailable() {
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public void listen(PhoneStateListener listener, int events, int subId) {
        try {
            if (phone2Manager != null) {
                Class<?> cls = phone2Manager.getClass();
                // listenDs takes the slot index first, then the listener, then the events, which
                // is not the platform listen order.
                Method method = cls.getMethod("listenDs", int.class, PhoneStateListener.class,
                        int.class);
                method.invoke(phone2Manager, new Integer(subId), listener, new Integer(events));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Runs whether or not the service exists and whether or not the reflective call succeeded.
        super.listen(listener, events, subId);
    }

    @Override
    public int getSimState(int subId) {
        return invokeIntResult(phone2Manager, "getSimStateDs", subId);
    }

    @Override
    public String getSimOperatorName(int subId) {
        String simCode = invokeIntForString(phone2Manager, "getNetworkOperatorNameDs", subId);
        if (simCode != null) {
            // Compares the lower-cased network operator name against two names and maps each to a
            // display name. Every other name, and null, becomes an empty string.
            if (simCode.toLowerCase().equals("china mobile")) {
                // 中国移动
                simCode = "中国移动";
            } else if (simCode.toLowerCase().equals("chn-unicom")) {
                // 中国联通
                simCode = "中国联通";
            } else {
                simCode = "";
            }
        } else {
            simCode = "";
        }
        return simCode;
    }

    @Override
    public boolean isSimReady(int subId) {
        int simState = invokeIntResult(phone2Manager, "getSimStateDs", subId);
        // An absent SIM counts as ready, so only other states return false.
        return simState == TelephonyManager.SIM_STATE_ABSENT ||
                simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int subId) {
        // The slot index is ignored, and every slot returns the phone2 service's own device id.
        return phone2Manager.getDeviceId();
    }

    @Override
    public int getCallState(int subId) {
        return invokeIntResult(phone2Manager, "getCallStateDs", subId);
    }

}
