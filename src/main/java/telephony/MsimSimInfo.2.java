package telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.telephony.BaseTelephonyInfo;

/**
 * 多SIM (phone_msim) 接口.
 */
public class MsimSimInfo extends BaseTelephonyInfo {
    /**
     * Obtained from the "phone_msim" service and may be null; isServiceAvailable reports this.
     * Every per-slot call reaches it by reflection, with the slot passed unchanged.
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

    /**
     * Registers on the plain "phone" service with no slot, so there the listener is not tied to
     * one card. super.listen still receives the slot. Reflection failures are only printed.
     */
    @Override
    public void listen(PhoneStateListener listener, int events, int subId) {
        try {
            Object telephonyManager = context.getSystemService("phone");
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
        return toOperatorName(simCode);
    }

    /**
     * An empty slot counts as ready, so isAvailable holds when each slot is empty or ready.
     */
    @Override
    public boolean isSimReady(int subId) {
        int simState = invokeIntResult(multiSimService, "getSimState", subId);
        return simState == TelephonyManager.SIM_STATE_ABSENT ||
                simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int subId) {
        return invokeIntForString(multiSimService, "getDeviceId", subId);
    }
}
