/*
 * Answers per-slot SIM, call and device queries through TelephonyManager, using its public
 * getSimOperator for slot 0 and reflection helpers keyed by slot index elsewhere. listen hands the
 * listener and events to TelephonyManager and then to BaseTelephonyInfo's listen. isAvailable and
 * isSimReady both rest on getSimState.
 */
package telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.telephony.BaseTelephonyInfo;

public class LegacyTelephonyInfo extends BaseTelephonyInfo {
    private TelephonyManager telephonyManager;


    @Override
    public String getSimOperatorName(int slotIndex) {
        // Slots other than 0 and 1 keep "" and so return the empty string.
        String simOperator = "";
        if (slotIndex == 0) {
            simOperator = telephonyManager.getSimOperator();
        } else if (slotIndex == 1) {
            simOperator = invokeLongForStringAlt(telephonyManager, "getSimOperator", (long) slotIndex);
        }

        String simOperatorName = "";
        // Only the five listed codes yield a name; null or any other code gives "", and an unknown
        // code is not returned unchanged here.
        if (simOperator != null) {
            if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                simOperatorName = "中国移动";
            } else if (simOperator.equals("46001")) {
                simOperatorName = "中国联通";
            } else if (simOperator.equals("46003")) {
                simOperatorName = "中国电信";
            }
        }
        return simOperatorName;
    }


    @Override
    public void listen(PhoneStateListener listener, int events, int subscription) {
        telephonyManager.listen(listener, events);
        // The parent listen runs after TelephonyManager has already been given the listener.
        super.listen(listener, events, subscription);
    }

    @Override
    public int getSimState(int slotIndex) {
        return invokeIntResult(telephonyManager, "getSimState", slotIndex);
    }

    @Override
    public boolean isAvailable() {
        // True only when slots 0 and 1 are both absent or ready.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slotIndex) {
        // Call state is looked up with the slot index widened to long, not with a sub id.
        return invokeLongReturnsInt(telephonyManager, "getCallState", (long) slotIndex);
    }

    @Override
    public boolean isSimReady(int slotIndex) {
        int state = getSimState(slotIndex);
        // An absent SIM counts as ready too.
        return state == TelephonyManager.SIM_STATE_ABSENT || state == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int slotIndex) {
        return invokeIntForString(telephonyManager, "getDeviceId", slotIndex);
    }

    public LegacyTelephonyInfo(Context context) {
        super(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
