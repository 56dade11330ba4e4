/*
 * Reports per-slot SIM and call information for two SIM slots through the default TelephonyManager
 * and inherited reflection helpers. Incoming phone-state broadcasts carry no usable slot here. The
 * receiver therefore parses the broadcast state, asks each ready slot for its current call state,
 * and notifies every slot listener whose state equals the broadcast's. listen keeps one listener
 * per slot, registers that receiver on first use and unregisters it once both slots are empty.
 * Operator and call-state queries resolve the subscription id through a hidden SubscriptionManager
 * method on each call.
 */
package telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import app.telephony.BaseTelephonyInfo;

public class ReflectionSimInfo extends BaseTelephonyInfo {
    /**
     * One listener per slot; listen overwrites or clears these and the receiver reads them.
     */
    private PhoneStateListener listenerSlot0;
    private PhoneStateListener listenerSlot1;
    private long subId0;
    private long subId1;
    /**
     * Set when callStateReceiver is registered and cleared when it is unregistered, so
     * registration happens at most once at a time.
     */
    private boolean receiverRegistered = false;
    private TelephonyManager defaultTelephonyManager;
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                // A broadcast missing the state extra is ignored. Any exception while handling one
                // is swallowed, so onReceive never throws.
                if (!intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
                    return;
                }
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                int callState = parseCallState(state);
                // A slot whose SIM is neither ready nor absent keeps -1, which no parsed state
                // equals, so it is never notified.
                int callState0 = -1;
                if (isSimReady(0)) {
                    callState0 = getCallState(0);
                }
                int callState1 = -1;
                if (isSimReady(1)) {
                    callState1 = getCallState(1);
                }
                // a slot is notified when its own call state matches the broadcast state
                if (callState == callState0 && listenerSlot0 != null) {
                    listenerSlot0.onCallStateChanged(callState, incomingNumber);
                }
                // Several slots can match at once: with slot 0 ringing and slot 1 idle, a RINGING
                // broadcast reaches only slot 0, while an IDLE broadcast with both slots idle
                // reaches both.
                if (callState == callState1 && listenerSlot1 != null) {
                    listenerSlot1.onCallStateChanged(callState, incomingNumber);
                }
            } catch (Exception e) {
            }
        }
    };

    public ReflectionSimInfo(Context context) {
        super(context);
        defaultTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        subId0 = getSubId(0);
        subId1 = getSubId(1);
    }

    @Override
    public String getSimOperatorName(int slot) {
        // The subscription id is resolved afresh for each call.
        String operator = invokeIntForString(
                defaultTelephonyManager, "getSimOperator", getSubId(slot));
        if (operator != null) {
            // Only these exact code strings map to one of three fixed names; others or null give
            // the empty string.
            if (operator.equals("46000") || operator.equals("46002")
                    || operator.equals("46007")) {
                return "中国移动";
            } else if (operator.equals("46001") || operator.equals("46009")) {
                return "中国联通";
            } else if (operator.equals("46003") || operator.equals("46011")) {
                return "中国电信";
            }
        }
        return "";
    }

    @Override
    public void listen(PhoneStateListener listener, int events, int slot) {
        // Any non-zero mask stores the listener for the slot; every slot other than 0 is treated
        // as slot 1.
        if (events != PhoneStateListener.LISTEN_NONE) {
            if (slot == 0) {
                listenerSlot0 = listener;
            } else {
                listenerSlot1 = listener;
            }
            if (!receiverRegistered) {
                IntentFilter mIntentFilter = new IntentFilter();
                mIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                context.registerReceiver(callStateReceiver, mIntentFilter, null, null);
                receiverRegistered = true;
            }
            // Only signal strengths are registered directly, on the default manager; call state
            // arrives through the receiver.
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            if (slot == 0) {
                listenerSlot0 = null;
            } else {
                listenerSlot1 = null;
            }
            // Unregisters only when both slots are empty and a registration is still active.
            if (listenerSlot0 == null && listenerSlot1 == null && receiverRegistered) {
                receiverRegistered = false;
                context.unregisterReceiver(callStateReceiver);
            }
            // Evaluated after the slot field is cleared, so a listener still held by the other
            // slot stays attached.
            if (listener != listenerSlot0 && listener != listenerSlot1) {
                defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * stateString must not be null. Any unrecognised text is reported as CALL_STATE_IDLE.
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

    // SubscriptionManager.getSubId(int) is hidden, so it is called by reflection
    public int getSubId(int slot) {
        // Any reflection failure, or an empty id array, is caught and yields 0; otherwise the
        // first id is returned.
        try {
            Class klass = Class.forName("android.telephony.SubscriptionManager");
            Method method = klass.getMethod("getSubId", Integer.TYPE);
            Object subIds = method.invoke(null, slot);
            return ((int[]) subIds)[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getSimState(int slot) {
        return invokeIntResult(defaultTelephonyManager, "getSimState", slot);
    }

    @Override
    public boolean isAvailable() {
        // Both slots must be ready or absent, so one or no SIM still counts as available.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slot) {
        // Uses the slot's subscription id, resolved afresh, whereas getSimState passes the slot
        // index.
        return invokeIntResult(defaultTelephonyManager, "getCallState", getSubId(slot));
    }

    @Override
    public boolean isSimReady(int slot) {
        int simState = invokeIntResult(defaultTelephonyManager, "getSimState", slot);
        // An absent SIM counts as ready too.
        return simState == TelephonyManager.SIM_STATE_READY || simState == TelephonyManager.SIM_STATE_ABSENT;
    }

    @Override
    public String getDeviceId(int slot) {
        // Passes the slot index directly to the helper.
        return invokeIntForString(defaultTelephonyManager, "getDeviceId", slot);
    }
}
