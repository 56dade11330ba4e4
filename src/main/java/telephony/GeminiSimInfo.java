/*
 * Serves both SIM slots through the one default TelephonyManager by calling Gemini-suffixed
 * methods that take the slot index as an extra argument. listen calls listenGemini by reflection
 * and then the base class listen. The queries pass method names to inherited helpers.
 */
package telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.telephony.BaseTelephonyInfo;

/**
 * Gemini 双卡双待.
 */
public class GeminiSimInfo extends BaseTelephonyInfo {
    private TelephonyManager defaultTelephonyManager;
    private boolean listening = false;

    public GeminiSimInfo(Context context) {
        super(context);
        defaultTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public boolean isAvailable() {
        // True only when both slots report absent or ready.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public void listen(PhoneStateListener listener, int events, int subId) {
        try {
            Class<?> cls = defaultTelephonyManager.getClass();
            // The parameter order is listener, events, slot. When the method is missing, the call
            // falls into the NoSuchMethodException branch and only the base class listen runs.
            Method method = cls.getMethod("listenGemini", PhoneStateListener.class, int.class, int.class);
            method.invoke(defaultTelephonyManager, listener, new Integer(events), new Integer(subId));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Runs whether or not the reflective call succeeded.
        super.listen(listener, events, subId);
    }

    @Override
    public int getSimState(int subId) {
        return invokeIntResult(defaultTelephonyManager, "getSimStateGemini", subId);
    }

    @Override
    public String getSimOperatorName(int subId) {
        String simCode = invokeIntForString(defaultTelephonyManager, "getSimOperatorGemini", subId);
        if (simCode != null) {
            // Only the listed codes produce a display name. Any other code, and null, gives an
            // empty string.
            if (simCode.equals("46000") || simCode.equals("46002") || simCode.equals("46007")) {
                // 中国移动
                simCode = "中国移动";
            } else if (simCode.equals("46001")) {
                // 中国联通
                simCode = "中国联通";
            } else if (simCode.equals("46003")) {
                // 中国电信
                simCode = "中国电信";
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
        int simState = invokeIntResult(defaultTelephonyManager, "getSimStateGemini", subId);
        // An absent SIM counts as ready, so only other states return false.
        return simState == TelephonyManager.SIM_STATE_ABSENT ||
                simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int subId) {
        // The slot index is passed as the argument to getDeviceIdGemini.
        return invokeIntForString(defaultTelephonyManager, "getDeviceIdGemini", subId);
    }

    @Override
    public int getCallState(int subId) {
        return invokeIntResult(defaultTelephonyManager, "getCallStateGemini", subId);
    }

}
