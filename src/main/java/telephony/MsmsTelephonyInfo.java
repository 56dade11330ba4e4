/*
 * Answers per-slot SIM, call and device queries through TelephonyManager methods whose names end
 * in MSMS, called by name through reflection helpers with the slot index. getSimOperatorName maps
 * the operator string to one of three display names or "", and isAvailable asks isSimReady for
 * slots 0 and 1. listen invokes listen on the telephony service object by reflection and then
 * defers to BaseTelephonyInfo's listen.
 */
package telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.telephony.BaseTelephonyInfo;

public class MsmsTelephonyInfo extends BaseTelephonyInfo {
    private TelephonyManager telephonyManager;


    @Override
    public String getSimOperatorName(int slotIndex) {
        // The operator comes from getSimOperatorMSMS by slot index.
        String simOperator = invokeIntForString(telephonyManager, "getSimOperatorMSMS", slotIndex);

        // Null, or a code outside the five listed ones, yields the empty string.
        String simOperatorName = "";
        if (simOperator != null) {
            if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                simOperatorName = "中国移动";
            }else if (simOperator.equals("46001")){
                simOperatorName = "中国联通";
            }else if (simOperator.equals("46003")){
                simOperatorName = "中国电信";
            }
        }
        return simOperatorName;
    }


    @Override
    public void listen(PhoneStateListener listener, int events, int subscription) {
        // Only these four reflection exceptions are caught and printed; after any of them the
        // parent listen below still runs.
        try {
            // Calls listen through reflection on the system telephony service
            Object systemService = context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> c = systemService.getClass();
            // getMethod finds only a public listen(PhoneStateListener, int), including one
            // inherited from a superclass.
            Method method = c.getMethod("listen", new Class[]{PhoneStateListener.class, int.class});
            // events is boxed to Integer because invoke takes Object arguments.
            method.invoke(systemService, new Object[]{listener, new Integer(events)});

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        super.listen(listener, events, subscription);
    }

    @Override
    public int getSimState(int slotIndex) {
        return invokeIntResult(telephonyManager, "getSimStateMSMS", slotIndex);
    }

    @Override
    public boolean isAvailable() {
        // True only when slots 0 and 1 are both absent or ready per getSimStateMSMS.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slotIndex) {
        // Call state comes from getCallStateMSMS by slot index.
        return invokeIntResult(telephonyManager, "getCallStateMSMS", slotIndex);
    }

    @Override
    public boolean isSimReady(int slotIndex) {
        // Reads the MSMS SIM state directly rather than through getSimState. An absent SIM counts
        // as ready too.
        int simState = invokeIntResult(telephonyManager, "getSimStateMSMS", slotIndex);
        return simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int slotIndex) {
        // Device id comes from getDeviceIdMSMS by slot index, returned as the helper gives it.
        return invokeIntForString(telephonyManager, "getDeviceIdMSMS", slotIndex);
    }

    public MsmsTelephonyInfo(Context context) {
        super(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * True when the constructor obtained a TelephonyManager; the other methods pass it to the
     * helpers without this check.
     */
    public boolean hasTelephonyManager() {
        return telephonyManager != null;
    }

}
