/*
 * Answers per-slot SIM, call and device queries through TelephonyManager, resolving a sub id from
 * the slot on each getSimOperatorName and getCallState call. getSimOperatorName returns "" for a
 * slot that is not ready and otherwise passes the operator string to BaseTelephonyInfo's
 * toOperatorName. listen hands every call to TelephonyManager and keeps a single phone state
 * receiver registered while events are requested. Absent SIMs count as ready.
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

public class TelephonyInfoWithOperatorFilter extends BaseTelephonyInfo {
    private TelephonyManager telephonyManager;
    /**
     * Starts false and tracks stateReceiver's registration, so register and unregister each run
     * once per cycle.
     */
    private boolean receiverRegistered;


    @Override
    public String getSimOperatorName(int slotIndex) {
        // Because absent counts as ready, an empty slot still reaches the operator query below.
        if (!isSimReady(slotIndex)) {
            return "";
        }
        // There is no sub id cache; the id is resolved on every call.
        int subId = getSubIdFromSlot(slotIndex);
        return toOperatorName(invokeIntForString(telephonyManager, "getSimOperator", subId));
    }


    @Override
    public void listen(PhoneStateListener listener, int events, int subscription) {
        // A null manager skips only this call; the receiver handling still runs.
        if (telephonyManager != null) {
            telephonyManager.listen(listener, events);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered once while events are requested and unregistered on LISTEN_NONE. onReceive
        // only logs the subscription extra, which defaults to -1.
        if (events != PhoneStateListener.LISTEN_NONE && !receiverRegistered) {
            context.registerReceiver(stateReceiver, filter, null, null);
            receiverRegistered = true;
        } else if (events == PhoneStateListener.LISTEN_NONE && receiverRegistered) {
            context.unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }

    }


    public TelephonyInfoWithOperatorFilter(Context context) {
        super(context);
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
            long subscription = intent.getLongExtra("subscription", -1L);
            Log.i("sub", "subscription: " + subscription);

        }
    };

    /**
     * Case-insensitive EXTRA_STATE to CALL_STATE mapping, with CALL_STATE_IDLE for unknown text;
     * the argument must be non-null.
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
        // True only when slots 0 and 1 are both absent or ready.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slotIndex) {
        // Call state is looked up by the sub id resolved for this slot, not by the slot index.
        return invokeLongReturnsIntAlt(telephonyManager, "getCallState", getSubIdFromSlot(slotIndex));
    }

    @Override
    public boolean isSimReady(int slotIndex) {
        int simState = getSimState(slotIndex);
        // An absent SIM counts as ready too.
        return simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int slotIndex) {
        // Device id by slot index, returned as the helper gives it.
        return invokeIntForString(telephonyManager, "getDeviceId", slotIndex);
    }
}
