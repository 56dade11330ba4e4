/*
 * Reports per-slot SIM and call information for two SIM slots through the default
 * TelephonyManager, passing a slot index or a subscription id to inherited reflection helpers by
 * method name. The constructor looks up the subscription ids of slots 0 and 1 once and caches them
 * in subId0 and subId1. listen keeps one listener per slot and registers a single phone-state
 * broadcast receiver on first use. That receiver parses the call state and reads the
 * "subscription" int extra of each broadcast, then forwards the event only to the listener whose
 * cached id matches. Removing the last slot listener unregisters the receiver.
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

public class IntSubscriptionSimInfo extends BaseTelephonyInfo {
    /**
     * Set once in the constructor and compared with the broadcast's subscription extra to route
     * call-state events; a failed lookup leaves 0 here.
     */
    private long subId0;
    private long subId1;
    /**
     * Prevents a second registration of callStateReceiver; listen sets it on first registration
     * and clears it once neither slot holds a listener.
     */
    private boolean receiverRegistered = false;
    private TelephonyManager defaultTelephonyManager;
    /**
     * Holds at most one listener per slot; a later listen call for the same slot replaces it.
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
            long subId = intent.getIntExtra("subscription", -1);
            // A broadcast without the extra gives -1, and an id matching neither cached value is
            // dropped; if both cached ids are equal, only slot 0 is notified.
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

    public IntSubscriptionSimInfo(Context context) {
        super(context);
        defaultTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Ids are fixed for the object's lifetime, so routing ignores later SIM changes, although
        // getSimOperatorName and getCallState look the id up again on every call.
        subId0 = getSubId(0);
        subId1 = getSubId(1);
    }

    @Override
    public String getSimOperatorName(int slot) {
        // The operator code is requested with the slot's subscription id, resolved afresh on each
        // call.
        String operator = invokeIntForString(
                defaultTelephonyManager, "getSimOperator", getSubId(slot));
        if (operator != null) {
            // Only these exact code strings map to one of three fixed display names; any other
            // code, or null, yields the empty string.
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
        // Any non-zero event mask counts as a subscription; call-state events reach the listener
        // through the shared broadcast receiver, not through TelephonyManager.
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
            // Only the signal-strength bit is passed on, and it is registered on the default
            // manager rather than per subscription.
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            if (slot == 0) {
                listenerSlot0 = null;
            } else {
                listenerSlot1 = null;
            }
            // Checked after the slot field was cleared, so a listener that the other slot still
            // holds stays attached to TelephonyManager.
            if (listener != listenerSlot0 && listener != listenerSlot1) {
                defaultTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            // This branch runs even if the receiver was never registered, where unregisterReceiver
            // throws IllegalArgumentException; the catch absorbs that.
            if (listenerSlot0 == null && listenerSlot1 == null) {
                receiverRegistered = false;
                try {
                    context.unregisterReceiver(callStateReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * stateString must not be null. Unrecognised text is treated as CALL_STATE_IDLE.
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
        try {
            // Any reflection failure, including an empty returned array, is caught and yields 0.
            Class klass = Class.forName("android.telephony.SubscriptionManager");
            Method method = klass.getMethod("getSubId", Integer.TYPE);
            Object subIds = method.invoke(null, slot);
            // Only the first id of the returned array is used.
            return ((int[]) subIds)[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getSimState(int slot) {
        // Passes the slot index itself, whereas getCallState passes the slot's subscription id.
        return invokeIntResult(defaultTelephonyManager, "getSimState", slot);
    }

    @Override
    public boolean isAvailable() {
        // True only when both slots are ready or absent, so a phone with one SIM or none also
        // counts as available.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slot) {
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
        // The slot index is passed directly to the helper.
        return invokeIntForString(defaultTelephonyManager, "getDeviceId", slot);
    }
}
