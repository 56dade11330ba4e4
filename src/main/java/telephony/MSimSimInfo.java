/*
 * Reads per-slot SIM and call data for two slots from a multi-SIM manager object, and its two
 * classes obtain that object differently. MSimSimInfo builds an
 * android.telephony.MSimTelephonyManager by reflection from the Context. MsimSimInfo fetches the
 * "phone_msim" system service. Both pass the slot index straight to inherited reflection helpers
 * by method name and count an absent SIM as ready. Each listen invokes a two-argument
 * listen(listener, events) reflectively, so no slot reaches that call, and then defers to the base
 * class listen.
 */
package telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.telephony.BaseTelephonyInfo;

public class MSimSimInfo extends BaseTelephonyInfo {
    /**
     * Stays null if the class cannot be found or constructed; every accessor hands this object to
     * the inherited helpers.
     */
    private Object msimManager = null;

    public MSimSimInfo(Context context) {
        super(context);
        // Any failure to find or construct the class leaves msimManager null, which isManagerPresent
        // reports.
        try {
            Class<?> msimManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
            Constructor<?> constructor = msimManagerClass
                    .getConstructor(Context.class);
            // The public constructor taking a Context is the one used.
            msimManager = constructor.newInstance(context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getSimOperatorName(int slot) {
        // The slot index is passed as is, not a subscription id.
        String operator = invokeIntForString(msimManager, "getSimOperator", slot);
        if (operator != null) {
            // Exact code strings map to three fixed display names; unmatched codes or null return
            // the empty string.
            if (operator.equals("46000") || operator.equals("46002")
                    || operator.equals("46007")) {
                return "中国移动";
            } else if (operator.equals("46001")) {
                return "中国联通";
            } else if (operator.equals("46003") || operator.equals("46011")) {
                return "中国电信";
            }
        }
        return "";
    }

    @Override
    public void listen(PhoneStateListener listener, int events, int slot) {
        try {
            // getDeclaredMethod sees only methods declared on the concrete class itself, not
            // inherited ones.
            Method method = msimManager.getClass().getDeclaredMethod("listen",
                    PhoneStateListener.class, int.class);
            // events is boxed for invoke; the slot plays no part in this call.
            method.invoke(msimManager, listener, new Integer(events));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // The base implementation runs whether or not the reflective call succeeded.
        super.listen(listener, events, slot);
    }

    @Override
    public int getSimState(int slot) {
        return invokeIntResult(msimManager, "getSimState", slot);
    }

    @Override
    public boolean isAvailable() {
        // Both slots must be ready or absent, so a device with one or no SIM passes.
        return isSimReady(0) && isSimReady(1);
    }

    /**
     * Lets callers check whether reflective construction succeeded before relying on the other
     * methods.
     */
    public boolean isManagerPresent() {
        return msimManager != null;
    }

    @Override
    public int getCallState(int slot) {
        return invokeIntResult(msimManager, "getCallState", slot);
    }

    @Override
    public boolean isSimReady(int slot) {
        int simState = invokeIntResult(msimManager, "getSimState", slot);
        // An absent SIM counts as ready too.
        return simState == TelephonyManager.SIM_STATE_READY || simState == TelephonyManager.SIM_STATE_ABSENT;
    }

    @Override
    public String getDeviceId(int slot) {
        return invokeIntForString(msimManager, "getDeviceId", slot);
    }
}

/**
 * 多SIM (phone_msim) 接口.
 */
class MsimSimInfo extends BaseTelephonyInfo {
    /**
     * Whatever getSystemService returns for "phone_msim"; isServiceAvailable reports whether it
     * was null.
     */
    private Object multiSimService;

    public MsimSimInfo(Context context) {
        super(context);
        multiSimService = context.getSystemService("phone_msim");
    }

    /**
     * 判断多SIM服务是否存在.
     *
     * @return true - 已存在，false - 不存在.
     */
    public boolean isServiceAvailable() {
        return multiSimService != null;
    }

    @Override
    public boolean isAvailable() {
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public void listen(PhoneStateListener listener, int events, int subId) {
        try {
            // Listening goes through the standard TelephonyManager instead of the multi-SIM
            // service, and getMethod also finds public inherited methods.
            Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> cls = telephonyManager.getClass();
            Method method = cls.getMethod("listen", PhoneStateListener.class, int.class);
            method.invoke(telephonyManager, listener, new Integer(events));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Base listen runs afterwards, even if the reflective call failed.
        super.listen(listener, events, subId);
    }

    @Override
    public int getSimState(int subId) {
        return invokeIntResult(multiSimService, "getSimState", subId);
    }

    @Override
    public int getCallState(int subId) {
        return invokeIntResult(multiSimService, "getCallState", subId);
    }

    @Override
    public String getSimOperatorName(int subId) {
        String simCode = invokeIntForString(multiSimService, "getSimOperator", subId);
        // Turning the code into a display name is left to the inherited toOperatorName.
        return toOperatorName(simCode);
    }

    @Override
    public boolean isSimReady(int subId) {
        int simState = invokeIntResult(multiSimService, "getSimState", subId);
        // An absent SIM also counts as ready here.
        return simState == TelephonyManager.SIM_STATE_ABSENT ||
                simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int subId) {
        return invokeIntForString(multiSimService, "getDeviceId", subId);
    }
}
