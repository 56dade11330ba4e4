package telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.telephony.BaseTelephonyInfo;

/**
 * Dual-SIM view backed by a reflectively created MSimTelephonyManager. Slot indexes are passed
 * straight through to it.
 */
public class MSimSimInfo extends BaseTelephonyInfo {
    private Object msimManager = null;

    public MSimSimInfo(Context context) {
        super(context);
        // Any failure to find or construct the class leaves msimManager null, which isAvailable2
        // reports.
        try {
            Class<?> msimManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
            Constructor<?> constructor = msimManagerClass
                    .getConstructor(Context.class);
            msimManager = constructor.newInstance(context);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public String getSimOperatorName(int slot) {
        String operator = invokeIntForString(msimManager, "getSimOperator", slot);
        if (operator != null) {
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
            // getDeclaredMethod finds only a method declared on that class itself, not an
            // inherited one. The slot is not passed, so events go to the manager as a whole.
            Method method = msimManager.getClass().getDeclaredMethod("listen",
                    PhoneStateListener.class, int.class);
            method.invoke(msimManager, listener, new Integer(events));
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
        // The listener is also handed to the base implementation, even when the reflective call
        // failed.
        super.listen(listener, events, slot);
    }

    @Override
    public int getSimState(int slot) {
        return invokeIntResult(msimManager, "getSimState", slot);
    }

    @Override
    public boolean isAvailable() {
        return isSimReady(0) && isSimReady(1);
    }

    /**
     * True only when the MSimTelephonyManager instance was created.
     */
    public boolean isAvailable2() {
        return msimManager != null;
    }

    @Override
    public int getCallState(int slot) {
        return invokeIntResult(msimManager, "getCallState", slot);
    }

    @Override
    public boolean isSimReady(int slot) {
        int simState = invokeIntResult(msimManager, "getSimState", slot);
        // A raw state of 1 is also taken as ready.
        return simState == TelephonyManager.SIM_STATE_READY || simState == 1;
    }

    @Override
    public String getDeviceId(int slot) {
        return invokeIntForString(msimManager, "getDeviceId", slot);
    }
}
