/*
 * Reports per-slot SIM and call information for two SIM slots through the default
 * TelephonyManager, treating subscription ids as long values. The constructor caches each slot's
 * long subscription id. listen stores one listener per slot and registers a single phone-state
 * broadcast receiver on first use. The receiver reads the "subscription" long extra and notifies
 * only the slot whose cached id matches it. Operator and call-state queries go through
 * long-argument helpers, while SIM state and device id are queried with the plain slot index.
 */
package telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.telephony.BaseTelephonyInfo;

public class LongSubscriptionSimInfo extends BaseTelephonyInfo {
    /**
     * Cached once from getSubIdAsLong and matched against each broadcast's subscription extra.
     */
    private long subId0;
    private long subId1;
    /**
     * True only between the first registration and the moment both slot listeners are cleared.
     */
    private boolean receiverRegistered = false;
    private TelephonyManager defaultTelephonyManager;
    /**
     * One listener per slot; a new listen call for a slot overwrites the previous one.
     */
    private PhoneStateListener listenerSlot0;
    private PhoneStateListener listenerSlot1;
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int callState = parseCallState(state);
            // the broadcast carries the subscription id of the slot it belongs to
            Long subId = intent.getLongExtra("subscription", -1);
            // The boxed Long is unboxed for each comparison; a missing extra gives -1, and an id
            // matching neither slot is ignored.
            if (subId == subId0) {
                if (listenerSlot0 != null) {
                    listenerSlot0.onCallStateChanged(callState, incomingNumber);
                }
            } else if (subId == subId1) {
                if (listenerSlot1 != null) {
                    listenerSlot1.onCallStateChanged(callState, incomingNumber);
                }
            }
        }
    };

    public LongSubscriptionSimInfo(Context context) {
        super(context);
        defaultTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Ids are resolved once, so routing does not follow later SIM changes.
        subId0 = getSubIdAsLong(0);
        subId1 = getSubIdAsLong(1);
    }

    @Override
    public String getSimOperatorName(int slot) {
        // Uses the long-argument helper with a freshly resolved subscription id.
        String operator = invokeLongForString(
                defaultTelephonyManager, "getSimOperator", getSubIdAsLong(slot));
        if (operator != null) {
            // Only these exact code strings produce a display name; anything else, or null,
            // returns the empty string.
            if (operator.equals("46000") || operator.equals("46002")
                    || operator.equals("46007")) {
                return "中国移动";
            } else if (operator.equals("46001")) {
                return "中国联通";
            } else if (operator.equals("46003")) {
                return "中国电信";
            }
        }
        return "";
    }

    @Override
    public void listen(PhoneStateListener listener, int events, int slot) {
        // Any non-zero mask stores the listener; call-state events come from the broadcast
        // receiver.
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
            // Only signal strengths are registered, on the default manager rather than per
            // subscription.
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            if (slot == 0) {
                listenerSlot0 = null;
            } else {
                listenerSlot1 = null;
            }
            // Runs after the slot field is cleared, so a listener still held by the other slot
            // keeps its signal updates.
            if (listener != listenerSlot0 && listener != listenerSlot1) {
                defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            // Testing receiverRegistered first means unregisterReceiver runs only after a matching
            // registration.
            if (receiverRegistered && listenerSlot0 == null && listenerSlot1 == null) {
                receiverRegistered = false;
                context.unregisterReceiver(callStateReceiver);
            }
        }
    }

    /**
     * stateString must not be null. Unknown text maps to CALL_STATE_IDLE.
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
    public int getSimState(int slot) {
        return invokeIntResult(defaultTelephonyManager, "getSimState", slot);
    }

    @Override
    public boolean isAvailable() {
        // Requires both slots to be ready or absent, so one or no SIM still counts as available.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slot) {
        // Call state is queried with the slot's long subscription id, unlike getSimState and
        // isSimReady, which pass the slot index.
        return invokeLongReturnsIntAlt(defaultTelephonyManager, "getCallState", getSubIdAsLong(slot));
    }

    @Override
    public boolean isSimReady(int slot) {
        int simState = invokeIntResult(defaultTelephonyManager, "getSimState", slot);
        // An absent SIM counts as ready too.
        return simState == TelephonyManager.SIM_STATE_READY || simState == TelephonyManager.SIM_STATE_ABSENT;
    }

    @Override
    public String getDeviceId(int slot) {
        return invokeIntForString(defaultTelephonyManager, "getDeviceId", slot);
    }
}
