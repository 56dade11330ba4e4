/*
 * Serves per-slot SIM, call and device queries through TelephonyManager helpers and fans phone
 * state broadcasts out to up to two listeners, one per slot. listen stores the listener in
 * listener1 or listener2 by subscription, registers a single receiver on the first request and
 * hands signal strength events straight to TelephonyManager. A LISTEN_NONE call clears that slot
 * and, once both slots are empty, unregisters the receiver. The receiver picks listener1 or
 * listener2 from the broadcast's integer subscription extra and calls onCallStateChanged with the
 * parsed state.
 */
package telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.telephony.BaseTelephonyInfo;

public class DualSlotTelephonyInfo extends BaseTelephonyInfo {
    private TelephonyManager telephonyManager;


    @Override
    public String getSimOperatorName(int slotIndex) {
        // The operator string comes from getSimOperatorNameForPhone, keyed by slot index rather
        // than sub id.
        String simOperator = invokeIntForString(telephonyManager, "getSimOperatorNameForPhone", slotIndex);


        // Null gives "", a listed code gives one of three names, and any other string is returned
        // unchanged.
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
        // Any nonzero events value stores the listener, even one without call state bits.
        if (events != 0) {
            // Subscription 0 fills listener1; every other value, including 1 or -1, fills
            // listener2 and replaces what was there.
            if (subscription == 0) {
                listener1 = listener;
            } else {
                listener2 = listener;
            }

            if (!registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                context.registerReceiver(stateReceiver, filter, null, null);
                registered = true;
            }

            // Only the signal strength bit is forwarded to TelephonyManager; call state reaches
            // listeners solely through the receiver.
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            if (subscription == 0) {
                // A listener that the other slot also holds is not detached; e.g. with one
                // listener in both slots, clearing slot 0 leaves its TelephonyManager registration
                // in place.
                if (listener1 != null && listener1 != listener2) {
                    telephonyManager.listen(listener1, PhoneStateListener.LISTEN_NONE);
                }
                listener1 = null;
            } else {
                if (listener2 != null && listener2 != listener1) {
                    telephonyManager.listen(listener2, PhoneStateListener.LISTEN_NONE);
                }
                listener2 = null;
            }
            // Once both slots are empty the receiver is unregistered and the passed listener is
            // detached, even if the check above skipped it.
            if (listener1 == null && listener2 == null) {
                registered = false;
                // unregisterReceiver throws IllegalArgumentException when nothing is registered,
                // e.g. on a LISTEN_NONE call before any request; the catch keeps that from
                // escaping.
                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }

        }
    }

    public DualSlotTelephonyInfo(Context context) {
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
            // Extra value 1 goes to listener1 and 2 goes to listener2; a missing extra reads as
            // -1, and that or any other value notifies nobody.
            int subscription = intent.getIntExtra("subscription", -1);
            if (subscription == 1) {
                if (listener1 != null) {
                    listener1.onCallStateChanged(state, incomingNumber);
                }
            } else if (subscription == 2) {
                if (listener2 != null) {
                    listener2.onCallStateChanged(state, incomingNumber);
                }
            }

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
        // True only if both slot 0 and slot 1 are absent or ready.
        return isSimReady(0) && isSimReady(1);
    }

    @Override
    public int getCallState(int slotIndex) {
        return invokeLongReturnsIntAlt(telephonyManager, "getCallState", getSubIdAsLong(slotIndex));
    }

    @Override
    public boolean isSimReady(int slotIndex) {
        // Queries getSimState by slot index directly; both an absent SIM and a ready SIM count as
        // ready.
        int simState = invokeIntResult(telephonyManager, "getSimState", slotIndex);
        return simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public String getDeviceId(int slotIndex) {
        // Returns the helper's result as is, without the empty-string handling of
        // BasicTelephonyInfo.
        return invokeIntForString(telephonyManager, "getDeviceId", slotIndex);
    }

    /**
     * listener1 holds slot 0's listener and listener2 any other subscription's; when both are null
     * the receiver is not needed.
     */
    private PhoneStateListener listener1;
    private PhoneStateListener listener2;
    /**
     * Whether stateReceiver is currently registered with context.
     */
    private boolean registered = false;
}
