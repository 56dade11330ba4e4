/*
 * Answers per-slot SIM, call and device queries through the system TelephonyManager, mostly via
 * BaseTelephonyInfo's invoke helpers, which take a method name and a slot index or sub id.
 * getSimOperatorName turns an operator string into one of three display names or returns it
 * unchanged, and isAvailable and isSimReady both build on getSimState. listen forwards the
 * listener to TelephonyManager and keeps one receiver for phone state broadcasts registered while
 * events are requested, tracked by receiverRegistered.
 */
package telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.telephony.BaseTelephonyInfo;

public class BasicTelephonyInfo extends BaseTelephonyInfo {
    private TelephonyManager telephonyManager;
    /**
     * Guards registerReceiver and unregisterReceiver so each runs once per cycle; Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean receiverRegistered = false;


    @Override
    public String getSimOperatorName(int slotIndex) {
        // The operator string is looked up by the slot's sub id from getSubIdAsLong, not by the
        // slot index.
        String simOperator = invokeLongForStringAlt(telephonyManager, "getSimOperator", getSubIdAsLong(slotIndex));


        // A null lookup leaves ""; a code outside the listed ones, such as "XYZ", is returned
        // unchanged, while "46002" or "cmcc" (case ignored) give the first name.
        String simOperatorName = "";
        if (simOperator != null) {
            if (simOperator.equals("46000") || simOperator.equals("46002")
                    || simOperator.equals("46007")
                    || simOperator.equalsIgnoreCase("CMCC")) {
                simOperatorName = "中国移动";
            } else if (simOperator.equals("46001") || simOperator.equalsIgnoreCase("CUCC")) {
                simOperatorName = "中国联通";
            } else if (simOperator.equals("46003")) {
                simOperatorName = "中国电信";
            } else {
                return simOperator;
            }
        }
        return simOperatorName;
    }


    @Override
    public void listen(PhoneStateListener listener, int events, int subscription) {
        // A null TelephonyManager skips only this call; the receiver bookkeeping below still runs.
        if (telephonyManager != null) {
            telephonyManager.listen(listener, events);
        }
        // LISTEN_NONE has already been passed to TelephonyManager above to drop the listener, and
        // here it also tears down the receiver.
        if (events == PhoneStateListener.LISTEN_NONE) {
            if (receiverRegistered) {
                context.unregisterReceiver(stateReceiver);
                receiverRegistered = false;
            }
            return;
        }
        // Repeated calls with events set keep the single existing registration.
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The receiver is registered once while events are requested and unregistered on
        // LISTEN_NONE. It only logs the subscription extra.
        context.registerReceiver(stateReceiver, filter, null, null);
        receiverRegistered = true;

    }

    @Override
    public String getDeviceId(int slotIndex) {
        String deviceId = invokeIntForString(telephonyManager, "getDeviceId", slotIndex);
        // replace turns each '0' into a space so trim empties an all-zero id; e.g. "000000"
        // becomes "" and is reported like null.
        if (deviceId == null || deviceId.replace('0', ' ').trim().length() <= 0) {
            deviceId = "";
        }
        return deviceId;
    }

    public BasicTelephonyInfo(Context context) {
        super(context);
        // getSystemService can return null; listen checks for that before using the manager.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String stateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int state = parseCallState(stateExtra);
            // A missing subscription extra reads as -1.
            long subscription = intent.getLongExtra("subscription", -1L);
            Log.i("sub", "subscription: " + subscription);

        }
    };

    /**
     * Maps EXTRA_STATE text to a CALL_STATE constant, ignoring case; any other text falls back to
     * CALL_STATE_IDLE. stateString must be non-null, since equalsIgnoreCase is called on it.
     */
    public int parseCallState(String stateString) {
        if (stateString.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
            return TelephonyManager.CALL_STATE_IDLE;
        } else if (stateString.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            return TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (stateString.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
            return TelephonyManager.CALL_STATE_RINGING;
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public int getSimState(int slotIndex) {
        return invokeIntResult(telephonyManager, "getSimState", slotIndex);
    }

    @Override
    public boolean isAvailable() {
        // True only when both slot 0 and slot 1 are absent or ready; e.g. a slot in
        // SIM_STATE_PIN_REQUIRED makes it false.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slotIndex) {
        // Call state is queried by the slot's long sub id, while getSimState passes the slot
        // index.
        return invokeLongReturnsIntAlt(telephonyManager, "getCallState", getSubIdAsLong(slotIndex));
    }

    @Override
    public boolean isSimReady(int slotIndex) {
        int simState = getSimState(slotIndex);
        // An absent SIM counts as ready too.
        return simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_READY;
    }


}
